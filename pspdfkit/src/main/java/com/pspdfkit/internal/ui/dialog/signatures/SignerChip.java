/*
 * Shows a single-line, end-ellipsized label with an optional circular avatar icon at its start,
 * and a height fixed to the chip-height dimension. Every constructor calls init, which sets text
 * and padding properties, then builds the avatar from the signature-layout style, then reads the
 * initial selected state. The background drawable follows clickability, and setSigner switches
 * both the selected state and the text between a signer's display name and a localized certificate
 * string.
 */
package com.pspdfkit.internal.ui.dialog.signatures;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import com.pspdfkit.R;
import com.pspdfkit.internal.ui.drawable.StateTintableShapeDrawable;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.signatures.signers.Signer;

/**
 * Helper view which is used to display a simple text label. When the user selects a signer, the text
 * is changed to the {@link Signer#getDisplayName()}, when no signer is selected, the text falls back
 * to a default one.
 * Also draws a circle avatar with an icon.
 */
public final class SignerChip extends AppCompatTextView {

    public SignerChip(Context context) {
        super(context);
        init(null);
    }

    public SignerChip(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SignerChip(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * The checked attribute is read alone, so its value sits at index 0 and defaults to unselected
     * when absent; the TypedArray is recycled right after.
     */
    @SuppressLint("SetTextI18n")
    private void init(@Nullable AttributeSet attrs) {
        prepareChipProperties();
        prepareChipAvatar(attrs);
        // Initial selection state is read from the checked attribute.
        final TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, new int[] {android.R.attr.checked});
        setSelected(styledAttrs.getBoolean(0, false));
        styledAttrs.recycle();
    }

    private void prepareChipProperties() {
        // Uses whatever clickability the superclass constructor already applied from attributes.
        updateBackground();
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);

        // Sets the compound padding dimensions.
        final int avatarPadding = getResources().getDimensionPixelOffset(R.dimen.pspdf__signature_signer_chip_avatar_padding);
        setCompoundDrawablePadding(avatarPadding);
        // Only the end edge gets padding; the start stays at zero so the avatar sits flush against
        // the chip's start edge.
        ViewCompat.setPaddingRelative(this, 0, 0, avatarPadding, 0);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    /**
     * Any clickability change swaps the background, so the selectable drawable is used only while
     * the chip is clickable.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        updateBackground();
    }

    private void updateBackground() {
        if (isClickable()) {
            setBackgroundResource(R.drawable.pspdf__signature_signer_chip_background_selectable);
        } else {
            setBackgroundResource(R.drawable.pspdf__signature_signer_chip_background);
        }
    }

    /**
     * Reapplies the chip padding and centers its content.
     */
    public void reapplyPadding() {
        // Same padding as at construction, but the gravity becomes CENTER instead of START with
        // vertical centering.
        final int avatarPadding = getResources().getDimensionPixelOffset(R.dimen.pspdf__signature_signer_chip_avatar_padding);
        setCompoundDrawablePadding(avatarPadding);
        ViewCompat.setPaddingRelative(this, 0, 0, avatarPadding, 0);
        setGravity(Gravity.CENTER);
    }

    private void prepareChipAvatar(@Nullable AttributeSet attrs) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.pspdf__SignatureLayout, R.attr.pspdf__signatureLayoutStyle,
                R.style.PSPDFKit_SignatureLayout);

        // Matching the avatar to the chip height, which onMeasure enforces, makes the oval a
        // circle that fills the chip vertically.
        int size = getResources().getDimensionPixelSize(R.dimen.pspdf__signature_signer_chip_height);

        // getColorStateList returns null when the style leaves this attribute unset.
        ColorStateList backgroundTint = typedArray.getColorStateList(R.styleable.pspdf__SignatureLayout_pspdf__signerChipIconBackground);
        final StateTintableShapeDrawable avatar = new StateTintableShapeDrawable(new OvalShape(), backgroundTint);
        avatar.setIntrinsicWidth(size);
        avatar.setIntrinsicHeight(size);

        @Nullable Drawable drawable = typedArray.getDrawable(R.styleable.pspdf__SignatureLayout_pspdf__signerChipIconRes);
        // Without an icon resource no compound drawable is set, so the oval background is not
        // shown either.
        if (drawable != null) {
            final int iconTint = typedArray.getColor(R.styleable.pspdf__SignatureLayout_pspdf__signerChipIconTint, Color.WHITE);
            drawable = ViewUtils.tintDrawable(drawable, iconTint);
            // Shrinks the icon inside the circle; at a density of 2 this leaves 8 px on each side.
            int inset = ViewUtils.dpToPx(getContext(), 4);
            final Drawable insetDrawable = new InsetDrawable(drawable, inset);

            // Layer order puts the circle underneath and the inset icon on top.
            final Drawable chipAvatar = new LayerDrawable(new Drawable[] {avatar, insetDrawable});

            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, chipAvatar, null, null, null);
        }
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.pspdf__signature_signer_chip_height);
        // EXACTLY discards the parent's height constraint, so the chip height never depends on
        // text size.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A non-null signer marks the chip selected; null clears the selection and restores the
     * default localized label.
     */
    public void setSigner(@Nullable Signer signer) {
        if (signer != null) {
            setSelected(true);
            setText(signer.getDisplayName());
        } else {
            setSelected(false);
            setText(LocalizationUtils.getString(getContext(), R.string.pspdf__certificate, this));
        }
    }
}
