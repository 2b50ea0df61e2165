/*
 * Binds QuickStartActivity's three @BindView fields to views found by id and clears them on
 * unbind. Each lookup is required, so a layout missing one of these ids, or holding a view of
 * another type, fails at bind time instead of leaving a null field. unbind can succeed only once;
 * a second call throws because target is already null.
 */
package com.belmemex.mobile.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.MyTitleBar;

public class QuickStartActivity_ViewBinding implements Unbinder {
    private QuickStartActivity target;

    @UiThread
    public QuickStartActivity_ViewBinding(QuickStartActivity target) {
        // Uses the window's decor view as root, so the content view must already be set. onCreate
        // calls bind right after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public QuickStartActivity_ViewBinding(QuickStartActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        QuickStartActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so a repeated call hits the guard above.
        this.target = null;

        target.recyclerView = null;
        target.titleBar = null;
        target.etSearch = null;
    }
}
