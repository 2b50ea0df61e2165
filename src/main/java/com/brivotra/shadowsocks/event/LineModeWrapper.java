/*
 * Nests a static holder class carrying one public, mutable LineMode reference.
 */
package com.brivotra.shadowsocks.event;

import com.brivotra.shadowsocks.entity.LineMode;

public class LineModeWrapper {
    public static class LineModeHolder {
        public LineMode mode;
        public LineModeHolder(LineMode mode) {
            this.mode = mode;
        }
    }
}
