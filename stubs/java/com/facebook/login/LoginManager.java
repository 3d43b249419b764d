// Stand-in for the Facebook Android SDK (login): LoginManager. logInWithReadPermissions starts
// FacebookActivity for a result from the fragment; the host forwards that result to the
// CallbackManager, which answers the registered FacebookCallback (cancel on RESULT_CANCELED, error
// when the activity reports one, else the new token and profile become current).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The unchecked cast throws ClassCastException for any other CallbackManager, while the SDK
     * throws a FacebookException asking for the factory's manager.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_CANCELED || data == null) {
                            callback.onCancel();
                        } else if (data.hasExtra(FacebookActivity.RESULT_ERROR)) {
                            callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.RESULT_ERROR)));
                        } else {
                            String userId = data.getStringExtra(FacebookActivity.RESULT_USER_ID);
                            AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.RESULT_TOKEN),
                                    FacebookSdk.getApplicationId(), userId);
                            AccessToken.setCurrentAccessToken(token);
                            // The profile comes straight from the activity result, while the SDK
                            // fetches it with a Graph request after login.
                            Profile.setCurrentProfile(new Profile(userId, data.getStringExtra(FacebookActivity.RESULT_USER_NAME)));
                            callback.onSuccess(new LoginResult(token));
                        }
                        return true;
                    }
                });
    }

    /**
     * Permissions pass unchecked, while the SDK throws a FacebookException when a read login asks
     * for a publish permission.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(FacebookSdk.getApplicationContext(), FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_LOGIN);
        intent.putExtra(FacebookActivity.EXTRA_APP_ID, FacebookSdk.getApplicationId());
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        fragment.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
