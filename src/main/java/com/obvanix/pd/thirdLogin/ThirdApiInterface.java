package com.obvanix.pd.thirdLogin;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Third-party sign-in from an account screen: Login and FastLogin report a login result, Bind
 * binds the current guest.
 */
public interface ThirdApiInterface {
    void Login(DialogFragment fragment, Bundle params);

    void Bind(DialogFragment fragment, Bundle params);

    void FastLogin(DialogFragment fragment, Bundle params);
}
