/*
 * Adapts a list of goods to a ListView-style widget, with each cell showing a description, a
 * current price, a struck-through original price and an optional exchange note. setGoods replaces
 * the whole list and the theme flag together, then triggers a redraw. getView reuses a recycled
 * cell through its GoogleHolder tag. It takes the price text either from amounts in hundredths or
 * from preformatted local strings, auto-sizes each price to fit, and colours the cell by whether
 * the item is selected and which theme is active.
 */
package com.belmemex.mobile.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.tordevio.core.util.PriceFormatter;
import com.belmemex.mobile.R;
import com.belmemex.mobile.common.ViewBackgroundUtils;
import com.brivotra.shadowsocks.entity.GoodsInfo;

import java.util.ArrayList;
import java.util.List;

public class GoodsGoogleAdapter extends BaseAdapter {

    Context context;
    /**
     * This list is owned by the adapter; setGoods copies the caller's entries into it rather than
     * keeping the caller's list.
     */
    List<GoodsInfo> goods = new ArrayList<>();
    boolean useYellowTheme;

    public GoodsGoogleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public GoodsInfo getItem(int pos) {
        return this.goods.get(pos);
    }

    /**
     * Every later getView call reads the theme flag, so it is set before the redraw is requested.
     */
    public void setGoods(List<GoodsInfo> lines, boolean useYellowTheme) {
        this.useYellowTheme = useYellowTheme;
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
        GoogleHolder holder;
        // On first use the cell is inflated and its child views are cached in a holder stored as
        // the view's tag. Recycled views fetch that holder back instead of looking the children up
        // again.
        if (convertView == null) {
            holder = new GoogleHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_goods_google, null);
            holder.icon = (ImageView) view.findViewById(R.id.iv_top);
            holder.currentPrice = (AppCompatTextView) view.findViewById(R.id.tv_current);
            holder.totalPrice = (TextView) view.findViewById(R.id.tv_total);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.exchangePrice = (AppCompatTextView) view.findViewById(R.id.tv_exchange);
            holder.container = (FrameLayout) view.findViewById(R.id.llt2);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GoogleHolder) view.getTag();
        }

        GoodsInfo goodsInfo = goods.get(position);

        if (!TextUtils.isEmpty(goodsInfo.getDescription())) {
            holder.name.setText(goodsInfo.getDescription());
        }

        String currentPriceText;
        String totalPriceText;
        // Without a local price, the amounts are treated as hundredths and shown with a yuan sign;
        // for example, a present_price of 1999 becomes 19.99 before formatting. With a local
        // price, both texts are used as given, and the original price comes from exchange_price.
        if (TextUtils.isEmpty(goodsInfo.getLocal_price())) {
            currentPriceText = "￥" + PriceFormatter.format(goodsInfo.getPresent_price() / 100.0);
            totalPriceText = "￥" + PriceFormatter.format(goodsInfo.getRegular_price() / 100.0);
        } else {
            currentPriceText = goodsInfo.getLocal_price();
            totalPriceText = goodsInfo.getExchange_price();
        }
        holder.currentPrice.setText(currentPriceText);
        // Auto-size shrinks the current price uniformly between 8 and 30 sp in 1 sp steps so that
        // long prices fit the cell.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(holder.currentPrice, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.currentPrice, 8, 30, 1, TypedValue.COMPLEX_UNIT_SP);

        if (!TextUtils.isEmpty(totalPriceText)) {
            holder.totalPrice.setText(totalPriceText);
            // The strike-through marks this as the original price shown next to the current one.
            holder.totalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(holder.totalPrice, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.totalPrice, 8, 13, 1, TypedValue.COMPLEX_UNIT_SP);
        }

        // An empty exchange note hides the view with GONE so that it takes up no space.
        if (TextUtils.isEmpty(goodsInfo.getExchange_src())) {
            holder.exchangePrice.setText("");
            holder.exchangePrice.setVisibility(View.GONE);
        } else {
            holder.exchangePrice.setVisibility(View.VISIBLE);
            holder.exchangePrice.setText(goodsInfo.getExchange_src());
            TextViewCompat.setAutoSizeTextTypeWithDefaults(holder.exchangePrice, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.exchangePrice, 8, 13, 1, TypedValue.COMPLEX_UNIT_SP);
        }

        // Selected cells use a selected image and a price colour chosen by the theme flag, yellow
        // or red, while unselected cells use the plain image and gray. The colours are set on
        // every bind because a recycled cell keeps the previous item's colours.
        if (goodsInfo.isSelect()) {
            if (useYellowTheme) {
                holder.icon.setImageResource(R.drawable.pic_30_sel2);
                holder.currentPrice.setTextColor(ContextCompat.getColor(context, R.color.yellow_price));
                holder.exchangePrice.setTextColor(ContextCompat.getColor(context, R.color.yellow_price));
            } else {
                holder.icon.setImageResource(R.drawable.pic_30_sel1);
                holder.currentPrice.setTextColor(ContextCompat.getColor(context, R.color.red_price));
                holder.exchangePrice.setTextColor(ContextCompat.getColor(context, R.color.red_price));
            }
        } else {
            holder.icon.setImageResource(R.drawable.pic_30_nor);
            holder.currentPrice.setTextColor(ContextCompat.getColor(context, R.color.gray_price));
            holder.exchangePrice.setTextColor(ContextCompat.getColor(context, R.color.gray_price));
        }
        ViewBackgroundUtils.setSelectableBackground(holder.container);
        return view;
    }

    class GoogleHolder {
        ImageView icon;
        AppCompatTextView currentPrice;
        AppCompatTextView exchangePrice;
        TextView name;
        TextView totalPrice;
        FrameLayout container;
    }
}
