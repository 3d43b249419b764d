// Stand-in for Google Play services (auth): GoogleSignInResult, a status code and, on success, the
// account.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult {
    public static final int SUCCESS = 0;
    public static final int DEVELOPER_ERROR = 10;
    public static final int SIGN_IN_CANCELLED = 12501;

    private final int statusCode;
    private final GoogleSignInAccount account;

    GoogleSignInResult(int statusCode, GoogleSignInAccount account) {
        this.statusCode = statusCode;
        this.account = account;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS && account != null;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
