package com.obvanix.utils.PDUtils;

import android.text.TextUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class BaseMethod {

    /**
     * Calls a public method of className on an existing object.
     */
    public static Object invokeMethodOnExistObject(Object target, String className, String methodName,
                                                   Object[] args, Class<?>... parameterTypes) throws Exception {
        Class<?> clazz = Class.forName(className);
        Method method = clazz.getMethod(methodName, parameterTypes);
        return method.invoke(target, args);
    }

    /**
     * The real-name certification flag in the data of a failed login, "" when absent.
     */
    public static String getCertificationFlag(JSONObject data) {
        if (data == null) {
            return "";
        }
        return data.optString("certification_flag", "");
    }

    /**
     * The account type sent with a token login (way); it is also what is stored again, so the
     * stored xx_acc_type is kept, and an empty one becomes acc_acc_type.
     */
    public static String getAccounttype(String accountType) {
        if (TextUtils.isEmpty(accountType)) {
            return "acc_acc_type";
        }
        return accountType;
    }
}
