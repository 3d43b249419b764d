/*
 * Forwards voice chat calls to an optional voice module by reflection, covering setup, recording,
 * playback, rooms, microphone and speaker. Every public method wraps its arguments in an Object
 * array, lists the matching parameter types and passes the module's method name to invoke. Nothing
 * the module returns reaches the caller. This class keeps no state and enforces no order between
 * calls.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

/**
 * Voice module facade. Every call looks the voice class and its static method (same name as here,
 * onResume/onPause as PGVResume/PGVPause) up by name, so the voice module can be left out of the
 * build; calls then only log. The module reports through PlatformCallbackHandle.callbackPDVoice.
 */
public class VoiceServicePlugin {
    /**
     * The fully qualified name of the voice class that every lookup uses.
     */
    private static String PD_THIRD_PLUGIN_VOICE_PKG_NAME = "com.obvanix.sdk.third.voice.impl.VoiceServiceImpl";

    /**
     * Checks with findMethod before calling invokeMethod, so a build without the voice module, or
     * without one of its methods, only logs; any value the module returns is dropped.
     */
    private static void invoke(String method, Object[] args, Class<?>... argsClass) {
        if (ClassUtils.findMethod(PD_THIRD_PLUGIN_VOICE_PKG_NAME, method, args, argsClass)) {
            ClassUtils.invokeMethod(PD_THIRD_PLUGIN_VOICE_PKG_NAME, method, args, argsClass);
        } else {
            PlatformLog.d("PD voice 模块没有导入");
        }
    }

    public static void PGVInit(Activity activity, int debugMode) {
        // debugMode is boxed to Integer in args and matched as int.class.
        invoke("PGVInit", new Object[]{activity, debugMode}, Activity.class, int.class);
    }

    public static void onResume(Activity activity) {
        invoke("PGVResume", new Object[]{activity}, Activity.class);
    }

    public static void onPause(Activity activity) {
        invoke("PGVPause", new Object[]{activity}, Activity.class);
    }

    public static void PGVLoop(Activity activity) {
        invoke("PGVLoop", new Object[]{activity}, Activity.class);
    }

    /**
     * mode is passed through as a plain int; this class checks no range.
     */
    public static void PGVSetMode(Activity activity, int mode) {
        invoke("PGVSetMode", new Object[]{activity, mode}, Activity.class, int.class);
    }

    public static void PGVStartRecording(Activity activity) {
        invoke("PGVStartRecording", new Object[]{activity}, Activity.class);
    }

    public static void PGVCancelRecording(Activity activity) {
        invoke("PGVCancelRecording", new Object[]{activity}, Activity.class);
    }

    public static void PGVStopRecording(Activity activity) {
        invoke("PGVStopRecording", new Object[]{activity}, Activity.class);
    }

    /**
     * Takes a server file id and a local path and passes both on as given.
     */
    public static void PGVPlayServerRecordedFile(Activity activity, String fileId, String path) {
        invoke("PGVPlayServerRecordedFile", new Object[]{activity, fileId, path}, Activity.class, String.class, String.class);
    }

    public static void PGVStopPlayRecordedFile(Activity activity) {
        invoke("PGVStopPlayRecordedFile", new Object[]{activity}, Activity.class);
    }

    public static void PGVJoinTeamRoom(Activity activity, String roomName) {
        invoke("PGVJoinTeamRoom", new Object[]{activity, roomName}, Activity.class, String.class);
    }

    /**
     * countryCode goes as an int after roomName, in the order the parameter types list.
     */
    public static void PGVJoinNationalRoom(Activity activity, String roomName, int countryCode) {
        invoke("PGVJoinNationalRoom", new Object[]{activity, roomName, countryCode}, Activity.class, String.class, int.class);
    }

    public static void PGVQuitRoom(Activity activity, String roomName) {
        invoke("PGVQuitRoom", new Object[]{activity, roomName}, Activity.class, String.class);
    }

    public static void PGVOpenMic(Activity activity) {
        invoke("PGVOpenMic", new Object[]{activity}, Activity.class);
    }

    public static void PGVCloseMic(Activity activity) {
        invoke("PGVCloseMic", new Object[]{activity}, Activity.class);
    }

    public static void PGVOpenSpeaker(Activity activity) {
        invoke("PGVOpenSpeaker", new Object[]{activity}, Activity.class);
    }

    public static void PGVCloseSpeaker(Activity activity) {
        invoke("PGVCloseSpeaker", new Object[]{activity}, Activity.class);
    }

    /**
     * length goes to the module unchecked, so zero or negative values reach it as given.
     */
    public static void PGVSetMaxMessageLength(Activity activity, int length) {
        invoke("PGVSetMaxMessageLength", new Object[]{activity, length}, Activity.class, int.class);
    }

    public static void PGVDownRecordedFile(Activity activity, String fileId, String path) {
        invoke("PGVDownRecordedFile", new Object[]{activity, fileId, path}, Activity.class, String.class, String.class);
    }

    public static void PGVPlayLocalRecordedFile(Activity activity, String path) {
        invoke("PGVPlayLocalRecordedFile", new Object[]{activity, path}, Activity.class, String.class);
    }

    /**
     * language is an int code passed through without a check.
     */
    public static void PGVTranslateRecordedFile(Activity activity, String fileId, int language) {
        invoke("PGVTranslateRecordedFile", new Object[]{activity, fileId, language}, Activity.class, String.class, int.class);
    }
}
