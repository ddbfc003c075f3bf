/*
 * Keeps the signed-in collector's details in one object shared by the whole process. getInstance
 * creates it on its first call and returns that same object afterwards. A value set through one
 * reference is therefore seen by every later caller, as when KycUploadActivity reads
 * getGlobalUserCode for its upload. Every field starts null and stays null until its setter runs;
 * nothing here clears them.
 */
package com.prirono.model;

/**
 * The signed-in collector, kept in one shared instance: sign-in fills it and every screen reads it.
 */
public class UserData {

    /**
     * Static, so the object lasts as long as the process does; a new process starts with no
     * instance and empty fields.
     */
    private static UserData instance;

    private String globalBCode;
    private String globalBranchName;
    private String globalUserCode;
    private String globalUserName;
    private String userType;
    private String userPassword;
    private String cashLimit;
    private String chequeLimit;
    private String globalMemberCode;
    private String globalUserPic;

    public static UserData getInstance() {
        if (instance == null) {
            instance = new UserData();
        }
        return instance;
    }

    public String getGlobalBCode() {
        return globalBCode;
    }

    public void setGlobalBCode(String globalBCode) {
        this.globalBCode = globalBCode;
    }

    public String getGlobalBranchName() {
        return globalBranchName;
    }

    public void setGlobalBranchName(String globalBranchName) {
        this.globalBranchName = globalBranchName;
    }

    /**
     * Returns null if read before any setGlobalUserCode call.
     */
    public String getGlobalUserCode() {
        return globalUserCode;
    }

    public void setGlobalUserCode(String globalUserCode) {
        this.globalUserCode = globalUserCode;
    }

    public String getGlobalUserName() {
        return globalUserName;
    }

    public void setGlobalUserName(String globalUserName) {
        this.globalUserName = globalUserName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setCashLimit(String cashLimit) {
        this.cashLimit = cashLimit;
    }

    public void setChequeLimit(String chequeLimit) {
        this.chequeLimit = chequeLimit;
    }

    public void setGlobalMemberCode(String globalMemberCode) {
        this.globalMemberCode = globalMemberCode;
    }

    public void setGlobalUserPic(String globalUserPic) {
        this.globalUserPic = globalUserPic;
    }
}
