/*
 * Keeps per-app proxy settings as comma-joined package-name strings plus proxy and bypass flags;
 * Gson reads and writes isProxyApp under the JSON name proxyApps. setApps and the list constructor
 * build the apps string that getApps splits back into a set, while setDirectApps fills a separate
 * string that toString leaves out.
 */
package com.brivotra.shadowsocks.entity.conf;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.CollectionUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProxyAppInfo {

    public String mDirectApps;
    @SerializedName("proxyApps")
    public boolean isProxyApp = false;
    public boolean bypass = false;
    public String apps = "";

    public ProxyAppInfo() {
    }

    /**
     * split drops trailing empty strings, so "a,b," from setApps yields {a, b}; an empty apps
     * string yields a set holding one empty string.
     */
    public Set<String> getApps() {
        String[] appsStr = apps.split(",");
        return new HashSet<String>(Arrays.asList(appsStr));
    }

    /**
     * Writes each name followed by a comma, so {a, b} becomes "a,b," in set iteration order; null
     * stores an empty string.
     */
    public void setApps(Set<String> apps) {
        StringBuilder builder = new StringBuilder();
        if (apps != null) {
            for (String app : apps) {
                builder.append(app);
                builder.append(",");
            }
        }
        LogUtils.i("setApps => " + builder.toString());
        this.apps = builder.toString();
    }

    public void setDirectApps(List<String> directApps) {
        StringBuilder builder = new StringBuilder();
        if (directApps != null) {
            for (String app : directApps) {
                builder.append(app);
                builder.append(",");
            }
        }
        LogUtils.i("setDirectApps => " + builder.toString());
        this.mDirectApps = builder.toString();
    }

    @Override
    public String toString() {
        return "ProxyAppInfo{" +
                "proxyApps=" + isProxyApp +
                ", bypass=" + bypass +
                ", apps='" + apps + '\'' +
                '}';
    }

    public ProxyAppInfo(List<String> apps) {
        // An empty list leaves isProxyApp false and apps empty; otherwise each name is prefixed
        // with a comma and the first character is then cut, e.g. ",a,b" becomes "a,b".
        if(!CollectionUtils.isEmpty(apps)) {
            this.isProxyApp = true;
            for (String appPackageName :apps
            ) {
                this.apps = this.apps + "," + appPackageName;
            }
            this.apps = this.apps.substring(1);
        }
        LogUtils.i("morgan apps  " +this.apps);
    }
}
