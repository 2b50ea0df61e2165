/*
 * Keeps the user's chosen line, routing mode and the server line catalog for the VPN client in one
 * lazily created singleton. The constructor restores a saved SelectedInfo from app preferences and
 * falls back to an auto pseudo-line when the user's membership does not allow the stored choice.
 * It also loads the line list and the per-user recent direct and relay histories. Callers copy
 * ping and availability results into the shared LineInfo objects, sort them, and pick a line
 * through getConnectLine, and setConnectedLine records the outcome. Every selection change is
 * written back through saveSelectedInfo, and the type string from getLineType drives the SSW and
 * GTS checks used for filtering and for getConnectMode.
 */
package com.brivotra.shadowsocks.connection;

import android.os.Build;

import com.tordevio.core.FobApp;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.JsonUtils;
import com.tordevio.core.util.ResUtils;
import com.google.gson.reflect.TypeToken;
import com.dralarex.shadowsocks.Constants;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.R;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.api.AppApi;
import com.brivotra.shadowsocks.available.AvailableManager;
import com.brivotra.shadowsocks.entity.ExpandableLineInfo;
import com.brivotra.shadowsocks.entity.LineInfo;
import com.brivotra.shadowsocks.entity.LineMode;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspConnect;
import com.brivotra.shadowsocks.entity.RspLine;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.entity.SelectedInfo;
import com.brivotra.shadowsocks.entity.conf.ProxyAppInfo;
import com.brivotra.shadowsocks.ping.fob.PingBean;
import com.brivotra.shadowsocks.ping.fob.PingManager;
import com.brivotra.shadowsocks.utils.MembershipChecker;
import com.brivotra.shadowsocks.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LineManager {

    /**
     * Sentinel ids for the two pseudo-lines; isAutoId treats both as auto, and the -1 variant is
     * what non-members fall back to.
     */
    public static final int AUTO_SELECT_FREE_ID = -1;
    public static final int AUTO_SELECT_ID = -2;
    public static final String KEY_SELECT_INFO = "key_select_info";
    /**
     * Volatile is required by the double-checked locking in getInstance, so another thread cannot
     * see a partly constructed instance.
     */
    private static volatile LineManager instance;
    /**
     * 自动选择免费线路
     */
    public final LineInfo autoSelectFreeLine = new LineInfo(AUTO_SELECT_FREE_ID, ResUtils.getString(R.string.auto_select_free));
    /**
     * Both pseudo-lines are shared by reference: selectedInfo.lineInfo points at one of them while
     * auto is chosen, and getDisplayLine returns them directly.
     */
    public final LineInfo autoSelectLine = new LineInfo(AUTO_SELECT_ID, ResUtils.getString(R.string.auto_select));
    /**
     * Saved as JSON under KEY_SELECT_INFO; each mutator ends with saveSelectedInfo so the stored
     * copy follows memory.
     */
    private SelectedInfo selectedInfo;
    private boolean connected;
    /**
     * Copy-on-write lets callers iterate while setLines replaces the list or sortLines reorders it
     * in place.
     */
    CopyOnWriteArrayList<LineInfo> lines;
    private LinkedList<LineInfo> recentDirectLines; //最近直连列表
    private LinkedList<LineInfo> recentRelayLines; //最近中转列表
    /**
     * Set by setConnectedLine and cleared by disconnectAndNotify, which uses it to tell which
     * session to close.
     */
    private LineInfo connectedLine;

    public static LineManager getInstance() {
        if (instance == null) {
            synchronized (LineManager.class) {
                if (instance == null) {
                    instance = new LineManager();
                }
            }
        }
        return instance;
    }

    private void saveSelectedInfo() {
        // Serializes the whole selection, including proxy app info, over the previous stored
        // value.
        String json = JsonUtils.toJsonString(selectedInfo);
        PrefsUtils.putAppValue(KEY_SELECT_INFO, json);
    }

    /**
     * Rederives mode and route from the proxy-app flag unless the mode is MEDIA, GTS or
     * BYPASS_CHN; for example a stored GLOBAL with isProxyApp true becomes APP with route
     * AI_PROXY, or BYPASS_CHN without app VPN support. It dereferences proxyAppInfo, so that must
     * be non-null first.
     */
    private void fixSelectedMode() {
        LineMode mode = selectedInfo.mode;
        if (mode != LineMode.MEDIA && mode != LineMode.GTS && mode != LineMode.BYPASS_CHN) {
            selectedInfo.mode = selectedInfo.proxyAppInfo.isProxyApp ?
                    LineMode.APP : LineMode.GLOBAL;
            selectedInfo.route = selectedInfo.proxyAppInfo.isProxyApp ?
                    getProxyAppRoute() : Constants.Route.ALL;
        }
    }

    private LineManager() {
        // An empty string is the default when nothing was saved; a null result is handled below as
        // no saved selection.
        String json = (String) PrefsUtils.getAppValue(KEY_SELECT_INFO, "");
        selectedInfo = JsonUtils.fromJson(json, SelectedInfo.class);

        // Stored auto choice: only the member auto id is reset for a non-member outside the TV
        // channel, while the free auto id is kept.
        if (selectedInfo != null && selectedInfo.lineInfo != null &&
                isAutoId(selectedInfo.lineInfo.id)) {
            //如果选择线路 自动选择但是id为自动
            if (selectedInfo.lineInfo.id == AUTO_SELECT_ID &&
                    !MembershipChecker.isMember() && !AppConfigManager.getInstance().isTvChannel()) {//免费用户不可以使用自动选择
                selectAutoLine();
            }
        } else {
            // Stored concrete line that is not free and the user is neither a member nor on the TV
            // channel: fall back to auto.
            if (selectedInfo != null && selectedInfo.lineInfo != null &&
                    !isAutoId(selectedInfo.lineInfo.id) && !selectedInfo.lineInfo.isFree &&
                    !MembershipChecker.isMember() && !AppConfigManager.getInstance().isTvChannel()) {//免费用户不可以使用非免费
                selectAutoLine();
            }
        }

        // Either fallback above has already built selectedInfo, so this call only runs when no
        // selection was saved.
        if (selectedInfo == null) {
            selectAutoLine();
        } else {
            fixSelectedMode();
            LogUtils.i("selectedInfo = > " + selectedInfo);
        }
        // Seeds the catalog from RspLine so lookups work before any setLines call.
        List<LineInfo> lineInfos = RspLine.getLines();
        lines = new CopyOnWriteArrayList<>(lineInfos);

        // History keys carry the user id so each account keeps its own list; these keys must match
        // the ones addRecentLine writes.
        recentDirectLines = (LinkedList<LineInfo>) JsonUtils.fromJsonType(
                (String) PrefsUtils.getAppValue(RspMisInfo.getUserId() + "recentDirectLines", ""),
                new TypeToken<LinkedList<LineInfo>>() {
                }.getType());
        // A missing or empty stored list becomes a fresh list so addRecentLine can call addFirst
        // without null checks.
        if (CollectionUtils.isEmpty(recentDirectLines)) {
            recentDirectLines = new LinkedList<>();
        }

        recentRelayLines = (LinkedList<LineInfo>) JsonUtils.fromJsonType(
                (String) PrefsUtils.getAppValue(RspMisInfo.getUserId() + "recentRelayLinesList", ""),
                new TypeToken<LinkedList<LineInfo>>() {
                }.getType());
        if (CollectionUtils.isEmpty(recentRelayLines)) {
            recentRelayLines = new LinkedList<>();
        }
    }

    /**
     * Returns the shared list itself when it exists; withState refreshes each line's ping and
     * availability fields before sorting so the comparator sees current data.
     */
    public List<LineInfo> getLines(boolean withState) {
        List<LineInfo> list = getLineList();
        if (withState) {
            pingLines(list);
        }
        sortLines(list);
        return list;
    }

    /**
     * 下面两种线路
     */
    public ArrayList<ExpandableLineInfo> getExpandableLines(boolean isWs) {

        // True selects relay lines, false direct lines; both come back sorted and, in SSW mode,
        // limited to WebSocket lines.
        List<LineInfo> originLinesList = isWs ?
                LineManager.getInstance().getRelayLines() : LineManager.getInstance().getDirectLines();

        HashMap<String, ArrayList<LineInfo>> stringArrayListHashMap = LineManager.getInstance().groupLinesByLocation(originLinesList, isWs);
        //第二步，使用stringArrayListHashMap 初始化原始的List<ExpandableItem<LineInfo>> list集合
        ArrayList<ExpandableLineInfo> lineArrayList = new ArrayList<>();

        // Group order is HashMap iteration order; within a group, lines keep the order of the
        // input list.
        for (String key : stringArrayListHashMap.keySet()) {
            //遍历原始的待分组集合，每组新建一个ExpandableItem<LineInfo>和新建一个追加的list
            List<LineInfo> newList = stringArrayListHashMap.get(key);
            ExpandableLineInfo expandableItem = new ExpandableLineInfo();
            expandableItem.setGroupName(key);
            // The cast holds because groupLinesByLocation only stores ArrayList values.
            expandableItem.setOneGroupLineInfos((ArrayList<LineInfo>) newList);
            lineArrayList.add(expandableItem);
        }
        return lineArrayList;
    }

    /**
     * Groups lines by location, keeping first-seen order while collecting names. Locations with
     * the same prefix before the first dash collide when they are direct lines. For example "JP-1"
     * and "JP-2" both map to "JP", and the later group is appended to the earlier one in the map.
     */
    public HashMap<String, ArrayList<LineInfo>> groupLinesByLocation(List<LineInfo> origin,
                                                                     boolean isWs) {
        // Collects distinct locations, then rescans the whole input for each one, so the cost is
        // locations times lines.
        HashMap<String, ArrayList<LineInfo>> items = new HashMap<>();

        //第一步：取出所有“名称”（不重复的）
        ArrayList<String> names = new ArrayList<>();
        for (LineInfo item : origin) {
            if (!names.contains(item.getLocation())) {
                names.add(item.getLocation());
            }
        }
        for (String n : names) {
            //遍历所有名称，将结果放在一个新的集合中

            ArrayList<LineInfo> itemList = new ArrayList<>();
            for (LineInfo chu : origin) {
                // Every line's location must be non-null, or equals throws here.
                if (chu.getLocation().equals(n)) {
                    itemList.add(chu);
                }
            }
            if (!isWs && n.contains("-")) {
                n = n.substring(0, n.indexOf("-"));
            }
            //将上面的新集合放在map中
            ArrayList<LineInfo> existing = items.get(n);
            if (existing != null) {
                existing.addAll(itemList);
            } else {
                items.put(n, itemList);
            }
        }
        return items;
    }


    /**
     * Restores the auto selection and writes zero to the "ping_time" preference.
     */
    public void reset() {
        selectAutoLine();
        PrefsUtils.putAppValue("ping_time", 0L);
    }

    /**
     * Sorts in place only for a CopyOnWriteArrayList, and any other list type is returned
     * untouched. Below API 24 List.sort is unavailable, so it copies, sorts and refills. A thrown
     * exception, such as Collections.sort rejecting an inconsistent comparator, is logged and the
     * order left as it was.
     */
    private void sortLines(List<LineInfo> lines) {
        try {
            long s = System.currentTimeMillis();

            if (lines instanceof CopyOnWriteArrayList) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    lines.sort(new LineInfo.LineComparator());
                } else {
                    List<LineInfo> sortedList = new ArrayList<>(lines);
                    Collections.sort(sortedList, new LineInfo.LineComparator());
                    lines.clear();
                    lines.addAll(sortedList);
                }
            }
            long c = System.currentTimeMillis() - s;
            LogUtils.i("sort lines cost time => " + c);
        } catch (Exception ex) {
            LogUtils.w("Collections sort error!!!! e => " + ex);
        }
    }

    /**
     * Copies cached ping and availability results into each line in place; a null list is ignored.
     */
    public void pingLines(List<LineInfo> lines) {
        if (lines != null) {
            for (LineInfo l : lines) {
                refreshLineStatus(l);
            }
        }
    }

    private void refreshLineStatus(LineInfo l) {
        if (l == null) {
            return;
        }

        // Looked up by ipaddr; with no ping result, loss and RTT keep their previous values, while
        // available is always overwritten.
        PingBean pingResult = PingManager.getInstance().getPingResult(l.ipaddr);
        if (pingResult != null) {
            l.lost = pingResult.getLossRate();
            l.pingSuccess = pingResult.isSuccess();
            // The average RTT is truncated to whole milliseconds.
            l.avgRttMs = (int) pingResult.getRttAvg();
        }

        l.available = AvailableManager.getInstance().getResultCode(l.ipaddr);
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Cancels pending availability checks and pings first, then finds the id in the current
     * catalog. If the id is missing, nothing else changes. For an auto selection, lineInfo stays
     * the pseudo-line so the next connect chooses again, and connectName keeps the real line name
     * for getDisplayName.
     */
    public void setConnectedLine(boolean saveRecommend, int id, String session) {
        LogUtils.i("setConnectedLine lineId = " + id);

        //线路一旦连接后 取消所有断线和ping
        AvailableManager.getInstance().cancelAll();
        PingManager.getInstance().cancelAll();
        LineInfo line = findLine(id);
        if (line != null) {
            if (saveRecommend) {
                AvailableManager.getInstance().saveRecommendLine(line);
            }
            this.connectedLine = line;
            line.session = session;
            connected = true;
            //自动不能直接存
            if (!selectedInfo.isAuto) {
                selectedInfo.lineInfo = line;
            }
            selectedInfo.connectName = line.name;
            saveSelectedInfo();
        }
    }

    /**
     * Null or empty input keeps the previous catalog. The first up to ten lines, in the caller's
     * order and before any sort, get isHeadTen: 25 lines flag indices 0 to 9, 3 lines flag all
     * three.
     */
    public void setLines(List<LineInfo> lines) {
        if (CollectionUtils.isNotEmpty(lines)) {
            this.lines = new CopyOnWriteArrayList<>(lines);
            int lineslimit = Math.min(this.lines.size(), 10);
            for (int i = 0; i < lineslimit; i++) {
                this.lines.get(i).isHeadTen = true;
            }
            pingLines(this.lines);
        }
    }

    /**
     * GTS and GLOBAL share the same settings and differ only in the stored mode. MEDIA also forces
     * the auto pseudo-line that matches membership. The default case leaves proxy settings alone
     * but still stores the mode.
     */
    public void setLineMode(LineMode mode) {
        LogUtils.i("setLineMode mode = > " + mode);
        switch (mode) {
            case GTS:
            case GLOBAL:
                selectedInfo.proxyAppInfo.isProxyApp = false;
                selectedInfo.proxyAppInfo.bypass = false;
                selectedInfo.route = Constants.Route.ALL;
                break;
            case APP:
                selectedInfo.proxyAppInfo.isProxyApp = true;
                selectedInfo.proxyAppInfo.bypass = false;
                // APP always takes AI_PROXY here, whereas fixSelectedMode picks BYPASS_CHN when
                // app VPN is unsupported.
                selectedInfo.route = Constants.Route.AI_PROXY;
                break;
            case BYPASS_CHN:
                selectedInfo.proxyAppInfo.isProxyApp = false;
                selectedInfo.proxyAppInfo.bypass = false;
                selectedInfo.route = Constants.Route.BYPASS_CHN;
                break;
            case MEDIA:
                selectedInfo.proxyAppInfo.isProxyApp = false;
                selectedInfo.proxyAppInfo.bypass = false;
                selectedInfo.route = Constants.Route.ALL;
                selectedInfo.isAuto = true;
                if (MembershipChecker.isMember()) {
                    selectedInfo.lineInfo = autoSelectLine;
                } else {
                    selectedInfo.lineInfo = autoSelectFreeLine;
                }
                break;
            default:
                break;
        }
        selectedInfo.mode = mode;
        saveSelectedInfo();
    }

    /**
     * Stores the caller's object by reference; mode and route are not rederived here.
     */
    public void setProxyApp(ProxyAppInfo proxyAppInfo) {
        LogUtils.i("setProxyApp info = > ");
        selectedInfo.proxyAppInfo = proxyAppInfo;
        saveSelectedInfo();
    }


    /**
     * An unknown id falls back to the auto pseudo-line that matches membership, and id is
     * rewritten so isAuto becomes true. For example, a non-member with id 57 not in the catalog
     * gets autoSelectFreeLine, id -1 and isAuto true.
     */
    public void setSelectedLine(int id) {
        if (isAutoId(id)) {
            if (id == AUTO_SELECT_FREE_ID) {
                selectedInfo.lineInfo = autoSelectFreeLine;
            } else {
                selectedInfo.lineInfo = autoSelectLine;
            }
        } else {
            selectedInfo.lineInfo = findLine(id);
            if (selectedInfo.lineInfo == null) {//没有找到的情况下选择自动
                LogUtils.i("setSelectedLine id = > " + id + " but getLine is Null");
                if (MembershipChecker.isMember()) {
                    selectedInfo.lineInfo = autoSelectLine;
                    id = AUTO_SELECT_ID;
                } else {
                    selectedInfo.lineInfo = autoSelectFreeLine;
                    id = AUTO_SELECT_FREE_ID;
                }
            }
        }
        LogUtils.i("setSelectedLine id = > " + id + " | getLine = > " + selectedInfo.lineInfo);
        selectedInfo.isAuto = isAutoId(id);
        saveSelectedInfo();
    }

    /**
     * Adds a line at the front only if its id is not already present; an existing entry is not
     * moved. The list is saved only when it changes.
     */
    public void addRecentLine(LineInfo lineInfo) {
        if (!lineInfo.isRelay) {
            //直连
            boolean b = false;
            //原始列表去掉重复的
            for (LineInfo line : recentDirectLines) {
                if (line.id == lineInfo.id) {
                    b = true;
                    break;
                }
            }
            if (!b) {
                recentDirectLines.addFirst(lineInfo);
                // For example, ten entries plus a new one make eleven, and removeLast drops the
                // oldest back to ten.
                if (recentDirectLines.size() > 10) {
                    //最多保存10个
                    recentDirectLines.removeLast();
                }
                PrefsUtils.putAppValue(RspMisInfo.getUserId() + "recentDirectLines", JsonUtils.toJsonString(recentDirectLines));
            }
        } else {
            //中转
            boolean b = false;
            //原始列表去掉重复的
            for (LineInfo line : recentRelayLines) {
                if (line.id == lineInfo.id) {
                    b = true;
                    break;
                }
            }
            if (!b) {
                recentRelayLines.addFirst(lineInfo);
                if (recentRelayLines.size() > 10) {
                    //最多保存10个
                    recentRelayLines.removeLast();
                }
                PrefsUtils.putAppValue(RspMisInfo.getUserId() + "recentRelayLinesList", JsonUtils.toJsonString(recentRelayLines));
            }
        }
    }

    /**
     * Returns false for a null or empty catalog; otherwise true at the first WebSocket line this
     * membership may use.
     */
    public boolean isAnyWebSocketAvailable() {
        if (CollectionUtils.isNotEmpty(lines)) {
            boolean member = MembershipChecker.isMember();
            for (LineInfo line : lines) {
                if (line.isWebSocket() && isAvailable(member, line)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isLineAvailable(LineInfo line) {
        boolean member = MembershipChecker.isMember();
        return isAvailable(member, line);
    }

    public boolean isAvailable(boolean member, LineInfo line) {
        // && binds tighter than ||, so a member passes even for a null line, and a non-member
        // needs a non-null free line.
        return member || line != null && line.isFree;
    }

    /**
     * SSW needs both a usable WebSocket line and app VPN support; getLineType relies on this.
     */
    public boolean isSswUsable() {
        return isAnyWebSocketAvailable() && AppConfigManager.getInstance().isAppVpnSupported();
    }

    public void disconnect() {
        disconnectAndNotify(null);
    }

    /**
     * With no connected line, it clears the cached RspConnect and calls back at once with null,
     * leaving the connected flag as it was. Otherwise SessionServer sends the disconnect and
     * delivers the callback.
     */
    public void disconnectAndNotify(AppApi.ApiCallback<RspBase> lineDifferent) {
        if (connectedLine == null) {
            RspBase.clear(RspConnect.class);
            LogUtils.i("disconnect connectedLine null");
            if (lineDifferent != null) {
                lineDifferent.onData(null);
            }
            return;
        }
        LogUtils.i("disconnectSession");
        SessionServer.getInstance().disconnectSession(connectedLine, lineDifferent);
        RspBase.clear(RspConnect.class);
        // Cleared only after the call, so SessionServer still receives the line.
        connectedLine = null;
        connected = false;
    }

    /**
     * An empty catalog yields the free pseudo-line. For auto ids, the list is sorted so the pick
     * is the first line membership allows (WebSocket only in SSW mode), else the first line
     * anyway. An explicit id that is not found recurses with the free auto id, which takes the
     * auto branch, so the recursion stops after one step.
     */
    public LineInfo getConnectLine(int id) {
        if (CollectionUtils.isEmpty(lines)) {
            return LineManager.getInstance().autoSelectFreeLine;
        }
        sortLines(lines);
        if (isAutoId(id)) {
            boolean isSsw = isSswMode();
            boolean member = MembershipChecker.isMember();
            for (LineInfo line : lines) {
                if (isAvailable(member, line) && (!isSsw || line.isWebSocket())) {
                    return line;
                }
            }
            LogUtils.w("auto connect getConnectLine all un available and get first line ");
            return lines.get(0);
        } else {
            for (LineInfo line : lines) {
                if (id == line.id) {
                    return line;
                }
            }
        }
        return getConnectLine(AUTO_SELECT_FREE_ID);
    }

    /**
     * Check order matters: SSW wins over GTS, which wins over the stored mode. APP without app VPN
     * support gives "ss-bypass", and GLOBAL or MEDIA without SSW give "ss-all".
     */
    public String getConnectMode() {
        if (LineManager.getInstance().isSswMode()) {
            return "ssw";
        }
        if (LineManager.getInstance().isGtsMode()) {
            return "gts-all";
        }
        if (isAppMode()) {
            if (AppConfigManager.getInstance().isAppVpnSupported()) {
                return "ss-app";
            }
            return "ss-bypass";
        }
        if (isBypassChnMode()) {
            return "ss-bypass";
        }
        return "ss-all";
    }

    public LineInfo getConnectedLine() {
        return connectedLine;
    }

    /**
     * "SSW" only when the mode is MEDIA and isSswUsable holds, so MEDIA without usable SSW gives
     * "SS". Mode names are compared case-insensitively by toString.
     */
    public String getLineType() {
        String name = selectedInfo.mode.toString();
        if (!LineMode.MEDIA.toString().equalsIgnoreCase(name) || !isSswUsable()) {
            if (LineMode.GTS.toString().equalsIgnoreCase(name)) {
                return "GTS";
            }
            return "SS";
        } else {
            return "SSW";
        }
    }

    /**
     * Returns the live list that addRecentLine modifies.
     */
    public List<LineInfo> getRecentDirectLines() {
        return recentDirectLines;
    }

    /**
     * 直连线路list
     */
    public List<LineInfo> getDirectLines() {
        // Sorts the shared catalog in place first, so the result follows comparator order.
        sortLines(lines);
        List<LineInfo> list = new ArrayList<>();
        for (LineInfo l : lines) {
            if (!l.isRelay) {
                if (isSswMode()) {
                    if (l.isWebSocket()) {
                        list.add(l);
                    }
                } else {
                    list.add(l);
                }
            }
        }
        return list;
    }

    /**
     * Takes the first ten in the current order without sorting, as a separate list; unlike
     * getLineList, lines must be non-null here.
     */
    public List<LineInfo> getTopLines() {
        ArrayList<LineInfo> list = new ArrayList<>();
        if (lines.size() > 10) {
            list.addAll(lines.subList(0, 10));
        } else {
            list.addAll(lines);
        }
        return list;
    }

    public boolean isGtsMode() {
        String type = getLineType();
        return "GTS".equals(type);
    }

    public boolean isSswMode() {
        String type = getLineType();
        return "SSW".equals(type);
    }

    public boolean isGlobalMode() {
        return LineMode.GLOBAL.equals(selectedInfo.mode);
    }

    public boolean isAppMode() {
        return LineMode.APP.equals(selectedInfo.mode);
    }

    public boolean isBypassChnMode() {
        return LineMode.BYPASS_CHN.equals(selectedInfo.mode);
    }

    public boolean isAuto() {
        return selectedInfo.isAuto;
    }

    /**
     * Treats the TV channel like a member. proxyAppInfo is loaded from preferences only when
     * absent, before setLineMode and fixSelectedMode dereference it. For TV, setLineMode sets
     * isProxyApp false, so fixSelectedMode then keeps GLOBAL.
     */
    private void selectAutoLine() {
        if (selectedInfo == null) {
            selectedInfo = new SelectedInfo();
        }
        if (MembershipChecker.isMember() || AppConfigManager.getInstance().isTvChannel()) {
            selectedInfo.lineInfo = autoSelectLine;
        } else {
            selectedInfo.lineInfo = autoSelectFreeLine;
        }
        if (selectedInfo.proxyAppInfo == null) {
            selectedInfo.proxyAppInfo = PrefsUtils.getProxyAppInfo(BaseApp.getAppContext2());
        }
        if (AppConfigManager.getInstance().isTvChannel()) {//tv默认模式为全局代理
            setLineMode(LineMode.GLOBAL);
        }
        fixSelectedMode();
        selectedInfo.isAuto = true;
        saveSelectedInfo();
    }

    /**
     * Linear search returning the first match or null; lines must be non-null.
     */
    public LineInfo findLine(int id) {
        for (LineInfo lineInfo : lines) {
            if (lineInfo.id == id) {
                return lineInfo;
            }
        }
        return null;
    }

    public LineMode getLineMode() {
        return selectedInfo.mode;
    }

    /**
     * Never returns null; gives the shared list when one exists.
     */
    public List<LineInfo> getLineList() {
        return null == lines ? new ArrayList<LineInfo>() : lines;
    }


    public ProxyAppInfo getProxyAppInfo() {
        return selectedInfo.proxyAppInfo;
    }

    public List<LineInfo> getRecentRelayLines() {
        return recentRelayLines;
    }

    public List<LineInfo> getRelayLines() {
        sortLines(lines);
        List<LineInfo> list = new ArrayList<>();
        for (LineInfo l : lines) {
            if (l.isRelay) {
                if (isSswMode()) {
                    if (l.isWebSocket()) {
                        list.add(l);
                    }
                } else {
                    list.add(l);
                }

            }
        }
        return list;
    }

    public String getRoute() {
        return selectedInfo.route;
    }

    /**
     * For members' auto while connected, it shows the auto label plus the connected name, or only
     * the name on the TV channel. The free auto always shows its fixed label, and a concrete
     * selection needs a non-null lineInfo.
     */
    public String getDisplayName() {
        if (isAuto()) {
            if (selectedInfo.lineInfo != null && selectedInfo.lineInfo.id == AUTO_SELECT_ID) {
                return isConnected() ? (AppConfigManager.getInstance().isTvChannel() ? selectedInfo.connectName :
                        FobApp.getAppContext().getString(R.string.auto_select) + "-" + selectedInfo.connectName) : FobApp.getAppContext().getString(R.string.auto_select);
            } else {
                return FobApp.getAppContext().getString(R.string.auto_select_free);
            }
        } else {
            return selectedInfo.lineInfo.name;
        }
    }

    /**
     * Auto choices map back to the shared pseudo-lines rather than the line actually connected.
     */
    public LineInfo getDisplayLine() {
        if (isAuto()) {
            if (selectedInfo.lineInfo != null && selectedInfo.lineInfo.id == AUTO_SELECT_ID) {
                return autoSelectLine;
            } else {
                return autoSelectFreeLine;
            }
        } else {
            return selectedInfo.lineInfo;
        }
    }

    public boolean isAutoId(int id) {
        return id == AUTO_SELECT_FREE_ID || id == AUTO_SELECT_ID;
    }

    /**
     * Route used for app mode by fixSelectedMode, which depends on app VPN support.
     */
    private String getProxyAppRoute() {
        return AppConfigManager.getInstance().isAppVpnSupported() ? Constants.Route.AI_PROXY : Constants.Route.BYPASS_CHN;
    }
}
