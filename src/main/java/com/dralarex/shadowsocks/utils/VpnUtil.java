/*
 * Static helpers around the VPN: collecting local IPv4 addresses, killing processes by name
 * through a kill command, and starting the shadowsocks VPN service.
 */
package com.dralarex.shadowsocks.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tordevio.core.FobApp;
import com.tordevio.core.log.LogUtils;
import com.dralarex.shadowsocks.ShadowsocksVpnService;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class VpnUtil {
    final String TAG = VpnUtil.class.getSimpleName();

    public static List<InetAddress> getAllNetInterface() {
        List<InetAddress> list = null;
        try {
            Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
            list = new ArrayList<>();
            while (networks.hasMoreElements()) {
                NetworkInterface ip = networks.nextElement();

                Enumeration<InetAddress> addresses = ip.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();

                    // only IPv4 addresses are collected
                    if (address instanceof Inet6Address)
                        continue;

                    String addrString = address.getHostAddress();
                    LogUtils.i("getAllNetInterface,available interface:" + ip.getName() + ",address:" + addrString);
                    if (!"127.0.0.1".equals(addrString)) {
                        list.add(address);
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        LogUtils.i("all interface:" + list);
        return list;
    }

    /**
     * Every running process whose name equals processName exactly is killed, so several matches
     * are each killed in turn.
     */
    public static void killProcess(String processName) {
        ActivityManager manager = (ActivityManager) FobApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (processName.equals(info.processName)) {
                killProcessByPid(info.pid);
            }
        }
    }

    public static void killProcessByPid(int pid) {
        // Runtime.exec splits this string on whitespace and runs kill directly, without a shell;
        // the trailing newline is just whitespace.
        String shell = "kill -9 " + pid + "\n";
        Runtime runtime = Runtime.getRuntime();
        try {
            Process process = runtime.exec(shell);
            // Blocks the calling thread until kill exits; a nonzero exit value is only printed to
            // standard error.
            int ret = process.waitFor();
            if (ret != 0) {
                System.err.println("exit value = " + process.exitValue());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            System.err.println(e);
        }
    }

    public static void startSsService(Context context){

        Toast.makeText(context,"222222", Toast.LENGTH_LONG).show();

        // Explicit intent to ShadowsocksVpnService, sent through startService with no action or
        // extras.
        context.startService(new Intent(context,ShadowsocksVpnService.class));

    }
}
