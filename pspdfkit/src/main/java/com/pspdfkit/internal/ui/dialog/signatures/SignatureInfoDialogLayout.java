/*
 * Builds the signature info dialog content. It inflates the dialog layout into itself under the
 * sharing dialog theme, inserts a title view at the top of the content panel and wires the
 * positive button to the dismiss listener. A throbber is replaced by the content panel through
 * either `showContent` or `showValidationError`, which both fade out the throbber and fade in the
 * content. `setStatus` colors the header from a validation status, and the delete handler reuses
 * the positive button's click to dismiss after deleting.
 */
package com.pspdfkit.internal.ui.dialog.signatures;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.signatures.ValidationStatus;

/**
 * Layout of the signature info dialog.
 */
public class SignatureInfoDialogLayout extends FrameLayout {

    public interface OnDismissListener {
        void onDismiss(@NonNull SignatureInfoDialogLayout dialogLayout);
    }

    /**
     * Theme attribute and fallback style used to wrap the context passed to the constructor.
     */
    public static final int DEF_STYLE_ATTR = R.attr.pspdf__sharingDialogStyle;
    public static final int DEF_STYLE_RES = R.style.PSPDFKit_SharingDialog;

    @NonNull
    private final View root;
    @NonNull
    private final ViewGroup signatureContent;
    @NonNull
    private final View signatureThrobber;
    @NonNull
    private final TextView signatureSummary;
    @NonNull
    private final SignatureInfoDialogTitleView signatureStatus;

    public SignatureInfoDialogLayout(@NonNull Context context, @NonNull final OnDismissListener onDismissListener) {
        // The view is themed with the resolved style, and the layout is inflated with the
        // wrapped context below, so the inflated children see the wrapper theme too.
        super(new ContextThemeWrapper(context,
                ThemeUtils.getThemeResourceId(context, DEF_STYLE_ATTR, DEF_STYLE_RES)));
        // With `attachToRoot` set to true, `inflate` returns this layout itself, so `root` lookups
        // search the inflated children.
        root = LayoutInflater.from(getContext()).inflate(R.layout.pspdf__signature_info_dialog, this, true);

        signatureContent = root.findViewById(R.id.pspdf__signature_info_content);
        signatureThrobber = root.findViewById(R.id.pspdf__signature_info_throbber);
        signatureSummary = root.findViewById(R.id.pspdf__signature_info_summary);

        // The title view is built with the unwrapped context. Index 0 places it above the other
        // content.
        signatureStatus = new SignatureInfoDialogTitleView(context, new ModalDialogStyle(context));
        signatureContent.addView(signatureStatus, 0);

        View positiveButton = root.findViewById(R.id.pspdf__positive_button);
        positiveButton.setOnClickListener((v) -> onDismissListener.onDismiss(this));
    }

    /**
     * Fills the header of the dialog.
     */
    public void setStatus(@NonNull ValidationStatus status) {
        // The title text is always the generic signature string, and the status only picks the
        // header colors. A status outside these three cases leaves the colors as they were.
        signatureStatus.setTitle(R.string.pspdf__signature);

        switch (status) {
            case VALID:
                // Green and red headers get white text, while yellow gets black text.
                signatureStatus.setTitleColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_signature_green));
                signatureStatus.setTitleTextColor(Color.WHITE);
                break;
            case WARNING:
                signatureStatus.setTitleColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_signature_yellow));
                signatureStatus.setTitleTextColor(Color.BLACK);
                break;
            case ERROR:
                signatureStatus.setTitleColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_signature_red));
                signatureStatus.setTitleTextColor(Color.WHITE);
                break;
        }
    }

    /**
     * Sets the body content of the dialog.
     */
    public void setSummary(@NonNull CharSequence summary) {
        signatureSummary.setText(summary);
    }

    /**
     * Hides the throbber and shows the content panel.
     */
    public void showContent() {
        // The throbber becomes INVISIBLE rather than GONE, so it keeps its layout space. The
        // content alpha is set to 0 first so its fade starts from transparent.
        signatureThrobber.animate().alpha(0.0f).withEndAction(() -> signatureThrobber.setVisibility(View.INVISIBLE));

        signatureContent.setVisibility(View.VISIBLE);
        signatureContent.setAlpha(0.0f);
        signatureContent.animate().alpha(1.0f);
    }

    /**
     * Same reveal as `showContent`, but it overrides the title with the validation-failure text in
     * red and hides the summary before fading in.
     */
    public void showValidationError() {
        signatureThrobber.animate().alpha(0.0f).withEndAction(() -> signatureThrobber.setVisibility(View.INVISIBLE));

        signatureStatus.setTitleColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_signature_red));
        signatureStatus.setTitleTextColor(Color.WHITE);
        signatureStatus.setTitle(R.string.pspdf__digital_signature_error_validation_failed);

        signatureContent.setVisibility(View.VISIBLE);
        signatureContent.setAlpha(0.0f);
        signatureSummary.setVisibility(View.GONE);
        signatureContent.animate().alpha(1.0f);
    }

    /**
     * Sets a handler that will allow deleting the digital signatures.
     *
     * @param onDeleteSignature Runnable to call when the deletion button is clicked.
     */
    public void setOnDeleteSignatureHandler(@Nullable final Runnable onDeleteSignature) {
        // The removal button is shown only when a handler is given. After the handler runs,
        // clicking the positive button programmatically routes dismissal through the same
        // `OnDismissListener`.
        View view = root.findViewById(R.id.pspdf__remove_signature_button);
        if (onDeleteSignature != null) {
            view.setOnClickListener(v -> {
                onDeleteSignature.run();
                root.findViewById(R.id.pspdf__positive_button).callOnClick();// dismiss dialog
            });
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

}
