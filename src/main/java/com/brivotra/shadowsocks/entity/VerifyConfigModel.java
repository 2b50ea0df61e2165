/*
 * Wraps the verification settings, a URL and a captcha type, under the data field.
 */
package com.brivotra.shadowsocks.entity;

public class VerifyConfigModel extends RspBase {

	public VerifyConfig data;

	public static class VerifyConfig {
		public String verify_url;
		public String captcha_type;
	}
}
