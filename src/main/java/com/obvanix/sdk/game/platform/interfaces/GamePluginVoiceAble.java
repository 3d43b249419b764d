/*
 * Voice calls the game makes through the shared handle: joining and quitting rooms by name,
 * switching the microphone and speaker, and recording, playing and translating messages named by a
 * local path, a server fileId, or both.
 */
package com.obvanix.sdk.game.platform.interfaces;

/**
 * Voice plug-in calls; they take no activity.
 */
public interface GamePluginVoiceAble {

    void PGVLoop();

    void PGVSetMode(int mode);

    void PGVJoinTeamRoom(String roomName);

    void PGVJoinNationalRoom(String roomName, int role);

    void PGVQuitRoom(String roomName);

    void PGVOpenMic();

    void PGVCloseMic();

    void PGVOpenSpeaker();

    void PGVCloseSpeaker();

    void PGVSetMaxMessageLength(int length);

    void PGVStartRecording();

    void PGVCancelRecording();

    void PGVStopRecording();

    void PGVDownRecordedFile(String fileId, String path);

    void PGVPlayLocalRecordedFile(String path);

    void PGVPlayServerRecordedFile(String fileId, String path);

    void PGVStopPlayRecordedFile();

    void PGVTranslateRecordedFile(String path, int language);
}
