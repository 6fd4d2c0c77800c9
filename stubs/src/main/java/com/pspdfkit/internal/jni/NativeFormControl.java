// Stand-in for the native PDF core: the value of a form field, read and written with PDFBox. Once the source's script
// engine runs (DocumentScripts), the field's keystroke script decides on changes, and a text set is committed through
// its keystroke, validate, calculate and format scripts; before that, every change is accepted as it is.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceEntry;
import org.apache.pdfbox.pdmodel.interactive.form.PDButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class NativeFormControl {
    @NonNull private final PDField field;
    @NonNull private final NativeDocumentProvider provider;
    /** Push button icons (PNG), kept in memory by widget object number. */
    @NonNull private final HashMap<Integer, byte[]> buttonIcons = new HashMap<>();

    NativeFormControl(@NonNull PDField field, @NonNull NativeDocumentProvider provider) {
        this.field = field;
        this.provider = provider;
    }

    @Nullable
    public String getText() {
        if (!(field instanceof PDTextField)) return null;
        String value = ((PDTextField) field).getValue();
        return value == null || value.isEmpty() ? null : value;
    }

    /**
     * Commits the text: the field's keystroke (committing) and validate scripts may refuse or change it; then the
     * form's calculate scripts run, and the field shows the value as its format script writes it.
     */
    public boolean setText(@Nullable String text) {
        if (!(field instanceof PDTextField)) return false;
        final DocumentScripts scripts = provider.scripts;
        String value = text == null ? "" : text;
        try {
            if (scripts == null) {
                ((PDTextField) field).setValue(value);
                return true;
            }
            for (String trigger : new String[] {"K", "V"}) {
                final String script = DocumentScripts.fieldScript(field, trigger);
                if (script == null) continue;
                final DocumentScripts.Event event = new DocumentScripts.Event(field, value);
                event.willCommit = true;
                if (scripts.run(script, event) != null || !event.rc) return false;
                value = event.value;
            }
            scripts.setValue(field, value);
            scripts.calculate();
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Puts the field back to its default value (its /DV entry), or empties it when it has none. */
    public boolean reset() {
        COSBase defaultValue = field.getCOSObject().getDictionaryObject(COSName.DV);
        if (defaultValue != null) field.getCOSObject().setItem(COSName.V, defaultValue);
        else field.getCOSObject().removeItem(COSName.V);
        return true;
    }

    public int getMaxLength() {
        return field instanceof PDTextField ? Math.max(0, ((PDTextField) field).getMaxLen()) : 0;
    }

    public boolean isMultiLine() {
        return field instanceof PDTextField && ((PDTextField) field).isMultiline();
    }

    public boolean isPassword() {
        return field instanceof PDTextField && ((PDTextField) field).isPassword();
    }

    public boolean isMultiSelect() {
        return field instanceof PDChoice && ((PDChoice) field).isMultiSelect();
    }

    public boolean isSpellCheckEnabled() {
        if (field instanceof PDTextField) return !((PDTextField) field).doNotSpellCheck();
        if (field instanceof PDComboBox) return !((PDComboBox) field).isDoNotSpellCheck();
        return false;
    }

    @NonNull
    public ArrayList<String> getOptionLabels() {
        return field instanceof PDChoice ? new ArrayList<>(((PDChoice) field).getOptionsDisplayValues()) : new ArrayList<>();
    }

    @NonNull
    public ArrayList<String> getOptionValues() {
        return field instanceof PDChoice ? new ArrayList<>(((PDChoice) field).getOptionsExportValues()) : new ArrayList<>();
    }

    @NonNull
    public ArrayList<Integer> getSelectedIndexes() {
        if (!(field instanceof PDChoice)) return new ArrayList<>();
        final List<String> options = getOptionValues();
        final ArrayList<Integer> indexes = new ArrayList<>();
        for (String value : ((PDChoice) field).getValue()) {
            final int index = options.indexOf(value);
            if (index >= 0 && !indexes.contains(index)) indexes.add(index);
        }
        indexes.sort(null);
        return indexes;
    }

    public void setSelectedIndexes(@NonNull ArrayList<Integer> indexes) {
        if (!(field instanceof PDChoice)) return;
        final List<String> options = getOptionValues();
        final List<String> values = new ArrayList<>();
        for (Integer index : indexes) {
            if (index != null && index >= 0 && index < options.size()) values.add(options.get(index));
        }
        try {
            final PDChoice choice = (PDChoice) field;
            if (values.size() == 1 || !choice.isMultiSelect()) {
                choice.setValue(values.isEmpty() ? "" : values.get(0));
            } else {
                choice.setValue(values);
            }
        } catch (IOException | IllegalArgumentException ignored) {
            // The value stays as it was.
        }
    }

    /** The edited text of a combo box when it is not one of its options, or null. */
    @Nullable
    public String getCustomText() {
        if (!(field instanceof PDComboBox)) return null;
        final List<String> values = ((PDComboBox) field).getValue();
        if (values.isEmpty() || values.get(0).isEmpty()) return null;
        return getOptionValues().contains(values.get(0)) ? null : values.get(0);
    }

    public boolean setCustomText(@Nullable String text) {
        if (!(field instanceof PDComboBox) || !((PDComboBox) field).isEdit()) return false;
        try {
            ((PDComboBox) field).setValue(text == null ? "" : text);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    @Nullable
    private PDAnnotationWidget widget(int widgetObjectNumber) {
        for (PDAnnotationWidget widget : field.getWidgets()) {
            final COSObjectKey key = widget.getCOSObject().getKey();
            if (key != null && key.getNumber() == widgetObjectNumber) return widget;
        }
        return null;
    }

    /** The "on" state name of a check box or radio button widget. */
    @Nullable
    private static String onState(@NonNull PDAnnotationWidget widget) {
        if (widget.getAppearance() == null) return null;
        final PDAppearanceEntry normal = widget.getAppearance().getNormalAppearance();
        if (normal == null || !normal.isSubDictionary()) return null;
        for (COSName name : normal.getSubDictionary().keySet()) {
            if (!COSName.Off.equals(name)) return name.getName();
        }
        return null;
    }

    public boolean isSelected(int widgetObjectNumber) {
        final PDAnnotationWidget widget = widget(widgetObjectNumber);
        if (!(field instanceof PDButton) || widget == null) return false;
        final COSName state = widget.getAppearanceState();
        return state != null && !COSName.Off.equals(state);
    }

    public boolean setSelected(int widgetObjectNumber, boolean selected) {
        final PDAnnotationWidget widget = widget(widgetObjectNumber);
        if (widget == null || isSelected(widgetObjectNumber) == selected) return false;
        final String on = onState(widget);
        try {
            if (field instanceof PDCheckBox) {
                if (selected) ((PDCheckBox) field).check(); else ((PDCheckBox) field).unCheck();
                return true;
            } else if (field instanceof PDRadioButton && on != null) {
                ((PDRadioButton) field).setValue(selected ? on : COSName.Off.getName());
                return true;
            }
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
        return false;
    }

    public boolean setButtonIcon(int widgetObjectNumber, @NonNull byte[] png) {
        if (widget(widgetObjectNumber) == null) return false;
        buttonIcons.put(widgetObjectNumber, png);
        return true;
    }

    /** The /ByteRange of a signature field's signature, or null when it is not signed. */
    @Nullable
    public ArrayList<Long> getSignatureByteRange() {
        if (!(field instanceof PDSignatureField)) return null;
        final PDSignature signature = ((PDSignatureField) field).getSignature();
        if (signature == null) return null;
        final ArrayList<Long> byteRange = new ArrayList<>();
        for (int value : signature.getByteRange()) byteRange.add((long) value);
        return byteRange.isEmpty() ? null : byteRange;
    }

    @NonNull
    public NativeFormControlResult executeKeystrokeEventForTextSelection(@NonNull String contents, @NonNull String change,
                                                                         @NonNull NativeTextRange range, boolean isFinal) {
        final int start = Math.min(range.getStartPosition(), contents.length());
        final int end = Math.min(start + range.getLength(), contents.length());
        final DocumentScripts.Event event = new DocumentScripts.Event(field, isFinal ? contents.substring(0, start) + change + contents.substring(end) : contents);
        if (!isFinal) {
            event.change = change;
            event.selStart = start;
            event.selEnd = end;
        }
        event.willCommit = isFinal;
        return keystrokeResult(event);
    }

    @NonNull
    public NativeFormControlResult executeKeystrokeEventForComboOrListFields(@NonNull String contents) {
        final DocumentScripts.Event event = new DocumentScripts.Event(field, contents);
        event.willCommit = true;
        return keystrokeResult(event);
    }

    /**
     * Runs the field's keystroke script on the event, once the source's scripts run; the value is the field's value
     * after the change (while typing, the value before it with the change the script left in place of the selection).
     */
    @NonNull
    private NativeFormControlResult keystrokeResult(@NonNull DocumentScripts.Event event) {
        final String before = event.value;
        final DocumentScripts scripts = provider.scripts;
        final String script = DocumentScripts.fieldScript(field, "K");
        if (scripts != null && script != null) {
            final String error = scripts.run(script, event);
            if (error != null) return new NativeFormControlResult(new NativeJSError(error), null, null);
            if (!event.rc) return new NativeFormControlResult(null, new NativeJSEvent(false), null);
        }
        final String value = event.willCommit ? event.value : before.substring(0, event.selStart) + event.change + before.substring(event.selEnd);
        return new NativeFormControlResult(null, new NativeJSEvent(true), new NativeJSValue(value));
    }
}
