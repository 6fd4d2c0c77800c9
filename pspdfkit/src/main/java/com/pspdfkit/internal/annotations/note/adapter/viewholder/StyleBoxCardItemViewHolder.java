/*
 * Binds a style-box card to a row whose header shows the selected note icon, tinted and placed
 * over the selected color, together with the style text, and whose detail section holds the icon
 * and color pickers. Clicking the header only notifies the callbacks; the card's expanded flag,
 * read on the next bind, decides the chevron's rotation and whether the detail section is shown.
 * The visibility change runs inside a delayed transition, and the picker views are rebuilt from
 * the card on every bind.
 */
package com.pspdfkit.internal.annotations.note.adapter.viewholder;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

import com.pspdfkit.R;
import com.pspdfkit.internal.annotations.note.adapter.NoteEditorRecyclerViewHolder;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorStyleBoxCard;
import com.pspdfkit.internal.annotations.note.ui.NoteEditorStyleBoxDetailsView;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * UI that shows a style box with an expand/collapse section that enables to set the icon and color.
 */
public class StyleBoxCardItemViewHolder extends NoteEditorRecyclerViewHolder<NoteEditorStyleBoxCard> {

    private final ImageView stylePreviewImageView;
    private final TextView styleNameTextView;
    private final ImageView chevronImageView;

    private final LinearLayout styleBoxDetailRootView;
    private final LinearLayout styleBoxRootView;
    private final View styleBoxHeaderRootView;

    private final NoteEditorStyleBoxDetailsView noteEditorStyleBoxDetailsView;

    public StyleBoxCardItemViewHolder(View itemView) {
        super(itemView);

        styleBoxRootView = itemView.findViewById(R.id.pspdf__style_box_card);
        styleBoxHeaderRootView = itemView.findViewById(R.id.pspdf__note_item_style_box_header);
        styleBoxDetailRootView = itemView.findViewById(R.id.pspdf__note_item_style_box_detail_view_root);

        stylePreviewImageView = itemView.findViewById(R.id.pspdf__note_item_style_box_preview_image);
        styleNameTextView = itemView.findViewById(R.id.pspdf__note_item_style_box_current_style);
        chevronImageView = itemView.findViewById(R.id.pspdf__note_item_style_box_chevron);

        noteEditorStyleBoxDetailsView = itemView.findViewById(R.id.pspdf__note_item_style_box_details);
    }

    @Override
    public void bind(@NonNull final NoteEditorStyleBoxCard noteEditorStyleBoxCard, final @Nullable NoteEditorContract.AdapterCallbacks adapterCallbacks) {
        styleBoxHeaderRootView.setOnClickListener(view -> {
            if (adapterCallbacks != null) {
                adapterCallbacks.onStyleBoxExpandCollapseButtonClicked();
            }
        });

        // Add the current note icon preview as well as the current style text.
        final String selectedIconItem = noteEditorStyleBoxCard.getSelectedIconItem();
        // The preview changes only when an icon is selected, its drawable resolves and a color is
        // set; otherwise the image keeps whatever a previous bind left.
        if (selectedIconItem != null) {
            final Context context = stylePreviewImageView.getContext();
            @DrawableRes final int iconDrawableRes = PresentationUtils.getNoteAnnotationIconRes(selectedIconItem);
            Drawable iconDrawable = ViewUtils.getDrawable(context, iconDrawableRes);
            Integer color = noteEditorStyleBoxCard.getSelectedColor();
            if (iconDrawable != null && color != null) {
                Drawable backgroundDrawable = new ColorDrawable(color.intValue());
                // The tint resource color is composited over the selected color, so a translucent
                // tint yields a shade of the card color; SRC_ATOP paints that color only over the
                // icon's opaque pixels.
                int iconTintColor = ColorUtils.compositeColors(ContextCompat.getColor(context, R.color.pspdf__note_editor_style_box_icon_tint), color.intValue());
                iconDrawable.setColorFilter(iconTintColor, PorterDuff.Mode.SRC_ATOP);
                stylePreviewImageView.setImageDrawable(iconDrawable);
                stylePreviewImageView.setContentDescription(LocalizationUtils.getString(context, PresentationUtils.getNoteAnnotationIconDisplayNameRes(selectedIconItem)));
                ViewUtils.animateBackgroundChange(stylePreviewImageView, backgroundDrawable, 300);
            }
        }

        styleNameTextView.setText(noteEditorStyleBoxCard.getStyleText());

        // Clearing before creating keeps the picker views from piling up when a recycled row is
        // bound again.
        noteEditorStyleBoxDetailsView.removeAllViews();
        noteEditorStyleBoxDetailsView.createViewsForItems(noteEditorStyleBoxCard.getPickerIcons(), noteEditorStyleBoxCard.getPickerColors());
        noteEditorStyleBoxDetailsView.setAdapterCallbacks(adapterCallbacks);
        noteEditorStyleBoxDetailsView.setSelectedIconItem(selectedIconItem);

        // The chevron turns to 180 degrees when expanded and back to 0 when collapsed, animating
        // from its current angle.
        ViewCompat.animate(chevronImageView).rotation(noteEditorStyleBoxCard.isExpanded() ? 180 : 0);

        // Necessary to make a smooth expansion animation of the card.
        TransitionManager.beginDelayedTransition(styleBoxRootView);

        // The transition begun above must start before this visibility change, or the change would
        // not be animated.
        final boolean isExpanded = noteEditorStyleBoxCard.isExpanded();
        if (isExpanded) {
            styleBoxDetailRootView.setVisibility(View.VISIBLE);
        } else {
            styleBoxDetailRootView.setVisibility(View.GONE);
        }
    }
}
