/*
 * Holds the three texts of one notification: ticker, title and body. An empty title shows only the
 * ticker.
 */
package com.galmeto.kkpush.notification;

public class NotificationMessage {
    public String ticker;
    public String title;
    public String content;

    public NotificationMessage(String t, String ti, String content) {
        ticker = t;
        title = ti;
        this.content = content;
    }
}
