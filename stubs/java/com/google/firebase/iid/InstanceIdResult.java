// Stand-in for Firebase's InstanceIdResult: it does no network and registers with no server.
package com.google.firebase.iid;

/**
 * The result of FirebaseInstanceId.getInstanceId: the messaging token.
 */
public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
