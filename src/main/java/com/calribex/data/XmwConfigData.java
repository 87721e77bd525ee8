package com.calribex.data;

/** The account's settings from the server's /config, read after each login. */
public class XmwConfigData {
    private static final XmwConfigData instance = new XmwConfigData();

    public static XmwConfigData getInstance() {
        return instance;
    }

    public String account;
    public String real_name_auth;
    public String force_real_name_auth;
    public boolean isOld;
    public String buoy = "0";
    public String changeUser;
    public String deny_xmbpay;
}
