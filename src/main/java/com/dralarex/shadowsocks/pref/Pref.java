/*
 * Runs a timed TCP test against server:port through Export.fperfTCPClient and copies the returned
 * metrics into a PrefResult; a null client result is passed on as null.
 */
package com.dralarex.shadowsocks.pref;

import export.Export;
import export.TcpResult;

import java.util.Locale;

public class Pref {
    public static PrefResult getTcpResult(String server, int port, int duration) throws Exception {
        // Locale.US keeps the port digits ASCII whatever the default locale.
        TcpResult ret = Export.fperfTCPClient(String.format(Locale.US, "%s:%d", server, port), duration);
        if (ret != null) return new PrefResult(ret);
        return null;
    }
    public static class PrefResult {
        public int duration;
        public int rtt;
        public long recvTotalBit;
        public double retransPercents;
        public long sendTotalBit;

        private TcpResult result;

        /**
         * Fields are read once here, so r must be non-null.
         */
        public PrefResult(TcpResult r) {
            result = r;
            duration = r.duration();
            rtt = r.rtt();
            recvTotalBit = r.recvTotalBit();
            retransPercents = r.retransPercents();
            sendTotalBit = r.sendTotalBit();
        }
        /**
         * Delegates to the wrapped TcpResult.
         */
        public void print() {
            result.print();
        }
    }
}
