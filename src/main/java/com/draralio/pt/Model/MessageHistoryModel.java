/*
 * Read-only record of one message history entry, filled once by the constructor. It has seven
 * string fields plus an int wp_id.
 */
package com.draralio.pt.Model;

public class MessageHistoryModel {
    String date, sender, title, content, subtitle, notification_to, search_keyword;
    int wp_id;

    public String getSearch_keyword() {
        return search_keyword;
    }

    public int getWp_id() {
        return wp_id;
    }

    public String getDate() {
        return date;
    }

    public String getSender() {
        return sender;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getNotification_to() {
        return notification_to;
    }

    /**
     * The parameter order (wp_id first, then date, sender, title, content, subtitle,
     * notification_to, search_keyword) differs from the field declaration order, so callers must
     * match this order.
     */
    public MessageHistoryModel(int wp_id, String date, String sender, String title, String content, String subtitle, String notification_to, String search_keyword) {
        this.wp_id = wp_id;
        this.date = date;
        this.sender = sender;
        this.title = title;
        this.content = content;
        this.subtitle = subtitle;
        this.notification_to = notification_to;
        this.search_keyword = search_keyword;
    }
}
