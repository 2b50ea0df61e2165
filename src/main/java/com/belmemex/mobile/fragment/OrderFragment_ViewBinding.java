/*
 * Binds OrderFragment's list and empty-state text to the list and tv_no_order ids, and sets both
 * to null in unbind. A second unbind throws.
 */
package com.belmemex.mobile.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class OrderFragment_ViewBinding implements Unbinder {
    private OrderFragment target;

    /**
     * Both views are required; a layout missing either id makes the lookup throw with the quoted
     * field name.
     */
    @UiThread
    public OrderFragment_ViewBinding(OrderFragment target, View source) {
        this.target = target;

        target.lvOrder = Utils.findRequiredViewAsType(source, R.id.list, "field 'lvOrder'", ListView.class);
        target.tvNoOrder = Utils.findRequiredViewAsType(source, R.id.tv_no_order, "field 'tvNoOrder'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        OrderFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.lvOrder = null;
        target.tvNoOrder = null;
    }
}
