/*
 * Lets the user choose which apps are routed through the proxy. The choice is read from
 * LineManager's ProxyAppInfo into selectedPackages and written back whenever the screen pauses.
 * reloadAppList loads the selection first, then lists either user apps or all installed apps,
 * depending on the preference set in AppListSettingActivity. That list is filled on a background
 * task and handed back through handler2, with selected apps placed ahead of the rest. Search
 * narrows the adapter to a prefix-filtered copy, and AppListSettingActivity's "update_app_list"
 * event triggers a full reload.
 */
package com.belmemex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tordevio.core.entity.AppInfo;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.DeviceUtils;
import com.tordevio.core.prefs.executor.MainThreadExecutor;
import com.tordevio.core.prefs.executor.impl.NamedTask;
import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.MobileActionBar;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.conf.ProxyAppInfo;
import com.brivotra.shadowsocks.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppListActivity extends BaseForNormalActivity {

    private ListView listView;
    private AppListAdapter adapter;
    private EditText searchEdit;
    private ProxyAppInfo proxyAppInfo = new ProxyAppInfo();

    /**
     * Created during activity construction, so it posts onto the looper of the thread that builds
     * the activity. That is where the adapter updates at 277 and 380 run.
     */
    private Handler handler2 = new Handler();

    /**
     * Master set of proxied package names, shared by the adapter's click handling and persisted in
     * onPause. Adapter instances keep their own copy in AppListAdapter.selected.
     */
    private Set<String> selectedPackages = new HashSet<>();
    private List<AppInfo> allApps = new ArrayList<>();

    private List<AppInfo> filteredApps = new ArrayList<>();
    /**
     * Becomes true after any checkbox toggle and decides the result code in finishWithResult.
     */
    private boolean settingsChanged = false;

    /**
     * Filled by ButterKnife.bind in onCreate through AppListActivity_ViewBinding, which must
     * happen before titleBar is used at 446.
     */
    @BindView(R.id.title_bar)
    MobileActionBar titleBar;

    private void loadAppList() {

        showLoadingWithText(getString(R.string.loading), true);
        MainThreadExecutor.execute(new NamedTask() {
            @Override
            public void run() {
                // Excludes this app's own package and every package in proxyAppInfo.mDirectApps.
                // That is why loadSelectedApps must have replaced proxyAppInfo before this task
                // runs.
                List<AppInfo> apps = DeviceUtils.getUserAppsExcept(getPackageName(), AppListActivity.this.getPackageManager(), proxyAppInfo.mDirectApps);
                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        List<AppInfo> selectApps = new ArrayList<>();
                        List<AppInfo> availableApps = new ArrayList<>();

                        // Splits apps into selected and unselected while keeping the order
                        // DeviceUtils returned. For apps A, B and C with only C selected, the list
                        // becomes C, A, B.
                        for (AppInfo info : apps) {

                            if (selectedPackages.contains(info.getPackageName())) {
                                selectApps.add(info);
                            } else {
                                availableApps.add(info);
                            }

                        }

                        allApps.clear();
                        allApps.addAll(selectApps);
                        allApps.addAll(availableApps);
                        // The adapter copies allApps, so allApps can be cleared later without
                        // touching rows already shown.
                        adapter.updateData(allApps, selectedPackages);
                    }
                });


            }

            @NonNull
            @Override
            public String getName() {
                return "initAppList";
            }
        });


    }

    private void loadSelectedApps() {
        // Replaces the default ProxyAppInfo with LineManager's current one. Later edits and the
        // write in onPause act on that object.
        proxyAppInfo = LineManager.getInstance().getProxyAppInfo();

        if (proxyAppInfo.getApps().size() > 0) {
            // Empty package names are skipped. Names are added to the existing set without
            // clearing it, so packages already selected stay selected across reloads.
            for (String packageName : proxyAppInfo.getApps()) {
                if (!TextUtils.isEmpty(packageName)) {
                    selectedPackages.add(packageName);
                }
            }
        }
        LogUtils.i("globalChecks size = " + selectedPackages.size());
    }

    // 设置返回结果
    private void finishWithResult() {
        // Reports RESULT_OK only if a checkbox was toggled during this visit, otherwise
        // RESULT_CANCELED. It is called from onBackPressed before finishing.
        if (settingsChanged) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    private void reloadAppList() {
        // The selection must be loaded first, because both loaders read proxyAppInfo.mDirectApps
        // and sort by selectedPackages.
        loadSelectedApps();

        boolean showSystem = (boolean) PrefsUtils.getValue(this, AppListSettingActivity.SHOW_SYSTEM_APP_KEY, false);
        if (showSystem) {
            LogUtils.i("initAllAppList");
            loadAllAppList();
        } else {
            LogUtils.i("initAppList");
            loadAppList();
        }

    }

    private void logBrowserApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        //获取手机系统的所有浏览器信息
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri uri = Uri.parse("http://");
        intent.setData(uri);

        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        if (CollectionUtils.isNotEmpty(resolveInfos)) {
            for (int i = 0; i < resolveInfos.size(); i++) {
                ResolveInfo resolveInfo = resolveInfos.get(i);

                ActivityInfo info = resolveInfo.activityInfo;

                LogUtils.i("GetBrowserInfo", "The packageName is " + info.packageName + " " + info.name + "\n");
            }

        }

    }

    private void loadAllAppList() {


        showLoadingWithText(getString(R.string.loading), true);
        MainThreadExecutor.execute(new NamedTask() {
            @Override
            public void run() {
                // Same flow as loadAppList, but getInstalledAppsExcept is used when the
                // show-system-apps preference is on.
                List<AppInfo> apps = DeviceUtils.getInstalledAppsExcept(getPackageName(), AppListActivity.this.getPackageManager(), proxyAppInfo.mDirectApps);
                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        List<AppInfo> selectApps = new ArrayList<>();
                        List<AppInfo> availableApps = new ArrayList<>();

                        for (AppInfo info : apps) {

                            if (selectedPackages.contains(info.getPackageName())) {
                                selectApps.add(info);
                            } else {
                                availableApps.add(info);
                            }

                        }

                        allApps.clear();
                        allApps.addAll(selectApps);
                        allApps.addAll(availableApps);
                        adapter.updateData(allApps, selectedPackages);
                    }
                });


            }

            @NonNull
            @Override
            public String getName() {
                return "initAllAppList";
            }
        });


    }

    @Override
    protected void logEventBus(Object event) {
        super.logEventBus(event);
        // Only the exact string event "update_app_list", posted by AppListSettingActivity when it
        // is destroyed, reloads the list.
        if (event instanceof String && "update_app_list".equals(event)) {
            reloadAppList();
        }
    }

    @Override
    public void onBackPressed() {

        finishWithResult();

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_apps_fusion);

        ButterKnife.bind(this);
        searchEdit = (EditText) findViewById(R.id.et);
        listView = (ListView) findViewById(R.id.list);
        adapter = new AppListAdapter();
        listView.setAdapter(adapter);
        // The right title button opens the show-system-apps setting screen, which triggers a
        // reload through the event bus when it closes.
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppListActivity.this, AppListSettingActivity.class);
                AppListActivity.this.startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        reloadAppList();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A blank or whitespace-only query leaves the list as it is. Restoring the full
                // list on empty text is left to afterTextChanged.
                if (TextUtils.isEmpty(charSequence.toString().trim())) {

                    return;
                }
                if (CollectionUtils.isEmpty(allApps)) {
                    return;
                }
                filteredApps.clear();
                // Keeps apps whose name starts with the trimmed query, compared as typed, then
                // with the name in upper or lower case, then with both upper-cased or both
                // lower-cased. This makes it a case-insensitive prefix match: "ch" matches
                // "Chrome" because "chrome" starts with "ch".
                for (int k = 0; k < allApps.size(); k++) {
                    if (allApps.get(k).getAppName().startsWith(charSequence.toString().trim())) {
                        filteredApps.add(allApps.get(k));
                    } else {
                        String appName = allApps.get(k).getAppName().toUpperCase();
                        String appName2 = allApps.get(k).getAppName().toLowerCase();
                        String keyword = charSequence.toString().trim().toUpperCase();
                        String keyword2 = charSequence.toString().trim().toLowerCase();
                        if (appName.startsWith(charSequence.toString().trim())) {
                            filteredApps.add(allApps.get(k));
                        } else if (appName2.startsWith(charSequence.toString().trim())) {
                            filteredApps.add(allApps.get(k));
                        } else if (appName.startsWith(keyword)) {
                            filteredApps.add(allApps.get(k));
                        } else if (appName2.startsWith(keyword2)) {
                            filteredApps.add(allApps.get(k));
                        }
                    }
                }
                // Selection state is passed along so that filtered rows still show their checks.
                adapter.updateData(filteredApps, selectedPackages);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    adapter.updateData(allApps, selectedPackages);
                }

            }
        });


    }

    @Override
    public void onPause() {

        super.onPause();
        // Saves the selection every time the screen leaves the foreground, including when
        // AppListSettingActivity is opened on top of it.
        proxyAppInfo.setApps(selectedPackages);
        LineManager.getInstance().setProxyApp(proxyAppInfo);
    }

    /**
     * Holds its own copies of the rows and the selection, replaced as a whole by updateData.
     * Checkbox clicks update both the copy and the activity's selectedPackages.
     */
    class AppListAdapter extends BaseAdapter {

        List<AppInfo> apps = new ArrayList<>();
        Set<String> selected = new HashSet<>();

        public void updateData(List<AppInfo> newApps, Set<String> selectedPackages) {

            apps.clear();
            apps.addAll(newApps);
            selected.clear();
            if (selectedPackages != null) {
                selected.addAll(selectedPackages);
            }
            notifyDataSetChanged();
        }

        public void toggleSelection(int position) {
            String packageName = apps.get(position).getPackageName();
            if (selected.contains(packageName)) {
                selected.remove(packageName);
                selectedPackages.remove(packageName);
            } else {
                selected.add(packageName);
                selectedPackages.add(packageName);
            }
            settingsChanged = true;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // Returns 0 for a null or empty list.
            return apps != null && apps.size() > 0 ? apps.size() : 0;
        }

        @Override
        public Object getItem(int i) {

            return apps != null && apps.size() > 0 ? apps.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;

            // Reads the row directly, so i must lie within apps, which getCount guarantees for the
            // ListView.
            final AppInfo appInfo = apps.get(i);
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_apps, null);
                holder.icon = (ImageView) view.findViewById(R.id.itemicon);
                holder.name = (TextView) view.findViewById(R.id.appname);
                holder.checkBox = (ImageView) view.findViewById(R.id.itemcheck);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The position is stored on the checkbox on every bind, so a recycled view's listener
            // acts on the row it currently shows.
            holder.checkBox.setTag(i);
            holder.icon.setImageDrawable(appInfo.getIcon());
            // setListener
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Integer position = (Integer) v.getTag();

                    // Ignores a stale tag that no longer fits the current list, for example after
                    // a filter shrank it.
                    if (position < 0 || position >= apps.size()) {
                        return;
                    }
                    String packageName = apps.get(position).getPackageName();
                    // Flips the view's own selected state rather than calling
                    // notifyDataSetChanged, so only the clicked checkbox redraws.
                    boolean selected = !v.isSelected();
                    v.setSelected(selected);
                    if (selected) {

                        AppListAdapter.this.selected.add(packageName);
                        selectedPackages.add(packageName);
                    } else {
                        AppListAdapter.this.selected.remove(packageName);
                        selectedPackages.remove(packageName);
                    }
                    settingsChanged = true;

                }
            });

            if (!TextUtils.isEmpty(appInfo.getAppName())) {
                holder.name.setText(appInfo.getAppName());
            }
            // The check is drawn from the adapter's copy of the selection, so a recycled view
            // always gets its state reset.
            if (selected.contains(appInfo.getPackageName())) {
                holder.checkBox.setSelected(true);
            } else {
                holder.checkBox.setSelected(false);
            }
            return view;
        }

        class ViewHolder {
            ImageView icon;
            ImageView checkBox;
            TextView name;
        }

        public List<AppInfo> getApps2() {
            return apps;
        }


    }
}
