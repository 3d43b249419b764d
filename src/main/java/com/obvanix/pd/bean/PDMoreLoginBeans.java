package com.obvanix.pd.bean;

/**
 * One login plugin shown in the "more login" grid.
 */
public class PDMoreLoginBeans {
    /** drawable name, pd_sdk_morelogin_icon_&lt;name&gt; */
    private String loginIcon;
    /** plugin name, e.g. facebook */
    private String loginName;
    /** string name, pd_sdk_morelogin_name_&lt;name&gt; */
    private String loginDisplayName;

    public PDMoreLoginBeans(String loginIcon, String loginName, String loginDisplayName) {
        this.loginIcon = loginIcon;
        this.loginName = loginName;
        this.loginDisplayName = loginDisplayName;
    }

    public String getLoginIcon() {
        return loginIcon;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginDisplayName() {
        return loginDisplayName;
    }
}
