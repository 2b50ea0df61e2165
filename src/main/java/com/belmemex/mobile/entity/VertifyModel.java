/*
 * Serializable holder for one captcha string that starts empty rather than null.
 */
package com.belmemex.mobile.entity;

import java.io.Serializable;

public class VertifyModel implements Serializable {

    private String captcha = "";


    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

}
