package com.obvanix.sdk.channel.platform.interfaces;

/**
 * Steps of the HTTP key check (NetworkPlatform.checkForHttpKey); onHandlerFinish always comes last.
 */
public interface PdHttpKeyInterface {
    void onHandlerResult();

    void onHandlerFinish();

    void onHandlerError();
}
