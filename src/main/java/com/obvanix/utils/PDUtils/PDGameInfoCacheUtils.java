/*
 * Process-wide holder of the current role's fields in a single instance. Setters overwrite values
 * without any check, and getters return whatever was stored last. The pay pages read from it, so a
 * value stays stale until a setter runs again.
 */
package com.obvanix.utils.PDUtils;

/**
 * The current role's info, kept for the pay pages.
 */
public class PDGameInfoCacheUtils {
    /**
     * vipLevel and balance are ints and read 0 before any setter runs. The String fields read null
     * until set.
     */
    private int vipLevel;
    private int balance;
    private String pushInfo;
    private String partyName;
    private String rolename;
    private String serverName;
    private String serverId;
    private String roleLevel;
    private String roleId;
    private String gameUid;

    /**
     * The JVM initialises this holder class only on the first getInstance call, so the instance is
     * created lazily and exactly once, without explicit locking.
     */
    private static class SingletonHolder {
        private static PDGameInfoCacheUtils instance = new PDGameInfoCacheUtils();
    }

    public static PDGameInfoCacheUtils getInstance() {
        return SingletonHolder.instance;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }
}
