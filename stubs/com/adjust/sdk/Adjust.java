// Stand-in for the attribution service (not served): each tracked event is printed.
package com.adjust.sdk;

public class Adjust {
    public static void trackEvent(String token, String orderId, double amount, String currency) {
        System.out.println("Adjust event " + token + (orderId == null ? "" : " order " + orderId + " " + amount + " " + currency));
    }
}
