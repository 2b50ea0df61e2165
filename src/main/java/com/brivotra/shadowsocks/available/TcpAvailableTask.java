/*
 * Tests a line by opening a TCP connection to its IP. The constructor builds the socket client on
 * the shared executor and start begins the connect. The first connect or error reports true or
 * false through notifyResult and then closes the client.
 */
package com.brivotra.shadowsocks.available;

import com.tordevio.core.socket.AbstractSocketListener;
import com.tordevio.core.socket.SocketClient;
import com.tordevio.core.network.socket.SocketDetector;
import com.brivotra.shadowsocks.entity.LineInfo;

import java.util.concurrent.ExecutorService;

public class TcpAvailableTask extends AvailableTask {
    final String tag = TcpAvailableTask.class.getSimpleName();

    private SocketClient tcpChecker;
    private SocketDetector detector;

    /**
     * Passed to SocketClient as its timeout value.
     */
    private int timeout = 2000;

    public TcpAvailableTask(LineInfo lineInfo,String groupName, ExecutorService executor) {
        super(lineInfo,groupName);
        startDetection(executor);
    }


    private AbstractSocketListener tcpListener = null;
    private AbstractSocketListener idleListener = null;

    private void startDetection(ExecutorService executor){
        tcpListener = new AbstractSocketListener("TCP|IP="+ lineInfo.ipaddr){
            @Override
            public void onConnected() {
                super.onConnected();
                TcpAvailableTask.this.notifyResult(true);
                // The socket is closed only after the result is reported. Any callback that
                // follows cannot change the result, because notifyResult reports only once.
                TcpAvailableTask.this.cancel();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                TcpAvailableTask.this.notifyResult(false);
                TcpAvailableTask.this.cancel();
            }
        };

        // fall back to port 8003 when the line has no detect port
        tcpChecker = new SocketClient(lineInfo.ipaddr, lineInfo.detectPort > 0 ? lineInfo.detectPort : 8003,timeout, tcpListener);
        tcpChecker.setExecutor(executor);
    }

    @Override
    public void cancel() {
        // Closes the socket client, whether or not a result has been reported;
        // AvailableManager.cancelAll relies on this.
        tcpChecker.close();
    }

    @Override
    public void start() {
        tcpChecker.connect(null);
    }
}
