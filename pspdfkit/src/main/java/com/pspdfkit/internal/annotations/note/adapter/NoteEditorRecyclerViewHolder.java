package com.pspdfkit.internal.annotations.note.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;

/** A view holder of the note editor's list, showing one card of type {@code T}. */
public abstract class NoteEditorRecyclerViewHolder<T> extends RecyclerView.ViewHolder {

    protected NoteEditorRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /** Shows the card; user actions on it go to the callbacks. */
    public abstract void bind(@NonNull T card, @Nullable NoteEditorContract.AdapterCallbacks adapterCallbacks);
}
