/*
 * Holds the content of one share request (title, links, text, image path, comment and site fields)
 * plus two int codes for share type and target platform, and renders them as text. Fields are
 * filled through one of three constructors or through setters, with no checks, so any string may
 * stay null. The nested ShareInfoType gathers string keys that mirror the field names, the last
 * two spelled in lower camel case.
 */
package com.obvanix.sdk.channel.platform.tools.ShareUtils.bean;

public class PDShareInfo {
	private String Title;
	private String TitleUrl;
	private String Text;
	private String ImagePath;
	private String Url;
	private String Comment;
	private String Site;
	private String SiteUrl;
	private int ShareType;
	private int SharePlatform;

	/**
	 * Although this is an inner class, its members are compile-time constants, so they are read as
	 * PDShareInfo.ShareInfoType.SHARE_TITLE without any PDShareInfo instance.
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
	 * Sets all ten fields in one call.
	 */
	public PDShareInfo(String Title, String TitleUrl, String Text,
			String ImagePath, String Url, String Comment, String Site,
			String SiteUrl, int shareType, int sharePlatform) {
		super();
		this.Title = Title;
		this.TitleUrl = TitleUrl;
		this.Text = Text;
		this.ImagePath = ImagePath;
		this.Url = Url;
		this.Comment = Comment;
		this.Site = Site;
		this.SiteUrl = SiteUrl;
		this.ShareType = shareType;
		this.SharePlatform = sharePlatform;
	}

	public PDShareInfo() {
		super();
	}

	/**
	 * Parameter order differs from the full constructor (url first, siteUrl last) and TitleUrl,
	 * Comment and Site stay null; since most arguments are Strings, a swapped argument still
	 * compiles.
	 */
	public PDShareInfo(String url, String imagepath, String text, String title,
			int shareType, int sharePlatform, String siteUrl) {
		this.Url = url;
		this.ImagePath = imagepath;
		this.Text = text;
		this.Title = title;
		this.ShareType = shareType;
		this.SharePlatform = sharePlatform;
		this.SiteUrl = siteUrl;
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
		this.ShareType = shareType;
	}

	public int getSharePlatform() {
		return SharePlatform;
	}

	public void setSharePlatform(int sharePlatform) {
		this.SharePlatform = sharePlatform;
	}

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
				", shareType=" + ShareType +
				", sharePlatform=" + SharePlatform +
				'}';
	}

	/**
	 * Builds the same text as toString minus the class-name prefix; string values are wrapped in
	 * single quotes exactly as stored, and null fields print as null.
	 */
	public String toJsonString() {
		return "{" +
				"Title='" + Title + '\'' +
				", TitleUrl='" + TitleUrl + '\'' +
				", Text='" + Text + '\'' +
				", ImagePath='" + ImagePath + '\'' +
				", Url='" + Url + '\'' +
				", Comment='" + Comment + '\'' +
				", Site='" + Site + '\'' +
				", SiteUrl='" + SiteUrl + '\'' +
				", shareType=" + ShareType +
				", sharePlatform=" + SharePlatform +
				'}';
	}

	/**
	 * Ordinals run 0 to 2 as the trailing comments show; the int SharePlatform field is a plain
	 * int, not this enum, and Constants numbers Weibo as 3 rather than 0.
	 */
	public enum SharePlatform {
		SINA_WEIBO_PLATFORM,	        // 0
		WECHAT_PLATFORM,		        // 1
		wechatmoments_platform,  		// 2
	}
}
