/*
 * Checks whether a line is reachable by opening a WebSocket to its sswURL with a detect header.
 * onOpen reports true and onFailure reports false through notifyResult, and each then closes the
 * socket. Messages and closure are only logged.
 */
package com.brivotra.shadowsocks.available;

import com.tordevio.core.log.LogUtils;
import com.brivotra.shadowsocks.entity.LineInfo;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketLineDetector extends AvailableTask {
    final String tag = WebSocketLineDetector.class.getSimpleName();
    private OkHttpClient client;
    private WebSocket socket;
    public WebSocketLineDetector(LineInfo lineInfo, String groupName, OkHttpClient  client) {
        super(lineInfo, groupName);
        this.client = client;

    }

    @Override
    public void cancel() {
        // 关闭此line的 webSocket 连接
        if (socket != null) {
            // 1000 is the WebSocket normal-closure code. Calling this before start does nothing
            // because socket is still null.
            socket.close(1000, "close no reason");
        }
    }

    @Override
    public void start() {
        Request request = new Request.Builder()
                .url(lineInfo.sswURL)
                .addHeader("Shadowsocks-Type", "detect")
                .build();

        // newWebSocket connects asynchronously, and the listener runs on OkHttp's background
        // thread, so notifyResult is called from there.
        socket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                LogUtils.i("onOpen response => " + response);
                WebSocketLineDetector.this.notifyResult(true);
                // The handshake alone proves the line works, so the connection is closed straight
                // away.
                WebSocketLineDetector.this.cancel();
            }

            @Override
            public void onMessage(WebSocket webSocket,  String text) {
                super.onMessage(webSocket, text);
                LogUtils.i("onMessage response text => " + text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                LogUtils.d("onMessage response bytes => " + bytes);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                LogUtils.d("onClosed response reason => " + reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                LogUtils.i("onFailure response Throwable => " + t);
                WebSocketLineDetector.this.notifyResult(false);
                WebSocketLineDetector.this.cancel();
            }
        });
    }
}
