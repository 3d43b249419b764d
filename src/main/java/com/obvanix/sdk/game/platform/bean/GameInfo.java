/*
 * Mutable bean describing the role the game has entered, built by chaining setters that each
 * return this same instance. Only the game-side fields have setters: channelOid, token, exinfo1
 * and exinfo2 have only getters, so they stay null in any instance built through this class's own
 * methods.
 */
package com.obvanix.sdk.game.platform.bean;

/**
 * The role the game has entered (PDSDKManager.gameStarted). Game-side mirror of the channel's
 * ChannelGameInfo; channelOid, token and exinfo1/2 are filled on the channel side.
 */
public class GameInfo {
    private String channelOid;
    private String token;
    private String gameUid;
    private String roleId;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String gameName;
    private String partyName;
    private String pushInfo;
    /**
     * balance and vipLevel are primitives, so when never set they read as 0, while every object
     * field reads as null.
     */
    private int balance;
    private int vipLevel;
    /**
     * Long rather than long, so an unset creation time stays null; unboxing it into a long while
     * it is null throws NullPointerException.
     */
    private Long rolecreatetime;
    private String exinfo1;
    private String exinfo2;

    /**
     * Every field starts unset; an example chain is new GameInfo().setGameUid(u).setRoleId(r),
     * which fills this one object.
     */
    public GameInfo() {
    }

    public String getChannelOid() {
        return channelOid;
    }

    public String getToken() {
        return token;
    }

    public String getGameUid() {
        return gameUid;
    }

    public GameInfo setGameUid(String gameUid) {
        this.gameUid = gameUid;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public GameInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public GameInfo setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public GameInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public GameInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    /**
     * The role name.
     */
    public String getGameName() {
        return gameName;
    }

    public GameInfo setGameName(String gameName) {
        this.gameName = gameName;
        return this;
    }

    public String getPartyName() {
        return partyName;
    }

    public GameInfo setPartyName(String partyName) {
        this.partyName = partyName;
        return this;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public GameInfo setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
        return this;
    }

    public int getBalance() {
        return balance;
    }

    public GameInfo setBalance(int balance) {
        this.balance = balance;
        return this;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public GameInfo setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    public Long getRolecreatetime() {
        return rolecreatetime;
    }

    public GameInfo setRolecreatetime(Long rolecreatetime) {
        this.rolecreatetime = rolecreatetime;
        return this;
    }

    public String getExinfo1() {
        return exinfo1;
    }

    public String getExinfo2() {
        return exinfo2;
    }
}
