/*
 * Holds nine string fields, each with a plain getter and setter, that the game fills. XmwMatrix's
 * sendRole reads them and sends each one as a form field of the same name. Nothing is checked
 * here; a field never set stays null and goes out as an empty value.
 */
package com.calribex.model;

/** The player's role, as the game reports it to the SDK. */
public class GameRoleInfo {
    /**
     * Sent as accountid, beside the logged-in account taken from XmwTimeData.
     */
    private String accountid;
    private String serverid;
    private String servername;
    private String rolename;
    /**
     * Level, VIP level, gold and diamond are strings too and are sent exactly as the game set
     * them, with no number check.
     */
    private String rolelv;
    private String rolevip;
    private String gold;
    private String diamond;
    private String profession;

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getRolelv() {
        return rolelv;
    }

    public void setRolelv(String rolelv) {
        this.rolelv = rolelv;
    }

    public String getRolevip() {
        return rolevip;
    }

    public void setRolevip(String rolevip) {
        this.rolevip = rolevip;
    }

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }
}
