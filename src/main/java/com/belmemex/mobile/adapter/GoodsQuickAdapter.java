/*
 * Binds goods to item_goods rows through BaseQuickAdapter and makes selection single-choice by id
 * when a row is tapped. Tapping an unselected row marks every entry with that id as selected and
 * clears all the others. It then reports the selected entry to OnGoodsSelectListener and redraws
 * the list.
 */
package com.belmemex.mobile.adapter;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.entity.GoodsInfo;

import java.util.List;

public class GoodsQuickAdapter extends BaseQuickAdapter<GoodsInfo, BaseViewHolder> {

    private OnGoodsSelectListener listener;

    public interface OnGoodsSelectListener {
        void onGoodsSelected(GoodsInfo goodsInfo);
    }

    public GoodsQuickAdapter(@Nullable List<GoodsInfo> data, OnGoodsSelectListener listener) {
        super(R.layout.item_goods, data);
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final GoodsInfo item) {

        // Without a local price, the amount is shown in hundredths under an RMB code; for example,
        // 1800 becomes "18.0" through double-to-string concatenation. Otherwise the store price
        // and its own currency code are used.
        if (TextUtils.isEmpty(item.getLocal_price())) {
            helper.setText(R.id.tv_price_code, "RMB");
            helper.setText(R.id.tv_price, item.getPresent_price() / 100.0 + "");
        } else {
            helper.setText(R.id.tv_price_code, item.getPrice_currency_code());
            helper.setText(R.id.tv_price, item.getGp_price() + "");
        }

        helper.setText(R.id.tv_goods_name, item.getName());

        helper.setText(R.id.tv_discount, item.special_offer_desc);

        // The discount text appears only on the selected row, and only when that text is
        // non-empty.
        if (item.isSelect()) {
            helper.getView(R.id.fl_item).setSelected(true);
            if (!TextUtils.isEmpty(item.special_offer_desc)) {
                helper.setVisible(R.id.tv_discount, true);
            } else {
                helper.setVisible(R.id.tv_discount, false);
            }
        } else {
            helper.getView(R.id.fl_item).setSelected(false);
            helper.setVisible(R.id.tv_discount, false);
        }

        helper.addOnClickListener(R.id.fl_item);
        helper.setOnClickListener(R.id.fl_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected changes nothing but still redraws the
                // list. Because matching is by id, every entry that shares the tapped id is
                // selected and reported.
                if (!item.isSelect()) {
                    for (int i = 0; i < mData.size(); i++) {
                        if (item.getId() == mData.get(i).getId()) {
                            mData.get(i).setSelect(true);
                            listener.onGoodsSelected(mData.get(i));
                        } else {
                            mData.get(i).setSelect(false);
                        }
                    }
                }
                notifyDataSetChanged();
            }
        });
    }


}
