/*
 * Bridges ItemTouchHelper gestures to an ItemTouchListener and to view holders that implement
 * ItemTouchViewHolder. Long-press drags report moves by adapter position through onItemMove.
 * Holders are told when a drag selects them and when the interaction clears. Swiping by gesture is
 * off, and setDragEnabled toggles dragging.
 */
package com.belmemex.mobile.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

public class SwipeDragCallback extends ItemTouchHelper.Callback {

    /**
     * Receives every move and dismiss; it must be non-null, since it is called without a check.
     */
    private ItemTouchListener listener;
    private boolean dragEnabled = true; // 是否能被拖动

    public SwipeDragCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    /**
     * The numbers are ItemTouchHelper direction bits: 3 is UP(1)|DOWN(2) for dragging, and 8 is
     * RIGHT for swiping.
     */
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // 拖动方向：上、下；滑动方向：右
        final int dragFlags = ItemTouchHelper.Callback.makeMovementFlags(3, 8);
        return dragFlags;
    }

    /**
     * Forwards both adapter positions and returns true, so ItemTouchHelper treats every move as
     * done. Either position may be RecyclerView.NO_POSITION (-1) when the holder's position is not
     * yet known.
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    /**
     * Passes the swiped holder's adapter position to onItemDismiss.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }

    /**
     * Read on each long press, so setDragEnabled takes effect with the next gesture.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    /**
     * Returning false blocks user swipes, even though getMovementFlags allows a right swipe.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * For any non-idle state, holders implementing ItemTouchViewHolder get onItemSelected. The end
     * of the interaction is reported from clearView instead.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // 非空闲状态
        if (actionState != 0) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * super runs first to reset the item view, then the holder is told the interaction ended.
     */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

}
