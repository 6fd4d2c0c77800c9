/*
 * Shows one chosen signer as a horizontal row: the signer's display name, an optional avatar chip
 * at the text's start, and a delete button. Every constructor runs init, which inflates the layout
 * and reads the signature layout theme attributes for the background and text colour. It then
 * builds the avatar and fills in the text. setSigner later stores the name and refreshes the text
 * view. Delete taps go to whichever listener is set when the tap happens. The row stays selected
 * at all times and has a fixed height.
 */
package com.pspdfkit.internal.ui.dialog.signatures;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.pspdfkit.R;
import com.pspdfkit.internal.ui.drawable.StateTintableShapeDrawable;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.signatures.signers.Signer;

/**
 * A single selected signer entry, showing the signer name with an avatar and a delete button.
 */
public class SelectedSignerListViewItem extends LinearLayout {

    /**
     * Read when the button is clicked, not when init runs, so it can be set after construction;
     * while null, taps do nothing.
     */
    @Nullable
    private OnDeleteButtonClickedListener listener;

    /**
     * Stays null until setSigner is called, so the populateViews call in init sets null text.
     */
    @Nullable
    private String signerName;

    /**
     * Assigned in init; populateViews still checks for null before using it.
     */
    @Nullable
    private TextView signerDisplayNameTextView;

    public SelectedSignerListViewItem(Context context) {
        super(context);
        init(null);
    }

    public SelectedSignerListViewItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SelectedSignerListViewItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * defStyleAttr and defStyleRes reach only LinearLayout; init always reads the signature
     * attributes with its own theme attribute and default style.
     */
    public SelectedSignerListViewItem(
        Context context,
        AttributeSet attrs,
        int defStyleAttr,
        int defStyleRes
    ) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        // Inflate the selected signer item layout.
        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__signer_list_selected_item, this, true);
        // Orientation is set after inflating, so the inflated children are laid out side by side.
        setOrientation(LinearLayout.HORIZONTAL);

        // Setup the ripple effect for the item on API 23+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // View.setForeground exists only from API 23, hence the version check; the array is
            // recycled straight after its single read.
            final TypedArray selectableItemBackgroundRes = getContext().obtainStyledAttributes(attrs, new int[] {android.R.attr.selectableItemBackground});
            setForeground(selectableItemBackgroundRes.getDrawable(0));
            selectableItemBackgroundRes.recycle();
        }

        // Mark the displayed signer as selected in order to apply the selected foreground/background.
        setSelected(true);

        // This array is recycled only after both the background and the text colour are read, so
        // recycle must stay after the last read.
        final TypedArray typedArray = getContext().obtainStyledAttributes(
            attrs,
            R.styleable.pspdf__SignatureLayout,
            R.attr.pspdf__signatureLayoutStyle,
            R.style.PSPDFKit_SignatureLayout
        );

        // Set the background.
        final Drawable background = typedArray.getDrawable(R.styleable.pspdf__SignatureLayout_pspdf__signerListSelectedItemBackground);
        // If the attribute is unset, getDrawable returns null and the background is cleared.
        setBackground(background);

        // Set up the delete button.
        final ImageView deleteButton = findViewById(R.id.pspdf__signature_list_signer_item_deletebutton);
        deleteButton.setOnClickListener((view) -> {
            if (listener != null) {
                listener.onDeleteButtonClicked();
            }
        });

        // Set up the signer name textview.
        signerDisplayNameTextView = findViewById(R.id.pspdf__signature_list_signer_item_textview);
        // Falls back to white when the theme gives no selected foreground colour.
        signerDisplayNameTextView.setTextColor(typedArray.getColor(
            R.styleable.pspdf__SignatureLayout_pspdf__signerListSelectedItemForeground,
            ContextCompat.getColor(getContext(), R.color.pspdf__color_white)
        ));
        typedArray.recycle();

        // Must run after signerDisplayNameTextView is assigned, because the avatar is attached to
        // that text view as a compound drawable.
        prepareChipAvatar(attrs);
        populateViews();
    }

    /** Sets a listener to receive callbacks for the delete button. */
    public void setOnDeleteButtonClickedListener(@Nullable OnDeleteButtonClickedListener listener) {
        this.listener = listener;
    }

    /** Populates this {@link SelectedSignerListViewItem} with the signer. */
    public void setSigner(final Signer signer) {
        // signer must not be null; a null display name just leaves the text empty.
        signerName = signer.getDisplayName();
        populateViews();
    }

    /** Sets the text of the views. */
    private void populateViews() {
        if (signerDisplayNameTextView != null) {
            signerDisplayNameTextView.setText(signerName);
        }
    }

    /** Sets the custom avatar drawable to the chip. */
    private void prepareChipAvatar(final @Nullable AttributeSet attributeSet) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(
            attributeSet,
            R.styleable.pspdf__SignatureLayout,
            R.attr.pspdf__signatureLayoutStyle,
            R.style.PSPDFKit_SignatureLayout
        );

        final int avatarSize = getResources().getDimensionPixelSize(R.dimen.pspdf__signature_signer_list_selected_item_avatar_size);

        // The circle is drawn in the foreground colour and the icon below is tinted with the
        // background colour, so the chip inverts the row's colours.
        final ColorStateList foregroundColor = typedArray.getColorStateList(R.styleable.pspdf__SignatureLayout_pspdf__signerListSelectedItemForeground);
        final StateTintableShapeDrawable avatarCircle = new StateTintableShapeDrawable(new OvalShape(), foregroundColor);
        avatarCircle.setIntrinsicWidth(avatarSize);
        avatarCircle.setIntrinsicHeight(avatarSize);

        final Drawable customAvatarIcon = typedArray.getDrawable(R.styleable.pspdf__SignatureLayout_pspdf__signerChipIconRes);
        // Without a custom icon no avatar is shown at all, and the circle built above goes unused.
        if (customAvatarIcon != null) {
            final ColorStateList backgroundColor = typedArray.getColorStateList(R.styleable.pspdf__SignatureLayout_pspdf__signerListSelectedItemBackground);

            final Drawable tintedAvatar = ViewUtils.tintDrawable(customAvatarIcon, backgroundColor);
            // An 8 dp inset on every side keeps the icon inside the circle; at a density of 2 that
            // is 16 px per side.
            int insetPixels = ViewUtils.dpToPx(getContext(), 8);
            final InsetDrawable customAvatarIconInset = new InsetDrawable(tintedAvatar, insetPixels);

            // Layers draw in array order, so the circle sits underneath and the inset icon on top.
            final LayerDrawable chipAvatar = new LayerDrawable(new Drawable[] {avatarCircle, customAvatarIconInset});

            // The relative start slot puts the avatar on the left in left-to-right layouts and on
            // the right in right-to-left ones, sized to avatarSize.
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(signerDisplayNameTextView, chipAvatar, null, null, null);
        }

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int heightPixels = getResources().getDimensionPixelSize(R.dimen.pspdf__signature_signer_list_selected_item_height);
        // Height is forced to the dimension whatever the parent asks for; the width spec passes
        // through unchanged.
        final int heightSpec = MeasureSpec.makeMeasureSpec(heightPixels, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    public void setSelected(boolean selected) {
        // The argument is ignored, so the selected-state colours stay on even when a caller tries
        // to clear the selection.
        super.setSelected(true);
    }

    interface OnDeleteButtonClickedListener {
        void onDeleteButtonClicked();
    }
}
