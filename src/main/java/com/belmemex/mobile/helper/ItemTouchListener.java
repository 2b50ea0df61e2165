/*
 * Gets adapter positions from SwipeDragCallback when an item is dismissed or moved.
 */
package com.belmemex.mobile.helper;

public interface ItemTouchListener {
    void onItemDismiss(int position);
    void onItemMove(int fromPosition, int toPosition);
}
