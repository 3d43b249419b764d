// Stand-in for the Facebook Android SDK (share): ShareContent, the base of the shareable contents.
package com.facebook.share.model;

public abstract class ShareContent {
    /** A short text of what is shared, handed to the share screen. */
    public abstract String describe();
}
