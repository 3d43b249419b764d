// Stand-in for the optional voice module that VoiceServicePlugin finds by class name (real-time
// voice rooms and recorded voice messages). It keeps its state while the process runs: mode, room,
// microphone, speaker, recording and playback. The microphone needs the RECORD_AUDIO permission and
// records silence for as long as the recording runs (a WAV file in the cache; its file:// URL is the
// "server file" handed back). Results are queued and, as with a voice engine polled by the game,
// delivered on PGVLoop through PlatformCallbackHandle.callbackPDVoice(func code, message, result,
// data).
package com.obvanix.sdk.third.voice.impl;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class VoiceServiceImpl {
    /** func_code of each result. */
    public static final int FUNC_INIT = 1;
    public static final int FUNC_SET_MODE = 2;
    public static final int FUNC_JOIN_ROOM = 3;
    public static final int FUNC_QUIT_ROOM = 4;
    public static final int FUNC_MIC = 5;
    public static final int FUNC_SPEAKER = 6;
    public static final int FUNC_RECORD = 7;
    public static final int FUNC_PLAY = 8;

    /** Modes: real-time rooms, recorded messages. */
    public static final int MODE_REALTIME = 0;
    public static final int MODE_MESSAGES = 1;
    /** National-room role that may speak; other roles only listen. */
    public static final int ROLE_ANCHOR = 1;

    private static final int SAMPLE_RATE = 8000;

    private static boolean sInited;
    private static boolean sPaused;
    private static int sMode = MODE_REALTIME;
    private static String sRoom;
    private static int sRole;
    private static boolean sMicOpen;
    private static boolean sSpeakerOpen;
    private static File sRecording;
    private static long sRecordStart;
    private static String sPlaying;
    private static long sPlayEnd;
    private static final List<Object[]> sPending = new ArrayList<>();

    public static void PGVInit(Activity activity, int debugMode) {
        sInited = true;
        post(FUNC_INIT, "init", Result.SUCCESS, null);
    }

    public static void PGVResume(Activity activity) {
        sPaused = false;
    }

    public static void PGVPause(Activity activity) {
        sPaused = true;
    }

    public static void PGVLoop(Activity activity) {
        if (sPlaying != null && SystemClock.elapsedRealtime() >= sPlayEnd) {
            Bundle data = new Bundle();
            data.putString("identifier", sPlaying);
            sPlaying = null;
            post(FUNC_PLAY, "play complete", Result.SUCCESS, data);
        }
        List<Object[]> results = new ArrayList<>(sPending);
        sPending.clear();
        for (Object[] r : results) {
            PlatformCallbackHandle.callbackPDVoice((Integer) r[0], (String) r[1], (Result) r[2], (Bundle) r[3]);
        }
    }

    public static void PGVSetMode(Activity activity, int mode) {
        if (!check(FUNC_SET_MODE)) {
            return;
        }
        if (mode != MODE_REALTIME && mode != MODE_MESSAGES) {
            post(FUNC_SET_MODE, "unknown mode " + mode, Result.FAILED, null);
            return;
        }
        sMode = mode;
        post(FUNC_SET_MODE, "mode " + mode, Result.SUCCESS, null);
    }

    public static void PGVJoinTeamRoom(Activity activity, String room) {
        joinRoom(room, ROLE_ANCHOR);
    }

    public static void PGVJoinNationalRoom(Activity activity, String room, int role) {
        joinRoom(room, role);
    }

    private static void joinRoom(String room, int role) {
        if (!check(FUNC_JOIN_ROOM)) {
            return;
        }
        if (sMode != MODE_REALTIME || TextUtils.isEmpty(room) || sRoom != null) {
            post(FUNC_JOIN_ROOM, sRoom != null ? "already in room " + sRoom : "cannot join room", Result.FAILED, null);
            return;
        }
        sRoom = room;
        sRole = role;
        Bundle data = new Bundle();
        data.putString("room", room);
        data.putInt("role", role);
        post(FUNC_JOIN_ROOM, "joined " + room, Result.SUCCESS, data);
    }

    public static void PGVQuitRoom(Activity activity, String room) {
        if (!check(FUNC_QUIT_ROOM)) {
            return;
        }
        if (sRoom == null || !sRoom.equals(room)) {
            post(FUNC_QUIT_ROOM, "not in room " + room, Result.FAILED, null);
            return;
        }
        sRoom = null;
        sMicOpen = false;
        sSpeakerOpen = false;
        post(FUNC_QUIT_ROOM, "quit " + room, Result.SUCCESS, null);
    }

    public static void PGVOpenMic(Activity activity) {
        if (!check(FUNC_MIC)) {
            return;
        }
        if (sRoom == null || sRole != ROLE_ANCHOR || !canRecord(activity)) {
            post(FUNC_MIC, "microphone unavailable", Result.FAILED, null);
            return;
        }
        sMicOpen = true;
        post(FUNC_MIC, "microphone on", Result.SUCCESS, null);
    }

    public static void PGVCloseMic(Activity activity) {
        sMicOpen = false;
        post(FUNC_MIC, "microphone off", Result.SUCCESS, null);
    }

    public static void PGVOpenSpeaker(Activity activity) {
        if (!check(FUNC_SPEAKER)) {
            return;
        }
        if (sRoom == null) {
            post(FUNC_SPEAKER, "not in a room", Result.FAILED, null);
            return;
        }
        sSpeakerOpen = true;
        post(FUNC_SPEAKER, "speaker on", Result.SUCCESS, null);
    }

    public static void PGVCloseSpeaker(Activity activity) {
        sSpeakerOpen = false;
        post(FUNC_SPEAKER, "speaker off", Result.SUCCESS, null);
    }

    public static void PGVStartRecording(Activity activity) {
        if (!check(FUNC_RECORD)) {
            return;
        }
        if (sMode != MODE_MESSAGES || sRecording != null || sPaused || !canRecord(activity)) {
            post(FUNC_RECORD, "cannot record", Result.FAILED, null);
            return;
        }
        File dir = new File(activity.getCacheDir(), "pgvoice");
        dir.mkdirs();
        sRecording = new File(dir, "rec_" + System.currentTimeMillis() + ".wav");
        sRecordStart = SystemClock.elapsedRealtime();
        post(FUNC_RECORD, "recording", Result.SUCCESS, null);
    }

    public static void PGVCancelRecording(Activity activity) {
        if (sRecording == null) {
            post(FUNC_RECORD, "not recording", Result.FAILED, null);
            return;
        }
        sRecording = null;
        post(FUNC_RECORD, "recording canceled", Result.CANCEL, null);
    }

    public static void PGVStopRecording(Activity activity) {
        if (sRecording == null) {
            post(FUNC_RECORD, "not recording", Result.FAILED, null);
            return;
        }
        File file = sRecording;
        sRecording = null;
        long durationMs = Math.max(0, SystemClock.elapsedRealtime() - sRecordStart);
        try {
            writeSilence(file, durationMs);
        } catch (Exception e) {
            PlatformLog.e(e);
            post(FUNC_RECORD, "recording failed", Result.FAILED, null);
            return;
        }
        Bundle data = new Bundle();
        data.putString("fileurl", Uri.fromFile(file).toString());
        data.putLong("duration", durationMs);
        post(FUNC_RECORD, "recorded", Result.SUCCESS, data);
    }

    /**
     * Plays a recording named by its URL (as handed back by PGVStopRecording); the identifier
     * comes back with the result when playback ends.
     */
    public static void PGVPlayServerRecordedFile(Activity activity, String fileUrl, String identifier) {
        if (!check(FUNC_PLAY)) {
            return;
        }
        File file = TextUtils.isEmpty(fileUrl) ? null : new File(Uri.parse(fileUrl).getPath());
        if (file == null || !file.isFile() || file.length() < 44) {
            post(FUNC_PLAY, "no such recording " + fileUrl, Result.FAILED, null);
            return;
        }
        sPlaying = identifier == null ? "" : identifier;
        sPlayEnd = SystemClock.elapsedRealtime() + (file.length() - 44) * 1000 / (SAMPLE_RATE * 2);
    }

    public static void PGVStopPlayRecordedFile(Activity activity) {
        if (sPlaying == null) {
            post(FUNC_PLAY, "not playing", Result.FAILED, null);
            return;
        }
        Bundle data = new Bundle();
        data.putString("identifier", sPlaying);
        sPlaying = null;
        post(FUNC_PLAY, "play stopped", Result.CANCEL, data);
    }

    private static boolean check(int func) {
        if (!sInited) {
            post(func, "voice not initialised", Result.FAILED, null);
        }
        return sInited;
    }

    private static boolean canRecord(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private static void post(int func, String message, Result result, Bundle data) {
        PlatformLog.d("voice " + func + " " + result + ": " + message);
        sPending.add(new Object[]{func, message, result, data});
    }

    /** 16-bit mono PCM WAV of silence lasting durationMs. */
    private static void writeSilence(File file, long durationMs) throws Exception {
        int dataLength = (int) (durationMs * SAMPLE_RATE / 1000) * 2;
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[44 + dataLength]);
        out.close();
        RandomAccessFile header = new RandomAccessFile(file, "rw");
        header.writeBytes("RIFF");
        header.writeInt(Integer.reverseBytes(36 + dataLength));
        header.writeBytes("WAVEfmt ");
        header.writeInt(Integer.reverseBytes(16));
        header.writeShort(Short.reverseBytes((short) 1));
        header.writeShort(Short.reverseBytes((short) 1));
        header.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        header.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        header.writeShort(Short.reverseBytes((short) 2));
        header.writeShort(Short.reverseBytes((short) 16));
        header.writeBytes("data");
        header.writeInt(Integer.reverseBytes(dataLength));
        header.close();
    }
}
