/*
 * Holds one proxy server profile as public mutable fields: connection settings, routing and DNS
 * choices, traffic counters and feature flags. Several getters work something out instead of
 * returning a field: the DNS address and port follow isChinaDns, and the logging, UDP DNS and
 * WebSocket checks depend on isUseGo. The object is passed between Android components as a
 * Parcelable, so the Parcel constructor must read the fields in exactly the order writeToParcel
 * writes them. Wrapper-typed fields go through writeValue and readValue so that a null survives
 * the trip, while primitive booleans are packed as single bytes.
 */
package com.dralarex.shadowsocks.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralarex.shadowsocks.Constants;

import java.util.Date;

public class SsConfig implements Parcelable{
    //configs
    public String name = "default";
    public String host = "";
    public String password = "";
    public String method = "aes-256-cfb";
    public int remotePort = 12345;
    /**
     * The default local port comes from a shared constant rather than a literal, unlike
     * remotePort.
     */
    public int localPort = Constants.Default.LOCAL_PORT;

    public String route = "all";

    public String server;
    public String url;
    public String username;

    public Boolean proxyApps = false;
    public Boolean bypass = false;

    public Boolean udpdns = false;
    public Boolean isChinaDns = false;//是否是中国dns
    public Boolean auth = false;
    public Boolean ipv6 = false;

    public String individual = "";
    public String directApps = "";

    public Long tx = 0L;
    public Long rx = 0L;

    public Date date = new Date();

    /**
     * Stays null until it is assigned; writeValue and readValue keep that null across a Parcel.
     */
    public Long userOrder = null;

    /**
     * This is the stored flag only; isEnableLog() returns false whenever the Go path is selected,
     * whatever value is stored here.
     */
    public boolean isEnableLog;

    public boolean isKillSwitch = true;
    public boolean killSwitchStopVpn = false;

    public int sswTimeout = 5;
    public Boolean isUseGo  =  false;//false 表示使用 ss
    /**
     * Only the exact value "SSW" is tested, in isWebSocket; any other value counts as not
     * WebSocket.
     */
    public String proto = "SS";//SSW，SS

    public Boolean isSupportApp = true; //此节点是否支持客户端。
    public String route_path = Constants.Route_PATH.BYPASS;
    /**
     * Has no default, so it is null until it is set, and it travels through the Parcel as null.
     */
    public Boolean isEnableMpx;
    public Boolean isRemoteDns = true; //开启远程dns 解析


    public Date getDate() {
        return date;
    }

    /**
     * When isChinaDns is true this returns the Ali DNS constant, otherwise the Cloudflare one;
     * getDnsPort uses the same flag, so the address and port always come from the same provider.
     */
    public String getDnsIp() {
        return isChinaDns ? Constants.Default.CHINA_ALI_DNS : Constants.Default.CLOUDFLARE_DNS;
    }

    public int getDnsPort() {
        return isChinaDns ? Constants.Default.CHINA_ALI_DNS_PORT : Constants.Default.CLOUDFLARE_DNS_PORT;
    }

    public String getHost() {
        return host;
    }

    public String getIndividual() {
        return individual;
    }

    public int getLocalPort() {
        return localPort;
    }

    public String getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public String getRoute() {
        return route;
    }

    public Long getRx() {
        return rx;
    }

    public Long getTx() {
        return tx;
    }

    public Long getUserOrder() {
        return userOrder;
    }

    public Boolean isAuth() {
        return auth;
    }

    public Boolean isBypass() {
        return bypass;
    }

    public boolean isEnableLog() {

        // The Go path turns logging off: isUseGo=true with isEnableLog=true still returns false.
        if(isUseGo()){
            return false;
        }
        return isEnableLog;
    }

    public Boolean isIpv6() {
        return ipv6;
    }

    public Boolean isProxyApps() {
        return proxyApps;
    }

    public Boolean isUdpdns() {
        // UDP DNS is reported only for the non-Go path; for example, udpdns=true with isUseGo=true
        // gives false.
        return udpdns && !isUseGo();
    }

    public boolean isUseGo() {
        return isUseGo;
    }

    public boolean isWebSocket(){
        // True only when the Go path is on and proto is exactly "SSW"; proto "SS", or isUseGo
        // false with "SSW", gives false.
        return isUseGo() && "SSW".equals(proto);
    }

    @Override
    public String toString() {
        return "SsConfig{" +
                "name='" + name + '\'' +
                ", host='" + host + '\'' +
                ", password='" + password + '\'' +
                ", method='" + method + '\'' +
                ", remotePort=" + remotePort +
                ", localPort=" + localPort +
                ", route='" + route + '\'' +
                ", server='" + server + '\'' +
                ", url='" + url + '\'' +
                ", username='" + username + '\'' +
                ", proxyApps=" + proxyApps +
                ", bypass=" + bypass +
                ", udpdns=" + udpdns +
                ", isChinaDns=" + isChinaDns +
                ", auth=" + auth +
                ", ipv6=" + ipv6 +
                ", individual='" + individual + '\'' +
                ", directApps='" + directApps + '\'' +
                ", tx=" + tx +
                ", rx=" + rx +
                ", date=" + date +
                ", userOrder=" + userOrder +
                ", isEnableLog=" + isEnableLog +
                ", isKillSwitch=" + isKillSwitch +
                ", killSwitchStopVpn=" + killSwitchStopVpn +
                ", sswTimeout=" + sswTimeout +
                ", isUseGo=" + isUseGo +
                ", proto='" + proto + '\'' +
                ", route_path='" + route_path + '\'' +
                ", isSupportApp=" + isSupportApp +
                ", isEnableMpx=" + isEnableMpx +
                ", isRemoteDns=" + isRemoteDns +
                '}';
    }

    /**
     * Only these five fields are set here; every other field keeps its declared default.
     */
    public SsConfig(String name, String host, String password, String method, int remotePort) {
        this.name = name;
        this.host = host;
        this.password = password;
        this.method = method;
        this.remotePort = remotePort;
    }

    public SsConfig() {
    }


    /**
     * Reads each field in the same order, and with the same Parcel call type, as writeToParcel
     * writes it; changing one side alone shifts every later field and corrupts the object.
     */
    protected SsConfig(Parcel in) {
        name = in.readString();
        host = in.readString();
        password = in.readString();
        method = in.readString();
        remotePort = in.readInt();
        localPort = in.readInt();
        route = in.readString();
        server = in.readString();
        url = in.readString();
        username = in.readString();
        // readValue returns the boxed Boolean that was written, or null if null was written,
        // matching writeValue on the other side.
        proxyApps = (Boolean) in.readValue(Boolean.class.getClassLoader());
        bypass = (Boolean) in.readValue(Boolean.class.getClassLoader());
        udpdns = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isChinaDns = (Boolean) in.readValue(Boolean.class.getClassLoader());
        auth = (Boolean) in.readValue(Boolean.class.getClassLoader());
        ipv6 = (Boolean) in.readValue(Boolean.class.getClassLoader());
        individual = in.readString();
        directApps = in.readString();
        tx = (Long) in.readValue(Long.class.getClassLoader());
        rx = (Long) in.readValue(Long.class.getClassLoader());
        long tmpDate = in.readLong();
        // -1 is the marker for a null date that writeToParcel writes; any other value becomes a
        // Date in epoch milliseconds.
        date = tmpDate != -1 ? new Date(tmpDate) : null;
        userOrder = (Long) in.readValue(Long.class.getClassLoader());
        // Primitive flags come back from one byte each, where any non-zero byte means true.
        isEnableLog = in.readByte() != 0;
        isKillSwitch = in.readByte() != 0;
        killSwitchStopVpn = in.readByte() != 0;
        sswTimeout = in.readInt();
        isUseGo = (Boolean) in.readValue(Boolean.class.getClassLoader());
        proto = in.readString();
        route_path =  in.readString();
        isSupportApp = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isEnableMpx = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isRemoteDns = (Boolean) in.readValue(Boolean.class.getClassLoader());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(name);
        dest.writeString(host);
        dest.writeString(password);
        dest.writeString(method);
        dest.writeInt(remotePort);
        dest.writeInt(localPort);
        dest.writeString(route);
        dest.writeString(server);
        dest.writeString(url);
        dest.writeString(username);
        dest.writeValue(proxyApps);
        dest.writeValue(bypass);
        dest.writeValue(udpdns);
        dest.writeValue(isChinaDns);
        dest.writeValue(auth);
        dest.writeValue(ipv6);
        dest.writeString(individual);
        dest.writeString(directApps);
        dest.writeValue(tx);
        dest.writeValue(rx);
        // A null date is written as -1, and the Parcel constructor turns it back into null; a real
        // timestamp of exactly -1 ms would also come back as null.
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeValue(userOrder);
        dest.writeByte((byte) (isEnableLog ? 1 : 0));
        dest.writeByte((byte) (isKillSwitch ? 1 : 0));
        dest.writeByte((byte) (killSwitchStopVpn ? 1 : 0));
        dest.writeInt(sswTimeout);
        dest.writeValue(isUseGo);
        dest.writeString(proto);
        dest.writeString(route_path);
        dest.writeValue(isSupportApp);
        dest.writeValue(isEnableMpx);
        dest.writeValue(isRemoteDns);
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel; newArray only allocates
     * an array of null slots.
     */
    public static final Creator<SsConfig> CREATOR = new Creator<SsConfig>() {
        @Override
        public SsConfig createFromParcel(Parcel in) {
            return new SsConfig(in);
        }

        @Override
        public SsConfig[] newArray(int size) {
            return new SsConfig[size];
        }
    };

}
