/*
 * Holds a player's game, role and server details plus device facts, and mirrors most player fields
 * into the PDGameInfoCacheUtils singleton. Every constructor chains to the no-arg one, which reads
 * model and system version from SystemUtils. The other constructors then assign fields directly
 * and never touch the cache. Only the setters for uid, role id, role level, role name, server id
 * and name, party, push info, balance and VIP level write through to the cache. Values given only
 * to a constructor therefore never reach the cache. Token, both channel ids, model, version and
 * network state stay on the object alone.
 */
package com.obvanix.pd.config;

import com.obvanix.utils.PDUtils.PDGameInfoCacheUtils;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;

/**
 * 类型：PDGanmeInfo <br/>
 * 说明：游戏数据信息
 */
public class PDGanmeInfo {
    /**启动游戏方法的常量定义*/
    public static final int STARTGAME = 0;
    /**玩家升级*/
    public static final int ROLELEVELUP = 1;
    /**创建角色*/
    public static final int CREATEROLE = 2;

    //调用游戏启动方法游戏需要提供的参数信息
    /**渠道ID，各个渠道的唯一标示*/
    private String channelOid = "";
    /**登录时返回的用户token*/
    private  String token = "";
    /**平台 user ID*/
    private  String gameUid = "";
    /**游戏角色ID 或者验证角色*/
    private  String roleId = "";
    /**角色等级*/
    private  String roleLevel = "";
    /**服务器ID，如果有带有英文字母，请转成大写，渠道没有跳过即可。*/
    private  String serverId = "";
    /**服务器名称*/
    private  String serverName = "";
    /**游戏角色名称*/
    private  String rolename = "";
    /**工会名字，公会信息*/
    private  String partyName = "";
    /**推送代码，没有跳过即可*/
    private  String pushInfo = "";
    /**玩家支付货币余额，没有跳过即可*/
    private  int balance = 0;
    /**玩家Vip等级*/
    private  int vipLevel = 0;
    //登陆测试渠道手机信息

    /**手机型号*/
    private  String model = "";
    /**手机系统版本号*/
    private  String systemVersion = "";
    /**手机网络类型*/
    private  String netState = "";
    /**
     * Kept apart from channelOid; it is set only by the three-argument constructor and
     * setChannelId, and is never written to the cache.
     */
    private String ChannelId = "";


    /**
     * Any exception from SystemUtils is printed and swallowed, so construction does not fail here.
     * If the second call throws, model is set and systemVersion stays empty.
     */
    private void setPhoneState(PDGanmeInfo mInfo){
        try {
            mInfo.model = SystemUtils.getModel();
            mInfo.systemVersion = SystemUtils.getSystemVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Every other constructor calls this first, so the device details are filled before the
     * caller's values are assigned.
     */
    public PDGanmeInfo() {
        setPhoneState(this);
    }

    /**
     * Login-time form: it sets uid, token and the separate ChannelId, then sets each role and
     * server field to empty or zero, the same as the field defaults. Nothing is written to the
     * cache.
     */
    public PDGanmeInfo(String _gameUid, String _token, String _ChannelId) {
        this();
        this.gameUid = _gameUid;
        this.token = _token;
        this.ChannelId=_ChannelId;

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
     * Full form: note the order, with channelOid first, token second and gameUid third, unlike the
     * other constructors where uid comes first. Values are stored as given, including nulls.
     */
    public PDGanmeInfo(String _channelOid, String _token, String _gameUid, String _roleId,
                              String _roleLevel, String _serverId,
                              String _serverName, String _rolename, String _partyName,
                              String _pushInfo, int _balance, int _vipLevel) {
        this();
        this.channelOid = _channelOid;
        this.token = _token;
        this.gameUid = _gameUid;
        this.roleId = _roleId;
        this.roleLevel = _roleLevel;
        this.serverId = _serverId;
        this.serverName = _serverName;
        this.rolename = _rolename;
        this.partyName = _partyName;
        this.pushInfo = _pushInfo;
        this.balance = _balance;
        this.vipLevel = _vipLevel;
    }

    /**
     * Takes uid, role, server, balance and VIP level. channelOid, rolename, partyName and pushInfo
     * are set to empty, and token and ChannelId keep their empty defaults.
     */
    public PDGanmeInfo(String _gameUid, String _roleId, String _roleLevel, String _serverId,
                              String _serverName, int _balance, int _vipLevel) {
        this();
        this.gameUid = _gameUid;
        this.roleId = _roleId;
        this.roleLevel = _roleLevel;
        this.serverId = _serverId;
        this.serverName = _serverName;
        this.balance = _balance;
        this.vipLevel = _vipLevel;

        this.channelOid = "";
        this.rolename = "";
        this.partyName = "";
        this.pushInfo = "";
    }

    /**
     * Role and server only: gameUid is emptied, and balance and VIP level are zeroed; token and
     * ChannelId stay empty.
     */
    public PDGanmeInfo(String _roleId, String _roleLevel, String _serverId,
                              String _serverName) {
        this();
        this.roleId = _roleId;
        this.roleLevel = _roleLevel;
        this.serverId = _serverId;
        this.serverName = _serverName;

        this.gameUid= "";
        this.balance = 0;
        this.vipLevel = 0;

        this.channelOid = "";
        this.rolename = "";
        this.partyName = "";
        this.pushInfo = "";
    }

    public  String getChannelId() {
        return ChannelId;
    }
     /**
      * Changes only this object; unlike the player setters, it writes nothing to
      * PDGameInfoCacheUtils.
      */
     public  void setChannelId(String s) {
        this.ChannelId = s;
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

    /**
     * Write-through: it updates the field and then the cache singleton with the same value, so
     * this object and the cache agree after the call.
     */
    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
        PDGameInfoCacheUtils.getInstance().setVipLevel(vipLevel);
    }

    public int getBalance() {
        return balance;
    }

    /**
     * Same write-through as setVipLevel, with no range check, so a negative balance reaches the
     * cache unchanged.
     */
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

    /**
     * A uid given to a constructor stays out of the cache; only this setter copies it there.
     */
    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;

        PDGameInfoCacheUtils.getInstance().setGameUid(gameUid);
    }

    public String getModel() {
        return model;
    }

    /**
     * Overwrites the value read from SystemUtils at construction; it is not cached.
     */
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

    /**
     * Unlike model and systemVersion, netState is never filled automatically, so it stays empty
     * until set here.
     */
    public void setNetState(String netState) {
        this.netState = netState;
    }

    /**
     * Prints every field in declaration order, including the token, with ChannelId last.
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
