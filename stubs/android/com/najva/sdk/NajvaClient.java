/*
 * Stand-in for the Najva push SDK (com.najva.sdk), which no registry here serves. A push service
 * can't be reached from here: this only keeps the listener the app hands it.
 */
package com.najva.sdk;

public class NajvaClient {
    public static final Configuration configuration = new Configuration();

    public static class Configuration {
        UserSubscriptionListener userSubscriptionListener;

        public void setUserSubscriptionListener(UserSubscriptionListener listener) {
            userSubscriptionListener = listener;
        }
    }
}
