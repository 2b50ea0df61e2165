/*
 * Runs latency checks for lists of lines on a shared thread pool and gathers their outcomes per
 * named group. startPingGroup registers a group with a remaining count, queues one PingTask per
 * line and indexes it by line id; each outcome arrives as a PingResult over EventBus on the main
 * thread, where onPingResult stores the PingBean by IP and counts the group down. When a group's
 * count reaches zero its weakly held callback runs, a PingFinishEvent is posted, the lines are
 * uploaded unless on a TV channel, and the group name becomes free again.
 */
package com.brivotra.shadowsocks.ping.fob;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.CollectionUtils;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.LineInfo;
import com.brivotra.shadowsocks.logupload.LineLogUploader;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PingManager {

    private static final int CORE_POOL_SIZE;
    private static final int MAX_POOL_SIZE;
    private static final int KEEP_ALIVE_SECONDS = 10;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * a single task manager
     */
    private static volatile PingManager instance = null;

    /** 线程池 */
    private Executor executor;

    /**
     * Active groups by name; a name stays taken until its group finishes or cancelAll runs.
     */
    private Map<String, PingGroup> pingGroups;
    /**
     * Queued or running tasks by line id, so two lines sharing an id in one call keep only the
     * later task here.
     */
    private Map<Integer, PingTask> pingTasks;
    /**
     * Last PingBean per line ipaddr, kept across groups and not cleared by cancelAll.
     */
    private Map<String, PingBean> pingResults;
    private final String TAG = PingManager.class.getSimpleName();

    static {
        // Pool sizes follow the processor count, e.g. 4 processors give 5 core and 9 maximum
        // threads.
        CORE_POOL_SIZE = CPU_COUNT + 1;
        MAX_POOL_SIZE = 2 * CPU_COUNT + 1;
    }

    /**
     * Set once any group completes; while LineManager reports a connection it then blocks every
     * new group.
     */
    private boolean finished = false; // all finished

    private PingManager() {
        // Registration is what lets onPingResult receive results.
        EventBus.getDefault().register(this);
        // The queue is unbounded, so no queued task is dropped and every task posts a result
        // that lets its group's remaining count reach zero.
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "PingTask #" + counter.getAndIncrement());
            }
        };
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, workQueue, threadFactory, new
                ThreadPoolExecutor.DiscardOldestPolicy());

        pingGroups = new ConcurrentHashMap<>();
        pingTasks = new ConcurrentHashMap<>();
        pingResults = new ConcurrentHashMap<>();
    }

    /**
     * Double-checked locking on the volatile field creates a single instance on first use.
     */
    public static PingManager getInstance() {
        if (instance == null) {
            synchronized (PingManager.class) {
                if (instance == null) {
                    instance = new PingManager();
                }
            }
        }
        return instance;
    }

    /**
     * 取消所有 ping
     */
    public void cancelAll() {
        LogUtils.i("cancelAll");
        // Tasks are only flagged here; any result that still arrives afterwards finds no group and
        // just clears its name.
        for (Map.Entry<Integer, PingTask> taskEntry : pingTasks.entrySet()) {
            taskEntry.getValue().setCancelled(true);
        }
        pingTasks.clear();
        pingGroups.clear();
    }

    /**
     * 获取 ping 结果
     *
     * @param ip ip
     */
    public PingBean getPingResult(String ip) {
        return pingResults.get(ip);
    }

    /**
     * start ping all nodes ping
     *
     * @param lines    nodes
     * @param callback ping call back
     */
    public void startPingAll(final List<LineInfo> lines, PingCallback callback) {
        startPingGroup("allLines", lines, callback);
    }

    /**
     * start ping one node ping
     *
     * @param line     node
     * @param callback ping call back
     */
    public void startPing(final LineInfo line, PingCallback callback) {
        // Each single line gets its own group named after its id, so different lines can run at
        // once but the same line cannot be restarted while pending.
        startPingGroup(String.valueOf(line.id), Collections.singletonList(line), callback);
    }

    /**
     * start a ping task pool
     *
     * @param groupName a lifecycle flag for a ping task pool
     * @param lines     lines to ping
     * @param callback  ping call back
     */
    public void startPingGroup(@NonNull String groupName, List<LineInfo> lines, PingCallback callback) {
        if (LineManager.getInstance().isConnected() && finished) {
            LogUtils.w(TAG, "startPingGroup but is Connected");
            return;
        }

        if (CollectionUtils.isEmpty(lines)) {
            LogUtils.w(TAG, "startPingGroup but Lines is empty groupName = " + groupName);
            return;
        }
        if (pingGroups.get(groupName) != null) {
            LogUtils.w(TAG, String.format("startPingGroup same groupName %s not finish = ", groupName));
            return;
        }

        LogUtils.w(TAG, String.format("startPingGroup same groupName %s ping size = %d ", groupName, lines.size()));
        PingGroup group = new PingGroup(lines, callback, lines.size());
        pingGroups.put(groupName, group);
        for (LineInfo line : lines) {
            // Lines without ipaddr are pinged by https_host.
            String ip = TextUtils.isEmpty(line.ipaddr) ? line.https_host : line.ipaddr;
            PingTask task = new PingTask(ip, line, groupName);
            pingTasks.put(line.id, task);
            executor.execute(task);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPingResult(final PingResult result) {
        PingGroup group = pingGroups.get(result.groupName);
        // The task entry is dropped whether or not its group still exists.
        pingTasks.remove(result.line.id);

        // Results are stored only under ipaddr, so lines pinged through https_host cannot be
        // looked up with getPingResult.
        if (result.line.ipaddr != null && result.pingBean != null) {
            pingResults.put(result.line.ipaddr, result.pingBean);
        }
        if (group != null) {
            group.remaining--;
            if (group.remaining == 0) {
                LogUtils.i("ping finish");

                finished = true;
                // The callback is weakly held, so a listener that has been collected is skipped.
                if (group.callback != null && group.callback.get() != null) {
                    group.callback.get().onPingFinished();
                }
                EventBus.getDefault().post(new PingResult.PingFinishEvent());

                if (!AppConfigManager.getInstance().isTvChannel()) {
                    LineLogUploader.getInstance().uploadLines(group.lines);
                }

                pingGroups.remove(result.groupName);
            }
        } else {
            // Reached for a result whose group is unknown, for example after cancelAll.
            LogUtils.i("callBackWeakReference is null = ");
            pingGroups.remove(result.groupName);
        }
    }

    public interface PingCallback {
        void onPingFinished();
    }

    /**
     * remaining starts at the line count and is changed only by onPingResult on the main thread.
     */
    private static class PingGroup {
        List<LineInfo> lines;
        WeakReference<PingCallback> callback;
        int remaining;

        PingGroup(List<LineInfo> lines, PingCallback callback, int remaining) {
            this.lines = lines;
            this.callback = new WeakReference<>(callback);
            this.remaining = remaining;
        }
    }
}
