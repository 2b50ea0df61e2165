/*
 * Fetches the Firebase instance-ID token asynchronously and caches it in shared preferences;
 * prepare has an empty body.
 */
package com.belmemex.normal.firebase;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.SharedPrefsUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class FcmTokenHelper {

    public static void prepare(Context context) {
    }

    /**
     * Returns at once, and the listener runs later. It stores the token under
     * "FirebaseInstanceIdToken" only for a successful task with a non-empty token, so a failure
     * writes nothing.
     */
    public static void fetchFcmToken(final Context context) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                if (task.getResult() != null && !TextUtils.isEmpty(task.getResult().getToken())) {
                    String token = task.getResult().getToken();
                    SharedPrefsUtil.put(context, "FirebaseInstanceIdToken", token);
                    LogUtils.e("robin getFireBaseId token " + token);
                }
            }
        });
    }

}
