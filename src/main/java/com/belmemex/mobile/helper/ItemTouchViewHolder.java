/*
 * Lets a view holder react when SwipeDragCallback starts and ends dragging it.
 */
package com.belmemex.mobile.helper;

public interface ItemTouchViewHolder {
    void onItemSelected();
    void onItemClear();
}
