/*
 * Declares four void methods, each taking one message string.
 */
package com.dralarex.shadowsocks.log;

public interface ILog {

    void i(String msg);

    void d(String msg);
    void e(String msg);
    void w(String msg);
}
