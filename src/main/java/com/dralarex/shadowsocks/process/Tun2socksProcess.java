/*
 * Starts tun2socks from a single command string that SsOperator prepares. An unexpected exit is
 * reported as a "retry:" process message with the exit code.
 */
package com.dralarex.shadowsocks.process;

import android.content.Context;

import com.dralarex.shadowsocks.operator.SsCallback;

import java.util.Arrays;

/**
 * tun2socks on the command line SsOperator builds; it takes the tun fd from sock_path and turns
 * the tun traffic into SOCKS connections to the local port.
 */
public class Tun2socksProcess extends GuardedProcess {

    private Tun2socksProcess() {
        super("tun2socks");
    }

    public static Tun2socksProcess createTun2socks(Context context) {
        return new Tun2socksProcess();
    }

    public void start(String cmd, SsCallback callback) {
        // Arguments are split on single spaces, so none may contain a space, and two spaces in a
        // row produce an empty argument.
        start(Arrays.asList(cmd.split(" ")), callback);
    }

    @Override
    void onExit(SsCallback callback, int code) {
        callback.changeProcess("retry:tun2socks exit " + code);
    }
}
