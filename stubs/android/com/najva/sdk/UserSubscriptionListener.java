/*
 * Stand-in for the Najva push SDK's subscription callback (see NajvaClient).
 */
package com.najva.sdk;

public interface UserSubscriptionListener {
    void onUserSubscribed(String token);
}
