/*
 * Runs app API calls through RxJava and hands each outcome to a RequestCallback on the Android
 * main thread. Callers pass a Retrofit Call or an Observable with a tag. The tag gets a
 * millisecond suffix, and the task stays in requestMap until its observer completes or errors. A
 * task that needs login while no user is logged in waits in blockedRequestMap; the first such task
 * starts one register-and-login run, whose result either replays or fails every waiting task.
 * Errors travel as a Throwable whose message is the "action fob code" key and whose cause message
 * is display text, and dealWithError parses them into a RequestError.
 */
package com.brivotra.shadowsocks.net;

import android.text.TextUtils;

import com.tordevio.core.util.NetworkUtils;
import com.tordevio.core.util.TextSanitizer;
import com.tordevio.core.log.LogUtils;
import com.google.gson.Gson;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.R;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspLogin;
import com.brivotra.shadowsocks.event.AnalyticsFacade;
import com.brivotra.shadowsocks.event.AlreadyRegisteredEvent;
import com.brivotra.shadowsocks.event.LoginResult;
import com.brivotra.shadowsocks.event.NameHolder;
import com.brivotra.shadowsocks.event.TextHolder;
import com.brivotra.shadowsocks.logupload.ConnectionTracker;
import com.brivotra.shadowsocks.user.BindUserManager;
import com.brivotra.shadowsocks.utils.PrefsUtils;
import com.brivotra.shadowsocks.utils.TimeUtils;
import com.tordevio.core.url.UrlSelector;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestManager<T extends RspBase> {

    /**
     * Created lazily by getInstance; all callers share its two maps.
     */
    static RequestManager instance;
    /**
     * Tasks in flight, keyed by suffixed tag; RequestObserver reads the callback from here and
     * removes the entry on completion or error.
     */
    LinkedHashMap<String, RequestTask> requestMap = new LinkedHashMap<>();
    /**
     * Tasks waiting for login, in insertion order; an empty map means no login run is pending, so
     * the next task that needs login starts one.
     */
    LinkedHashMap<String, RequestTask> blockedRequestMap = new LinkedHashMap<>();
    /**
     * Set true once createLoginObservable has handed its callback to ServerApi.registerAndLogin;
     * nothing in this class resets it.
     */
    public static volatile boolean loginStarted = false;
    /**
     * Action codes for known endpoints, placed just below Integer.MAX_VALUE so they can fill the
     * action half of an error key; codeForUrl maps URLs to them, e.g. LINES_CODE is 2147483643.
     */
    public static int REGISTER_CODE = Integer.MAX_VALUE - 1, LOGIN_CODE = Integer.MAX_VALUE - 2, MISC_INFO_CODE = Integer.MAX_VALUE - 3, LINES_CODE = Integer.MAX_VALUE - 4, USER_LINE_CODE = Integer.MAX_VALUE -5;
    /**
     * Preference key set true when a response's shouldEmailRegister() holds, alongside an
     * AlreadyRegisteredEvent.
     */
    public static final String ALREADY_REGISTERED_KEY = "IS_ALREADY_REGISTERED";

    /**
     * Result sink for one task: onSuccess receives the emitted value, and onError2 receives a
     * RequestError built from the error key.
     */
    public abstract static class RequestCallback<T> {
        public abstract void onSuccess(T t);
        public abstract void onError2(RequestError error);

    }

    public RequestManager() {
    }

    /**
     * Pairs a suffixed tag with the Observable to run and the callback to notify; the same object
     * can sit in both maps at once.
     */
    public class RequestTask {
        String tag;
        Observable<T> observable;
        RequestCallback callback;

        public RequestTask(String tag, Observable<T> observable, RequestCallback callback) {
            this.tag = tag;
            this.observable = observable;
            this.callback = callback;
        }

        public RequestCallback getCallback() {
            return callback;
        }

        public Observable<T> getObservable() {
            return observable;
        }

        public String getTag() {
            return tag;
        }

        public void setCallback(RequestCallback callback) {
            this.callback = callback;
        }

        public void setObservable(Observable<T> observable) {
            this.observable = observable;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    /**
     * One is subscribed per task with that task's tag, and it reads the callback from requestMap
     * at delivery time instead of holding a reference to it.
     */
    class RequestObserver<T> implements Observer<T> {

        String tag;

        public RequestObserver(String tag) {
            this.tag = tag;
            LogUtils.i("MyObserver tag " + tag);
        }

        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(T t) {
            // If the entry is already gone, for example after clearRequests, the value is dropped
            // without a callback.
            if (requestMap != null && requestMap.get(tag) != null) {
                RequestCallback callback = requestMap.get(tag).getCallback();
                if (callback != null) {
                    callback.onSuccess(t);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // The task is read before onComplete removes the tag; otherwise its callback would no
            // longer be reachable.
            RequestTask task = requestMap == null ? null : requestMap.get(tag);
            onComplete();
            if (task == null) {
                return;
            }
            RequestCallback callback = task.getCallback();
            if (callback == null || e == null) {
                return;
            }
            LogUtils.i("dealWithError " );
            LogUtils.w("MyObserver onError " + tag);
            dealWithError(callback, e);
        }

        /**
         * Removing the tag here ends the task's life; onError runs this same cleanup, so both
         * maps are cleaned either way.
         */
        @Override
        public void onComplete() {
            if (requestMap.containsKey(tag)) {
                requestMap.remove(tag);
            }
            if (blockedRequestMap.containsKey(tag)) {
                blockedRequestMap.remove(tag);
            }
            LogUtils.i("requestMap " + requestMap.size());
            LogUtils.i("blockRequestMap " + blockedRequestMap.size());
        }
    }

    /**
     * fail all blockedRequests
     * @param e the error which causes the failure of blockedRequests
     */
    private void failBlockedRequests(Throwable e) {
        // Runs when the login Observable errors, and that Throwable's message holds only the login
        // error code, so the branch without "fob" parses it, e.g. "40003" gives action MIN_VALUE
        // and code 40003.
        for (Map.Entry<String, RequestTask> entry : blockedRequestMap.entrySet()) {
            RequestTask requestTask = entry.getValue();
            if (requestTask.callback != null) {
                int code = Integer.MIN_VALUE, action = Integer.MIN_VALUE;
                if (!TextUtils.isEmpty(e.getMessage())) {
                    if (e.getMessage().contains("fob")) {
                        String[] all = e.getMessage().split("fob");
                        action = !TextUtils.isEmpty(all[0]) ? Integer.valueOf(all[0]) : Integer.MIN_VALUE;
                        code = !TextUtils.isEmpty(all[1]) ? Integer.valueOf(all[1]) : Integer.MIN_VALUE;
                    } else {
                        code = Integer.valueOf(e.getMessage());
                    }
                }
                // The display text comes from the cause, which createLoginObservable fills with
                // the RequestError message.
                requestTask.callback.onError2(new RequestError(action, code, e.getCause().getMessage()));
            }
        }
        // Cleared after every callback has run, so the next task that needs login starts a fresh
        // login run.
        blockedRequestMap.clear();
    }

    /**
     * retry  all blockedRequests
     */
    private void retryBlockedRequests() {
        // Each task goes through startRequest again; if RspLogin.isLogin() now reports true it is
        // subscribed directly, and its entry leaves blockedRequestMap when its observer finishes.
        for (Map.Entry<String, RequestTask> entry : blockedRequestMap.entrySet()) {
            RequestTask value = entry.getValue();
            startRequest(true, value);
        }
    }

    /**
     *
     * @param callback callback for reporting error to UI
     * @param e  error
     */
    private static void dealWithError(RequestCallback callback, Throwable e) {
        if (callback == null) {
            return;
        }
        if (e == null) {
            return;
        }
        // These defaults are reported when the Throwable has no cause text or no key: text
        // "error", with action and code Integer.MIN_VALUE.
        String errorText = "error";
        int code = Integer.MIN_VALUE, action = Integer.MIN_VALUE;
        if (e.getCause() != null) {
            if (!TextUtils.isEmpty(e.getCause().getMessage())) {
                errorText = e.getCause().getMessage();
            }
        }
        try {
            if (!TextUtils.isEmpty(e.getMessage())) {
                LogUtils.w("dealWithError e.getMessage() " + e.getMessage());
                // Only keys containing "fob" are parsed; e.g. "2147483643fob40021" gives action
                // LINES_CODE and code 40021, while an empty half, as in "fob40021", leaves action
                // at MIN_VALUE.
                if (e.getMessage().contains("fob")) {
                    String[] all = e.getMessage().split("fob");
                    action = !TextUtils.isEmpty(all[0]) ? Integer.valueOf(all[0]) : Integer.MIN_VALUE;
                    code = !TextUtils.isEmpty(all[1]) ? Integer.valueOf(all[1]) : Integer.MIN_VALUE;
                }
            }
            LogUtils.w("action " + action + " | code = " + code + " | errorText" + errorText);
            errorText = TextSanitizer.sanitize(errorText);
            callback.onError2(new RequestError(action, code, errorText));
        }catch (Exception ex) {
            LogUtils.w("e.getMessage() " + e.getMessage());
            // A non-numeric half makes Integer.valueOf throw; the callback still gets one
            // RequestError, holding whatever action and code were parsed before the failure and
            // the raw key as text.
            callback.onError2(new RequestError(action, code, e.getMessage()));
        }

    }

    /**
     * Maps a request URL to an action code by substring match, with the first match winning in the
     * order written; an empty or unknown URL gives Integer.MIN_VALUE.
     */
    private int codeForUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("/api/1/app/user/register")) {
                return REGISTER_CODE;
            } else if (url.contains("/api/1/login")) {
                return LOGIN_CODE;
            } else if (url.contains("/api/1/user/misc-info")) {
                return MISC_INFO_CODE;
            } else if (url.contains("/api/1/lines")) {
                return LINES_CODE;
            }else if (url.contains("user-line-association") || url.contains("/api/2/line/connect/")) {
                return USER_LINE_CODE;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Creates the shared instance on first use, checking again inside the class lock before
     * constructing it.
     */
    public static RequestManager getInstance() {

        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }

        return instance;
    }

    /**
     * Wraps the callback-based ServerApi.registerAndLogin in an Observable that emits one RspLogin
     * or one error; the login starts only when something subscribes.
     */
    private Observable<RspLogin> createLoginObservable(){
        return Observable.create(new ObservableOnSubscribe<RspLogin>() {
            @Override
            public void subscribe(ObservableEmitter<RspLogin> emitter) throws Exception {
                ServerApi.registerAndLogin(new RequestCallback<RspLogin>() {
                    @Override
                    public void onSuccess(RspLogin rspLogin) {
                        // The login is recorded with ConnectionTracker and a LoginResult is posted
                        // before the value is emitted and blocked tasks are retried.
                        ConnectionTracker.getInstance().markLogin();
                        EventBus.getDefault().post(new LoginResult(true, rspLogin));
                        emitter.onNext(rspLogin);
                        emitter.onComplete();
                    }
                    @Override
                    public void onError2(RequestError error) {
                        // The message carries only the error code, without "fob", and the cause
                        // carries the text, which is the shape failBlockedRequests parses; RxJava
                        // drops the onComplete that follows because the emitter has already
                        // terminated.
                        emitter.onError(new Throwable(String.valueOf(error.getCode()), new Throwable(error.getMsg())));
                        emitter.onComplete();
                    }
                });
                loginStarted = true;
            }
        });
    }

    /**
     * Drops blocked tasks queued more than 60 seconds ago, reading the queue time from the
     * millisecond suffix that enqueueObservable appends after "-".
     */
    private void removeExpiredBlocked() {
        if (blockedRequestMap.size() > 0) {
            Iterator<Map.Entry<String, RequestTask>> iterator = blockedRequestMap.entrySet().iterator();
            long nowTimeStamp = System.currentTimeMillis();
            long duration;
            long requestTimeStamp;
            RequestTask requestTask;
            while (iterator.hasNext()) {
                Map.Entry<String, RequestTask> next = iterator.next();
                requestTask = next.getValue();
                if (requestTask != null) {
                    String tag = requestTask.getTag();
                    String[] tagParts = tag.split("-");
                    String timeTag = tagParts[1];
                    // E.g. a tag "lines-1000" checked at 62000 ms gives a duration of 61000 >
                    // 60000, so it is removed through the iterator; removed tasks get no callback.
                    requestTimeStamp = Long.valueOf(timeTag);
                    duration = nowTimeStamp - requestTimeStamp;
                    if (duration > 60000) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Puts the task in requestMap first, then either subscribes it at once or, if it needs login
     * and no user is logged in, parks it until a login run finishes.
     */
    private void startRequest(boolean isNeedLogin, RequestTask requestTask) {
        if (requestTask == null) {
            return;
        }
        requestMap.put(requestTask.getTag(), requestTask);
        LogUtils.i("startRequest isNeedLogin  " + isNeedLogin  + " | tag = " + requestTask.getTag());
        if (isNeedLogin) {
            if (RspLogin.isLogin()) {
                subscribeRequest(requestTask.getTag(), requestTask.getObservable());
                return;
            } else {
                //handle concurrent login
                removeExpiredBlocked();
                // Only an empty queue starts a login, so concurrent tasks share one run; the purge
                // above keeps tasks older than 60 seconds from suppressing a new run.
                if (blockedRequestMap.size() == 0) {
                    createLoginObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Observer<RspLogin>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(RspLogin rspLogin) {
                                    // On success every parked task is retried; on failure each
                                    // parked task gets the parsed error and the queue is emptied.
                                    retryBlockedRequests();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    failBlockedRequests(e);
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                }
                // The task is queued after the size check, so the first waiting task sees an empty
                // map and starts the login.
                blockedRequestMap.put(requestTask.getTag(), requestTask);
                LogUtils.i("blockRequestMap " + blockedRequestMap.size());
                return;
            }
        } else {
            subscribeRequest(requestTask.getTag(), requestTask.getObservable());
            return;
        }

    }

    /**
     * Network work runs on the io scheduler and results arrive on the Android main thread, where
     * RequestObserver looks up the tag.
     */
    private void subscribeRequest(String tag, Observable<T> observable) {
        observable
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new RequestObserver(tag));
    }

    /**
     * Forgets all tasks; their observers still run but find no callback in requestMap, so their
     * results and errors are dropped.
     */
    public void clearRequests() {
        requestMap.clear();
        blockedRequestMap.clear();
    }

    /**
     * Turns a Retrofit Call into an Observable that enqueues the call when subscribed. It emits
     * the body once on success. Otherwise it emits an error whose message is the key
     * urlCode+"fob"+code and whose cause message is the text for the user.
     */
    public Observable<T> callToObservable(final Call<T> request) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) {
                request.enqueue(new Callback<T>() {
                    @Override
                    public void onResponse(Call<T> call, Response<T> response) {
                        //sync time with the server's Date header
                        Headers headers = response.headers();
                        // Every response, successful or not, passes its Date header to
                        // TimeUtils.syncServerTime.
                        if (headers != null) {
                            String date = headers.get("Date");
                            TimeUtils.syncServerTime(date);
                        }
                        //[3. handle response NOT successful]
                        Gson gson = new Gson();
                        String url = "";
                        if (response.raw() != null && response.raw().request() != null && response.raw().request().url() != null && !TextUtils.isEmpty(response.raw().request().url().toString())) {
                            url = response.raw().request().url().toString();
                        }
                        // The URL supplies the action half of every error key built below; an
                        // unknown URL yields Integer.MIN_VALUE.
                        int urlCode = codeForUrl(url);

                        // Any status other than 200, including other 2xx codes, is handled as a
                        // failure.
                        if (response.code() != 200) {
                            String errorText = "";
                            // Default key used when the error body gives no usable code, e.g. a
                            // lines call gives "2147483643fob-2147483648".
                            String tag = urlCode + "fob" + Integer.MIN_VALUE;
                            if (!TextUtils.isEmpty(response.message())) {
                                errorText = response.message();
                            } else {
                                errorText = "Response is not success";
                            }
                            RspBase rspBase = null;
                            try {
                                if (response.errorBody() != null) {
                                    String err = response.errorBody().string();
                                    if (!TextUtils.isEmpty(err)) {
                                        rspBase = gson.fromJson(err, RspBase.class);
                                    }
                                }
                                // The server's code and text replace the defaults only when the
                                // parsed body has a non-empty error; a parse failure is logged and
                                // the HTTP message is kept.
                                if (rspBase != null && !TextUtils.isEmpty(rspBase.error)) {
                                    errorText = rspBase.error;
                                    tag = urlCode + "fob" + rspBase.code;
                                    // Code -1 sets sandbox mode and posts the server text as a
                                    // NameHolder before the error is emitted.
                                    if (rspBase.code == -1) {
                                        BaseApp.sandboxMode = true;
                                        EventBus.getDefault().post(new NameHolder(rspBase.error));
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.w("gson error = >  " + e);
                            }
                            AnalyticsFacade.getInstance().logEventValue(BaseApp.getAppContext2(), "url_response_not_success", url);
                            if (emitter != null) {
                                LogUtils.w("pos B errorText " + errorText);
                                errorText = TextSanitizer.sanitize(errorText);
                                emitter.onError(new Throwable(tag, new Throwable(errorText)));
                                emitter.onComplete();
                            }
                            return;
                        } else {
                            //[4. handle response successful]
                            String errorText = "";
                            T body = response.body();
                            // A 200 response with no body is still an error, keyed with code
                            // Integer.MIN_VALUE.
                            if (body == null) {
                                AnalyticsFacade.getInstance().logEventValue(BaseApp.getAppContext2(), "url_body_null", url);
                                errorText = "Response body is null";
                                String tag = urlCode + "fob" +  Integer.MIN_VALUE;
                                if (emitter != null) {
                                    LogUtils.w("pos C errorText " + errorText);
                                    errorText = TextSanitizer.sanitize(errorText);
                                    emitter.onError(new Throwable(tag, new Throwable(errorText)));
                                    emitter.onComplete();
                                }
                                return;
                            } else {
                                if (body.isSuccess()) {
                                    LogUtils.i("onResponse:success," + body.getClass().getSimpleName());
                                    // Only successful bodies get setCache; the failure branches
                                    // below never call it.
                                    body.setCache();
                                    if (emitter != null) {
                                        emitter.onNext(body);
                                    }
                                } else {
                                    // The text falls back from the body's error, to the HTTP
                                    // message, to "unknown".
                                    if (!TextUtils.isEmpty(body.error)) {
                                        errorText = body.error;
                                    } else if (!TextUtils.isEmpty(response.message())) {
                                        errorText = response.message();
                                    } else {
                                        errorText = "unknown";
                                    }
                                    // E.g. code 20010 on a lines call gives "2147483643fob20010".
                                    // The code checks after emission run in the order written, and
                                    // only the first match acts. So -1, -4 and 20010 are tested
                                    // before shouldAutoLogin, shouldAutoRegister and
                                    // shouldEmailRegister, and 40021 and 40003 only after them.
                                    String tag = urlCode + "fob" + body.code;
                                    // In trial mode code 40007 goes through onNext, so the
                                    // caller's onSuccess receives a body whose isSuccess() is
                                    // false.
                                    if (body.code == 40007 && BaseApp.trialMode) {
                                        if (emitter != null) {
                                            emitter.onNext(body);
                                        }
                                    } else {
                                        if (emitter != null) {
                                            LogUtils.i("pos A errorText " + errorText);
                                            errorText = TextSanitizer.sanitize(errorText);
                                            emitter.onError(new Throwable(tag, new Throwable(errorText)));
                                        }
                                    }
                                    //action after onError
                                    if (body.code == -1) {
                                        // Same sandbox handling as the non-200 path: the flag is
                                        // set and the server text is posted as a NameHolder.
                                        LogUtils.w("code -1,area forbidden");
                                        BaseApp.sandboxMode = true;
                                        EventBus.getDefault().post(new NameHolder(body.error));
                                    } else if (body.code == -4) {
                                        // no further handling for -4
                                    } else if (body.code == 20010) {
                                        // logout when exceed devices
                                        BindUserManager.getInstance().logout();
                                        LogUtils.w("code 20010,ExceedDevices");
                                        EventBus.getDefault().post(new TextHolder(body.error));
                                    } else if (body.shouldAutoLogin()) {
                                        LogUtils.w("shouldAutoLogin," + body.getClass().getSimpleName());
                                        BindUserManager.getInstance().logout();
                                        LogUtils.w("code 20001,clearToken");
                                    } else if (body.shouldAutoRegister()) {
                                        LogUtils.w("shouldAutoRegister," + body.getClass().getSimpleName());
                                        BindUserManager.getInstance().logout();
                                        LogUtils.w("code 40001,clearToken");
                                    } else if (body.shouldEmailRegister()) {
                                         BindUserManager.getInstance().logout();
                                         LogUtils.w("code 40007,clearToken");
                                        PrefsUtils.putValue(BaseApp.getAppContext2(), ALREADY_REGISTERED_KEY, true);
                                        EventBus.getDefault().post(new AlreadyRegisteredEvent());

                                    } else if (body.code == 40021) {
                                        LogUtils.w("code 40021,clearMisinfo and lines");
                                        BindUserManager.getInstance().logout();
                                    }  else if (body.code == 40003) {
                                        BindUserManager.getInstance().logout();
                                    } else {
                                        LogUtils.w("code " + body.code + " ");
                                    }
                                }
                                // Completion follows both success and error; RxJava ignores it
                                // after onError, and after a success it lets RequestObserver
                                // remove the tag.
                                if (emitter != null) {
                                    emitter.onComplete();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<T> call, Throwable e) {
                        LogUtils.w("onFailure");
                        String errorText = "";
                        String url = "";
                        // The failure's own message is the fallback text.
                        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                            errorText = e.getMessage();
                        } else {
                            errorText = "Request onFailure";
                        }

                        if (call != null && call.request() != null && call.request().url() != null && !TextUtils.isEmpty(call.request().url().toString())) {
                            url = call.request().url().toString();
                        } else {
                            url = "Request URl";
                        }
                        LogUtils.w("url " + url);
                        LogUtils.w("errorText " + errorText);
                         // The localized messages override that text, and the timeout check comes
                         // last, so it wins even when there is also no connection.
                         if (!NetworkUtils.hasInternetConnection(BaseApp.getAppContext2())) {
                                errorText = BaseApp.getAppContext2().getString(R.string.check_net);
                            }
                            if (e instanceof SocketTimeoutException) {
                                errorText = BaseApp.getAppContext2().getString(R.string.time_out);
                            }

                        // Every transport failure is reported to UrlSelector with the final text.
                        UrlSelector.getInstance().onUrlFailed(errorText);
                        // Both halves of the key come from the URL, e.g. a login call gives
                        // "2147483645fob2147483645"; the placeholder "Request URl" matches no
                        // endpoint, giving MIN_VALUE in both halves.
                        String tag = codeForUrl(url) + "fob" + codeForUrl(url);
                        LogUtils.w("code :" + tag);
                        if (emitter != null) {
                            LogUtils.w("pos D errorText " + errorText);
                            errorText = TextSanitizer.sanitize(errorText);
                            emitter.onError(new Throwable(tag, new Throwable(errorText)));
                            emitter.onComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Public entry point; the stored tag becomes tag-millis, which identifies the task in both
     * maps and carries the queue time that removeExpiredBlocked reads.
     */
    public void enqueueObservable(boolean isNeedLogin, String tag, Observable<T> observable, RequestCallback<T> callback) {
        StringBuffer buffer = new StringBuffer();
        // E.g. tag "lines" at 1000 ms gives "lines-1000"; a second call with the same tag in the
        // same millisecond replaces the first task in the maps.
        buffer.append(tag).append("-").append(System.currentTimeMillis());
        RequestTask requestTask = new RequestTask(buffer.toString(), observable, callback);
        startRequest(isNeedLogin, requestTask);
    }

    /**
     * The Call is not enqueued until startRequest subscribes its Observable, which may wait for a
     * login run.
     */
    public void enqueueCall(boolean isNeedLogin, String tag, Call<T> call, RequestCallback<T> callback) {
        enqueueObservable(isNeedLogin, tag, callToObservable(call), callback);
    }
}
