// Stand-in for Google Play services (auth): GoogleSignInApi. getSignInIntent names SignInHubActivity
// with the client's options; the result data that activity returns (null when the user backed out)
// is read back by getSignInResultFromIntent. The signed-in account is kept until signOut.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {
    private GoogleSignInAccount signedIn;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        Intent intent = new Intent(client.getContext(), SignInHubActivity.class);
        intent.putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
        intent.putExtra(SignInHubActivity.EXTRA_REQUEST_EMAIL, options.isEmailRequested());
        return intent;
    }

    public void signOut(GoogleApiClient client) {
        signedIn = null;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(GoogleSignInResult.SIGN_IN_CANCELLED, null);
        }
        int status = data.getIntExtra(SignInHubActivity.RESULT_STATUS, GoogleSignInResult.SIGN_IN_CANCELLED);
        if (status != GoogleSignInResult.SUCCESS) {
            return new GoogleSignInResult(status, null);
        }
        String photo = data.getStringExtra(SignInHubActivity.RESULT_PHOTO_URL);
        signedIn = new GoogleSignInAccount(data.getStringExtra(SignInHubActivity.RESULT_ID),
                data.getStringExtra(SignInHubActivity.RESULT_ID_TOKEN),
                data.getStringExtra(SignInHubActivity.RESULT_EMAIL),
                data.getStringExtra(SignInHubActivity.RESULT_DISPLAY_NAME),
                photo == null ? null : Uri.parse(photo));
        return new GoogleSignInResult(GoogleSignInResult.SUCCESS, signedIn);
    }
}
