/*
 * Holds one progress snapshot for display: two preformatted texts and an integer percent, all set
 * by the caller.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean;

/**
 * 下载进度：已下载/总大小、百分比、速度
 */
public class ZlProgressInfo {
    /**
     * Text fields start as empty strings, so a fresh object reports no progress without nulls.
     */
    private String progress = "";
    private int percent;
    private String speed = "";

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "ZlProgressInfo{progress='" + progress + "', percent=" + percent + ", speed='" + speed + "'}";
    }
}
