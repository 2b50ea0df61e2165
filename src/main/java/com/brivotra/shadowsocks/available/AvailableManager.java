/*
 * Tests proxy lines for reachability and keeps what it learns. startTestGroup starts one TCP or
 * WebSocket task per eligible line and registers a group whose count equals the number of tasks.
 * Each task posts an AvailableResultEvent, which onAvailableResult stores by IP while counting the
 * group down and dropping the task. checkNet requests a configured URL and adds the connected
 * line's IP to badIps when the request throws. restoreLastRecommend also marks the last
 * recommended IP bad when it was saved under five minutes ago.
 */
package com.brivotra.shadowsocks.available;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tordevio.core.crash.CrashState;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.DeviceUtils;
import com.tordevio.core.util.JsonUtils;
import com.tordevio.core.util.SharedPrefsUtil;
import com.tordevio.core.prefs.executor.MainThreadExecutor;
import com.tordevio.core.prefs.executor.impl.NamedTask;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.api.MyHttpLoggingInterceptor;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.CheckNetInfo;
import com.brivotra.shadowsocks.entity.LineInfo;
import com.brivotra.shadowsocks.entity.RspAppInfo;
import com.brivotra.shadowsocks.utils.MembershipChecker;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class AvailableManager {

    /**
     * pass is the verdict. checkNet fills sysError with the comma-joined IPv4 addresses it
     * resolved when a parsed response reports failure, and with an empty string in its other
     * calls.
     */
    public static interface ResultCallback {
        void onResult(boolean pass, String error,String sysError);
    }

    final String tag = AvailableManager.class.getSimpleName();
    private static volatile AvailableManager instance;
    /**
     * Preference key for the JSON TimedName written by saveRecommendLine and read back by
     * restoreLastRecommend.
     */
    private final String recommendTimeKey = "SHARES_KEY_RECOMMEND_TIME";
    /**
     * Holds the client last built by createHttpClient, which builds a new one on every call.
     */
    private OkHttpClient httpClient;
    /**
     * Built once by createWsHttpClient and shared by every WebSocket task.
     */
    private OkHttpClient wsHttpClient;

    // 最大并行Task 数量
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors the pool keeps 5 core threads and can grow to 9.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 10;

    private ExecutorService executor;
    /**
     * Maps a group name to its pending count. The entry blocks a second startTestGroup with that
     * name until releaseGroup or cancelAll removes it.
     */
    private Map<String,WeakReference<GroupTask>> groupTasks;
    private List<AvailableTask> activeTasks;
    /**
     * Latest result per line IP; a newer result for the same IP replaces the older one.
     */
    private Map<String,AvailableResult> results;

    /**
     * IPs added by failed checkNet requests and by restoreLastRecommend; nothing in this class
     * removes them.
     */
    private List<String> badIps;

    public static AvailableManager getInstance() {
        if (instance == null) {
            synchronized (AvailableManager.class) {
                if (instance == null) {
                    instance = new AvailableManager();
                }
            }
        }
        return instance;
    }

    private AvailableManager() {
        // Registers the singleton so the EventBus delivers every AvailableResultEvent to
        // onAvailableResult.
        EventBus.getDefault().register(this);
        BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(128);
        ThreadFactory sThreadFactory = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "AvailableTask #" + mCount.getAndIncrement());
            }
        };

        // The queue holds 128 waiting tasks. Once it is full and all MAX_POOL_SIZE threads are
        // busy, DiscardOldestPolicy drops the oldest queued task to admit the new one. Threads
        // above the core count end after 10 idle seconds.
        executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS,
                sPoolWorkQueue, sThreadFactory ,new ThreadPoolExecutor.DiscardOldestPolicy());
        groupTasks = new ConcurrentHashMap<>();
        activeTasks = new CopyOnWriteArrayList<>();
        results = new ConcurrentHashMap<>();
        badIps = new CopyOnWriteArrayList<>();
    }

    private OkHttpClient createWsHttpClient(){
        if(wsHttpClient == null){
            // Logs full request and response bodies under the "Websocket" tag, with 2-second
            // connect and read timeouts.
            MyHttpLoggingInterceptor logging = new MyHttpLoggingInterceptor(msg ->
                    LogUtils.iFormat("Websocket",msg,true)).setLevel(MyHttpLoggingInterceptor.Level.BODY);

            wsHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(2, TimeUnit.SECONDS)
                    .readTimeout(2, TimeUnit.SECONDS).addInterceptor(logging)
                    .build();
        }

        return wsHttpClient;
    }

    /**
     * count starts at the number of lines that will be tested and drops by one per reported
     * result. Lines skipped in startTestGroup never report, so they are not counted.
     */
    private static class GroupTask{
        List<LineInfo> lines;
        int count;
        GroupTask(List<LineInfo> lines,int count){
            this.lines = lines;
            this.count = count;
        }
    }

    /**
     * Runs on the Android main thread, so results from tasks finishing on pool threads are handled
     * one at a time there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAvailableResult(AvailableResultEvent event) {
        LogUtils.d("onAvailableResult => " +
                event.toString());

        AvailableResult result = event.result;
        LineInfo lineInfo = result.lineInfo;
        // A result whose line has no IP is not stored, so getResultCode keeps returning -1 for it,
        // but the group is still counted down.
        if (lineInfo.ipaddr != null) results.put(lineInfo.ipaddr,result);

        releaseGroup(event);
        activeTasks.remove(event.task);
    }

    /**
     * Counts the event's group down by one and removes it at zero, so a group started with 3 tasks
     * is removed on its third event. A missing or cleared weak reference also removes the entry.
     */
    private void releaseGroup(AvailableResultEvent event){
        WeakReference<GroupTask> groupTaskRef = groupTasks.get(event.groupName);
        if(groupTaskRef != null && groupTaskRef.get() != null) {
            GroupTask task = groupTaskRef.get();
            task.count --;
            if(task.count == 0){
                groupTasks.remove(event.groupName);
            }
        }else{
            groupTasks.remove(event.groupName);
        }
    }

    /**
     * Cancels each running task and forgets all groups so their names can be reused; stored
     * results and badIps are kept.
     */
    public void cancelAll() {
        LogUtils.i("cancel all ");
        for(AvailableTask task : activeTasks){
            task.cancel();
        }

        activeTasks.clear();
        groupTasks.clear();
    }

    /**
     * Schedules the check through MainThreadExecutor with a delay argument of 500 and reports
     * through the callback, which may be null.
     */
    public void checkNet(ResultCallback callback) {
        MainThreadExecutor.schedule(new NamedTask() {
            // Returns true only after reporting a failure. A parsed body whose code is not 0 or
            // whose message is not "success" yields onResult(false, message, IPs), and two
            // resolved IPs x and y give "x,y," with a trailing comma. A body that does not parse,
            // a success body or a null callback returns false, and run then reports a pass.
            protected boolean handleResponse(String responseStr,
                                             ResultCallback callback) {
                CheckNetInfo checkNetInfo = JsonUtils.fromJson(responseStr,
                        CheckNetInfo.class);
                LogUtils.i("CheckNetInfo => " + checkNetInfo);
                if (checkNetInfo != null) {
                    if (!(checkNetInfo.code == 0 && "success"
                            .equals(checkNetInfo.message))) {
                        List<String> ips = DnsUtils.resolveIpv4("api.bilibili.com");
                        StringBuilder str = new StringBuilder();
                        if(CollectionUtils.isNotEmpty(ips)){
                            for(String ip : ips){
                                str.append(ip).append(",");
                            }
                        }

                        if (callback != null) {
                            callback.onResult(false, checkNetInfo.message, str.toString());
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void run() {
                // After a recorded crash on a device isSamsung accepts, the request is skipped and
                // reported as passed.
                if(AppConfigManager.getInstance().isSamsung() && CrashState.isLastCrash()){
                    if (callback != null){
                        LogUtils.i("samsung ignore " + CrashState.isLastCrash());
                        callback.onResult(true,"samsung ignore","");
                    }

                    return;
                }

                // When isLollipopOrAbove holds, SDK_INT is below 24 and isGtsMode is false, the
                // request is also skipped with a pass.
                if(DeviceUtils.isLollipopOrAbove() && Build.VERSION.SDK_INT < 24 && !LineManager.getInstance().isGtsMode()){
                    if (callback != null){
                        LogUtils.i("api not allow ignore ");
                        callback.onResult(true,"api not allow ignore","");
                    }

                    return;
                }

                String urlStr = RspAppInfo.checkNetUrl();
                LogUtils.i("urlStr = " + urlStr);
                try {
                    Response response = createHttpClient().newCall(new Request.Builder().url(urlStr).get().build()).execute();
                    LogUtils.i("response = " + response);
                    // Only the bilibili URL has its body inspected. For other URLs any response
                    // that does not throw counts as a pass, because OkHttp returns HTTP error
                    // statuses rather than throwing.
                    if (response.body() != null) {
                        // the bilibili endpoint must answer with code 0 and message "success"
                        if (urlStr.contains("api.bilibili.com")) {
                            if (handleResponse(response.body().string(), callback)) {
                                return;
                            }
                        }
                    }
                    response.close();

                    if (callback != null) {
                        callback.onResult(true,null,"");
                    }

                } catch (Exception e) {
                    LogUtils.w("checkNet Exception error = > " + e);
                    if (callback != null) {
                        // Only a thrown request, such as a 5-second connect or read timeout, marks
                        // the connected line's IP bad, and only when a callback was given.
                        LineInfo connectedLine = LineManager.getInstance().getConnectedLine();
                        if(connectedLine != null) {
                            LogUtils.w("Add BadLine name = " + connectedLine.name + " | ip = " + connectedLine.ipaddr);
                            badIps.add(connectedLine.ipaddr);
                        }

                        callback.onResult(false, e.getMessage(),"");
                    }
                }finally {
                    LogUtils.i("check available finally set GtsBypass");
                    // The finally block runs after every path that enters the try, pass or fail,
                    // but not after the two early returns above it.
                    if(LineManager.getInstance().isConnected() && LineManager.getInstance().isGtsMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        ProcessNetworkBinder.getInstance().startNetworkMonitor();
                    }
                }
            }

            @NonNull
            @Override
            public String getName() {
                return "checkNetAfterConnect";
            }
        }, 500);
    }


    /**
     * A TimedName saved at T and read at T plus 4 minutes gives 240000 < 300000, so its IP goes
     * into badIps. At T plus 6 minutes it does not.
     */
    public void restoreLastRecommend(){
        String lastIpStr = (String) SharedPrefsUtil.getValue(recommendTimeKey,"");
        TimedName lastTimedName = JsonUtils.fromJson(lastIpStr,TimedName.class);
        if(lastTimedName != null && !TextUtils.isEmpty(lastTimedName.name)){
            LogUtils.i("last recommendLine ip is => " + lastTimedName.name);
            if(System.currentTimeMillis() - lastTimedName.timeMillis < 5 * 60 * 1000) {
                badIps.add(lastTimedName.name);
                LogUtils.w("add  " + lastTimedName.name + " to bad lines");
            }
        }
    }

    public List<Integer> getAvailableLineIds(String strategy){
        List<Integer> ids = new ArrayList<>();
        List<LineInfo> lines = LineManager.getInstance().getLines(true);

        int limit = MembershipChecker.isMember() ? 20 : 10;
        int max = lines.size() > limit ? limit : lines.size();
        List<LineInfo> first10Lines = lines.subList(0, max);
        for(LineInfo lineInfo : first10Lines){

            if("SSW".equals(strategy) && !lineInfo.isWebSocket()){
                continue;
            }

            if(lineInfo.available != 0 && !(lineInfo.lost > 0)
                    && LineManager.getInstance().isLineAvailable(lineInfo)){
                ids.add(lineInfo.id);
            }else{
                LogUtils.i("line in the head but is not good => " + lineInfo);
            }
        }

        return ids;
    }

    public void saveRecommendLine(LineInfo lineInfo){
        // Stores the line's IP with the current time so restoreLastRecommend can tell how recent
        // it is.
        SharedPrefsUtil.put(recommendTimeKey,JsonUtils.toJsonString(new TimedName(lineInfo.ipaddr,System.currentTimeMillis())));
    }

    protected @NotNull
    OkHttpClient createHttpClient() {
        // Timeouts are 5 seconds each, so a request that cannot connect fails through checkNet's
        // exception path.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS);

        if (AppConfigManager.getInstance().isAppVpnSupported() && !LineManager.getInstance().isGtsMode()) {
            LogUtils.i("support vpn");
            builder.proxy(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", AppConfigManager.getInstance().getLocalPort())));
        }

        return httpClient = builder.build();
    }

    /**
     * Returns -1 when no result is stored for the IP, 1 when the latest stored result succeeded
     * and 0 when it failed.
     */
    public int getResultCode(String ip){
        AvailableResult result = results.get(ip);
        if(result == null){
            return -1;
        }else{
            return result.success ? 1 : 0;
        }
    }

    public boolean isBadIp(String ip){
        return badIps.contains(ip);
    }

    public void startTest(List<LineInfo> lines){
        startTestGroup("allLines",lines);
    }

    public void startTestGroup(@NonNull String groupName,List<LineInfo> lines){
        if(CollectionUtils.isEmpty(lines)){
            LogUtils.w(tag,"startTestGroup but Lines is empty groupName = " + groupName);
            return;
        }

        // A name still present in groupTasks is refused, even if its weak reference is cleared,
        // until releaseGroup or cancelAll removes it.
        if(groupTasks.get(groupName) != null ){
            LogUtils.w(tag,String.format("startTestGroup same groupName %s not finish ",groupName));
            return;
        }else{
            LogUtils.i(tag,String.format("startTestGroup groupName %s test size = %d ",groupName,lines.size()));
        }


        // The count covers only lines that isAvailable accepts, since rejected lines never report.
        boolean member = MembershipChecker.isMember();
        int count = 0;
        for(LineInfo lineInfo : lines){
            if (LineManager.getInstance().isAvailable(member,lineInfo)){
                count++;
            }
        }
        // With no eligible line, no group is registered, so the name stays free.
        if(count == 0){
            return;
        }
        GroupTask task = new GroupTask(lines,count);
        // The group is registered before any task starts, so a result that arrives early still
        // finds it.
        groupTasks.put(groupName,new WeakReference<>(task));
        for(LineInfo lineInfo : lines){
            if (!LineManager.getInstance().isAvailable(member,lineInfo)){
                continue;
            }

            AvailableTask available;
            // A WebSocket line needs a non-empty sswURL for the WebSocket detector. Every other
            // line, including a WebSocket line without a URL, is probed over TCP on the shared
            // pool.
            if(lineInfo.isWebSocket() && !TextUtils.isEmpty(lineInfo.sswURL)){
                LogUtils.i("new WsAvailable info => " + lineInfo);
                available = new WebSocketLineDetector(lineInfo,groupName,createWsHttpClient());
            }else{
                available = new TcpAvailableTask(lineInfo,groupName,executor);
            }

            available.start();
            activeTasks.add(available);
        }
    }
}
