/*
 * Shows menu entries with a remote icon, a title and a detail line in a ListView-style widget.
 * Either setter clears the list, refills it from a List or an array, and then redraws. getView
 * reuses rows through the MenuHolder kept in each view's tag.
 */
package com.belmemex.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.entity.MenuInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

    Context context;
    List<MenuInfo> menus = new ArrayList<>();

    public MenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MenuInfo getItem(int pos) {
        return this.menus.get(pos);
    }

    public void setMenus(List<MenuInfo> MenuInfos) {
        menus.clear();
        menus.addAll(MenuInfos);
        this.notifyDataSetChanged();
    }

    /**
     * Works like setMenus but takes an array; the entries are copied into the list, and the array
     * itself is not kept.
     */
    public void setMenusArray(MenuInfo[] menuArray) {
        menus.clear();
        Collections.addAll(menus, menuArray);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        MenuHolder holder;
        if (convertView == null) {
            holder = new MenuHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_menu, null);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.detailView = (TextView) view.findViewById(R.id.tv_des);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MenuHolder) view.getTag();
        }

        MenuInfo menuInfo = menus.get(position);

        // Picasso loads the icon asynchronously, and binding a new request to the same ImageView
        // replaces any pending request left from the row's previous item.
        Picasso.get().load(menuInfo.getIcon_url()).into(holder.icon);
        // The title and detail are written only when they are non-empty.
        if (!TextUtils.isEmpty(menuInfo.getTitle())) {
            holder.titleView.setText(menuInfo.getTitle());
        }


        if (!TextUtils.isEmpty(menuInfo.getDetail())) {
            holder.detailView.setText(menuInfo.getDetail());
        }
        return view;
    }

    class MenuHolder {
        ImageView icon;
        TextView titleView;
        TextView detailView;
    }
}
