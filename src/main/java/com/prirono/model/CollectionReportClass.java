/*
 * Carries one collection report row as strings: transaction date, account number, applicant name,
 * amount, payBy, pTable and payFor. Each getter returns exactly what its setter stored, with no
 * validation or conversion, and an unset field stays null.
 */
package com.prirono.model;

/**
 * One entry of the collection report.
 */
public class CollectionReportClass {

    private String tDate;
    private String accountNo;
    private String applicantName;
    private String amount;
    private String payBy;
    private String pTable;
    private String payFor;

    /**
     * The accessors for tDate and pTable capitalise the letter after get or set, so callers use
     * getTDate and getPTable.
     */
    public String getTDate() {
        return tDate;
    }

    public void setTDate(String tDate) {
        this.tDate = tDate;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getApplicantName() {
        return applicantName;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayBy() {
        return payBy;
    }

    public void setPayBy(String payBy) {
        this.payBy = payBy;
    }

    public String getPTable() {
        return pTable;
    }

    public void setPTable(String pTable) {
        this.pTable = pTable;
    }

    public String getPayFor() {
        return payFor;
    }

    public void setPayFor(String payFor) {
        this.payFor = payFor;
    }
}
