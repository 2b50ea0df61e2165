package com.tordevio.core.network.socket;

/** Reachability probe type a line check may hold; the TCP check itself runs through SocketClient. */
public class SocketDetector {
}
