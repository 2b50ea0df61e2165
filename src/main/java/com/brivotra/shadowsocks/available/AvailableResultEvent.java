/*
 * Bundles a group name, a probe result and the task that produced it into final fields set once in
 * the constructor.
 */
package com.brivotra.shadowsocks.available;

/**
 * EventBus event carrying one probe's result back to AvailableManager.
 */
public class AvailableResultEvent {
    public final String groupName;
    public final AvailableResult result;
    public final AvailableTask task;

    public AvailableResultEvent(String groupName, AvailableResult result, AvailableTask task) {
        this.groupName = groupName;
        this.result = result;
        this.task = task;
    }

    @Override
    public String toString() {
        // Leaves out the task, so log lines show only the group and the result.
        return "AvailableResultEvent{groupName='" + groupName + "', result=" + result + "}";
    }
}
