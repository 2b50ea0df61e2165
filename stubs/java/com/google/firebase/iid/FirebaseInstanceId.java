/*
 * Stand-in for Firebase Instance ID (there is no Firebase app or push service here): one random token made for this process and handed out as the instance id.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        // Already complete here; Firebase's task finishes once the id is fetched.
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
