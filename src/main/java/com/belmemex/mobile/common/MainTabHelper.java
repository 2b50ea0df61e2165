/*
 * Supplies three tabs: their fragments, icon resources and titles, all aligned by index (0 home, 1
 * account, 2 more). It also has a helper that opens a URL through an ACTION_VIEW intent.
 */
package com.belmemex.mobile.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmemex.mobile.R;
import com.belmemex.mobile.fragment.AccountFragment;
import com.belmemex.mobile.fragment.HomeFragment;
import com.belmemex.mobile.fragment.MoreFragment;
import com.brivotra.shadowsocks.BaseApp;

public class MainTabHelper {
    /**
     * Unselected icons, indexed the same way as TAB_TITLES and createTabFragments.
     */
    public final static int[] NORMAL_ICON_RES = new int[]{
            R.drawable.tab_home_normal,
            R.drawable.tab_account_normal,
            R.drawable.tab_more_normal
    };

    /**
     * Selected counterparts at the same indices; createTabView does not read them.
     */
    public static final int[] SELECTED_ICON_RES = new int[]{
            R.drawable.tab_home_selected,
            R.drawable.tab_account_selected,
            R.drawable.tab_more_selected
    };

    /**
     * Filled only by createTabView, so every entry is null until its first call.
     */
    public final static String[] TAB_TITLES = new String[3];

    /**
     * Returns new fragment instances on each call, in tab index order.
     */
    public static Fragment[] createTabFragments() {
        return new Fragment[]{HomeFragment.newInstance(),
                AccountFragment.newInstance(),
                MoreFragment.newInstance()
        };
    }

    /**
     * Reloads all three titles from the application context's strings before inflating. Index must
     * be 0 to 2, or the array access throws ArrayIndexOutOfBoundsException. Inflating with a null
     * parent drops the root's layout parameters until a parent attaches the view.
     */
    public static View createTabView(Context context, int index) {
        TAB_TITLES[0] = BaseApp.getAppContext2().getString(R.string.home);
        TAB_TITLES[1] = BaseApp.getAppContext2().getString(R.string.user_account);
        TAB_TITLES[2] = BaseApp.getAppContext2().getString(R.string.more);
        View view = LayoutInflater.from(context).inflate(R.layout.home_tab_content, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.tab_content_image);
        TextView textView = (TextView) view.findViewById(R.id.tab_title);
        imageView.setImageResource(NORMAL_ICON_RES[index]);
        textView.setText(TAB_TITLES[index]);
        return view;
    }

    /**
     * If no installed app handles the intent, startActivity throws ActivityNotFoundException,
     * which is not caught here.
     */
    public static void openUrlInBrowser(Activity context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }
}
