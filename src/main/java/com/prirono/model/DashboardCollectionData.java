/*
 * Pairs a card heading with its amount; unlike the other models, the amount is a double, which is
 * 0.0 until set.
 */
package com.prirono.model;

/**
 * One dashboard collection card: its heading and amount.
 */
public class DashboardCollectionData {

    private String title;
    private double amount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
