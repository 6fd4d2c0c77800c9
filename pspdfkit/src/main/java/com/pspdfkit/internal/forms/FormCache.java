package com.pspdfkit.internal.forms;

import android.util.SparseArray;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.forms.FormField;
import com.pspdfkit.internal.jni.NativeFormField;
import com.pspdfkit.internal.jni.NativeFormManager;
import com.pspdfkit.internal.jni.NativeTabOrder;
import com.pspdfkit.internal.model.InternalPdfDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches the list of {@link FormField} and {@link FormElement} for fast retrieving of the data.
 */
public final class FormCache {
    /**
     * Factory to create {@link FormField} and {@link FormElement} instances.
     */
    @NonNull
    private final InternalFormProvider formProvider;
    @NonNull
    private final InternalPdfDocument document;
    @NonNull
    private final NativeFormManager nativeFormManager;

    @IntRange(from = 1)
    private final int providersCount;
    /**
     * Cache of form field implementations separated by provider.
     */
    @NonNull
    private final List<Map<String, FormField>> formFieldsCache;
    /**
     * A list of all form fields kept for the lifetime of the {@link FormCache} instance.
     */
    @NonNull
    private final List<FormField> formFields;
    /**
     * Cache of form element implementations separated by provider.
     */
    @NonNull
    private final List<SparseArray<FormElement>> formElementsCache;
    /**
     * A list of all form elements kept for the lifetime of the {@link FormCache} instance.
     */
    @NonNull
    private final List<FormElement> formElements;
    /**
     * The tab order separated by provider.
     */
    @NonNull
    private final List<List<FormElement>> tabOrderCache;

    /**
     * Initializes the per-provider caches, then loads and caches the form fields, form elements and tab order.
     *
     * @param formProvider      Factory to create form fields and form elements.
     * @param nativeDocument    The document the forms belong to.
     * @param nativeFormManager Stores the {@link NativeFormField} implementations separated by provider.
     */
    public FormCache(@NonNull InternalFormProvider formProvider,
                     @NonNull InternalPdfDocument nativeDocument,
                     @NonNull NativeFormManager nativeFormManager) {
        this.formProvider = formProvider;
        this.document = nativeDocument;
        this.nativeFormManager = nativeFormManager;
        // One cache slot per document source. Every provider index passed to this class must lie
        // in 0 to providersCount - 1, because the lists below are indexed without bounds checks.
        providersCount = this.document.getDocumentSources().size();
        formFieldsCache = new ArrayList<>(providersCount);
        formFields = new ArrayList<>();
        formElementsCache = new ArrayList<>(providersCount);
        formElements = new ArrayList<>();
        tabOrderCache = new ArrayList<>(providersCount);
        // Pre-fill every slot so later get(providerIndex) and tabOrderCache.set(providerIndex,
        // ...) calls always find an entry. The empty tab order is only a placeholder, and
        // onTabOrderChanged replaces it with set.
        for (int providerIndex = 0; providerIndex < providersCount; providerIndex++) {
            formFieldsCache.add(new HashMap<String, FormField>());
            formElementsCache.add(new SparseArray<FormElement>());
            tabOrderCache.add(Collections.<FormElement>emptyList());
        }
        // The order matters. Elements are built from the cached fields, and the tab order looks
        // elements up by widget object number, so each step needs the previous one done.
        readNativeFormFields();
        createFormElements();
        calculateTabOrder();
    }

    /**
     * Retrieves the {@link NativeFormField} implementation from {@link #nativeFormManager} and transforms it
     * using {@link #formProvider} for future use.
     */
    private void readNativeFormFields() {
        ArrayList<ArrayList<NativeFormField>> nativeFormFields = nativeFormManager.getFormFields();
        // A null result means there are no native fields. All caches then stay empty, and the
        // later steps find nothing to do.
        if (nativeFormFields == null) {
            return;
        }
        // The outer list index is taken as the provider index, so it must line up with the slots
        // created in the constructor.
        for (int providerIndex = 0; providerIndex < nativeFormFields.size(); providerIndex++) {
            ArrayList<NativeFormField> providerFormFields = nativeFormFields.get(providerIndex);
            Map<String, FormField> formFieldMap = formFieldsCache.get(providerIndex);
            for (NativeFormField nativeFormField : providerFormFields) {
                FormField formField = formProvider.createFormField(providerIndex, nativeFormField);
                formFieldMap.put(formField.getFullyQualifiedName(), formField);
                formFields.add(formField);
            }
        }
    }

    /**
     * Creates or updates all {@link FormElement} from loaded form fields aka {@link FormField}.
     */
    private void createFormElements() {
        // This also visits providers whose field map is empty, which the overload returns from at
        // once.
        for (int providerIndex = 0; providerIndex < providersCount; providerIndex++) {
            createFormElements(getFormFields(providerIndex), providerIndex);
        }
    }

    /**
     * Creates or updates the view wrapper aka {@link FormElement} from Form field wrapper aka {@link FormField}.
     * If a field is a radio button group, two or more view wrappers can represent the field.
     */
    private void createFormElements(@NonNull List<FormField> formFields, int providerIndex) {
        // With no fields there is nothing to link. This also skips the lookup of the element map.
        if (formFields.isEmpty()) {
            return;
        }
        SparseArray<FormElement> formElementsMap = formElementsCache.get(providerIndex);
        for (FormField formField : formFields) {
            // Retrieving the widget annotations for specified form field across all pages.
            List<WidgetAnnotation> widgetAnnotations = document.getAnnotationProvider()
                    .getWidgetAnnotations(formField);
            List<FormElement> elements = new ArrayList<>(widgetAnnotations.size());
            for (WidgetAnnotation annotation : widgetAnnotations) {
                if (annotation == null) {
                    continue;
                }
                // Elements are keyed by widget object number within their provider. Running this
                // again for the same field, as onFormFieldAdded does, reuses existing elements.
                // Only new widgets are added to formElements, so that list gets no duplicates.
                FormElement formElement = formElementsMap.get(annotation.getObjectNumber());
                if (formElement == null) {
                    // A found annotation is a view for the form field, create view wrapper for the view.
                    formElement = formProvider.createFormElement(formField, annotation);
                    formElementsMap.put(annotation.getObjectNumber(), formElement);
                    formElements.add(formElement);
                }
                // The form field is represented by given form element.
                elements.add(formElement);
            }
            // A field keeps its place in the cache only while at least one widget represents it.
            if (!elements.isEmpty()) {
                // All existing form elements are attached back to the form field.
                formProvider.attachFormElement(formField, elements);
            } else {
                // No form elements for form field are created. Remove the form field implementation from cache.
                this.formFields.remove(formField);
                formFieldsCache.get(providerIndex).remove(formField.getFullyQualifiedName());
            }
        }
    }

    /**
     * Gets a {@link FormField} by the given parameter from cache.
     *
     * @param providerIndex      The index of the provider that loaded form field.
     * @param fullyQualifiedName The field's unique identifier.
     * @return Returns {@link FormField} for given full qualified name.
     * Returns {@code null} if cache does not contain any field with given identifier.
     */
    @Nullable
    public FormField getFieldByFullyQualifiedName(int providerIndex, @NonNull String fullyQualifiedName) {
        Map<String, FormField> formFieldMap = formFieldsCache.get(providerIndex);
        return formFieldMap != null ? formFieldMap.get(fullyQualifiedName) : null;
    }

    /**
     * Gets a array of all  {@link FormField} from cache by registered provider index.
     */
    @NonNull
    private List<FormField> getFormFields(int providerIndex) {
        Map<String, FormField> formFieldMap = formFieldsCache.get(providerIndex);
        // A copy is returned because createFormElements may remove entries from this same map
        // while it iterates the result. Iterating the live values view would fail.
        return formFieldMap != null ? new ArrayList<>(formFieldMap.values()) : Collections.<FormField>emptyList();
    }

    /**
     * Gets all form fields from all registered providers.
     */
    @NonNull
    public List<FormField> getFormFields() {
        // This is the live cached list, not a copy. It changes when fields are added or removed.
        return formFields;
    }

    /**
     * Gets the complete array of all form elements, including all elements from all registered providers.
     */
    @NonNull
    public List<FormElement> getFormElements() {
        return formElements;
    }

    /**
     * Gets cache view wrapper from cache using native pdf document annotation.
     *
     * @param annotation Annotation to search form element.
     * @return Form element or {@code null} if element does not attached to cache.
     */
    @Nullable
    public FormElement getFormElementForAnnotation(@NonNull WidgetAnnotation annotation) {
        // The provider is derived from the page the widget sits on. The object number alone is
        // only unique within a provider.
        int providerIndex = document.getProviderIndex(annotation.getPageIndex());
        return getFormElementForAnnotation(providerIndex, annotation.getObjectNumber());
    }

    /**
     * Gets cache view wrapper from cache using native pdf document annotation.
     *
     * @param annotationObjectIndex Annotation object index of the widget annotation.
     * @return Form element or {@code null} if element does not attached to cache.
     */
    @Nullable
    FormElement getFormElementForAnnotation(int providerIndex, int annotationObjectIndex) {
        // There is no range check here. An invalid provider index throws instead of returning
        // null.
        return formElementsCache.get(providerIndex).get(annotationObjectIndex);
    }

    /**
     * Gets all form elements ordered by the tab order of all providers.
     */
    @NonNull
    public List<FormElement> getTabOrder() {
        // Combines all form elements per provider to one list.
        List<FormElement> tabOrder = new ArrayList<>();
        // Provider tab orders are joined in provider index order, so every element of provider 0
        // comes before those of provider 1.
        for (List<FormElement> formElements : tabOrderCache) {
            tabOrder.addAll(formElements);
        }
        return tabOrder;
    }

    /**
     * Informs cache that a new form field must be attached to the cache.
     *
     * @param providerIndex  The index of the provider that loaded form field.
     * @param nativeFormField A new field to be attached to the cache .
     * @return Returns a view wrapper for given native field implementation.
     */
    @NonNull
    public FormField onFormFieldAdded(int providerIndex, @NonNull NativeFormField nativeFormField) {
        // Search in cache by full qualified name, if form field already on the cache.
        FormField formField = formFieldsCache.get(providerIndex).get(nativeFormField.getFQN());
        // An existing field is reused, but its elements are still recomputed below. This picks up
        // widgets added since the field was first cached.
        if (formField == null) {
            // No field on the cache for nativeFormField. Creates form field and add to the cache.
            formField = formProvider.createFormField(providerIndex, nativeFormField);
            formFieldsCache.get(providerIndex).put(formField.getFullyQualifiedName(), formField);
            formFields.add(formField);
        }
        // All related form elements for the given form fields are attached to the cache.
        createFormElements(Collections.singletonList(formField), providerIndex);
        return formField;
    }

    /**
     * Informs cache that a form field must be removed from the cache.
     *
     * @param providerIndex  The index of the provider that loaded form field.
     * @param nativeFormField A field to be removed from the cache.
     */
    public void onFormFieldRemoved(int providerIndex, @NonNull NativeFormField nativeFormField) {
        // Search in cache by full qualified name, if form field already on the cache.
        FormField formField = formFieldsCache.get(providerIndex).get(nativeFormField.getFQN());

        // An unknown name is ignored, so removing the same field twice does nothing.
        if (formField != null) {
            // The field is cached for nativeFormField. Remove it from the cache.
            formFieldsCache.get(providerIndex).remove(formField.getFullyQualifiedName());
            formFields.remove(formField);
            // Drop the field's elements as well, then relink the remaining tab order of this provider.
            List<FormElement> removedElements = new ArrayList<>(formField.getFormElements());
            for (FormElement formElement : removedElements) {
                formElementsCache.get(providerIndex).remove(formElement.getAnnotation().getObjectNumber());
                formElements.remove(formElement);
            }
            List<FormElement> tabOrder = new ArrayList<>(tabOrderCache.get(providerIndex));
            if (tabOrder.removeAll(removedElements)) {
                FormElement lastFormElement = null;
                for (FormElement formElement : tabOrder) {
                    formElement.setPreviousElement(lastFormElement);
                    if (lastFormElement != null) {
                        lastFormElement.setNextElement(formElement);
                    }
                    lastFormElement = formElement;
                }
                if (lastFormElement != null) {
                    lastFormElement.setNextElement(null);
                }
                tabOrderCache.set(providerIndex, tabOrder);
                joinTabOrders(providerIndex - 1, providerIndex);
                joinTabOrders(providerIndex, providerIndex + 1);
            }
        }
    }

    /**
     * Store the list of custom tab order as list of {@link FormElement} per provider to cache.
     * Changes in tab order will update first/next/previous fields of all its form elements.
     */
    private void calculateTabOrder() {
        for (int providerIndex = 0; providerIndex < providersCount; providerIndex++) {
            onTabOrderChanged(providerIndex);
        }
    }

    void onTabOrderChanged(int providerIndex) {
        NativeTabOrder nativeTabOrder = nativeFormManager.getTabOrderForProvider(providerIndex);
        // With no widget IDs, the previous tab order for this provider and all element links stay
        // as they were. Initially that is the empty placeholder.
        if(nativeTabOrder.getWidgetIDs() == null) {
            return;
        }
        if(nativeTabOrder.getWidgetIDs().isEmpty()) {
            return;
        }

        SparseArray<FormElement> fromElementsMap = formElementsCache.get(providerIndex);
        List<FormElement> tabOrder = new ArrayList<>(nativeTabOrder.getWidgetIDs().size());
        FormElement lastFormElement = null;
        // Each ID is unboxed for the SparseArray lookup. A null entry in the ID list would throw
        // here.
        for (Integer widgetID : nativeTabOrder.getWidgetIDs()) {
            // Skip id if form element for given it is unknown. Next lookups will use previous valid form element.
            FormElement formElement = fromElementsMap.get(widgetID);
            if (formElement == null) {
                continue;
            }

            // Link each element with the previous valid element of this provider's tab order.
            formElement.setPreviousElement(lastFormElement);
            if (lastFormElement != null) {
                lastFormElement.setNextElement(formElement);
            }
            lastFormElement = formElement;
            tabOrder.add(formElement);
        }
        // The cache must be updated before joining, because joinTabOrders reads the neighbours
        // from tabOrderCache.
        tabOrderCache.set(providerIndex, tabOrder);
        // Link the last element of the preceding provider to our first element.
        joinTabOrders(providerIndex - 1, providerIndex);
        // Link our last element to the first element of the following provider.
        joinTabOrders(providerIndex, providerIndex + 1);
    }

    /**
     * Join and link the tab orders for the given provider indexes.
     *
     * @param firstProviderIndex  The tab order of this provider is pointing to the second provider.
     * @param secondProviderIndex The tab order of this provider is pointed from the first provider.
     */
    private void joinTabOrders(int firstProviderIndex, int secondProviderIndex) {
        // Cleanup invalid provider index.
        if (firstProviderIndex < 0 || secondProviderIndex >= providersCount) {
            // There is no neighbour before provider 0 or after the last provider.
            return;
        }
        // Load the first related tab order array with a valid last element and the second with a valid first element. Respect empty and non-existent providers.
        List<FormElement> firstTabOrder = tabOrderCache.get(firstProviderIndex);
        // Walk back over providers with empty tab orders. For example, if provider 0 has elements,
        // provider 1 has none and provider 2 was recalculated, then joinTabOrders(1, 2) links
        // provider 0's last element to provider 2's first.
        while (firstProviderIndex > 0 && firstTabOrder.isEmpty()) {
            firstTabOrder = tabOrderCache.get(--firstProviderIndex);
        }
        // Cleanup non-existent providers.
        if (firstTabOrder.isEmpty()) {
            return;
        }
        List<FormElement> secondTabOrder = tabOrderCache.get(secondProviderIndex);
        // Walk forward over empty providers in the same way, stopping at the last provider.
        while (secondProviderIndex + 1 < providersCount && secondTabOrder.isEmpty()) {
            secondTabOrder = tabOrderCache.get(++secondProviderIndex);
        }
        // Cleanup non-existent providers.
        if (secondTabOrder.isEmpty()) {
            return;
        }
        // Both lists are non-empty at this point, so these indexes are valid.
        FormElement firstTabOrderLast = firstTabOrder.get(firstTabOrder.size() - 1);
        FormElement secondTabOrderFirst = secondTabOrder.get(0);
        // The link is set in both directions so next and previous navigation agree across the
        // provider boundary.
        firstTabOrderLast.setNextElement(secondTabOrderFirst);
        secondTabOrderFirst.setPreviousElement(firstTabOrderLast);
    }
}
