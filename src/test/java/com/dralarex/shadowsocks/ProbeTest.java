package com.dralarex.shadowsocks;

import android.app.Application;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        java.lang.System.out.println("PROBE dataDir=" + app.getApplicationInfo().dataDir + " native=" + app.getApplicationInfo().nativeLibraryDir + " lp=" + java.lang.System.getProperty("java.library.path"));
        java.lang.System.out.println("PROBE abi=" + System.getABI());
        String path = app.getApplicationInfo().dataDir + "/probe_sock";
        new File(path).delete();
        try {
            LocalSocket ls = new LocalSocket();
            ls.bind(new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM));
            LocalServerSocket ss = new LocalServerSocket(ls.getFileDescriptor());
            java.lang.System.out.println("PROBE bound " + new File(path).exists());
        } catch (Throwable t) {
            java.lang.System.out.println("PROBE localsocket fail " + t);
        }
        ShadowsocksVpnService svc = Robolectric.buildService(ShadowsocksVpnService.class).create().get();
        try {
            VpnService.Builder b = svc.new Builder().addAddress("26.26.26.1", 24).addRoute("0.0.0.0", 0);
            b.addDisallowedApplication(app.getPackageName());
            ParcelFileDescriptor pfd = b.establish();
            java.lang.System.out.println("PROBE establish " + pfd);
        } catch (Throwable t) {
            java.lang.System.out.println("PROBE establish fail " + t);
            t.printStackTrace();
        }
        File f = new File(app.getApplicationInfo().dataDir, "x");
        f.createNewFile();
        ParcelFileDescriptor p = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE);
        java.lang.System.out.println("PROBE pfd fd " + p.getFd());
    }
}
