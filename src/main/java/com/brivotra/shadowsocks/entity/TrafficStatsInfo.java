/*
 * Serializable record of one traffic log entry: client and server addresses, peak and median
 * upload and download figures, totals, log time and duration. Every value is held as a String, so
 * no numeric parsing or checking happens here. The fields are private and reached through plain
 * getters and setters.
 */
package com.brivotra.shadowsocks.entity;

import java.io.Serializable;

public class TrafficStatsInfo implements Serializable {
	/**
	 * No field has a default, so each stays null until its setter runs.
	 */
	private String clientIP;
	private String serverIP;
	private String topUpload;
	private String medianUpload;
	private String topDownload;
	private String medianDownload;
	private String uploadTotal;
	private String downloadTotal;
	private String logTime;
	private String duration;

	public String getClientIP() {
		return clientIP;
	}

	public String getDownloadTotal() {
		return downloadTotal;
	}

	public String getDuration() {
		return duration;
	}

	public String getLogTime() {
		return logTime;
	}

	public String getMedianDownload() {
		return medianDownload;
	}

	public String getMedianUpload() {
		return medianUpload;
	}

	public String getServerIP() {
		return serverIP;
	}

	public String getTopDownload() {
		return topDownload;
	}

	public String getTopUpload() {
		return topUpload;
	}

	public String getUploadTotal() {
		return uploadTotal;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public void setDownloadTotal(String downloadTotal) {
		this.downloadTotal = downloadTotal;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setLogTime(String logTime) {
		this.logTime = logTime;
	}

	public void setMedianDownload(String medianDownload) {
		this.medianDownload = medianDownload;
	}

	public void setMedianUpload(String medianUpload) {
		this.medianUpload = medianUpload;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public void setTopDownload(String topDownload) {
		this.topDownload = topDownload;
	}

	public void setTopUpload(String topUpload) {
		this.topUpload = topUpload;
	}

	public void setUploadTotal(String uploadTotal) {
		this.uploadTotal = uploadTotal;
	}

	@Override
	public String toString() {
		// Lists all ten fields in declaration order, each wrapped in single quotes, so an unset
		// field prints as 'null' rather than being left out.
		return "TrafficStatsInfo{" +
				"clientIP='" + clientIP + '\'' +
				", serverIP='" + serverIP + '\'' +
				", topUpload='" + topUpload + '\'' +
				", medianUpload='" + medianUpload + '\'' +
				", topDownload='" + topDownload + '\'' +
				", medianDownload='" + medianDownload + '\'' +
				", uploadTotal='" + uploadTotal + '\'' +
				", downloadTotal='" + downloadTotal + '\'' +
				", logTime='" + logTime + '\'' +
				", duration='" + duration + '\'' +
				'}';
	}
}
