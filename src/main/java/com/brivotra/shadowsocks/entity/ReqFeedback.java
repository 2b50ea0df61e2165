/*
 * Request body that carries a feedback message and the sender's contact details.
 */
package com.brivotra.shadowsocks.entity;

public class ReqFeedback {
    public String content;
    public String contact;

    public ReqFeedback(String content, String contact) {
        this.content = content;
        this.contact = contact;
    }
}
