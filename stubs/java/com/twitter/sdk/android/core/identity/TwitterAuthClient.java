// Stand-in for Twitter Kit (core, identity): TwitterAuthClient. authorize starts OAuthActivity for
// a result from the activity; the host forwards that result to onActivityResult, which answers the
// pending callback once: success with the new active session, or failure when the user backed out
// (RESULT_CANCELED) or the screen reports an error.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private final TwitterAuthConfig authConfig;
    private Callback<TwitterSession> pending;

    public TwitterAuthClient() {
        this.authConfig = Twitter.getAuthConfig();
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (pending != null) {
            callback.failure(new TwitterException("Authorize already in progress"));
            return;
        }
        pending = callback;
        // Always opens OAuthActivity; Twitter Kit first tries single sign-on through an installed
        // Twitter app.
        Intent intent = new Intent(activity, OAuthActivity.class);
        intent.putExtra(OAuthActivity.EXTRA_CONSUMER_KEY, authConfig.getConsumerKey());
        intent.putExtra(OAuthActivity.EXTRA_CONSUMER_SECRET, authConfig.getConsumerSecret());
        activity.startActivityForResult(intent, authConfig.getRequestCode());
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != authConfig.getRequestCode() || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            // Twitter Kit reports these failures as TwitterAuthException, a TwitterException
            // subclass; here they are plain TwitterException.
            callback.failure(new TwitterException("Authorize failed."));
        } else if (data.hasExtra(OAuthActivity.RESULT_ERROR)) {
            callback.failure(new TwitterException(data.getStringExtra(OAuthActivity.RESULT_ERROR)));
        } else {
            TwitterSession session = new TwitterSession(
                    new TwitterAuthToken(data.getStringExtra(OAuthActivity.RESULT_TOKEN), data.getStringExtra(OAuthActivity.RESULT_SECRET)),
                    data.getLongExtra(OAuthActivity.RESULT_USER_ID, 0), data.getStringExtra(OAuthActivity.RESULT_USER_NAME));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        }
    }
}
