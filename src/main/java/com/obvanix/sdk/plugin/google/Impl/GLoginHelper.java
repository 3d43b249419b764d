/*
 * Holds one process-wide Google sign-in client and the Play services status. doInit checks whether
 * Play services are available and, when they are, builds a GoogleApiClient that is auto-managed by
 * the given activity. isbSupportGoogleService and showGoogleErrorDialog expose the result of that
 * check, doLogin builds the sign-in intent from the client, and doGoogleLogout signs out through
 * it. doInit must run before the other methods so that the flag and the client are set.
 */
package com.obvanix.sdk.plugin.google.Impl;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.lang.ref.WeakReference;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

public class GLoginHelper implements GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient mGoogleApiClient;
    private WeakReference<FragmentActivity> mClientActivity;
    private boolean bSupportGoogleService;//是否支持G服
    private int nGoogleServiceErrorCode; //G服错误码

    /**
     * The holder class delays creating the instance until getInstance first loads it, and class
     * initialisation guarantees a single instance.
     */
    private static class SingletonHolder {
        private static GLoginHelper instance = new GLoginHelper();
    }

    public static GLoginHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Only acts while the client is null or its activity is gone. When Play services are unavailable,
     * the client stays null, so a later call checks availability again.
     */
    public void doInit(@NonNull FragmentActivity context, String mClientId) {
        FragmentActivity last = mClientActivity == null ? null : mClientActivity.get();
        // The client is rebuilt when its activity has been collected, is finishing or is
        // destroyed, because enableAutoManage ties the client to that activity's lifecycle.
        if (mGoogleApiClient == null || last == null || last.isFinishing() || last.isDestroyed()) {
            bSupportGoogleService = true;
            nGoogleServiceErrorCode = 0;
            GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
            // The code is kept for showGoogleErrorDialog, which shows the dialog that matches it.
            nGoogleServiceErrorCode = googleApi.isGooglePlayServicesAvailable(context);
            if (nGoogleServiceErrorCode != ConnectionResult.SUCCESS) {
                bSupportGoogleService = false;
            } else {

                // Requesting an ID token with this client id makes the signed-in account carry a
                // value for getIdToken.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(mClientId)
                        .requestEmail()
                        .build();
                mGoogleApiClient = new GoogleApiClient.Builder(context)
                        .enableAutoManage(context, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
                // The weak reference keeps the singleton from holding the activity alive.
                mClientActivity = new WeakReference<>(context);
            }
        }
    }

    /**
     * Returns false until doInit has run, because the field starts at its default value.
     */
    public boolean isbSupportGoogleService() {
        return bSupportGoogleService;
    }

    public void showGoogleErrorDialog(Activity activity) {
        GoogleApiAvailability.getInstance().showErrorDialogFragment(activity, nGoogleServiceErrorCode, 512);
    }

    public Intent doLogin() {
        // Needs a client built by doInit while Play services were available.
        return Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
    }

    public void doGoogleLogout() {
        try {
            // With no client, logout does nothing, and any exception is only logged.
            if (mGoogleApiClient != null)
                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        } catch (Exception e) {
            Log.d("tg", "doGoogleLogout:" + e.getMessage());
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("tg", "onConnectionFailed:" + connectionResult);
    }
}
