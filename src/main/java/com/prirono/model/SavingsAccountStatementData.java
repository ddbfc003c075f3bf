/*
 * Holds one savings statement transaction as strings: account number, date, transaction number,
 * narration, debit, credit and amount. Debit, credit and amount are three independent fields; the
 * class derives none of them from the others, and each getter returns exactly what its setter
 * stored.
 */
package com.prirono.model;

/**
 * One transaction line of a savings account statement.
 */
public class SavingsAccountStatementData {

    private String accNo;
    private String date;
    private String transactionNo;
    private String narration;
    private String debit;
    private String credit;
    /**
     * The amount is stored as received; nothing here ties it to the debit or credit value.
     */
    private String amount;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public String getNarration() {
        return narration;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public String getDebit() {
        return debit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
