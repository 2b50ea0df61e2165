package com.dralarex.shadowsocks.trafficstats;

/**
 * Plain data holder for one traffic report; every value is stored as text.
 */
public class TrafficContent {
	
	public String serverIP; //服务器IP
	/**
	 * Peak and median speeds are in kbps, as produced by the collector's conversion.
	 */
	public String topUpload;//上传峰值
	public String medianUpload;//上传中位值
	public String topDownload;//下载峰值
	public String medianDownload;//下载中位值
	/**
	 * Totals are in megabytes with two decimal places.
	 */
	public String uploadTotal;//上传总量
	public String downloadTotal;//下载总量
	/**
	 * Seconds since the epoch at the time of writing.
	 */
	public String logTime;//上传时间点
	/**
	 * Connected time in seconds, counted in 30 s steps.
	 */
	public String duration;//时长

	/**
	 * 服务器IP
	 * @param serverIP
	 */
	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}
	
	/**
	 * 上传峰值
	 * @param topUpload
	 */
	public void setTopUpload(String topUpload) {
		this.topUpload = topUpload;
	}
	
	/**
	 * 上传中位值
	 * @param medianUpload
	 */
	public void setMedianUpload(String medianUpload) {
		this.medianUpload = medianUpload;
	}
	
	/**
	 * 下载峰值
	 * @param topDownload
	 */
	public void setTopDownload(String topDownload) {
		this.topDownload = topDownload;
	}
	
	/**
	 * 下载中位值
	 * @param medianDownload
	 */
	public void setMedianDownload(String medianDownload) {
		this.medianDownload = medianDownload;
	}
	
	/**
	 * 上传总量
	 * @param uploadTotal
	 */
	public void setUploadTotal(String uploadTotal) {
		this.uploadTotal = uploadTotal;
	}
	
	/**
	 * 下载总量
	 * @param downloadTotal
	 */
	public void setDownloadTotal(String downloadTotal) {
		this.downloadTotal = downloadTotal;
	}
	
	/**
	 * 上传时间点
	 * @param logTime
	 */
	public void setLogTime(String logTime) {
		this.logTime = logTime;
	}
	
	/**
	 * 时长
	 * @param duration
	 */
	public void setDuration(String duration) {
		this.duration = duration;
	}

}
