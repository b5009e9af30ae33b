// Stand-in for Firebase's FirebaseInstanceId class: it does no network and registers with no server.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Hands out the messaging token of this process: a random UUID-based string made once, returned
 * as an already completed task.
 */
public class FirebaseInstanceId {
    private static final String TOKEN = "local-token-" + UUID.randomUUID();
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Completes at once with a local token; Firebase's asks its servers first.
     */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(TOKEN));
    }
}
