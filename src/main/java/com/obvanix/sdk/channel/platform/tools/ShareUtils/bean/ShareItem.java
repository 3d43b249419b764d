/*
 * Read-only pair holding a drawable resource id and a display name for one entry in a share list.
 */
package com.obvanix.sdk.channel.platform.tools.ShareUtils.bean;

/**
 * 分享列表中的一项：图标（drawable id）与名称
 */
public class ShareItem {
    private int photo;
    private CharSequence name;

    public ShareItem(int photo, CharSequence name) {
        this.photo = photo;
        this.name = name;
    }

    public int getPhoto() {
        return photo;
    }

    public CharSequence getName() {
        return name;
    }
}
