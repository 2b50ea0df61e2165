/*
 * Lists countries by name and calling code in a RecyclerView. Tapping a row stores that country in
 * CallingCodeManager, posts a CountryCodeEvent with its calling code and finishes the hosting
 * screen. The context passed in must therefore be a BaseForNormalActivity, and it is also used to
 * inflate the rows.
 */
package com.belmemex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmemex.mobile.R;
import com.belmemex.mobile.activity.BaseForNormalActivity;
import com.belmemex.mobile.data.CountryCodeEvent;
import com.belmemex.mobile.payment.CallingCodeManager;
import com.brivotra.shadowsocks.entity.RspCallingCode;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryViewHolder> {

    /**
     * A null list makes getItemCount throw. A null entry leaves the row's texts as they were and
     * makes its tap do nothing.
     */
    private List<RspCallingCode.Country> countries;
    private Context context;

    public CountryCodeAdapter(List<RspCallingCode.Country> countries, Context context) {
        this.countries = countries;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
        final RspCallingCode.Country country = countries.get(position);
        if (country != null) {
            holder.countryName.setText(country.getCountry_name());
            holder.countryCode.setText(country.getCalling_code());
        }

        // A new listener is set on every bind, replacing the one from the holder's previous
        // position, so the captured country matches the row now shown.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (country != null) {
                    CallingCodeManager.getInstance().setSelectedCountry(country);

                    // The cast on the next line throws ClassCastException if the adapter was built
                    // with any other kind of Context.
                    EventBus.getDefault().post(new CountryCodeEvent(country.getCalling_code()));
                    ((BaseForNormalActivity) context).finish();
                }
            }
        });
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_country_code, parent, false);
        CountryViewHolder viewHolder = new CountryViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    static class CountryViewHolder extends RecyclerView.ViewHolder {

        TextView countryName;
        TextView countryCode;
        LinearLayout itemLayout;

        public CountryViewHolder(@NonNull View itemView) {
            super(itemView);

            countryName = (TextView) itemView.findViewById(R.id.tv_country_name);
            countryCode = (TextView) itemView.findViewById(R.id.tv_country_code);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
        }
    }

}
