/*
 * Callbacks for a RecyclerView holder being bound and for list changes.
 */
package com.belmemex.mobile.helper;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemStateListener {
    void onItemBound(RecyclerView.ViewHolder viewHolder);
    void onListChanged();
}
