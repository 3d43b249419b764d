/*
 * Wraps android.util.Log so that every message goes out under one tag with a "PDLOG:" prefix. Text
 * messages also get a prefix naming the calling location. The public methods d, e, i, v and w are
 * synchronized on the class and delegate to private helpers or log inline. Only d checks the
 * isDebug flag set through setIsDebug; the other levels always log. getFunName finds the caller by
 * scanning the current thread's stack trace.
 */
package com.obvanix.utils.LogUtils;

import android.util.Log;

public class PDLog {
    private static String TAG = "com.obvanix";
    /**
     * Defaults to false, so d() prints nothing until setIsDebug(true) is called.
     */
    private static boolean isDebug = false;

    public static void setIsDebug(boolean bool){
        isDebug = bool;
    }

    private static void debug(Object message) {
        String funName = getFunName();
        String logMsg = "";
        if (funName == null) {
            logMsg = message.toString();
        } else {
            logMsg = funName + ":" + message.toString();
        }
        Log.d(TAG, "PDLOG:" + logMsg);
    }

    /**
     * Passes the exception as the throwable argument, so Log.e prints its stack trace; no caller
     * location is added here.
     */
    private static void error(Exception ex) {
        try {
            Log.e(TAG, "PDLOG:", ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void error(Object message) {
        // A null message is ignored silently.
        if (message == null)
            return;
        try {
            String funName = getFunName();
            String logMsg = "";
            if (funName == null) {
                logMsg = message.toString();
            } else {
                logMsg = funName + ":" + message.toString();
            }
            Log.e(TAG, "PDLOG:" + logMsg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the first frame that is not native, not in java.lang.Thread and not in PDLog, which
     * is the code that called the logger. For thread id 12 the result looks like
     * "[12:PDPayCallback.java:19]". It returns null if every frame is skipped, and callers then
     * log the bare message.
     */
    private static String getFunName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }

            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }

            if (st.getClassName().equals(PDLog.class.getName())) {
                continue;
            }

            return "[" + Thread.currentThread().getId() + ":" + st.getFileName() + ":" + st.getLineNumber() + "]";
        }
        return null;
    }

    private static synchronized void verbose(Object message) {
        String funName = getFunName();
        String logMsg = "";
        if (funName == null) {
            logMsg = message.toString();
        } else {
            logMsg = funName + ":" + message.toString();
        }
        Log.v(TAG, "PDLOG:" + logMsg);
    }

    private static synchronized void warn(Object message) {
        String funName = getFunName();
        String logMsg = "";
        if (funName == null) {
            logMsg = message.toString();
        } else {
            logMsg = funName + ":" + message.toString();
        }
        Log.w(TAG, "PDLOG:" + logMsg);
    }

    public static synchronized void d(Object message) {
        if(!isDebug){
            return;
        }
        debug(message);
    }

    /**
     * An Exception argument picks this overload at compile time, so the stack trace is logged
     * instead of toString() with a caller prefix.
     */
    public static synchronized void e(Exception ex) {
        error(ex);
    }

    public static synchronized void e(Object message) {
        error(message);
    }

    public static synchronized void i(Object message) {
        String funName = getFunName();
        String logMsg = "";
        if (funName == null) {
            logMsg = message.toString();
        } else {
            logMsg = funName + ":" + message.toString();
        }
        Log.i(TAG, "PDLOG:" + logMsg);
    }

    public static synchronized void v(Object message) {
        verbose(message);
    }

    public static synchronized void w(Object message) {
        warn(message);
    }
}
