package com.obvanix.pd.adapter;

/**
 * One entry of a pay or share chooser: an icon and a name.
 */
public class PayItem {
    private int photo;
    private String name;

    public PayItem(int photo, String name) {
        this.photo = photo;
        this.name = name;
    }

    public int getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }
}
