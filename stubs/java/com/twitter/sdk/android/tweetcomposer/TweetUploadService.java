// Stand-in for Twitter Kit (tweet composer): TweetUploadService's broadcast actions and extras,
// sent to the app's package when a Tweet is posted, fails, or the composer is closed.
package com.twitter.sdk.android.tweetcomposer;

public class TweetUploadService {
    public static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    public static final String UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";
    public static final String TWEET_COMPOSE_CANCEL = "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";
    public static final String EXTRA_TWEET_ID = "EXTRA_TWEET_ID";
    public static final String EXTRA_FAILURE = "EXTRA_FAILURE";

    private TweetUploadService() {
    }
}
