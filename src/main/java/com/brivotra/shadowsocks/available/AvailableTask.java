/*
 * Base for one line test. Subclasses start and cancel the probe and call notifyResult.
 * notifyResult writes 1 or 0 into the line's available field and posts an AvailableResultEvent
 * carrying the group name and this task, so AvailableManager can record it and count the group
 * down.
 */
package com.brivotra.shadowsocks.available;

import com.tordevio.core.log.LogUtils;
import com.brivotra.shadowsocks.entity.LineInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AvailableTask{
    protected LineInfo lineInfo;
    protected String groupName;
    private AtomicBoolean finished = new AtomicBoolean(false);

    protected AvailableTask(LineInfo lineInfo,String groupName) {
        this.lineInfo = lineInfo;
        this.groupName = groupName;
    }

    public abstract void start();

    public abstract void cancel();

    // only the first result of a task is reported
    protected void notifyResult(boolean result){
        // compareAndSet keeps this true across threads: if a connect and an error both report,
        // only the first posts, so the group is counted down once per task.
        if(finished.compareAndSet(false,true)){
            lineInfo.available = result ? 1 : 0;
            AvailableResult availableResult = new AvailableResult(result,lineInfo);
            LogUtils.i(availableResult.toString());
            EventBus.getDefault().post(new AvailableResultEvent(groupName,availableResult ,this));
        }
    }

}
