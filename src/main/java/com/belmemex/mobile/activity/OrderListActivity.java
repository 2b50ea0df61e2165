/*
 * Shows order history and subscriptions as two fragment pages in a ViewPager, with a two-button
 * RadioGroup acting as the tab bar. Selecting a radio button moves the pager, and swiping the
 * pager checks the matching button, so both listeners keep the selected background on the active
 * tab. The title bar's right button opens a subscription-management dialog chosen by
 * BaseApp.channelName.
 */
package com.belmemex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belmemex.mobile.R;
import com.belmemex.mobile.adapter.TabPagerAdapter;
import com.belmemex.mobile.common.DialogHelper;
import com.belmemex.mobile.fragment.OrderFragment;
import com.belmemex.mobile.fragment.SubsFragment;
import com.belmemex.mobile.widget.MyTitleBar;
import com.belmemex.mobile.widget.dialog.SubsGoogleDialog;
import com.belmemex.mobile.widget.dialog.SubsOfficalDialog;
import com.brivotra.shadowsocks.BaseApp;

import java.util.ArrayList;

/**
 * Order list activity
 */
public class OrderListActivity extends BaseForNormalActivity implements View.OnClickListener {

    /**
     * Page order follows the insertion order in onCreate: index 0 is OrderFragment and index 1 is
     * SubsFragment, matching tabTitles and the order of the radio buttons.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private RadioButton orderTab;
    private RadioButton subsTab;

    /**
     * Start this activity
     *
     * @param context
     */
    public static void start(Context context) {
        // A null context is ignored and nothing is started.
        if (context == null) return;
        context.startActivity(new Intent(context, OrderListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        MyTitleBar titleBar = findViewById(R.id.title_bar);
        viewPager = findViewById(R.id.view_pager);
        tabGroup = findViewById(R.id.rg_purchase);
        orderTab = findViewById(R.id.rb_order);
        subsTab = findViewById(R.id.rb_subs);
        titleBar.setTextRight(R.string.sub_mamage);
        titleBar.setOnMyTitleBarListener(new MyTitleBar.TitleBarListener() {
            @Override
            public void onBackClick() {
                OrderListActivity.this.finish();
            }

            @Override
            public void onRightClick(View rightView) {
                // The "google" channel gets SubsGoogleDialog; any other channel name, including
                // null, gets SubsOfficalDialog.
                if ("google".equals(BaseApp.channelName)) {
                    DialogHelper.showDialog("subsGoogle", OrderListActivity.this, SubsGoogleDialog.class);
                } else {
                    DialogHelper.showDialog("subsOffical", OrderListActivity.this, SubsOfficalDialog.class);
                }
            }
        });
        // The titles are given in the same order as the fragments added below, one per page.
        String tabTitles[] = new String[]{getString(R.string.no_history_order), getString(R.string.no_subs_order)};
        fragments.add(OrderFragment.newInstance());
        fragments.add(SubsFragment.newInstance());
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(adapter);
        // Checking a button moves the pager to that button's page and moves the selected
        // background onto that button.
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_order) {
                viewPager.setCurrentItem(0);
                orderTab.setBackground(getDrawable(R.drawable.shape_order_list_tab_sel));
                subsTab.setBackground(null);
            } else if (checkedId == R.id.rb_subs) {
                viewPager.setCurrentItem(1);
                orderTab.setBackground(null);
                subsTab.setBackground(getDrawable(R.drawable.shape_order_list_tab_sel));
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page index is mapped to the RadioGroup child at the same index, so the
                // buttons must stay in the same order as the fragments. Checking the button also
                // fires the checked listener above, which sets the pager to the page it is already
                // on.
                tabGroup.check(tabGroup.getChildAt(position).getId());
                if (position == 0) {
                    orderTab.setBackground(getDrawable(R.drawable.shape_order_list_tab_sel));
                    subsTab.setBackground(null);
                } else {
                    orderTab.setBackground(null);
                    subsTab.setBackground(getDrawable(R.drawable.shape_order_list_tab_sel));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Left empty; taps are handled by the radio group, pager and title bar listeners instead.
     */
    @Override
    public void onClick(View v) {
    }

}
