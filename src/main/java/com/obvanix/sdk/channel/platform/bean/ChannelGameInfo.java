/*
 * Carries the game's role and server details as fixed values: the full constructor fills every
 * field and only getters follow, so changing a value means building a new instance. The no-arg
 * constructor leaves strings empty and numbers at zero, while the full constructor stores whatever
 * it is given.
 */
package com.obvanix.sdk.channel.platform.bean;

/**
 * The game's role information, given at gameStarted and kept in InstanceCore.
 */
public class ChannelGameInfo {
    /** 渠道ID */
    private String channelOid = "";
    /** 登录时返回的用户token */
    private String token = "";
    /** 平台 user ID */
    private String gameUid = "";
    /** 游戏角色ID */
    private String roleId = "";
    /** 角色等级 */
    private String roleLevel = "";
    /** 服务器ID */
    private String serverId = "";
    /** 服务器名称 */
    private String serverName = "";
    /** 游戏角色名称 */
    private String gameName = "";
    /** 工会名字 */
    private String partyName = "";
    /** 推送代码 */
    private String pushInfo = "";
    /** 玩家支付货币余额 */
    private int balance = 0;
    /** 玩家Vip等级 */
    private int vipLevel = 0;
    /** 角色创建时间 */
    private Long rolecreatetime = 0L;
    /** 扩展信息 */
    private String exinfo1 = "";
    private String exinfo2 = "";

    /**
     * Leaves every field at its default, so getters return "" or 0 rather than null.
     */
    public ChannelGameInfo() {
    }

    /**
     * Arguments are stored without checks, so a null here replaces the "" default; rolecreatetime
     * is a boxed Long and can end up null too.
     */
    public ChannelGameInfo(String channelOid, String token, String gameUid, String roleId, String roleLevel,
                           String serverId, String serverName, String gameName, String partyName, String pushInfo,
                           int balance, int vipLevel, Long rolecreatetime, String exinfo1, String exinfo2) {
        this.channelOid = channelOid;
        this.token = token;
        this.gameUid = gameUid;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.gameName = gameName;
        this.partyName = partyName;
        this.pushInfo = pushInfo;
        this.balance = balance;
        this.vipLevel = vipLevel;
        this.rolecreatetime = rolecreatetime;
        this.exinfo1 = exinfo1;
        this.exinfo2 = exinfo2;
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

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * The role name.
     */
    public String getGameName() {
        return gameName;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public int getBalance() {
        return balance;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    /**
     * Boxed Long: a caller that unboxes it gets a NullPointerException if null was passed to the
     * constructor.
     */
    public Long getRolecreatetime() {
        return rolecreatetime;
    }

    public String getExinfo1() {
        return exinfo1;
    }

    public String getExinfo2() {
        return exinfo2;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, token included.
        return "ChannelGameInfo{channelOid=" + channelOid + ", token=" + token + ", gameUid=" + gameUid
                + ", roleId=" + roleId + ", roleLevel=" + roleLevel + ", serverId=" + serverId
                + ", serverName=" + serverName + ", gameName=" + gameName + ", partyName=" + partyName
                + ", pushInfo=" + pushInfo + ", balance=" + balance + ", vipLevel=" + vipLevel
                + ", rolecreatetime=" + rolecreatetime + ", exinfo1=" + exinfo1 + ", exinfo2=" + exinfo2 + "}";
    }
}
