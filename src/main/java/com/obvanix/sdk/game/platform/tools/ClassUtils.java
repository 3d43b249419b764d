package com.obvanix.sdk.game.platform.tools;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helper: the game module reaches the channel module only by class name.
 */
public class ClassUtils {
    private static final String TAG = "ClassUtils";

    /**
     * Calls the static method className.methodName(types) with args. A missing class or method, or an
     * exception thrown inside it, is logged and gives null; an unchecked exception of the call itself
     * (such as wrong arguments) reaches the caller.
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args, Class<?>... types) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, types);
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "invokeStaticMethod " + className + "." + methodName + " threw", e.getCause());
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "invokeStaticMethod " + className + "." + methodName + " failed: " + e);
        }
        return null;
    }
}
