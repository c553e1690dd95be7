// Stand-in for SendBird (the chat service, not served by any registry here): only the sign-out
// call that logout makes, which reports success at once.
package com.sendbird.android;

public class SendBird {

    public interface UnregisterPushTokenHandler {
        void onUnregistered(SendBirdException e);
    }

    public static void unregisterPushTokenAllForCurrentUser(UnregisterPushTokenHandler handler) {
        handler.onUnregistered(null);
    }
}
