/*
 * Stand-in for Firebase Cloud Messaging (a push service that can't be had here): there is no push
 * server, so a topic subscription goes nowhere; messages reach the app only when the host calls
 * FirebaseMessagingService.onMessageReceived.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }
}
