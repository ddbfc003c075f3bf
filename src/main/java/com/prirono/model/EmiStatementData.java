/*
 * Holds one EMI statement row as strings: loan id, EMI number, date, amount, principal and
 * interest. EmiStatementDataAdapter writes these straight into its six row TextViews. Setters
 * store values as given, and a field that is never set stays null, so it shows as empty text in
 * that row.
 */
package com.prirono.model;

/**
 * One paid EMI line of a loan statement.
 */
public class EmiStatementData {

    private String loanId;
    private String emiNo;
    private String date;
    private String amount;
    private String principle;
    private String interest;

    public String getLoanId() {
        return loanId;
    }

    public void setLoanId(String loanId) {
        this.loanId = loanId;
    }

    public String getEmiNo() {
        return emiNo;
    }

    public void setEmiNo(String emiNo) {
        this.emiNo = emiNo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPrinciple() {
        return principle;
    }

    public void setPrinciple(String principle) {
        this.principle = principle;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }
}
