/*
 * Feeds a ListView from its own list, which setSubs replaces as a whole before notifying the view.
 * Each row position also serves as the item id.
 */
package com.belmemex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.entity.SubsInfo;
import com.tordevio.core.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists subscription transactions with type, title, period, amount and transaction id, in the
 * order-list row.
 */
public class SubsAdapter extends BaseAdapter {

    Context context;
    List<SubsInfo> subs = new ArrayList<>();

    public SubsAdapter(Context context) {
        this.context = context;
    }

    public void setSubs(List<SubsInfo> subsInfos) {
        // The caller's items are copied in, so later changes to the caller's list show only after
        // setSubs is called again.
        this.subs.clear();
        this.subs.addAll(subsInfos);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subs.size();
    }

    @Override
    public SubsInfo getItem(int position) {
        return subs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A row is inflated only when the ListView passes none to reuse; a reused row has every
        // field overwritten below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_order_list, parent, false);
        }
        // Each row shows the type, the title, a "start ~ end" date range and the formatted amount.
        // start_time and end_time are multiplied by 1000L in long arithmetic, so seconds such as
        // 1700000000 become 1700000000000 ms without int overflow.
        SubsInfo info = subs.get(position);
        ((TextView) view.findViewById(R.id.tv_status)).setText(info.type);
        ((TextView) view.findViewById(R.id.tv_goods_name)).setText(info.title);
        ((TextView) view.findViewById(R.id.tv_date)).setText(
                DateUtils.formatMillis(info.start_time * 1000L, "yyyy-MM-dd")
                        + " ~ " + DateUtils.formatMillis(info.end_time * 1000L, "yyyy-MM-dd"));
        ((TextView) view.findViewById(R.id.tv_price)).setText(String.format(context.getString(R.string.float_unit), info.amount));
        ((TextView) view.findViewById(R.id.tv_no)).setText(info.transaction_id);
        return view;
    }
}
