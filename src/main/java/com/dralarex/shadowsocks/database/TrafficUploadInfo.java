/*
 * Carries one traffic report for a server, with every value held as a string: peak and median
 * upload and download, totals, log time and duration. The getters and setters only expose the
 * public fields and do no parsing or checking, so any format is kept exactly as given. The class
 * is Parcelable: writeToParcel and the Parcel constructor handle the nine strings in one fixed
 * order, and CREATOR connects the constructor to Android's unmarshalling.
 */
package com.dralarex.shadowsocks.database;

import android.os.Parcel;
import android.os.Parcelable;

public class TrafficUploadInfo implements Parcelable {
    public String serverIP;
    /**
     * Held as a string like every other metric here, so any unit or number format is decided by
     * whoever sets it.
     */
    public String topUpload;
    public String medianUpload;
    public String topDownload;
    public String medianDownload;

    public String uploadTotal;
    public String downloadTotal;

    /**
     * Also a string, unlike the long logTime in VpnLiveInfo, so the two cannot be compared without
     * converting one of them.
     */
    public String logTime;
    public String duration;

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

    /**
     * Prints all nine fields, and a null field shows as the text "null".
     */
    @Override
    public String toString() {
        return "TrafficUploadInfo{" +
                "serverIP='" + serverIP + '\'' +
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: serverIP, topUpload, medianUpload, topDownload, medianDownload,
        // uploadTotal, downloadTotal, logTime, duration; the Parcel constructor must read in this
        // same sequence.
        dest.writeString(this.serverIP);
        dest.writeString(this.topUpload);
        dest.writeString(this.medianUpload);
        dest.writeString(this.topDownload);
        dest.writeString(this.medianDownload);
        dest.writeString(this.uploadTotal);
        dest.writeString(this.downloadTotal);
        dest.writeString(this.logTime);
        dest.writeString(this.duration);
    }

    public TrafficUploadInfo() {
    }

    /**
     * Reads the nine strings in the order writeToParcel wrote them; swapping two lines silently
     * swaps their values, because every field has the same type.
     */
    protected TrafficUploadInfo(Parcel in) {
        this.serverIP = in.readString();
        this.topUpload = in.readString();
        this.medianUpload = in.readString();
        this.topDownload = in.readString();
        this.medianDownload = in.readString();
        this.uploadTotal = in.readString();
        this.downloadTotal = in.readString();
        this.logTime = in.readString();
        this.duration = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates an array of
     * null slots.
     */
    public static final Creator<TrafficUploadInfo> CREATOR = new Creator<TrafficUploadInfo>() {
        @Override
        public TrafficUploadInfo createFromParcel(Parcel source) {
            return new TrafficUploadInfo(source);
        }

        @Override
        public TrafficUploadInfo[] newArray(int size) {
            return new TrafficUploadInfo[size];
        }
    };
}
