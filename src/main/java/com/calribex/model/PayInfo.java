/*
 * Holds nine strings, each with a plain getter and setter, that the game fills.
 * XmwMatrix.invokePay sends them unchanged to the server's /purchases as form fields of the same
 * names. No field is checked here; an unset one is null and goes out empty.
 */
package com.calribex.model;

/** One order that the game asks the SDK to pay. */
public class PayInfo {
    /**
     * Sent as purchase_serial, next to app_order_id; neither is checked here for being unique.
     */
    private String purchase_serial;
    /**
     * A string passed on as given; no format or range is checked here.
     */
    private String amount;
    private String notify_url;
    private String app_subject;
    private String app_description;
    /**
     * app_ext1 and app_ext2 go out as the game set them, or empty when unset.
     */
    private String app_ext1;
    private String app_ext2;
    private String app_order_id;
    private String app_user_id;

    public String getPurchase_serial() {
        return purchase_serial;
    }

    public void setPurchase_serial(String purchase_serial) {
        this.purchase_serial = purchase_serial;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getApp_subject() {
        return app_subject;
    }

    public void setApp_subject(String app_subject) {
        this.app_subject = app_subject;
    }

    public String getApp_description() {
        return app_description;
    }

    public void setApp_description(String app_description) {
        this.app_description = app_description;
    }

    public String getApp_ext1() {
        return app_ext1;
    }

    public void setApp_ext1(String app_ext1) {
        this.app_ext1 = app_ext1;
    }

    public String getApp_ext2() {
        return app_ext2;
    }

    public void setApp_ext2(String app_ext2) {
        this.app_ext2 = app_ext2;
    }

    public String getApp_order_id() {
        return app_order_id;
    }

    public void setApp_order_id(String app_order_id) {
        this.app_order_id = app_order_id;
    }

    public String getApp_user_id() {
        return app_user_id;
    }

    public void setApp_user_id(String app_user_id) {
        this.app_user_id = app_user_id;
    }
}
