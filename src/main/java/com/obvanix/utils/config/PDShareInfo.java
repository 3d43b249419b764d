/*
 * A mutable holder for share parameters: title, title URL, text, image path, URL, comment, site,
 * site URL, and an int type and platform. It also defines string keys named after those fields,
 * three share result codes and a one-value platform enum. Unlike the config classes in this
 * package it is not Serializable.
 */
package com.obvanix.utils.config;

public class PDShareInfo {

    private String Title;//分享标题
    private String TitleUrl;
    private String Text; //分享内容
    private String ImagePath;//图片路径
    private String Url;
    private String Comment;
    private String Site;
    private String SiteUrl;
    private int ShareType; //分享类型
    private int SharePlatform; //分享平台

    /**
     * Leaves every string null and both ints 0.
     */
    public PDShareInfo() {
    }

    /**
     * All ten values are positional and eight are Strings, so swapped arguments compile without
     * error.
     */
    public PDShareInfo(String title, String titleUrl, String text, String imagePath, String url, String comment, String site, String siteUrl, int shareType, int sharePlatform) {
        Title = title;
        TitleUrl = titleUrl;
        Text = text;
        ImagePath = imagePath;
        Url = url;
        Comment = comment;
        Site = site;
        SiteUrl = siteUrl;
        ShareType = shareType;
        SharePlatform = sharePlatform;
    }


    /**
     * @param url           分享URL
     * @param ImagePath     分享图片路径
     * @param text          分享内容
     * @param title         标题
     * @param shareType     分享类型
     * @param sharePlatform 分享平台
     * @param siteUrl       站点URL
     */
    public PDShareInfo(String url, String ImagePath, String text, String title, int shareType, int sharePlatform, String siteUrl) {
        Url = url;
        // The parameter ImagePath hides the field of the same name, so this. is needed here; the
        // other assignments use differently cased parameter names.
        this.ImagePath = ImagePath;
        Text = text;
        Title = title;
        ShareType = shareType;
        SharePlatform = sharePlatform;
        SiteUrl = siteUrl;
    }


    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getTitleUrl() {
        return TitleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        TitleUrl = titleUrl;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public void setImagePath(String imagePath) {
        ImagePath = imagePath;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getSite() {
        return Site;
    }

    public void setSite(String site) {
        Site = site;
    }

    public String getSiteUrl() {
        return SiteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        SiteUrl = siteUrl;
    }

    public int getShareType() {
        return ShareType;
    }

    public void setShareType(int shareType) {
        ShareType = shareType;
    }

    public int getSharePlatform() {
        return SharePlatform;
    }


    public void setSharePlatform(int sharePlatform) {
        SharePlatform = sharePlatform;
    }

    /**
     * Fields never set print as null, for example Title='null'.
     */
    @Override
    public String toString() {
        return "PDShareInfo{" +
                "Title='" + Title + '\'' +
                ", TitleUrl='" + TitleUrl + '\'' +
                ", Text='" + Text + '\'' +
                ", ImagePath='" + ImagePath + '\'' +
                ", Url='" + Url + '\'' +
                ", Comment='" + Comment + '\'' +
                ", Site='" + Site + '\'' +
                ", SiteUrl='" + SiteUrl + '\'' +
                ", ShareType=" + ShareType +
                ", SharePlatform=" + SharePlatform +
                '}';
    }


    /**
     * This nested enum shares its name with the int field SharePlatform but is a separate type;
     * the int field holds no reference to it.
     */
    public enum SharePlatform {
        TWITTER_WEIBO_PLATFORM;
    }


    /**
     * An inner class holding only constants, so they are read as
     * PDShareInfo.ShareInfoType.SHARE_TITLE without any instance. Most keys spell the field names
     * exactly, but the type and platform keys start lower-case.
     */
    public class ShareInfoType {
        public static final String SHARE_TITLE = "Title";
        public static final String SHARE_TITLEURL = "TitleUrl";
        public static final String SHARE_TEXT = "Text";
        public static final String SHARE_IMAGEPATH = "ImagePath";
        public static final String SHARE_URL = "Url";
        public static final String SHARE_COMMENT = "Comment";
        public static final String SHARE_SITE = "Site";
        public static final String SHARE_SITEURL = "SiteUrl";
        public static final String SHARE_TYPE = "shareType";
        public static final String SHARE_SHAREPLATFORM = "sharePlatform";
    }

    /**
     * Result codes: 0 for success, 1 for failure and 2 for cancel; the last is spelt SHARE_CANEL.
     */
    public static final int SHARE_OK = 0;
    public static final int SHARE_FAILED = 1;
    public static final int SHARE_CANEL = 2;

}
