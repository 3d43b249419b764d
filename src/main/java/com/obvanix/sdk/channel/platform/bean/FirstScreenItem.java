/*
 * Holds one announcement page as fourteen strings set once by the constructor. Only the id, url,
 * start and end times and control type have getters, so the other fields are never read outside
 * this class.
 */
package com.obvanix.sdk.channel.platform.bean;

/**
 * One first-screen announcement page from /screen/show.json (FirstScreenActivity).
 */
public class FirstScreenItem {
    private String id;
    private String title;
    private String context;
    private String url;
    private String desc;
    private String orderId;
    private String showType;
    private String startDate;
    private String endDate;
    private String startTime;
    private String endTime;
    private String nowDateTime;
    private String messageType;
    private String controlType;

    /**
     * The argument order must match the field order exactly: all fourteen are Strings, so a swap
     * compiles without error.
     */
    public FirstScreenItem(String id, String title, String context, String url, String desc, String orderId, String showType, String startDate, String endDate, String startTime, String endTime, String nowDateTime, String messageType, String controlType) {
        this.id = id;
        this.title = title;
        this.context = context;
        this.url = url;
        this.desc = desc;
        this.orderId = orderId;
        this.showType = showType;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.nowDateTime = nowDateTime;
        this.messageType = messageType;
        this.controlType = controlType;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getControlType() {
        return controlType;
    }
}
