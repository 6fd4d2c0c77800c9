/*
 * Builds the note editor's screen in code: a vertical layout with a header row (close button and a
 * title that fills the rest) above a RecyclerView that fills the remaining height. The cards
 * themselves are handed to a NoteEditorAdapter created with the view, together with the adapter
 * callbacks that receive user actions. The host supplies listeners for closing the editor and for
 * coloring the status bar. setColor only reaches the status bar if the callback was set before it
 * is called. Review state choices and sharing are shown as a system dialog and a chooser.
 */
package com.pspdfkit.internal.annotations.note;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.note.AuthorState;
import com.pspdfkit.internal.annotations.note.adapter.NoteEditorAdapter;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorStyleBoxCard;

import java.util.List;

/**
 * The note editor: a header with the title and a close button, in the note's color, above the
 * list of the annotation's cards.
 */
public class NoteEditorView extends LinearLayout {

    /** Closes the editor. */
    public interface OnDismissViewListener {
        void dismiss();
    }

    /** Colors the status bar above the editor. */
    public interface OnSetStatusBarColorCallback {
        void setStatusBarColor(@ColorInt int color);
    }

    @NonNull private final LinearLayout header;
    @NonNull private final TextView titleView;
    /**
     * Created with the view so the RecyclerView can be given it in the constructor; items and
     * callbacks arrive later through showCards and setAdapterCallbacks.
     */
    @NonNull private final NoteEditorAdapter adapter = new NoteEditorAdapter();
    /**
     * While null, the close button and dismiss() do nothing.
     */
    @Nullable private OnDismissViewListener onDismissViewListener;
    /**
     * Read only inside setColor, so setting it afterwards does not recolor the status bar until
     * setColor is called again.
     */
    @Nullable private OnSetStatusBarColorCallback statusBarColorCallback;
    /** Hosts the dialogs of the editor. */
    @Nullable private FragmentManager fragmentManager;

    public NoteEditorView(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);

        header = new LinearLayout(context);
        final ImageButton closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Without its default background the button shows the header's color behind it.
        closeButton.setBackground(null);
        // The button goes through dismiss(), so a click and a call from code take the same path to
        // the listener.
        closeButton.setOnClickListener(v -> dismiss());
        header.addView(closeButton);
        titleView = new TextView(context);
        // Width 0 with weight 1 lets the title take whatever width the close button leaves.
        header.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Height 0 with weight 1 gives the list all the height below the wrap-content header.
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setOnDismissViewListener(@Nullable OnDismissViewListener onDismissViewListener) {
        this.onDismissViewListener = onDismissViewListener;
    }

    public void setStatusBarColorCallback(@Nullable OnSetStatusBarColorCallback statusBarColorCallback) {
        this.statusBarColorCallback = statusBarColorCallback;
    }

    public void setFragmentManager(@Nullable FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setTitle(@NonNull String title) {
        titleView.setText(title);
    }

    /** Colors the header, and the status bar, in the note's color. */
    public void setColor(@ColorInt int color) {
        header.setBackgroundColor(color);
        // The status bar follows only if a callback is present at this moment.
        if (statusBarColorCallback != null) statusBarColorCallback.setStatusBarColor(color);
    }

    public void setAdapterCallbacks(@Nullable NoteEditorContract.AdapterCallbacks adapterCallbacks) {
        // The adapter passes its callbacks to each holder when it binds it, so holders already
        // bound keep the previous callbacks until they are bound again.
        adapter.setAdapterCallbacks(adapterCallbacks);
    }

    /** Shows the cards; the text of {@code focusedCard} gets the focus. */
    public void showCards(@Nullable NoteEditorStyleBoxCard styleBoxCard, @NonNull List<NoteEditorContentCard> cards,
                          @Nullable NoteEditorContentCard focusedCard) {
        // Replaces every item in the list, including the style box card, which is left out when
        // null.
        adapter.setItems(styleBoxCard, cards, focusedCard);
    }

    public void dismiss() {
        if (onDismissViewListener != null) onDismissViewListener.dismiss();
    }

    /** Lets the user pick a review state for a card. */
    public void showReviewStatePicker(@NonNull NoteEditorPresenter.OnReviewStatePickedListener listener) {
        // The dialog lists the enum constant names in declaration order, and the tapped index maps
        // back into this same array.
        final AuthorState[] states = AuthorState.values();
        final String[] names = new String[states.length];
        for (int i = 0; i < states.length; i++) names[i] = states[i].name();
        new AlertDialog.Builder(getContext())
            .setTitle(R.string.pspdf__note_editor_set_status)
            .setItems(names, (dialog, which) -> listener.onReviewStatePicked(states[which]))
            .show();
    }

    /** Opens the system share menu with the given text. */
    public void shareText(@NonNull String text) {
        // Plain-text ACTION_SEND inside a chooser with no title, started from the view's context.
        final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        getContext().startActivity(Intent.createChooser(intent, null));
    }
}
