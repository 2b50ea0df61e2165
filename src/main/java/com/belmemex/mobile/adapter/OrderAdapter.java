/*
 * Lists orders, with each row showing a localized status, a goods name, a creation time, an amount
 * and an order number. setOrders copies the given list in and redraws. getView reuses rows through
 * the OrderHolder kept in each view's tag and fills every field on each bind, clearing text where
 * data is missing. A long press on the order number copies it to the clipboard and shows a
 * confirmation toast.
 */
package com.belmemex.mobile.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.entity.GoodsInfo;
import com.brivotra.shadowsocks.entity.OrderInfo;
import com.tordevio.core.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

    Context context;
    List<OrderInfo> orders = new ArrayList<>();

    public OrderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public OrderInfo getItem(int pos) {
        return this.orders.get(pos);
    }

    public void setOrders(List<OrderInfo> orderInfos) {
        this.orders.clear();
        this.orders.addAll(orderInfos);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        OrderHolder holder;
        if (convertView == null) {
            holder = new OrderHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_order_list, null);
            holder.statusText = (TextView) view.findViewById(R.id.tv_status);
            holder.goodsNameText = (TextView) view.findViewById(R.id.tv_goods_name);
            holder.dateText = (TextView) view.findViewById(R.id.tv_date);
            holder.priceText = (TextView) view.findViewById(R.id.tv_price);
            holder.orderNoText = (TextView) view.findViewById(R.id.tv_no);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (OrderHolder) view.getTag();
        }

        OrderInfo orderInfo = orders.get(position);

        String status;
        // Known states map to localized labels and any other value shows a blank status. The state
        // must not be null, because a switch on a null String throws NullPointerException.
        switch (orderInfo.state) {
            case "unpaid":
                status = context.getString(R.string.unpaid);
                break;
            case "delivered":
                status = context.getString(R.string.delivered);
                break;
            case "finished":
                status = context.getString(R.string.finished);
                break;
            default:
                status = "";
                break;
        }
        holder.statusText.setText(status);
        GoodsInfo goodsInfo = orderInfo.goods;
        // A missing goods object or an empty name shows an empty goods name.
        if (goodsInfo != null && !TextUtils.isEmpty(goodsInfo.name)) {
            holder.goodsNameText.setText(orderInfo.goods.name);
        } else {
            holder.goodsNameText.setText("");
        }

        // OrderInfo converts the creation time to milliseconds, which is then formatted to the
        // second as year-month-day hour:minute:second.
        if (!TextUtils.isEmpty(orderInfo.created_at)) {
            holder.dateText.setText(DateUtils.formatMillis(orderInfo.getCreated_at_time(), "yyyy-MM-dd HH:mm:ss"));
        } else {
            holder.dateText.setText("");
        }
        // The amount is in hundredths and is cast to float before dividing, so 1999 becomes 19.99
        // instead of the integer 19. The surrounding text comes from the float_unit format string.
        holder.priceText.setText(String.format(context.getString(R.string.float_unit), (float) orderInfo.amount / 100));
        if (!TextUtils.isEmpty(orderInfo.order_no)) {
            holder.orderNoText.setText(orderInfo.order_no);
        } else {
            holder.orderNoText.setText("");
        }

        // The listener reads the view's text at the moment of the press, so it copies whatever
        // this recycled row currently shows. Returning true consumes the long press.
        holder.orderNoText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Uses the application context rather than the adapter's context, both for the
                // clipboard service and for the toast text.
                ClipboardManager clipboardManager = (ClipboardManager) BaseApp.getAppContext2().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("order_no", holder.orderNoText.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.showAppText(BaseApp.getAppContext2().getResources().getString(R.string.copy_success));
                return true;
            }
        });
        return view;
    }

    class OrderHolder {
        TextView statusText;
        TextView goodsNameText;
        TextView dateText;
        TextView priceText;
        TextView orderNoText;
    }
}
