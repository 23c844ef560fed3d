// Stand-in for Firebase Instance ID (com.google.firebase.iid): Google's push server cannot be
// reached, so the token is made here, once per process (a random UUID), and handed out through a
// completed play-services-tasks Task, whose listeners run on the main thread as usual.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(() -> token);
    }
}
