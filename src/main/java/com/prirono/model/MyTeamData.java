/*
 * Holds one team row as strings: the advisor's code, name and rank, the introCode and introName
 * pair, and a status. All six fields are stored values with matching getters and setters, and none
 * of them is validated.
 */
package com.prirono.model;

/**
 * One advisor of the collector's team.
 */
public class MyTeamData {

    private String advCode;
    private String advName;
    private String rank;
    private String introCode;
    private String introName;
    /**
     * Status is free text here; no set of allowed values is enforced.
     */
    private String status;

    public String getAdvCode() {
        return advCode;
    }

    public void setAdvCode(String advCode) {
        this.advCode = advCode;
    }

    public String getAdvName() {
        return advName;
    }

    public void setAdvName(String advName) {
        this.advName = advName;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getIntroCode() {
        return introCode;
    }

    public void setIntroCode(String introCode) {
        this.introCode = introCode;
    }

    public String getIntroName() {
        return introName;
    }

    public void setIntroName(String introName) {
        this.introName = introName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
