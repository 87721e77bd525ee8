package com.calribex.data;

import android.os.Handler;

/**
 * The SDK's state for this run: its settings (read by XmwMatrix.initxmw), the logged-in account and its tokens,
 * the profile from the server and the handler that takes the payment app's result.
 */
public class XmwTimeData {
    private static final XmwTimeData instance = new XmwTimeData();

    public static XmwTimeData getInstance() {
        return instance;
    }

    public final String SDKVersion = "1.0";
    public final String userFileName = "xmw_users.txt";

    public String ohost;
    public String ahost;
    public String OAppId;
    public String agent_id;
    public String UserAgreementUrl;
    public String PrivacyAgreementUrl;
    public String AgreementUrl;

    public boolean islandscape;
    public boolean isLoginShow;
    public String account;
    public String accountId;
    public String access_token;
    public String access_token_new;

    public String has_set_pay_password;
    public String required_pay_password;
    public String small_amount;
    public String avatar;
    public String nickname;
    public String coin;
    public String mobile;
    public String adt_id;
    public String is_valid_mobile;
    public String UID;
    public boolean IS_GUEST;

    public Handler handler;
}
