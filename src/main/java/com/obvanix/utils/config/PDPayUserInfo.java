/*
 * A Serializable record of the player's game session (account, role, server, party, balance, VIP
 * level) plus the device model and system version. Every constructor chains to the no-arg one,
 * which fills in the device fields. The setters for the game fields also copy the value into the
 * PDGameInfoCacheUtils singleton. Constructors write fields directly, so they leave that cache
 * alone. Token, channel oid, ChannelId, model, systemVersion and netState are stored only on the
 * object.
 */
package com.obvanix.utils.config;

import com.obvanix.utils.PDUtils.PDGameInfoCacheUtils;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;

import java.io.Serializable;

public class PDPayUserInfo implements Serializable {

    /**
     * String fields start as "" and ints as 0, so they are null only if a caller passes null
     * explicitly.
     */
    private String channelOid = "";
    private String token = "";
    private String gameUid = "";
    private String roleId = "";
    private String roleLevel = "";
    private String serverId = "";
    private String serverName = "";
    private String rolename = "";
    private String partyName = "";
    private String pushInfo = "";
    private int balance = 0;
    private int vipLevel = 0;
    private String model = "";
    private String systemVersion = "";
    /**
     * No constructor sets it, so it stays "" until setNetState is called.
     */
    private String netState = "";
    private String ChannelId = "";

    public static final int STARTGAME = 0;
    public static final int ROLELEVELUP = 1;
    public static final int CREATEROLE = 2;

    public String getChannelId() {
        return ChannelId;
    }

    public void setChannelId(String channelId) {
        ChannelId = channelId;
    }

    /**
     * Reads the device model and system version at construction, so each new object reflects the
     * current device.
     */
    public PDPayUserInfo() {
        setPhoneState(this);
    }

    /**
     * After the three arguments, the remaining game fields are reset to the same defaults as their
     * declarations, so the result equals a fresh object with only gameUid, token and ChannelId
     * changed.
     */
    public PDPayUserInfo(String gameUid, String token, String channelId) {
        this();
        this.gameUid = gameUid;
        this.token = token;
        this.ChannelId = channelId;

        this.channelOid = "";
        this.roleId = "";
        this.roleLevel = "";
        this.serverId = "";
        this.serverName = "";
        this.rolename = "";
        this.partyName = "";
        this.pushInfo = "";
        this.balance = 0;
        this.vipLevel = 0;
    }

    /**
     * Sets every game field except ChannelId, which stays "".
     */
    public PDPayUserInfo(String channelOid, String token, String gameUid, String roleId, String roleLevel, String serverId, String serverName, String rolename, String partyName, String pushInfo, int balance, int vipLevel) {
        this();
        this.channelOid = channelOid;
        this.token = token;
        this.gameUid = gameUid;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.rolename = rolename;
        this.partyName = partyName;
        this.pushInfo = pushInfo;
        this.balance = balance;
        this.vipLevel = vipLevel;
    }

    /**
     * Token and ChannelId are not among the arguments and stay "".
     */
    public PDPayUserInfo(String gameUid, String roleId, String roleLevel, String serverId, String serverName, int balance, int vipLevel) {
        this();
        this.gameUid = gameUid;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.balance = balance;
        this.vipLevel = vipLevel;

        this.channelOid = "";
        this.rolename = "";
        this.partyName = "";
        this.pushInfo = "";
    }

    /**
     * Fills only role and server fields; token and ChannelId stay "" and the rest are reset to
     * defaults.
     */
    public PDPayUserInfo(String roleId, String roleLevel, String serverId, String serverName) {
        this();
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;


        this.gameUid = "";
        this.balance = 0;
        this.vipLevel = 0;
        this.channelOid = "";
        this.rolename = "";
        this.partyName = "";
        this.pushInfo = "";
    }

    /**
     * Any exception is caught and printed. If getModel throws, both fields stay ""; if only
     * getSystemVersion throws, the model is kept and the version stays "".
     */
    private void setPhoneState(PDPayUserInfo gameInfo) {
        try {
            gameInfo.model = SystemUtils.getModel();
            gameInfo.systemVersion = SystemUtils.getSystemVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public String getChannelOid() {
        return channelOid;
    }

    public void setChannelOid(String channelOid) {
        this.channelOid = channelOid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        // The field is written before the cache call, so the object keeps the new value even if
        // that call throws. The other cache-backed setters follow the same order.
        this.vipLevel = vipLevel;
        PDGameInfoCacheUtils.getInstance().setVipLevel(vipLevel);
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
        PDGameInfoCacheUtils.getInstance().setBalance(balance);
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
        PDGameInfoCacheUtils.getInstance().setPushInfo(pushInfo);
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
        PDGameInfoCacheUtils.getInstance().setPartyName(partyName);
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
        PDGameInfoCacheUtils.getInstance().setRolename(rolename);
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
        PDGameInfoCacheUtils.getInstance().setServerName(serverName);
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
        PDGameInfoCacheUtils.getInstance().setServerId(serverId);
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        PDGameInfoCacheUtils.getInstance().setRoleLevel(roleLevel);
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
        PDGameInfoCacheUtils.getInstance().setRoleId(roleId);
    }

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
        PDGameInfoCacheUtils.getInstance().setGameUid(gameUid);
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getNetState() {
        return netState;
    }

    public void setNetState(String netState) {
        this.netState = netState;
    }

    /**
     * Lists all sixteen fields in declaration order, token included, under the label PDGanmeInfo;
     * unset strings show as ''.
     */
    @Override
    public String toString() {
        return "PDGanmeInfo{" +
                "channelOid='" + channelOid + '\'' +
                ", token='" + token + '\'' +
                ", gameUid='" + gameUid + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", rolename='" + rolename + '\'' +
                ", partyName='" + partyName + '\'' +
                ", pushInfo='" + pushInfo + '\'' +
                ", balance=" + balance +
                ", vipLevel=" + vipLevel +
                ", model='" + model + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", netState='" + netState + '\'' +
                ", ChannelId='" + ChannelId + '\'' +
                '}';
    }
}
