// Stand-in for Twitter Kit (tweet composer): ComposerActivity and its Builder. The screen shows the
// Tweet text and image with a "Tweet" button. Tweet posts it for the session's user and broadcasts
// UPLOAD_SUCCESS with a Tweet id, or UPLOAD_FAILURE when the text is longer than 280 characters or
// the image cannot be read; Back broadcasts TWEET_COMPOSE_CANCEL. Broadcasts go to the app's package.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.TwitterSession;

import java.io.InputStream;

public class ComposerActivity extends Activity {
    static final String EXTRA_USER_TOKEN = "EXTRA_USER_TOKEN";
    static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";
    static final String EXTRA_TEXT = "EXTRA_TEXT";
    private static final int MAX_LENGTH = 280;

    private EditText textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        textView = new EditText(this);
        textView.setText(getIntent().getStringExtra(EXTRA_TEXT));
        root.addView(textView);
        Uri image = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
        if (image != null) {
            TextView imageView = new TextView(this);
            imageView.setText(image.toString());
            root.addView(imageView);
        }
        Button tweet = new Button(this);
        tweet.setText("Tweet");
        tweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postTweet();
            }
        });
        root.addView(tweet);
        setContentView(root);
    }

    private void postTweet() {
        String text = textView.getText().toString();
        Uri image = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
        Intent result;
        if (text.length() > MAX_LENGTH) {
            result = new Intent(TweetUploadService.UPLOAD_FAILURE).putExtra(TweetUploadService.EXTRA_FAILURE, "text longer than " + MAX_LENGTH);
        } else if (image != null && !readable(image)) {
            result = new Intent(TweetUploadService.UPLOAD_FAILURE).putExtra(TweetUploadService.EXTRA_FAILURE, "cannot read " + image);
        } else {
            // No request leaves the device here, unlike Twitter Kit, whose TweetUploadService
            // uploads the Tweet through the Twitter API and broadcasts the id the API returns. The
            // auth token passed in EXTRA_USER_TOKEN is never read. The id is made up locally: the
            // current time in milliseconds, shifted left 22 bits, ORed with the low 22 bits of the
            // user id, so a user id of 5 puts 5 in the lowest bits.
            long tweetId = (System.currentTimeMillis() << 22) | (getIntent().getLongExtra(EXTRA_USER_ID, 0) & 0x3fffff);
            result = new Intent(TweetUploadService.UPLOAD_SUCCESS).putExtra(TweetUploadService.EXTRA_TWEET_ID, tweetId);
        }
        sendBroadcast(result.setPackage(getPackageName()));
        finish();
    }

    private boolean readable(Uri image) {
        try {
            InputStream in = getContentResolver().openInputStream(image);
            if (in == null) {
                return false;
            }
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        sendBroadcast(new Intent(TweetUploadService.TWEET_COMPOSE_CANCEL).setPackage(getPackageName()));
        finish();
    }

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private Uri imageUri;
        private String text;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            if (session == null || session.getAuthToken() == null) {
                throw new IllegalArgumentException("TwitterSession must not be null.");
            }
            this.session = session;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Intent createIntent() {
            if (session == null) {
                throw new IllegalStateException("Must set a TwitterSession.");
            }
            Intent intent = new Intent(context, ComposerActivity.class);
            intent.putExtra(EXTRA_USER_TOKEN, session.getAuthToken().token);
            intent.putExtra(EXTRA_USER_ID, session.getUserId());
            intent.putExtra(EXTRA_IMAGE_URI, imageUri);
            intent.putExtra(EXTRA_TEXT, text);
            return intent;
        }
    }
}
