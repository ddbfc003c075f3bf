/*
 * Holds one instalment row of a policy statement as strings: policy number, instalment number, due
 * and pay dates, amount, balance and pay mode. Nothing is parsed, so comparing the dates or adding
 * the amounts needs a conversion by the caller.
 */
package com.prirono.model;

/**
 * One instalment line of a policy (renewal) statement.
 */
public class PolicyStatementData {

    private String policyNo;
    private String instNo;
    private String dueDate;
    /**
     * Due date and pay date are separate fields, so a row can carry a due date with a different
     * pay date or none; an unset field stays null.
     */
    private String payDate;
    private String amount;
    private String balance;
    private String payMode;

    public String getPolicyNo() {
        return policyNo;
    }

    public void setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
    }

    public String getInstNo() {
        return instNo;
    }

    public void setInstNo(String instNo) {
        this.instNo = instNo;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }
}
