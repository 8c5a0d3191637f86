/*
 * Adds spacing pixels below every RecyclerView item except the last, so items are separated
 * without a trailing gap.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The adapter position, not the child index, decides which item is last: with 5 items,
        // only position 4 gets no bottom offset. A missing adapter makes requireNonNull throw.
        int position = parent.getChildAdapterPosition(view);
        // No spacing below the last item
        if (position != Objects.requireNonNull(parent.getAdapter()).getItemCount() - 1) {
            outRect.bottom = spacing;
        }
    }
}
