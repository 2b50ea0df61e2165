/*
 * Holds one failed request's action, code and message for a RequestCallback; action starts at
 * Integer.MIN_VALUE, the same placeholder RequestManager uses when an action or code is unknown.
 */
package com.brivotra.shadowsocks.net;

public class RequestError {

    int action = Integer.MIN_VALUE;
    int code;
    String msg;

    public RequestError(int action, int code, String msg) {
        this.action=action;
        this.code = code;
        this.msg = msg;
    }

    public int getAction() {
        return action;
    }

    public int getCode() {
        return code;
    }

    public String getKey() {
        // Joins action and code with "fob", the separator RequestManager splits error messages on;
        // action 2147483645 with code 40003 gives "2147483645fob40003".
        return getAction() + "fob" +getCode();
    }

    public String getMsg() {
        return msg;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "RequestErrorEntity{" +
                "action=" + action +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
