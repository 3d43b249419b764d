/*
 * Immutable snapshot of one download thread's range and progress, as read from or written to the
 * thread table.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean;

/**
 * 下载线程信息：负责的区段 [startPos, endPos] 与已完成的字节数
 */
public class ZlDownloadThreadInfo {
    private final int threadId;
    private final int startPos;
    /**
     * endPos is inclusive: startPos 0 and endPos 99 cover 100 bytes.
     */
    private final int endPos;
    /**
     * Progress changes go through ZlDownloadDBDao.updateDownloadThreadInfo; a new object must be
     * read to see them.
     */
    private final int compeleteSize;
    private final String url;

    public ZlDownloadThreadInfo(int threadId, int startPos, int endPos, int compeleteSize, String url) {
        this.threadId = threadId;
        this.startPos = startPos;
        this.endPos = endPos;
        this.compeleteSize = compeleteSize;
        this.url = url;
    }

    public int getThreadId() {
        return threadId;
    }

    public int getStartPos() {
        return startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public int getCompeleteSize() {
        return compeleteSize;
    }

    public String getUrl() {
        return url;
    }
}
