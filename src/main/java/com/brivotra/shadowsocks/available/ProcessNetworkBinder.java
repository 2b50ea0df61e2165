/*
 * Binds the process's network traffic to a Wi-Fi or mobile network and rebinds whenever a matching
 * network becomes available. startNetworkMonitor binds the active network on API 23+, or each
 * Wi-Fi or mobile network in turn on older versions. It then registers a callback that rebinds on
 * onAvailable and only logs the other changes. After 100 ms it sends an IP lookup whose answer
 * IpCacheCallback caches. clearBindNetwork removes the binding by binding to null.
 */
package com.brivotra.shadowsocks.available;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.tordevio.core.FobApp;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.prefs.executor.MainThreadExecutor;
import com.brivotra.shadowsocks.api.ApiClient;

import org.jetbrains.annotations.Nullable;

public class ProcessNetworkBinder {
    private static volatile ProcessNetworkBinder instance;

    private ProcessNetworkBinder() {

    }

    /**
     * API 23+ uses the instance bindProcessToNetwork; older versions use the static
     * setProcessDefaultNetwork. The boolean result is only logged.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void bindNetwork(ConnectivityManager connectivity, Network network) {
        final boolean bindSuccess;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bindSuccess = connectivity.bindProcessToNetwork(network);
        } else {
            bindSuccess = ConnectivityManager.setProcessDefaultNetwork(network);
        }
        LogUtils.i("bind network success => " + bindSuccess);

    }

    /**
     * Binds only when the network's type is WIFI or MOBILE. The NetworkInfo is returned (null if
     * there is none) so callers can log it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private @Nullable NetworkInfo bindActiveNetwork(ConnectivityManager connectivity, Network network) {
        NetworkInfo networkInfo = connectivity.getNetworkInfo(network);
        if (networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
            bindNetwork(connectivity, network);
            LogUtils.i("bind to active network!!!");
        }
        return networkInfo;
    }

    public static ProcessNetworkBinder getInstance() {
        if (instance == null) {
            synchronized (ProcessNetworkBinder.class) {
                if (instance == null) {
                    instance = new ProcessNetworkBinder();
                }
            }
        }
        return instance;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void startNetworkMonitor() {
        // If the service is missing, the method returns before any binding, callback registration
        // or IP lookup.
        final ConnectivityManager connectivityManager = (ConnectivityManager) FobApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            LogUtils.w("bypassProcessNetwork but connectivity == null");
            return;
        }

        LogUtils.i("bypassProcessNetwork");

        Network[] networks = connectivityManager.getAllNetworks();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // todo 仅仅支持此版本及其以后版本
            Network activeNetwork = connectivityManager.getActiveNetwork();
            // On API 23+ only the system's active network is considered.
            LogUtils.i("activeNetwork ===> " + bindActiveNetwork(connectivityManager, activeNetwork));
        } else {
            // Each matching network is bound in turn, so the last matching one stays bound.
            for (Network network : networks) {
                // 现在要做的是绑定到 WIFI 和 MOBILE_DATA
                LogUtils.i("network ===> " + bindActiveNetwork(connectivityManager, network));
            }
        }

        // Matches networks with internet capability over Wi-Fi or cellular. Only onAvailable
        // changes state, rebinding so the newly available network replaces the earlier binding;
        // the other overrides only log.
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build(), new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        bindActiveNetwork(connectivityManager, network);
                        LogUtils.i("onAvailable", "this_onAvailable ==> " + connectivityManager.getNetworkInfo(network));
                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        LogUtils.i("onUnavailable", "this_onUnavailable");
                    }

                    @Override
                    public void onBlockedStatusChanged(@NonNull Network network, boolean blocked) {
                        super.onBlockedStatusChanged(network, blocked);
                        LogUtils.i("this_onBlockedStatusChanged");
                    }

                    @Override
                    public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                        super.onCapabilitiesChanged(network, networkCapabilities);
                        boolean hasInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                        LogUtils.i("this_onCapabilitiesChanged : isInternet = " + hasInternet);
                    }

                    @Override
                    public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
                        super.onLinkPropertiesChanged(network, linkProperties);
                        LogUtils.i("this_onLinkPropertiesChanged");
                    }

                    @Override
                    public void onLosing(@NonNull Network network, int maxMsToLive) {
                        super.onLosing(network, maxMsToLive);
                        LogUtils.i("this_onLosing");
                    }

                    @Override
                    public void onLost(@NonNull Network network) {
                        super.onLost(network);
                        LogUtils.i("this_onLost");
                    }
                });

        // Scheduled 100 ms after the binding calls, so the lookup goes out through whatever
        // network the process is bound to by then.
        MainThreadExecutor.schedule(() -> {
            ApiClient.getInstance().getConnectService().getIp().enqueue(new IpCacheCallback(ProcessNetworkBinder.this));
        }, 100L);
    }

    /**
     * Binding to null removes the process binding, so sockets follow the system default network
     * again.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void clearBindNetwork() {
        LogUtils.i("clear bind network");
        final ConnectivityManager connectivityManager = (ConnectivityManager) FobApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            LogUtils.w("clearBindNetwork but connectivity == null");
            return;
        }
        final boolean bindSuccess;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bindSuccess = connectivityManager.bindProcessToNetwork(null);
        } else {
            bindSuccess = ConnectivityManager.setProcessDefaultNetwork(null);
        }

        LogUtils.i("clear network success => " + bindSuccess);

    }
}
