/*
 * Parcelable carrier for two speed strings, upload and download, so they can pass between
 * components through a Parcel.
 */
package com.brivotra.shadowsocks;

import android.os.Parcel;
import android.os.Parcelable;

public class NetSpeedModel implements Parcelable {

    /**
     * Android rebuilds instances through this CREATOR, which delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<NetSpeedModel> CREATOR = new Creator<NetSpeedModel>() {
        @Override
        public NetSpeedModel createFromParcel(Parcel in) {
            return new NetSpeedModel(in);
        }

        @Override
        public NetSpeedModel[] newArray(int size) {
            return new NetSpeedModel[size];
        }
    };

    /**
     * 上传速度
     */
    private String uploadSpeed;


    public String getUploadSpeed() {
        return uploadSpeed;
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setUploadSpeed(String uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Upload is written before download; the Parcel constructor reads in the same order, and
        // changing either side alone would swap the values.
        parcel.writeString(uploadSpeed);
        parcel.writeString(downloadSpeed);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * 下载速度
     */
    private String downloadSpeed;

    protected NetSpeedModel(Parcel in) {
        // Null strings round-trip, since Parcel.writeString and readString both accept null.
        uploadSpeed = in.readString();
        downloadSpeed = in.readString();
    }
}
