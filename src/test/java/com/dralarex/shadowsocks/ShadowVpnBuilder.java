/*
 * Replaces VpnService.Builder for the tests: each add call appends a readable line to the shared
 * asked list and returns the real builder, so call chains keep going. establish returns a
 * read-write descriptor on a cache-dir file used as the tun. Mixing the allowed and disallowed
 * application calls on one builder throws, and an unknown package fails before anything is
 * recorded.
 */
package com.dralarex.shadowsocks;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the system VPN (the tun device) under Robolectric, whose own Builder needs hidden
 * JDK-missing APIs and has no VPN manager behind it: it records what the service asks for and
 * establish() opens a real file descriptor (a file in the cache dir) as the tun.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /**
     * Static, so it collects the lines from every builder in the run and is never cleared here;
     * tests check it with contains, not by exact content.
     */
    public static final List<String> asked = new ArrayList<>();
    /**
     * Per-builder flags that keep the allowed and disallowed lists mutually exclusive.
     */
    private boolean allowed, disallowed;

    @RealObject
    private VpnService.Builder real;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefix) {
        asked.add("address " + address + "/" + prefix);
        return real;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefix) {
        asked.add("route " + address + "/" + prefix);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        asked.add("dns " + address);
        return real;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String pkg) throws PackageManager.NameNotFoundException {
        if (disallowed) throw new UnsupportedOperationException("addDisallowedApplication already called");
        // Throws NameNotFoundException for a package the Robolectric package manager doesn't know,
        // so nothing gets recorded.
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(pkg, 0);
        allowed = true;
        asked.add("allowed " + pkg);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String pkg) throws PackageManager.NameNotFoundException {
        if (allowed) throw new UnsupportedOperationException("addAllowedApplication already called");
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(pkg, 0);
        disallowed = true;
        asked.add("disallowed " + pkg);
        return real;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws Exception {
        // Every establish reuses the same file; MODE_CREATE creates it when absent.
        File tun = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tun");
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }
}
