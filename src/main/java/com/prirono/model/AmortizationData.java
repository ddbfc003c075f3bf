/*
 * Holds one amortization row as plain strings: EMI number, due date, EMI amount, its principal and
 * interest parts, and the balance. Values are stored exactly as given, with no parsing, so any
 * arithmetic on them needs a conversion by the caller.
 */
package com.prirono.model;

/**
 * One instalment of a loan's amortization schedule.
 */
public class AmortizationData {

    private String emiNo;
    private String dueDate;
    private String emi;
    private String principle;
    private String interest;
    /**
     * The balance is kept as received; nothing here derives it from the other fields.
     */
    private String balance;

    public String getEmiNo() {
        return emiNo;
    }

    public void setEmiNo(String emiNo) {
        this.emiNo = emiNo;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getEmi() {
        return emi;
    }

    public void setEmi(String emi) {
        this.emi = emi;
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

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
