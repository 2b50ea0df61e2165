package com.tordevio.core.activity;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.tordevio.core.FobApp;
import com.tordevio.core.log.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stack of activities
 */
public class ActivityStack {
    /**
     * Ordered oldest first, so the last element is the top of the stack.
     */
    private List<WeakReference<Activity>> activities = new ArrayList<>();
    private WeakReference<Activity> currentRef;
    /**
     * Number of activities that are currently started
     */

    private int startCount = 0;


    public static ActivityStack getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static abstract class ActivityFilter {
        public abstract boolean matches(Activity activity);
    }

    private static class InstanceHolder {
        private static final ActivityStack INSTANCE = new ActivityStack();
    }

    /**
     * Alive means the reference is set, not yet cleared, and the activity is not finishing.
     */
    private boolean isReferenceAlive(WeakReference<Activity> ref) {
        return ref != null && ref.get() != null && !ref.get().isFinishing();
    }

    /**
     * Add an activity to stack
     *
     * @param activity activity
     */
    public void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        // In case of repeat adding
        for (WeakReference<Activity> ref : activities) {
            Activity targetActivity = ref.get();
            if (targetActivity != null && targetActivity == activity) {
                activities.remove(ref);
                break;
            }
        }
        activities.add(new WeakReference<>(activity));
    }

    /**
     * Finish all matching activities from targetActivity(included) to the top of the stack
     *
     * @param filter         filter interface
     * @param targetActivity the target activity
     */
    public void finishActivitiesAbove(ActivityFilter filter, Activity targetActivity) {
        if (filter == null) {
            return;
        }
        boolean isFind = false;
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i).get();
            if (activity != null) {
                if (activity == targetActivity) {
                    isFind = true;
                }
                if (isFind && filter.matches(activity)) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Gets the number of the specified Activity instance
     *
     * @param cls the class object
     * @return the number of the specified activity instance
     */
    public int countActivities(Class cls) {
        int result = 0;
        for (WeakReference<Activity> ref : activities) {
            if (isReferenceAlive(ref) && ref.get().getClass().equals(cls)) {
                result++;
            }
        }
        return result;
    }

    /**
     * finish all activities
     */
    public void finishAll() {
        for (WeakReference<Activity> ref : activities) {
            if (isReferenceAlive(ref)) {
                ref.get().finish();
            }
        }
        // Clears the list at once instead of waiting for each onActivityDestroyed callback.
        activities.clear();
    }

    /**
     * finish all activity if filter
     *
     * @param filter {@link ActivityFilter}
     */
    public void finishMatching(ActivityFilter filter) {
        LogUtils.i(this, "finishAllActivity");
        for (WeakReference<Activity> ref : activities) {
            // A null filter throws here, unlike finishActivitiesAbove, which returns early.
            if (isReferenceAlive(ref) && filter.matches(ref.get())) {
                ref.get().finish();
            }
        }
    }

    /**
     * 获取某一个类型的 {@link Activity} 对象
     * <p>
     * 若存在多个，得到的是首个
     *
     * @param cls 类型
     * @return {@link Activity}, or {@code null} if none
     */
    public Context getActivity(Class cls) {
        for (WeakReference<Activity> ref : activities) {
            if (isReferenceAlive(ref) && ref.get().getClass().equals(cls)) {
                return ref.get();
            }
        }
        return null;
    }

    public int size() {
        return activities.size();
    }

    /**
     * Gets the activity just below the top of the stack
     *
     * @return the previous activity
     */
    public Activity getPreviousActivity() {
        // Cleared references still count toward size, so a non-null size check can still return
        // null.
        if (size() < 2)
            return null;
        return activities.get(activities.size() - 2).get();
    }

    /**
     * Returns the backing list itself, so callers see and can change the live stack.
     */
    public List<WeakReference<Activity>> getActivities() {
        return activities;
    }

    /**
     * Returns the index of the first alive activity of the given class
     *
     * @param clazz activity class
     * @return the index of class, or -1
     */
    public int indexOfActivity(Class clazz) {
        for (int i = 0; i < activities.size(); i++) {
            WeakReference<Activity> ref = activities.get(i);
            if (isReferenceAlive(ref) && ref.get().getClass().equals(clazz))
                return i;
        }
        return -1;
    }

    public int getStartCount() {
        return startCount;
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentRef == null ? null : currentRef.get();
    }

    /**
     * Gets the resumed activity if alive, else the top of {@link #activities},
     * else the application context
     *
     * @return the context to use
     */
    public Context getTopContext() {
        Context context;
        if (isReferenceAlive(currentRef)) {
            context = currentRef.get();
        } else {
            // The top entry may be finishing; only a cleared reference falls back to the
            // application context.
            context = activities.size() > 0 ? activities.get(activities.size() - 1).get() : null;
            if (context == null) {
                context = FobApp.getAppContext();
            }
        }
        return context;
    }

    /**
     * Determines whether an alive activity of the given class is in the stack
     *
     * @param clazz the class object
     * @return true, if it exists
     */
    public boolean containsActivity(Class clazz) {
        for (WeakReference<Activity> ref : activities) {
            if (isReferenceAlive(ref) && ref.get().getClass().equals(clazz)) {
                return true;
            }
        }
        return false;
    }

    /**
     * the current activity is equal to target activity
     *
     * @param clazz class obj
     * @return {@code true} if the current context is of that class
     */
    public boolean isCurrentActivity(Class clazz) {
        boolean isEqual = false;
        Context currentActivity = getTopContext();
        if (currentActivity != null) {
            String currentName = currentActivity.getClass().getName();
            LogUtils.i(this,
                    "currentActivity name = " + currentName + ", cls.getName = " + clazz.getName());
            // Compares exact class names, so a subclass instance does not match.
            isEqual = currentName.equals(clazz.getName());
        }
        return isEqual;
    }


    /**
     * The target activity is alive: judge isDestroyed then judge isFinishing
     *
     * @param activity the activity obj
     * @return {@code true}. activity alive.
     */
    @RequiresApi(api = 17)
    public boolean isActivityAlive(Activity activity) {
        return activity != null
                && !activity.isDestroyed()
                && !activity.isFinishing();
    }

    public void clearCurrent(Activity activity) {
        if (currentRef != null && currentRef.get() == activity) {
            currentRef.clear();
            currentRef = null;
        }
    }

    public void setCurrent(Activity activity) {
        currentRef = new WeakReference<>(activity);
    }

    /**
     * Increase the number of startups by one
     */
    public void incrementStartCount() {
        startCount++;
    }

    /**
     * Decrease the number of startup by one
     */
    public void decrementStartCount() {
        // Floored at zero, so an unmatched stop never makes the count negative.
        if (startCount > 0) {
            startCount--;
        }
    }

    /**
     * Remove the activity, and any cleared references, from the activity stack
     *
     * @param activity the activity
     */
    public void removeActivity(Activity activity) {
        if (activity == null)
            return;
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> ref = iterator.next();
            Activity targetActivity = ref.get();
            // Also drops any cleared references it passes, which trims the list as activities are
            // destroyed.
            if (targetActivity == null || targetActivity == activity) {
                iterator.remove();
            }
        }
    }
}
