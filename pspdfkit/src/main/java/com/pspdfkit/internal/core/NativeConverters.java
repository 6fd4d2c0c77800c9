/*
 * Translates values between the public Java API types and the JNI-generated native types, in both
 * directions, through stateless static helpers. Enum pairs are converted either by an explicit
 * switch or by ordinal, through mapEnum or a direct values() lookup. Ordinal-based pairs must
 * therefore declare their constants in the same order. Annotation collections cross the boundary
 * as pagers, which are read in slices of JNI_PAGE_SIZE. Larger objects, such as render options,
 * signature appearances, biometric data and editing changes, are assembled field by field and
 * reuse the smaller converters. The only state shared between calls is the batch size constant.
 */
package com.pspdfkit.internal.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.pspdfkit.LicenseFeature;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.annotations.MediaWindowType;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.annotations.note.AuthorState;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.PageBinding;
import com.pspdfkit.document.PdfBox;
import com.pspdfkit.document.PdfVersion;
import com.pspdfkit.document.processor.NewPage;
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.document.processor.ocr.OcrLanguage;
import com.pspdfkit.document.providers.ContentResolverDataProvider;
import com.pspdfkit.document.search.CompareOptions;
import com.pspdfkit.forms.FormType;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.internal.document.DataProviderShim;
import com.pspdfkit.internal.jni.NativeAPStreamGenerationOptions;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.jni.NativeAnnotationAppearanceStream;
import com.pspdfkit.internal.jni.NativeAnnotationPager;
import com.pspdfkit.internal.jni.NativeAnnotationReviewSummary;
import com.pspdfkit.internal.jni.NativeAnnotationStateChange;
import com.pspdfkit.internal.jni.NativeAnnotationType;
import com.pspdfkit.internal.jni.NativeAuthorState;
import com.pspdfkit.internal.jni.NativeBlendMode;
import com.pspdfkit.internal.jni.NativeCompareOptionsFlags;
import com.pspdfkit.internal.jni.NativeDataDescriptor;
import com.pspdfkit.internal.jni.NativeDocumentLibrary;
import com.pspdfkit.internal.jni.NativeDocumentPermissions;
import com.pspdfkit.internal.jni.NativeDocumentSignatureMetadata;
import com.pspdfkit.internal.jni.NativeEditingChange;
import com.pspdfkit.internal.jni.NativeEditingOperation;
import com.pspdfkit.internal.jni.NativeEncryptionAlgorithm;
import com.pspdfkit.internal.jni.NativeFilterSubtype;
import com.pspdfkit.internal.jni.NativeFormRenderingConfig;
import com.pspdfkit.internal.jni.NativeFormType;
import com.pspdfkit.internal.jni.NativeHashAlgorithm;
import com.pspdfkit.internal.jni.NativeImage;
import com.pspdfkit.internal.jni.NativeImageEncoding;
import com.pspdfkit.internal.jni.NativeImageFactory;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.jni.NativeMeasurementScale;
import com.pspdfkit.internal.jni.NativeMediaWindowType;
import com.pspdfkit.internal.jni.NativeNewPageConfiguration;
import com.pspdfkit.internal.jni.NativeOcrLanguage;
import com.pspdfkit.internal.jni.NativePDFBoxType;
import com.pspdfkit.internal.jni.NativePDFVersion;
import com.pspdfkit.internal.jni.NativePageBinding;
import com.pspdfkit.internal.jni.NativePageRenderingConfig;
import com.pspdfkit.internal.jni.NativePageRenderingFlags;
import com.pspdfkit.internal.jni.NativePrivateKey;
import com.pspdfkit.internal.jni.NativePrivateKeyEncoding;
import com.pspdfkit.internal.jni.NativeProcessOperation;
import com.pspdfkit.internal.jni.NativeUnitFrom;
import com.pspdfkit.internal.jni.NativeUnitTo;
import com.pspdfkit.internal.jni.NativeRectDescriptor;
import com.pspdfkit.internal.jni.NativeSignatureAppearance;
import com.pspdfkit.internal.jni.NativeSignatureAppearanceMode;
import com.pspdfkit.internal.jni.NativeSignatureBiometricProperties;
import com.pspdfkit.internal.jni.NativeSignatureInputMethod;
import com.pspdfkit.internal.rendering.options.BaseRenderOptions;
import com.pspdfkit.internal.rendering.options.DocumentEditorPageRenderOptions;
import com.pspdfkit.internal.signatures.SignatureUtilsKt;
import com.pspdfkit.internal.utilities.FileUtils;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.Utilities;
import com.pspdfkit.internal.utilities.jni.NativeObjectPager;
import com.pspdfkit.signatures.BiometricSignatureData;
import com.pspdfkit.signatures.EncryptionAlgorithm;
import com.pspdfkit.signatures.FilterSubtype;
import com.pspdfkit.signatures.HashAlgorithm;
import com.pspdfkit.signatures.SignatureAppearance;
import com.pspdfkit.signatures.SignatureMetadata;
import com.pspdfkit.undo.EditingChange;
import com.pspdfkit.undo.EditingOperation;

import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Contains conversion helpers between Java classes and JNI-aware classes. */
public class NativeConverters {

    /**
     * Number of items requested per pager.get call when a native pager is drained into a Java
     * list. A pager of 250 items is read at offsets 0, 100 and 200. The last call still asks for
     * 100 items, although only 50 remain from offset 200.
     */
    private static final int JNI_PAGE_SIZE = 100;

    /**
     * Wraps the native counterparts of the given annotations in a pager that the native layer
     * reads in slices. An annotation whose getInternal().getNativeAnnotation() is null is left
     * out, so the pager can be shorter than the input. For example, three annotations of which one
     * has no native object give a pager of size two, and offsets then refer to the filtered list,
     * not to the input.
     */
    @NonNull
    public static NativeAnnotationPager annotationListToNativeAnnotationPager(
            @NonNull final List<Annotation> annotations) {
        final List<NativeAnnotation> nativeAnnotations = new ArrayList<>(annotations.size());
        for (Annotation annotation : annotations) {
            final NativeAnnotation nativeAnnotation = annotation.getInternal().getNativeAnnotation();
            if (nativeAnnotation != null) {
                nativeAnnotations.add(nativeAnnotation);
            }
        }
        // The anonymous pager only forwards size and get to a NativeObjectPager over the filtered
        // list. That list is built fresh here, so later changes to the caller's list do not reach
        // the pager.
        return new NativeAnnotationPager() {

            // Created once per returned pager and captured over the filtered list, so every size
            // and get call sees the same items.
            private final NativeObjectPager<NativeAnnotation> pager = new NativeObjectPager<>(nativeAnnotations);

            @Override
            public int size() {
                return pager.size();
            }

            @Override
            @NonNull
            public ArrayList<NativeAnnotation> get(int offset, int length) {
                return pager.get(offset, length);
            }
        };
    }

    /**
     * Maps each processing mode to a native operation, not always of the same name: KEEP becomes
     * EMBED and DELETE becomes REMOVE, while FLATTEN and PRINT keep their names. Any other mode
     * reaches the default branch and raises IllegalArgumentException instead of returning null.
     */
    @NonNull
    public static NativeProcessOperation annotationProcessingModeToNativeProcessOperation(
            @NonNull PdfProcessorTask.AnnotationProcessingMode annotationProcessingMode) {
        switch (annotationProcessingMode) {
            case KEEP:
                return NativeProcessOperation.EMBED;
            case FLATTEN:
                return NativeProcessOperation.FLATTEN;
            case DELETE:
                return NativeProcessOperation.REMOVE;
            case PRINT:
                return NativeProcessOperation.PRINT;
            default:
                throw new IllegalArgumentException(
                        "Annotation processing mode " + annotationProcessingMode + " is not supported on Android");
        }
    }

    /**
     * Maps the four boxes by name through an explicit switch, unlike pdfBoxToNativePdfBox further
     * down, which picks by ordinal. A value without a case leaves the switch and reaches the throw
     * below.
     */
    @NonNull
    public static NativePDFBoxType pdfBoxToNativePdfBoxType(@NonNull PdfBox pdfBox) {
        switch (pdfBox) {
            case CROP_BOX:
                return NativePDFBoxType.CROPBOX;
            case MEDIA_BOX:
                return NativePDFBoxType.MEDIABOX;
            case BLEED_BOX:
                return NativePDFBoxType.BLEEDBOX;
            case TRIM_BOX:
                return NativePDFBoxType.TRIMBOX;
        }

        throw new IllegalArgumentException("Pdf box type " + pdfBox + " is not supported on Android");
    }

    /**
     * Explicit one-to-one mapping from each OCR language to the native constant of the same name.
     * The switch has no default branch, so a language without a case leaves it and hits the
     * IllegalArgumentException after it. This method never returns null.
     */
    @NonNull
    public static NativeOcrLanguage ocrLanguageToNativeOcrLanguage(@NonNull final OcrLanguage ocrLanguage) {
        switch (ocrLanguage) {
            case CROATIAN:
                return NativeOcrLanguage.CROATIAN;
            case CZECH:
                return NativeOcrLanguage.CZECH;
            case DANISH:
                return NativeOcrLanguage.DANISH;
            case DUTCH:
                return NativeOcrLanguage.DUTCH;
            case ENGLISH:
                return NativeOcrLanguage.ENGLISH;
            case FINNISH:
                return NativeOcrLanguage.FINNISH;
            case FRENCH:
                return NativeOcrLanguage.FRENCH;
            case GERMAN:
                return NativeOcrLanguage.GERMAN;
            case INDONESIAN:
                return NativeOcrLanguage.INDONESIAN;
            case ITALIAN:
                return NativeOcrLanguage.ITALIAN;
            case MALAY:
                return NativeOcrLanguage.MALAY;
            case NORWEGIAN:
                return NativeOcrLanguage.NORWEGIAN;
            case POLISH:
                return NativeOcrLanguage.POLISH;
            case PORTUGUESE:
                return NativeOcrLanguage.PORTUGUESE;
            case SERBIAN:
                return NativeOcrLanguage.SERBIAN;
            case SLOVAK:
                return NativeOcrLanguage.SLOVAK;
            case SLOVENIAN:
                return NativeOcrLanguage.SLOVENIAN;
            case SPANISH:
                return NativeOcrLanguage.SPANISH;
            case SWEDISH:
                return NativeOcrLanguage.SWEDISH;
            case TURKISH:
                return NativeOcrLanguage.TURKISH;
            case WELSH:
                return NativeOcrLanguage.WELSH;
        }

        throw new IllegalArgumentException("OCR language " + ocrLanguage + " is not supported on Android");
    }

    /** Converts a pager obtained from the native layer into a list of PSPDFKit Annotations. */
    @NonNull
    public static List<Annotation> nativeAnnotationPagerToAnnotationList(
            @NonNull final NativeAnnotationPager filteredAnnotations,
            @NonNull final LongSparseArray<Annotation> annotationIdentifierMap) {
        // Presized to the pager size, but the result can end up shorter, because native
        // annotations without a match in annotationIdentifierMap are dropped. The order follows
        // the pager, not the map.
        List<Annotation> tappedAnnotations = new ArrayList<>(filteredAnnotations.size());

        // Walks the pager in JNI_PAGE_SIZE slices; size() is read again on every check of the loop
        // condition.
        for (int i = 0; i < filteredAnnotations.size(); i += JNI_PAGE_SIZE) {
            for (NativeAnnotation nativeAnnotation : filteredAnnotations.get(i, JNI_PAGE_SIZE)) {
                // The only way to know which annotation got tapped is using the unique identifier and compare that to
                // identifiers of the annotations on the page.
                Annotation annotation = annotationIdentifierMap.get(nativeAnnotation.getIdentifier());
                if (annotation != null) {
                    tappedAnnotations.add(annotation);
                }
            }
        }
        return tappedAnnotations;
    }

    /**
     * Drains the whole pager into one list by requesting consecutive slices of JNI_PAGE_SIZE and
     * appending each, so the result keeps the pager's order. An empty pager gives an empty list
     * without any call to get.
     */
    @NonNull
    public static List<NativeAnnotation> nativeAnnotationPagerToNativeAnnotationList(
            @NonNull final NativeAnnotationPager pager) {
        List<NativeAnnotation> annotations = new ArrayList<>(pager.size());

        for (int i = 0; i < pager.size(); i += JNI_PAGE_SIZE) {
            annotations.addAll(pager.get(i, JNI_PAGE_SIZE));
        }
        return annotations;
    }

    /**
     * Unwraps each descriptor into the RectF its getRect returns, by index, so the result keeps
     * the input's order and count.
     */
    @NonNull
    public static ArrayList<RectF> nativeRectDescriptorsToRects(
            @NonNull ArrayList<NativeRectDescriptor> nativeRectDescriptors) {
        int nativeRectsSize = nativeRectDescriptors.size();
        ArrayList<RectF> rects = new ArrayList<>(nativeRectsSize);
        for (int i = 0; i < nativeRectsSize; i++) {
            rects.add(nativeRectDescriptors.get(i).getRect());
        }
        return rects;
    }

    /** Converts platform annotation type to native annotation type. */
    @NonNull
    public static NativeAnnotationType annotationTypeToNativeAnnotationType(@NonNull AnnotationType annotationType) {
        // Goes through mapEnum, so AnnotationType and NativeAnnotationType must list their
        // constants in the same order. Every mapEnum-based converter below carries the same
        // requirement.
        return NativeConverters.mapEnum(annotationType, NativeAnnotationType.class);
    }

    /** Converts native annotation type to platform annotation type. */
    @NonNull
    public static AnnotationType nativeAnnotationTypeToAnnotationType(
            @NonNull NativeAnnotationType nativeAnnotationType) {
        return NativeConverters.mapEnum(nativeAnnotationType, AnnotationType.class);
    }

    /** Converts native form type to platform form type. */
    @NonNull
    public static FormType nativeFormTypeToFormType(@NonNull NativeFormType nativeFormType) {
        // Ordinal mapping, so adding a form type to only one of the two enums breaks the count
        // check in mapEnum.
        return NativeConverters.mapEnum(nativeFormType, FormType.class);
    }

    /** Converts platform form type to native form type. */
    @NonNull
    public static NativeFormType formTypeToNativeFormType(@NonNull final FormType formType) {
        return NativeConverters.mapEnum(formType, NativeFormType.class);
    }

    /** Converts native window type to platform window type. */
    @NonNull
    public static MediaWindowType nativeWindowTypeToWindowType(@NonNull NativeMediaWindowType nativeMediaWindowType) {
        return NativeConverters.mapEnum(nativeMediaWindowType, MediaWindowType.class);
    }

    /** Converts platform window type to native window type. */
    @NonNull
    public static NativeMediaWindowType windowTypeToNativeWindowType(@NonNull final MediaWindowType mediaWindowType) {
        return NativeConverters.mapEnum(mediaWindowType, NativeMediaWindowType.class);
    }

    /** Converts native permissions to platform permissions. */
    @NonNull
    public static EnumSet<DocumentPermissions> nativePermissionsToPermissions(
            @NonNull final EnumSet<NativeDocumentPermissions> nativePermissions) {
        // Each permission flag is translated by ordinal through mapEnumSet; an empty set yields an
        // empty set of the target type.
        return NativeConverters.mapEnumSet(nativePermissions, DocumentPermissions.class);
    }

    /** Converts platform permissions to native permissions. */
    @NonNull
    public static EnumSet<NativeDocumentPermissions> permissionsToNativePermissions(
            @NonNull final EnumSet<DocumentPermissions> permissions) {
        // Reverse of the conversion above; a permission set converted there and back gives the
        // same flags as long as both enums keep their order.
        return NativeConverters.mapEnumSet(permissions, NativeDocumentPermissions.class);
    }

    /** Converts native appearance stream generation options to platform appearance stream generation options. */
    @NonNull
    public static EnumSet<AppearanceStreamGenerator.AppearanceStreamGenerationOptions>
            nativeApStreamGenerationOptionsToApStreamGenerationOptions(
                    @NonNull EnumSet<NativeAPStreamGenerationOptions> nativeOptions) {
        return NativeConverters.mapEnumSet(
                nativeOptions, AppearanceStreamGenerator.AppearanceStreamGenerationOptions.class);
    }

    /** Converts platform PdfBox enum to native NativePDFBoxType enum. */
    @NonNull
    public static NativePDFBoxType pdfBoxToNativePdfBox(@NonNull final PdfBox box) {
        // Ordinal-based, in contrast to the name-based switch in pdfBoxToNativePdfBoxType. The two
        // give the same result as long as PdfBox and NativePDFBoxType keep the same constant
        // order.
        return NativeConverters.mapEnum(box, NativePDFBoxType.class);
    }

    /** Converts a measurement scale to the native one; units are matched by name. */
    @NonNull
    public static NativeMeasurementScale scaleToNativeMeasurementScale(@NonNull final Scale scale) {
        // Units are matched with Enum.valueOf on the constant name, so a unit name missing from
        // NativeUnitFrom or NativeUnitTo throws IllegalArgumentException. The two numeric values
        // are passed through unchanged.
        return new NativeMeasurementScale(
                scale.valueFrom,
                NativeUnitFrom.valueOf(scale.unitFrom.name()),
                scale.valueTo,
                NativeUnitTo.valueOf(scale.unitTo.name()));
    }

    /** Converts list of {@link AnnotationType} to ArrayList of {@link NativeAnnotationType}. */
    @Nullable
    public static ArrayList<NativeAnnotationType> annotationTypesToNativeAnnotationTypes(
            @Nullable final List<AnnotationType> annotationTypes) {
        // A null list yields null, not an empty list, so callers must tell the two apart.
        // baseRenderOptionsToNativePageRenderingConfig depends on getting a non-null list back.
        if (annotationTypes == null) {
            return null;
        }
        // Returns a new mutable ArrayList in input order, which lets callers append further types,
        // as the render config conversion does.
        final ArrayList<NativeAnnotationType> nativeAnnotationTypes = new ArrayList<>(annotationTypes.size());
        for (AnnotationType type : annotationTypes) {
            nativeAnnotationTypes.add(NativeConverters.annotationTypeToNativeAnnotationType(type));
        }
        return nativeAnnotationTypes;
    }

    /** Converts native pdf version to platform {@link PdfVersion}. */
    @NonNull
    public static PdfVersion nativePdfVersionToPdfVersion(@NonNull final NativePDFVersion nativeVersion) {
        // The major version is only checked when Java assertions are enabled. Otherwise any major
        // version is accepted, and only the minor number picks the result.
        assert nativeVersion.getMajorVersion() == 1;

        // Minor numbers 0 to 7 map directly, so version 1.7 gives PDF_1_7. Any other minor number,
        // such as 8, throws IllegalArgumentException.
        switch (nativeVersion.getMinorVersion()) {
            case 0:
                return PdfVersion.PDF_1_0;
            case 1:
                return PdfVersion.PDF_1_1;
            case 2:
                return PdfVersion.PDF_1_2;
            case 3:
                return PdfVersion.PDF_1_3;
            case 4:
                return PdfVersion.PDF_1_4;
            case 5:
                return PdfVersion.PDF_1_5;
            case 6:
                return PdfVersion.PDF_1_6;
            case 7:
                return PdfVersion.PDF_1_7;
            default:
                throw new IllegalArgumentException("Unrecognised version.");
        }
    }

    /** Converts native rotation in 90 degrees increments. */
    public static int nativeRotationToDegrees(int rotation) {
        // Native rotation counts quarter turns, so 2 gives 180. Any value outside 0 to 3,
        // including negative ones, falls through to the final return of 0 instead of failing.
        switch (rotation) {
            case 0:
                return 0;
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
        }
        return 0;
    }

    /**
     * Converts rotation in degrees (0, 90, 180 or 270) to internal representation (0, 1, 2 or 3) expected by the SDK.
     */
    public static int degreesToNativeRotation(int rotation) {
        // Only the four exact right angles pass. Values such as 45, -90 or 360 throw
        // IllegalArgumentException instead of being normalised.
        if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
            throw new IllegalArgumentException(
                    String.format(Locale.getDefault(), "Invalid rotation passed: %d. Expected one of: 0, 90, 180, 270.",
                            rotation));
        }

        // Integer division turns an accepted angle into a quarter-turn count, so 270 / 90 gives 3;
        // this is the inverse of nativeRotationToDegrees.
        return rotation / 90;
    }

    /**
     * Converts {@link BiometricSignatureData} to {@link NativeSignatureBiometricProperties}.
     */
    public static NativeSignatureBiometricProperties convertBiometricSignatureDataToNative(
            @Nullable final BiometricSignatureData biometricSignatureData) {
        // Null input gives a null result, so callers can pass optional biometric data through
        // unchanged.
        if (biometricSignatureData == null) {
            return null;
        }

        // Both the pressure series and the time series are cut down to at most three samples
        // (first, middle, last) by sampleThreeValues. The time series also passes through
        // Utilities.toFloatList, and both lists are then handed to Utilities.listToArrayList for
        // the native constructor.
        final List<Float> pressurePoints = sampleThreeValues(biometricSignatureData.getPressurePoints());
        final List<Float> timePoints =
                Utilities.toFloatList(sampleThreeValues(biometricSignatureData.getTimePoints()));
        // The touch radius is passed unchanged. The input method can come back null from
        // signatureInputMethodToNative and is forwarded as null.
        return new NativeSignatureBiometricProperties(
                Utilities.listToArrayList(pressurePoints),
                Utilities.listToArrayList(timePoints),
                biometricSignatureData.getTouchRadius(),
                signatureInputMethodToNative(biometricSignatureData.getInputMethod()));
    }

    ///////////////////////////////////////
    // Private Helper Methods
    //////////////////////////////////////

    /**
     * Maps an enum value to the constant with the same ordinal in the target enum class. We also
     * assert that both enums have the same number of values.
     *
     * @param sourceEnumValue The enum value to convert.
     * @param targetClass Target class.
     * @param <S> Source type.
     * @param <T> Target type.
     * @return The converted enum value.
     */
    @NonNull
    public static <S extends Enum<S>, T extends Enum<T>> T mapEnum(
            @NonNull final S sourceEnumValue, @NonNull final Class<T> targetClass) {
        // Only the constant counts are compared, not the names, so constant order is the real
        // contract. Two enums of equal size but different order pass this check and still yield a
        // differently named constant. How a count mismatch is reported is decided by
        // Preconditions.assertThat.
        Preconditions.assertThat(
                () -> targetClass.getEnumConstants().length
                        == sourceEnumValue.getDeclaringClass().getEnumConstants().length);

        // A source constant with ordinal 2 becomes the third constant of the target class. If the
        // counts differ and the check does not stop the call, an ordinal past the end of the
        // target throws ArrayIndexOutOfBoundsException.
        return targetClass.getEnumConstants()[sourceEnumValue.ordinal()];
    }

    /**
     * Maps every value of an enum set to the target enum class using {@link #mapEnum(Enum, Class)}.
     *
     * @param sourceEnumSet The enum set to convert.
     * @param targetClass Target class.
     * @param <S> Source type.
     * @param <T> Target type.
     * @return The converted enum set.
     */
    @NonNull
    private static <S extends Enum<S>, T extends Enum<T>> EnumSet<T> mapEnumSet(
            @NonNull final EnumSet<S> sourceEnumSet, @NonNull final Class<T> targetClass) {
        // Starts from an empty set of the target type, so an empty source gives an empty result.
        // Because mapEnum picks by ordinal, distinct source values land on distinct targets, and
        // the result has as many members as the source.
        final EnumSet<T> targetEnumSet = EnumSet.noneOf(targetClass);
        for (S sourceEnumValue : sourceEnumSet) {
            targetEnumSet.add(mapEnum(sourceEnumValue, targetClass));
        }
        return targetEnumSet;
    }

    /**
     * Map the public {@link BiometricSignatureData.InputMethod} enum to the internal {@link
     * NativeSignatureInputMethod} enum.
     */
    @Nullable
    private static NativeSignatureInputMethod signatureInputMethodToNative(
            @Nullable final BiometricSignatureData.InputMethod inputMethod) {
        // Null input and any constant without a case both give null. STYLUS maps to
        // THIRDPARTYSTYLUS and APPLE_PENCIL maps to APPLEPENCIL; FINGER and MOUSE keep their
        // names.
        if (inputMethod != null) {
            switch (inputMethod) {
                case FINGER:
                    return NativeSignatureInputMethod.FINGER;
                case STYLUS:
                    return NativeSignatureInputMethod.THIRDPARTYSTYLUS;
                case MOUSE:
                    return NativeSignatureInputMethod.MOUSE;
                case APPLE_PENCIL:
                    return NativeSignatureInputMethod.APPLEPENCIL;
            }
        }
        return null;
    }

    /**
     * Converts the advanced {@link HashAlgorithm} enum from the public API to the internal {@link
     * NativeHashAlgorithm} enum.
     */
    public static NativeHashAlgorithm hashAlgorithmToNativeHashAlgorithm(
            @Nullable final HashAlgorithm hashAlgorithm) {
        // Null stays null. A non-null algorithm without a case becomes UNKNOWN instead of failing,
        // so a non-null input always yields a non-null native value.
        if (hashAlgorithm != null) {
            switch (hashAlgorithm) {
                case MD5:
                    return NativeHashAlgorithm.MD5;
                case SHA160:
                    return NativeHashAlgorithm.SHA160;
                case SHA224:
                    return NativeHashAlgorithm.SHA224;
                case SHA256:
                    return NativeHashAlgorithm.SHA256;
                case SHA384:
                    return NativeHashAlgorithm.SHA384;
                case SHA512:
                    return NativeHashAlgorithm.SHA512;
                default:
                    return NativeHashAlgorithm.UNKNOWN;
            }
        }
        return null;
    }

    /**
     * Converts the internal {@link NativeHashAlgorithm} enum to the advanced {@link HashAlgorithm}
     * enum in the public API.
     */
    public static HashAlgorithm nativeHashAlgorithmToPlatformEnum(
            @Nullable final NativeHashAlgorithm nativeHashAlgorithm) {
        // The reverse mapping is not symmetric: native UNKNOWN, or any other unlisted constant,
        // becomes null. An algorithm that went out as UNKNOWN therefore comes back as null, not as
        // the original value.
        if (nativeHashAlgorithm != null) {
            switch (nativeHashAlgorithm) {
                case MD5:
                    return HashAlgorithm.MD5;
                case SHA160:
                    return HashAlgorithm.SHA160;
                case SHA224:
                    return HashAlgorithm.SHA224;
                case SHA256:
                    return HashAlgorithm.SHA256;
                case SHA384:
                    return HashAlgorithm.SHA384;
                case SHA512:
                    return HashAlgorithm.SHA512;
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * Converts the advanced {@link EncryptionAlgorithm} enum from the public API to the internal
     * {@link NativeEncryptionAlgorithm} enum.
     */
    public static NativeEncryptionAlgorithm encryptionAlgorithmToNativeEncryptionAlgorithm(
            @Nullable final EncryptionAlgorithm encryptionAlgorithm) {
        // Same pattern as the hash conversion: null stays null, and an unlisted non-null algorithm
        // becomes UNKNOWN.
        if (encryptionAlgorithm != null) {
            switch (encryptionAlgorithm) {
                case RSA:
                    return NativeEncryptionAlgorithm.RSA;
                case DSA:
                    return NativeEncryptionAlgorithm.DSA;
                case ECDSA:
                    return NativeEncryptionAlgorithm.ECDSA;
                default:
                    return NativeEncryptionAlgorithm.UNKNOWN;
            }
        }
        return null;
    }

    /**
     * Converts the internal {@link NativeEncryptionAlgorithm} enum to the advanced {@link
     * EncryptionAlgorithm} enum in the public API.
     */
    public static EncryptionAlgorithm nativeEncryptionAlgorithmToPlatformEnum(
            @Nullable final NativeEncryptionAlgorithm nativeEncryptionAlgorithm) {
        // Native UNKNOWN and any other unlisted constant come back as null, so callers must handle
        // a null result even for non-null input.
        if (nativeEncryptionAlgorithm != null) {
            switch (nativeEncryptionAlgorithm) {
                case RSA:
                    return EncryptionAlgorithm.RSA;
                case DSA:
                    return EncryptionAlgorithm.DSA;
                case ECDSA:
                    return EncryptionAlgorithm.ECDSA;
                default:
                    return null;
            }
        }
        return null;
    }

    /** Converts {@link KeyStore.PrivateKeyEntry} to {@link NativePrivateKey}. */
    @NonNull
    public static NativePrivateKey privateKeyEntryToNativePrivateKey(
            @NonNull KeyStore.PrivateKeyEntry signingKeyPair) throws CertificateEncodingException {
        final NativePrivateKey nativePrivateKey;
        // Only the private key's encoding format and bytes are used; the certificate chain of the
        // entry is not read here.
        final PrivateKey privateKey = signingKeyPair.getPrivateKey();
        final String format = privateKey.getFormat();
        // Key.getFormat returns null for keys that do not expose an encoded form. That case is
        // reported as a CertificateEncodingException, with a message explaining how the key was
        // probably added.
        if (format == null) {
            throw new CertificateEncodingException(
                    "Could not get the private key format from the key pair. "
                            + "This is most likely due to using the Android KeyStore instead of the PSPDFKit `TrustedKeyStore` to add the key to the system.");
        } else {
            // The format string is compared exactly and case-sensitively. The raw getEncoded bytes
            // go to the native factory with the matching encoding tag, and any other format
            // throws.
            switch (format) {
                case "PKCS#8":
                    nativePrivateKey = NativePrivateKey.createFromRawPrivateKey(
                            privateKey.getEncoded(), NativePrivateKeyEncoding.PKCS8);
                    break;
                case "PKCS#1":
                    nativePrivateKey = NativePrivateKey.createFromRawPrivateKey(
                            privateKey.getEncoded(), NativePrivateKeyEncoding.PKCS1);
                    break;
                default:
                    throw new CertificateEncodingException("Invalid private key format: " + format
                            + " Only PKCS#8 and PKCS#1 are supported!");
            }
        }
        // A null from createFromRawPrivateKey is turned into an exception, so this method never
        // returns null and signals every failure as CertificateEncodingException.
        if (nativePrivateKey == null) {
            throw new CertificateEncodingException("Could not decode private key.");
        }
        return nativePrivateKey;
    }

    /**
     * Returns a list of up to three items as the same list object; a longer list is reduced to its
     * first, middle and last items. Ten items give indices 0, 5 and 9, and four items give 0, 2
     * and 3. Null stays null.
     */
    @Nullable
    private static <T> List<T> sampleThreeValues(@Nullable List<T> original) {
        if (original == null) {
            return null;
        } else if (original.size() <= 3) {
            return original;
        } else {
            List<T> sampled = new ArrayList<>(3);
            sampled.add(original.get(0));
            sampled.add(original.get(original.size() / 2));
            sampled.add(original.get(original.size() - 1));
            return sampled;
        }
    }

    /** Converts an {@link AuthorState} to {@link NativeAuthorState}. */
    @NonNull
    public static NativeAuthorState authorStateToNativeAuthorState(@NonNull AuthorState authorState) {
        // Indexes by ordinal without mapEnum's count check, so the two author state enums must
        // share their constant order. An ordinal past the end of the native enum throws
        // ArrayIndexOutOfBoundsException.
        return NativeAuthorState.values()[authorState.ordinal()];
    }

    /** Converts an {@link NativeAuthorState} to {@link AuthorState}. */
    @NonNull
    public static AuthorState nativeAuthorStateToAuthorState(@NonNull NativeAuthorState nativeAuthorState) {
        // Inverse of the method above, with the same ordinal contract.
        return AuthorState.values()[nativeAuthorState.ordinal()];
    }

    /** Converts an {@link AnnotationStateChange} to {@link NativeAnnotationStateChange}. */
    @NonNull
    public static NativeAnnotationStateChange annotationStateChangeToNativeAnnotationStateChange(
            @NonNull AnnotationStateChange annotationStateChange) {
        // Author and creation date are passed through as they are; only the author state needs
        // converting.
        return new NativeAnnotationStateChange(
                annotationStateChange.getAuthor(),
                authorStateToNativeAuthorState(annotationStateChange.getAuthorState()),
                annotationStateChange.getCreationDate());
    }

    /** Converts an {@link NativeAnnotationStateChange} to {@link AnnotationStateChange}. */
    @NonNull
    public static AnnotationStateChange nativeAnnotationStateChangeToAnnotationStateChange(
            @NonNull NativeAnnotationStateChange nativeAnnotationStateChange) {
        return new AnnotationStateChange(
                nativeAnnotationStateChange.getAuthor(),
                nativeAuthorStateToAuthorState(nativeAnnotationStateChange.getState()),
                nativeAnnotationStateChange.getCreationDate());
    }

    /** Converts an {@link AnnotationReviewSummary} to {@link NativeAnnotationReviewSummary}. */
    @NonNull
    public static NativeAnnotationReviewSummary annotationReviewSummaryToNativeAnnotationReviewSummary(
            @NonNull AnnotationReviewSummary annotationReviewSummary) {
        // Each name list is copied into a new ArrayList, because the native summary takes
        // ArrayList values whatever List type the public summary holds. The current user's state
        // is converted the same way as the map keys.
        final HashMap<NativeAuthorState, ArrayList<String>> reviewNames = new HashMap<>();
        for (Map.Entry<AuthorState, List<String>> entry :
                annotationReviewSummary.getReviewNames().entrySet()) {
            reviewNames.put(
                    authorStateToNativeAuthorState(entry.getKey()), new ArrayList<>(entry.getValue()));
        }
        return new NativeAnnotationReviewSummary(
                reviewNames, authorStateToNativeAuthorState(annotationReviewSummary.getCurrentUserState()));
    }

    /** Converts an {@link NativeAnnotationReviewSummary} to {@link AnnotationReviewSummary}. */
    @NonNull
    public static AnnotationReviewSummary nativeAnnotationReviewSummaryToAnnotationReviewSummary(
            @NonNull NativeAnnotationReviewSummary annotationReviewSummary) {
        final HashMap<AuthorState, List<String>> reviewNames = new HashMap<>();
        for (Map.Entry<NativeAuthorState, ArrayList<String>> entry :
                annotationReviewSummary.getReviewNames().entrySet()) {
            // Here the native ArrayList values are stored as List directly, with no copy made in
            // this method.
            reviewNames.put(nativeAuthorStateToAuthorState(entry.getKey()), entry.getValue());
        }
        return new AnnotationReviewSummary(
                reviewNames, nativeAuthorStateToAuthorState(annotationReviewSummary.getCurrentUserState()));
    }

    /** Converts an {@link NativeLicenseFeatures} to {@link LicenseFeature} */
    @Nullable
    public static LicenseFeature nativeLicenseFeatureToLicenseFeature(NativeLicenseFeatures nativeLicenseFeatures) {
        // Only the listed features are mapped, and ACRO_FORMS to FORMS is the only pair whose
        // names differ. Every other native feature yields null, so callers must skip null results.
        // A null argument makes the switch throw NullPointerException.
        switch (nativeLicenseFeatures) {
            case PDF_CREATION:
                return LicenseFeature.PDF_CREATION;
            case DIGITAL_SIGNATURES:
                return LicenseFeature.DIGITAL_SIGNATURES;
            case ANNOTATION_EDITING:
                return LicenseFeature.ANNOTATION_EDITING;
            case INDEXED_FTS:
                return LicenseFeature.INDEXED_FTS;
            case ANNOTATION_REPLIES:
                return LicenseFeature.ANNOTATION_REPLIES;
            case IMAGE_DOCUMENT:
                return LicenseFeature.IMAGE_DOCUMENT;
            case DOCUMENT_EDITING:
                return LicenseFeature.DOCUMENT_EDITING;
            case ACRO_FORMS:
                return LicenseFeature.FORMS;
            case COMPARISON:
                return LicenseFeature.COMPARISON;
            case REDACTION:
                return LicenseFeature.REDACTION;
            case WEBKIT_HTML_CONVERSION:
                return LicenseFeature.WEBKIT_HTML_CONVERSION;
            case READER_VIEW:
                return LicenseFeature.READER_VIEW;
            case ELECTRONIC_SIGNATURES:
                return LicenseFeature.ELECTRONIC_SIGNATURES;
            case MEASUREMENT_TOOLS:
                return LicenseFeature.MEASUREMENT_TOOLS;
            case CONTENT_EDITING:
                return LicenseFeature.CONTENT_EDITING;
            default:
                return null;
        }
    }

    /** Converts an {@link EditingOperation} to {@link NativeEditingOperation} */
    @NonNull
    public static NativeEditingOperation editingOperationToNativeEditingOperation(
            @NonNull final EditingOperation editingOperation) {
        // INSERTREFERENCE is listed as well, so it maps both ways; any other value ends up in the
        // default branch.
        switch (editingOperation) {
            case REMOVE:
                return NativeEditingOperation.REMOVE;
            case MOVE:
                return NativeEditingOperation.MOVE;
            case INSERT:
                return NativeEditingOperation.INSERT;
            case ROTATE:
                return NativeEditingOperation.ROTATE;
            case INSERTREFERENCE:
                return NativeEditingOperation.INSERTREFERENCE;
            default:
                // Unmapped operations raise IllegalStateException here, not the
                // IllegalArgumentException that most converters in this class use.
                throw new IllegalStateException("Unhandled state for " + editingOperation.toString());
        }
    }

    /** Converts an {@link NativeEditingOperation} to {@link EditingOperation} */
    @NonNull
    public static EditingOperation nativeEditingOperationToPlatformEnum(
            @NonNull final NativeEditingOperation nativeEditingOperation) {
        // Mirror of the conversion above. Both must list the same operations for an editing change
        // to survive a round trip.
        switch (nativeEditingOperation) {
            case REMOVE:
                return EditingOperation.REMOVE;
            case MOVE:
                return EditingOperation.MOVE;
            case INSERT:
                return EditingOperation.INSERT;
            case ROTATE:
                return EditingOperation.ROTATE;
            case INSERTREFERENCE:
                return EditingOperation.INSERTREFERENCE;
            default:
                throw new IllegalStateException("Unhandled state for " + nativeEditingOperation.toString());
        }
    }

    /**
     * Converts an {@link com.pspdfkit.internal.jni.NativeEditingChange} to {@link
     * com.pspdfkit.undo.EditingChange}.
     */
    @NonNull
    public static EditingChange nativeEditingChangeToEditingChange(
            @NonNull final NativeEditingChange nativeEditingChange) {

        // Only the operation is converted. The three page indices are copied unchanged and in the
        // same order.
        final EditingOperation editingOperation =
                nativeEditingOperationToPlatformEnum(nativeEditingChange.getOperation());

        return new EditingChange(
                editingOperation,
                nativeEditingChange.getAffectedPageIndex(),
                nativeEditingChange.getPageIndexDestination(),
                nativeEditingChange.getPageReferenceSourceIndex());
    }

    /**
     * Converts an {@link com.pspdfkit.undo.EditingChange} to {@link
     * com.pspdfkit.internal.jni.NativeEditingChange}.
     */
    @NonNull
    public static NativeEditingChange editingChangeToNativeEditingChange(
            @NonNull final EditingChange editingChange) {

        // The constructor arguments follow the order in which nativeEditingChangeToEditingChange
        // reads them, so converting a change there and back keeps every field.
        final NativeEditingOperation nativeEditingOperation = editingOperationToNativeEditingOperation(
                editingChange.getEditingOperation());
        return new NativeEditingChange(
                nativeEditingOperation,
                editingChange.getAffectedPageIndex(),
                editingChange.getPageIndexDestination(),
                editingChange.getPageReferenceSourceIndex());
    }

    /**
     * Converts a List of {@link com.pspdfkit.internal.jni.NativeEditingChange} to a List of {@link
     * com.pspdfkit.undo.EditingChange}.
     */
    @NonNull
    public static ArrayList<EditingChange> nativeEditingChangesToEditingChanges(
            @NonNull final List<NativeEditingChange> nativeEditingChanges) {
        // Converts element by element in input order; an empty list gives an empty ArrayList. An
        // operation without a mapping throws from nativeEditingOperationToPlatformEnum and aborts
        // the whole conversion.
        final ArrayList<EditingChange> editingChanges = new ArrayList<>(nativeEditingChanges.size());
        for (final NativeEditingChange nativeEditingChange : nativeEditingChanges) {
            editingChanges.add(nativeEditingChangeToEditingChange(nativeEditingChange));
        }
        return editingChanges;
    }

    /** Converts a List of {@link NewPage} to a List of {@link NativeNewPageConfiguration}. */
    @NonNull
    public static ArrayList<NativeNewPageConfiguration> newPagesToNativeNewPageConfigurations(
            @NonNull final List<NewPage> newPages) {
        final ArrayList<NativeNewPageConfiguration> nativeNewPageConfigurations =
                new ArrayList<>(newPages.size());
        for (final NewPage newPage : newPages) {
            // Each NewPage supplies its own native configuration, so this method only collects
            // them in order.
            nativeNewPageConfigurations.add(newPage.getNativeNewPageConfiguration());
        }
        return nativeNewPageConfigurations;
    }

    /**
     * Converts a {@link BaseRenderOptions} object to a {@link NativePageRenderingConfig} object.
     *
     * @param options The {@link BaseRenderOptions} object to convert.
     * @param defaultExcludedAnnotationTypes Annotation types which have to be excluded from the rendering
     *     regardless of the options given.
     * @return The converted {@link NativePageRenderingConfig} object.
     */
    @NonNull
    public static NativePageRenderingConfig baseRenderOptionsToNativePageRenderingConfig(
            @NonNull final BaseRenderOptions options,
            @NonNull final EnumSet<AnnotationType> defaultExcludedAnnotationTypes) {
        // The caller's excluded types are converted first. The assert states that
        // options.excludedAnnotationTypes must be non-null, since the loop below adds to the
        // returned list.
        final List<AnnotationType> excludedAnnotations = options.excludedAnnotationTypes;
        final ArrayList<NativeAnnotationType> excludedNativeAnnotations =
                annotationTypesToNativeAnnotationTypes(excludedAnnotations);
        assert excludedNativeAnnotations != null;

        // Defaults are merged in without duplicates. If the options exclude type A and the
        // defaults are A and B, the list ends as A, B. The contains check is linear, which is fine
        // for lists of a few types.
        for (AnnotationType annotationType : defaultExcludedAnnotationTypes) {
            final NativeAnnotationType nativeAnnotationType =
                    annotationTypeToNativeAnnotationType(annotationType);
            if (!excludedNativeAnnotations.contains(nativeAnnotationType)) {
                excludedNativeAnnotations.add(nativeAnnotationType);
            }
        }

        // Zero unless set below; the document's offset for this page is narrowed to byte to fit
        // the native config.
        byte rotationOffset = 0;

        // Page thumbnails from the document editor get no rotation offset from the document.
        if (!(options instanceof DocumentEditorPageRenderOptions)) {
            rotationOffset = (byte) options.document.getInternalRotationOffset(options.pageIndex);
        }

        // These four flags are set for every render. EnumSet.of returns a mutable set, so the
        // conditional flags below can be added to it.
        final EnumSet<NativePageRenderingFlags> flags = EnumSet.of(
                NativePageRenderingFlags.RENDER_ANNOTATIONS,
                NativePageRenderingFlags.RENDER_TEXT_NATIVE,
                NativePageRenderingFlags.USE_CLEAR_TYPE_AA,
                NativePageRenderingFlags.REVERSE_BYTE_ORDER);

        if (options.toGrayscale) {
            flags.add(NativePageRenderingFlags.RENDER_GRAYSCALE);
        }
        if (options.invertColors) {
            flags.add(NativePageRenderingFlags.RENDER_INVERTED_COLORS);
        }
        // Check if we need to premultiply the alpha.
        if (Color.alpha(options.paperColor) < 255) {
            // The alpha of the paper color decides this: 0x80FFFFFF has alpha 128, so the flag is
            // set, while an opaque 0xFFFFFFFF leaves it off.
            flags.add(NativePageRenderingFlags.PREMULTIPLY_ALPHA);
        }
        if (options.drawRedactAsRedacted) {
            flags.add(NativePageRenderingFlags.DRAW_REDACT_AS_REDACTED);
        }
        if (options.dontRenderText) {
            flags.add(NativePageRenderingFlags.DONT_RENDER_TEXT_OBJECTS);
        }
        // When multithreaded rendering is disabled, render on the original document.
        if (!options.document.isMultithreadedRenderingEnabled()) {
            flags.add(NativePageRenderingFlags.RENDER_ON_ORIGINAL_DOCUMENT);
        }

        // options.excludedAnnotations lists individual annotations to skip. It is passed
        // unchanged, next to the merged list of excluded types and the flags built above.
        return new NativePageRenderingConfig(
                options.paperColor,
                getFormRenderingConfig(options),
                options.excludedAnnotations,
                excludedNativeAnnotations,
                rotationOffset,
                flags);
    }

    /**
     * Converts a {@link BaseRenderOptions} object (only the form related fields) to a {@link
     * NativeFormRenderingConfig} object.
     *
     * @param options The {@link BaseRenderOptions} object to convert.
     * @return The converted {@link NativeFormRenderingConfig} object.
     */
    @NonNull
    private static NativeFormRenderingConfig getFormRenderingConfig(@NonNull final BaseRenderOptions options) {
        // The constructor takes these five form fields by position, so their order here must match
        // the native config's parameter order.
        return new NativeFormRenderingConfig(
                options.formHighlightColor,
                options.formRequiredFieldBorderColor,
                options.signHereOverlayBackgroundColor,
                options.formItemHighlightColor,
                options.showSignHereOverlay);
    }

    /** Method for converting a {@link BlendMode} to a {@link NativeBlendMode}. */
    @NonNull
    public static NativeBlendMode blendModeToNativeBlendMode(@NonNull BlendMode blendMode) {
        // Ordinal lookup without mapEnum's count check, so the public and native blend modes must
        // share their constant order.
        return NativeBlendMode.values()[blendMode.ordinal()];
    }

    /**
     * Converts the set of public {@link CompareOptions} to the internal {@link
     * NativeCompareOptionsFlags}.
     */
    @NonNull
    public static EnumSet<NativeCompareOptionsFlags> compareOptionsFlagsToNativeCompareOptionsFlags(
            @NonNull final EnumSet<CompareOptions> compareOptionsFlags) {
        // Each public option adds its same-named native flag. An empty input yields an empty
        // native set, and an option without a case throws IllegalStateException.
        final EnumSet<NativeCompareOptionsFlags> nativeFlags = EnumSet.noneOf(NativeCompareOptionsFlags.class);

        for (CompareOptions compareOptionsFlag : compareOptionsFlags) {
            switch (compareOptionsFlag) {
                case CASE_INSENSITIVE:
                    nativeFlags.add(NativeCompareOptionsFlags.CASE_INSENSITIVE);
                    break;
                case DIACRITIC_INSENSITIVE:
                    nativeFlags.add(NativeCompareOptionsFlags.DIACRITIC_INSENSITIVE);
                    break;
                case SMART_SEARCH:
                    nativeFlags.add(NativeCompareOptionsFlags.SMART_SEARCH);
                    break;
                case REGULAR_EXPRESSION:
                    nativeFlags.add(NativeCompareOptionsFlags.REGULAR_EXPRESSION);
                    break;
                default:
                    throw new IllegalStateException("Unhandled compare option for " + compareOptionsFlag.toString());
            }
        }
        return nativeFlags;
    }

    /** Converts the enum {@link android.graphics.Bitmap.CompressFormat} to {@link NativeImageEncoding}. */
    @NonNull
    public static NativeImageEncoding compressionFormatToNativeImageEncoding(
            @NonNull Bitmap.CompressFormat compressFormat) {
        // Only JPEG, PNG and WEBP are mapped. Any other CompressFormat constant reaches the
        // default branch and throws IllegalArgumentException.
        switch (compressFormat) {
            case JPEG:
                return NativeImageEncoding.JPEG;
            case PNG:
                return NativeImageEncoding.PNG;
            case WEBP:
                return NativeImageEncoding.WEBP;
            default:
                throw new IllegalArgumentException("Unknown compression format:" + compressFormat);
        }
    }

    /**
     * Converts a {@link SignatureAppearance.SignatureGraphic} image to {@link
     * NativeAnnotationAppearanceStream}.
     *
     * @param context The context used to read the image.
     * @param signatureImage The signature appearance image to convert.
     * @return The converted {@link NativeAnnotationAppearanceStream} object.
     * @throws IOException If an error occurred while reading the image.
     */
    @NonNull
    public static NativeAnnotationAppearanceStream signatureImageToNativeAnnotationAppearanceStream(
            @NonNull final Context context, @NonNull final SignatureAppearance.SignatureGraphic signatureImage)
            throws IOException {
        // A bitmap graphic becomes a NativeImage and a vector graphic becomes a data descriptor.
        // The returned stream has exactly one of its two arguments set and the other null.
        if (signatureImage.isBitmap()) {
            // A data provider takes precedence over the URI. Only the first element of the pair
            // returned by NativeImageFactory is kept.
            if (signatureImage.getDataProvider() != null) {
                final NativeImage nativeImage =
                        NativeImageFactory.fromDataProvider(signatureImage.getDataProvider()).first;
                return new NativeAnnotationAppearanceStream(nativeImage, null);
            }

            // Fallback to the Image URI option.
            final Uri bitmapUri = signatureImage.getUri();
            // Reached only when no data provider is set, so in this case the graphic must carry a
            // URI to read from.
            final NativeImage nativeImage = NativeImageFactory.fromUri(context, bitmapUri).first;
            return new NativeAnnotationAppearanceStream(nativeImage, null);
        } else {
            // Vector image, use the file if possible.
            final NativeDataDescriptor descriptor;
            // Vector sources are tried in this order: the data provider, then a file system path
            // resolved from the URI, then reading the URI through a ContentResolverDataProvider
            // when no path can be resolved.
            if (signatureImage.getDataProvider() != null) {
                descriptor = DataProviderShim.createNativeDataDescriptor(signatureImage.getDataProvider(), null);
            } else {
                final String path = FileUtils.getPath(context, signatureImage.getUri());
                if (path != null) {
                    // A descriptor for a plain file path, with the four other constructor
                    // arguments left null.
                    descriptor = new NativeDataDescriptor(path, null, null, null, null);
                } else {
                    descriptor = DataProviderShim.createNativeDataDescriptor(
                            new ContentResolverDataProvider(signatureImage.getUri()), null);
                }
            }
            return new NativeAnnotationAppearanceStream(null, descriptor);
        }
    }

    /**
     * Converts a {@link SignatureAppearance} object to a {@link NativeSignatureAppearance} object.
     * Any Uri's to images will be resolved to an image datasource or actual image.
     *
     * @param context context to use for resolving uris.
     * @param signatureAppearance signature appearance instance to convert.
     * @throws IOException If an error occurred while reading the image.
     * @return The {@link NativeSignatureAppearance} object.
     */
    @NonNull
    public static NativeSignatureAppearance signatureAppearanceToNativeSignatureAppearance(
            @NonNull final Context context, @NonNull final SignatureAppearance signatureAppearance)
            throws IOException {
        // The appearance mode is converted first because NativeSignatureAppearance.create needs
        // it. The remaining settings are then applied to the created object through setters.
        final NativeSignatureAppearanceMode nativeSignatureAppearanceMode =
                SignatureUtilsKt.appearanceModeToNativeAppearanceMode(signatureAppearance.getSignatureAppearanceMode());
        final NativeSignatureAppearance nativeSignatureAppearance =
                NativeSignatureAppearance.create(nativeSignatureAppearanceMode);

        nativeSignatureAppearance.setReuseExistingSignatureAppearanceStream(
                signatureAppearance.reuseExistingSignatureAppearanceStream());
        nativeSignatureAppearance.setShowSignatureLocation(signatureAppearance.showSignatureLocation());
        nativeSignatureAppearance.setShowSignatureReason(signatureAppearance.showSignatureReason());
        nativeSignatureAppearance.setShowSignDate(signatureAppearance.showSignDate());
        nativeSignatureAppearance.setShowSignerName(signatureAppearance.showSignerName());

        // Graphic and watermark are optional and converted only when present. Each conversion can
        // throw IOException, which propagates and leaves the partly built appearance unreturned.
        if (signatureAppearance.getSignatureGraphic() != null) {
            final NativeAnnotationAppearanceStream nativeAnnotationAppearanceStream =
                    signatureImageToNativeAnnotationAppearanceStream(
                            context, signatureAppearance.getSignatureGraphic());
            nativeSignatureAppearance.setSignatureGraphic(nativeAnnotationAppearanceStream);
        }
        if (signatureAppearance.getSignatureWatermark() != null) {
            final NativeAnnotationAppearanceStream nativeAnnotationAppearanceStream =
                    signatureImageToNativeAnnotationAppearanceStream(
                            context, signatureAppearance.getSignatureWatermark());
            nativeSignatureAppearance.setSignatureWatermark(nativeAnnotationAppearanceStream);
        }
        // showWatermark is copied even when no watermark graphic was set.
        nativeSignatureAppearance.setShowWatermark(signatureAppearance.showWatermark());
        nativeSignatureAppearance.setShowDateTimezone(signatureAppearance.showDateTimezone());

        return nativeSignatureAppearance;
    }

    /**
     * Converts the tokenizer String name from the public API to it's related tokenizer definition
     * on native.
     */
    @NonNull
    public static String tokenizerToNativeTokenizer(@NonNull String tokenizer) {
        // Matching ignores case, so "portertokenizer" selects the Porter tokenizer. The returned
        // native name comes from NativeDocumentLibrary, not from the given string.
        if ("PorterTokenizer".equalsIgnoreCase(tokenizer)) {
            return NativeDocumentLibrary.porterTokenizerName();
        } else if ("UnicodeTokenizer".equalsIgnoreCase(tokenizer)) {
            return NativeDocumentLibrary.unicodeTokenizerName();
        }

        // Any other name, including an empty string, throws, and the message lists the two
        // accepted names.
        throw new IllegalArgumentException(String.format(
                "Illegal tokenizer passed in: %s, should be one of %s, %s",
                tokenizer,
                "PorterTokenizer",
                "UnicodeTokenizer"));
    }

    /**
     * Converts a {@link SignatureMetadata} object to a {@link NativeDocumentSignatureMetadata}
     * object.
     *
     * @param signatureMetadata The {@link SignatureMetadata} object to convert.
     * @return The {@link NativeDocumentSignatureMetadata} object.
     */
    @Nullable
    public static NativeDocumentSignatureMetadata signatureMetadataToNativeSignatureMetadata(
            @Nullable SignatureMetadata signatureMetadata) {
        // Null metadata stays null; otherwise signer name, reason and location are passed to the
        // native constructor in that order.
        if (signatureMetadata == null) {
            return null;
        }
        return new NativeDocumentSignatureMetadata(
                signatureMetadata.signersName(),
                signatureMetadata.signatureReason(),
                signatureMetadata.signatureLocation());
    }

    /**
     * Explicit mapping, because the native names lack the underscore of the public ones (LEFTEDGE
     * versus LEFT_EDGE). Any other value throws IllegalArgumentException.
     */
    @NonNull
    public static PageBinding nativePageBindingToPageBinding(
            @NonNull final NativePageBinding nativePageBinding) {
        switch (nativePageBinding) {
            case UNKNOWN:
                return PageBinding.UNKNOWN;
            case LEFTEDGE:
                return PageBinding.LEFT_EDGE;
            case RIGHTEDGE:
                return PageBinding.RIGHT_EDGE;

            default:
                throw new IllegalArgumentException("Received unknown native page binding: " + nativePageBinding);
        }
    }

    /**
     * Inverse of nativePageBindingToPageBinding, covering the same three values.
     */
    @NonNull
    public static NativePageBinding pageBindingToNativePageBinding(@NonNull PageBinding pageBinding) {
        switch (pageBinding) {
            case UNKNOWN:
                return NativePageBinding.UNKNOWN;
            case LEFT_EDGE:
                return NativePageBinding.LEFTEDGE;
            case RIGHT_EDGE:
                return NativePageBinding.RIGHTEDGE;

            default:
                throw new IllegalArgumentException("Received unknown page binding: " + pageBinding);
        }
    }

    /**
     * Ordinal-based through mapEnum, so FilterSubtype and NativeFilterSubtype must keep the same
     * constant order.
     */
    @NonNull
    public static FilterSubtype nativeFilterSubtypeToFilterSubtype(
            @NonNull final NativeFilterSubtype nativeFilterSubtype) {
        return NativeConverters.mapEnum(nativeFilterSubtype, FilterSubtype.class);
    }

    /**
     * Reverse direction of the method above, with the same ordinal contract.
     */
    @NonNull
    public static NativeFilterSubtype filterSubtypeToNativeFormType(@NonNull FilterSubtype filterSubtype) {
        return NativeConverters.mapEnum(filterSubtype, NativeFilterSubtype.class);
    }
}
