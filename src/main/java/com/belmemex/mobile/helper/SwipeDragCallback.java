package com.belmemex.mobile.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.m;

/**
 * ItemTouchHelper callback that forwards moves and swipe dismissals to an ItemTouchListener and
 * tells ItemTouchViewHolder rows when they are selected or cleared.
 */
public class SwipeDragCallback extends m.f {

    private ItemTouchListener listener;
    private boolean dragEnabled = true; // 是否能被拖动

    public SwipeDragCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public int l(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.c0 viewHolder) {
        // 拖动方向：上、下；滑动方向：右
        final int dragFlags = m.f.v(3, 8);
        return dragFlags;
    }

    @Override
    public boolean A(@NonNull RecyclerView recyclerView, RecyclerView.c0 source, RecyclerView.c0 target) {
        // Returning true reports the move as done, so the listener must reorder its data to match
        // these adapter positions.
        listener.onItemMove(source.l(), target.l());
        return true;
    }

    @Override
    public void D(RecyclerView.c0 viewHolder, int direction) {
        listener.onItemDismiss(viewHolder.l());
    }

    @Override
    public boolean t() {
        return dragEnabled;
    }

    @Override
    public boolean s() {
        return false;
    }

    @Override
    public void C(RecyclerView.c0 viewHolder, int actionState) {
        // 非空闲状态
        if (actionState != 0) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.C(viewHolder, actionState);
    }

    @Override
    public void c(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.c0 viewHolder) {
        // The default clearView runs first to reset the view, then the holder restores its own
        // look.
        super.c(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

}
