/*
 * Adapts a list of goods to a ListView-style widget, with each row showing a description, a
 * service length in days and a price. setGoods copies the given list in and redraws, and getView
 * reuses recycled rows through the OfficialHolder kept in each view's tag.
 */
package com.belmemex.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordevio.core.util.PriceFormatter;
import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.entity.GoodsInfo;

import java.util.ArrayList;
import java.util.List;

public class GoodsOfficialAdapter extends BaseAdapter {

    Context context;
    List<GoodsInfo> goods = new ArrayList<>();

    public GoodsOfficialAdapter(Context context) {
        this.context = context;
    }

    @Override
    public GoodsInfo getItem(int pos) {
        return this.goods.get(pos);
    }

    public void setGoods(List<GoodsInfo> lines) {
        this.goods.clear();
        this.goods.addAll(lines);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        OfficialHolder holder;
        if (convertView == null) {
            holder = new OfficialHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_goods_official, null);
            holder.priceView = (TextView) view.findViewById(R.id.tv_price);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.desView = (TextView) view.findViewById(R.id.tv_des);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (OfficialHolder) view.getTag();
        }

        GoodsInfo goodsInfo = goods.get(position);

        if (!TextUtils.isEmpty(goodsInfo.getDescription())) {
            holder.titleView.setText(goodsInfo.getDescription());
        }

        // The day count is joined to the localized days suffix; for example, a value of 30 shows
        // as "30" followed by that suffix.
        holder.desView.setText(goodsInfo.getService_days() + context.getString(R.string.days));
        String price;
        // With no local price the amount is in hundredths, so 2500 shows as the yuan sign plus the
        // formatted value of 25.0. Otherwise the local price string is shown exactly as given.
        if (TextUtils.isEmpty(goodsInfo.getLocal_price())) {
            price = "￥" + PriceFormatter.format(goodsInfo.getPresent_price() / 100.0d);
        } else {
            price = goodsInfo.getLocal_price();
        }

        if (!TextUtils.isEmpty(price)) {
            holder.priceView.setText(price);
        }

        return view;
    }

    class OfficialHolder {
        TextView priceView;
        TextView titleView;
        TextView desView;
    }
}
