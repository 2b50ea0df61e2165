/*
 * A reusable confirm-and-cancel control pair inflated from its own layout. Its labels come from
 * the sure_text and cancel_text XML attributes, and its click handlers are supplied later by the
 * host dialog through setClickListener.
 */
package com.belmemex.mobile.widget.speed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmemex.mobile.R;

public class DialogBtn extends FrameLayout {
    @BindView(R.id.btn_sure)
    Button btnSure;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    /**
     * Unlike the attribute constructors, this one neither inflates the layout nor binds btnSure
     * and tvCancel.
     */
    public DialogBtn(@NonNull Context context) {
        super(context);
    }

    public DialogBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogBtn(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this view as the root attaches the children, which bind then finds by id.
        LayoutInflater.from(context).inflate(R.layout.view_dialog_btn, this);
        ButterKnife.bind(this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DialogBtn);
        String sureText = a.getString(R.styleable.DialogBtn_sure_text);
        String cancelText = a.getString(R.styleable.DialogBtn_cancel_text);
        // The styled attributes are recycled once both strings are read; an attribute left unset
        // gives null, and the control then shows no text.
        a.recycle();

        btnSure.setText(sureText);
        tvCancel.setText(cancelText);
        init();
    }

    private void init() {

    }

    /**
     * Replaces any listeners set before; passing null for either one clears that control's
     * handler.
     */
    public void setClickListener(OnClickListener sureClick, OnClickListener cancelClick) {
        btnSure.setOnClickListener(sureClick);
        tvCancel.setOnClickListener(cancelClick);
    }
}
