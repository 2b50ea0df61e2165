/*
 * Fills the list twice: first at once from whatever CallingCodeManager already holds, then again
 * when fetchCallingCodes answers. Each time it replaces the adapter. A failed fetch is ignored,
 * which leaves the first list, or no list if none was cached.
 */
package com.belmemex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmemex.mobile.R;
import com.belmemex.mobile.adapter.CountryCodeAdapter;
import com.belmemex.mobile.payment.CallingCodeManager;
import com.brivotra.shadowsocks.entity.RspCallingCode;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;

import java.util.List;

/**
 * Calling-code picker: shows the cached list at once, then the one fetched from the server. A tap
 * posts the code (CountryCodeAdapter) and closes the screen.
 */
public class CountryCodeActivity extends BaseForNormalActivity {

    private RecyclerView recyclerView;

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, CountryCodeActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        ForgetActivity.initTitleBar(this);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A null cached list leaves the RecyclerView without an adapter until the fetch succeeds.
        showCountries(CallingCodeManager.getInstance().getCountries());
        CallingCodeManager.getInstance().fetchCallingCodes(new RequestManager.RequestCallback<RspCallingCode>() {
            @Override
            public void onSuccess(RspCallingCode rspCallingCode) {
                showCountries(rspCallingCode.getList());
            }

            @Override
            public void onError2(RequestError error) {

            }
        });
    }

    private void showCountries(List<RspCallingCode.Country> countries) {
        // The isFinishing check keeps a late network answer from rebuilding the list of a closing
        // screen. A null list is skipped, so the list already shown stays in place.
        if (countries != null && !isFinishing()) {
            recyclerView.setAdapter(new CountryCodeAdapter(countries, this));
        }
    }
}
