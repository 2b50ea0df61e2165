/*
 * Records the health of one connection session: the server, how long it lasted, whether it ended
 * through the kill switch, how many checks ran and succeeded, the result of the last check, a log
 * time and the connect mode. The public fields are reached through plain getters and setters that
 * do no validation. The class is Parcelable, with writeToParcel and the Parcel constructor sharing
 * one field order and CREATOR handling the rebuild.
 */
package com.dralarex.shadowsocks.database;

import android.os.Parcel;
import android.os.Parcelable;

public class VpnLiveInfo implements Parcelable {

    public String serverIp;
    public  long duration;//时长
    public boolean killSwitchExit;//是否是断网退出
    /**
     * Nothing here requires successTimes to stay at or below checkTimes; callers must keep the two
     * counts consistent themselves.
     */
    public int checkTimes;//检查的次数
    public int successTimes;//成功的次数
    /**
     * Only the latest check is recorded; earlier results appear only in the two counters.
     */
    public boolean lastTimeSuccess;//最后一次检查是否成功
    public long logTime;
    public String connectMode;//连接模式


    public int getCheckTimes() {
        return checkTimes;
    }

    public String getConnectMode() {
        return connectMode;
    }

    public long getDuration() {
        return duration;
    }

    public boolean getLastTimeSuccess() {
        return lastTimeSuccess;
    }

    public long getLogTime() {
        return logTime;
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getSuccessTimes() {
        return successTimes;
    }

    public boolean isKillSwitchExit() {
        return killSwitchExit;
    }

    public void setCheckTimes(int checkTimes) {
        this.checkTimes = checkTimes;
    }

    public void setConnectMode(String connectMode) {
        this.connectMode = connectMode;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setKillSwitchExit(boolean killSwitchExit) {
        this.killSwitchExit = killSwitchExit;
    }

    public void setLastTimeSuccess(boolean lastTimeSuccess) {
        this.lastTimeSuccess = lastTimeSuccess;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setSuccessTimes(int successTimes) {
        this.successTimes = successTimes;
    }

    @Override
    public String toString() {
        return "VpnLiveInfo{" +
                "serverIp='" + serverIp + '\'' +
                ", duration=" + duration +
                ", killSwitchExit=" + killSwitchExit +
                ", checkTimes=" + checkTimes +
                ", successTimes=" + successTimes +
                ", lastTimeSuccess=" + lastTimeSuccess +
                ", logTime=" + logTime +
                ", connectMode='" + connectMode + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serverIp);
        dest.writeLong(this.duration);
        // Booleans are written as one byte each, 1 for true and 0 for false, and read back as true
        // for any non-zero byte.
        dest.writeByte(this.killSwitchExit ? (byte) 1 : (byte) 0);
        dest.writeInt(this.checkTimes);
        dest.writeInt(this.successTimes);
        dest.writeByte(this.lastTimeSuccess ? (byte) 1 : (byte) 0);
        dest.writeLong(this.logTime);
        dest.writeString(this.connectMode);
    }

    public VpnLiveInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; the mix of string, long, byte
     * and int means any mismatch reads the wrong bytes.
     */
    protected VpnLiveInfo(Parcel in) {
        this.serverIp = in.readString();
        this.duration = in.readLong();
        this.killSwitchExit = in.readByte() != 0;
        this.checkTimes = in.readInt();
        this.successTimes = in.readInt();
        this.lastTimeSuccess = in.readByte() != 0;
        this.logTime = in.readLong();
        this.connectMode = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates an array of
     * null slots.
     */
    public static final Creator<VpnLiveInfo> CREATOR = new Creator<VpnLiveInfo>() {
        @Override
        public VpnLiveInfo createFromParcel(Parcel source) {
            return new VpnLiveInfo(source);
        }

        @Override
        public VpnLiveInfo[] newArray(int size) {
            return new VpnLiveInfo[size];
        }
    };
}
