package androidx.recyclerview.widget;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A view holder that is told when its content goes stale, that is when the adapter marks it for an
 * update or invalidates it, before it is bound again. It lives in the RecyclerView package to see
 * the holder's flags.
 */
public abstract class PdfViewHolderBindDirtyReporter extends RecyclerView.ViewHolder {

    public PdfViewHolderBindDirtyReporter(@NonNull View itemView) {
        super(itemView);
    }

    /** Called when the holder must be bound again. */
    protected abstract void onViewHolderBindDirty();

    @Override
    void addFlags(int flags) {
        super.addFlags(flags);
        if (isBindDirty(flags)) {
            onViewHolderBindDirty();
        }
    }

    @Override
    void setFlags(int flags, int mask) {
        super.setFlags(flags, mask);
        if (isBindDirty(flags & mask)) {
            onViewHolderBindDirty();
        }
    }

    private static boolean isBindDirty(int flags) {
        return (flags & (FLAG_UPDATE | FLAG_INVALID)) != 0;
    }
}
