/*
 * Holds one stored notification: an int id, a title, content and a time. The id doubles as the
 * notification id and the PendingIntent request code when the row is posted.
 */
package com.obvanix.sdk.third.push.sqlite;

/**
 * One local notification row of the pdpush table; time is in epoch milliseconds.
 */
public class PDPushDAO {
    private int id;
    private String title;
    private String content;
    /**
     * Boxed Long, so it is null until set, and unboxing it then throws.
     */
    private Long time;

    public PDPushDAO() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
