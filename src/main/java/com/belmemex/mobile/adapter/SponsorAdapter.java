/*
 * Shows each sponsor's nickname as underlined text in a list.
 */
package com.belmemex.mobile.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.entity.SponsorInfo;

import java.util.ArrayList;

public class SponsorAdapter extends ArrayAdapter<SponsorInfo> {

    private LayoutInflater inflater;

    public SponsorAdapter(Context context, ArrayList<SponsorInfo> apps) {
        // The layout passed to ArrayAdapter is not used by getView below, which inflates
        // item_sponsor_view itself. That layout's root must be a TextView, because getView casts
        // it directly.
        super(context, R.layout.item_goods_view, apps);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sponsor_view, parent, false);
        }

        SponsorInfo sponsorInfo = getItem(position);

        TextView nickTv = (TextView) convertView;
        if (!TextUtils.isEmpty(sponsorInfo.nick)) {
            nickTv.setText(sponsorInfo.nick);
        }
        nickTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        return convertView;
    }

}
