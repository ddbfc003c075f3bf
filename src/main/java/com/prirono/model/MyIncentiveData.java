/*
 * Carries one incentive summary as strings: the period dates, the voucher month, the self, chain
 * and total business, commission, spot, TDS, service charge and net payment. Values are stored
 * exactly as passed to the setters, with no arithmetic linking them, so nothing here checks that
 * the totals agree with their parts.
 */
package com.prirono.model;

/**
 * One incentive summary of the collector for a voucher month.
 */
public class MyIncentiveData {

    private String dateFrom;
    private String dateTo;
    /**
     * Net payment is stored as received, not computed here from commission and deductions.
     */
    private String netPayment;
    private String selfBusiness;
    private String chainBusiness;
    private String serviceCharge;
    /**
     * Total business is kept as given; nothing here adds self and chain business to produce it.
     */
    private String totalBusiness;
    private String totalCommission;
    private String totalSpot;
    private String totalTds;
    private String voucherMonth;

    /**
     * Setters accept any string, including null, and no date format is enforced.
     */
    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public String getNetPayment() {
        return netPayment;
    }

    public void setNetPayment(String netPayment) {
        this.netPayment = netPayment;
    }

    public String getSelfBusiness() {
        return selfBusiness;
    }

    public void setSelfBusiness(String selfBusiness) {
        this.selfBusiness = selfBusiness;
    }

    public String getChainBusiness() {
        return chainBusiness;
    }

    public void setChainBusiness(String chainBusiness) {
        this.chainBusiness = chainBusiness;
    }

    public void setServiceCharge(String serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public String getTotalBusiness() {
        return totalBusiness;
    }

    public void setTotalBusiness(String totalBusiness) {
        this.totalBusiness = totalBusiness;
    }

    public String getTotalCommission() {
        return totalCommission;
    }

    public void setTotalCommission(String totalCommission) {
        this.totalCommission = totalCommission;
    }

    public void setTotalSpot(String totalSpot) {
        this.totalSpot = totalSpot;
    }

    public String getTotalTds() {
        return totalTds;
    }

    public void setTotalTds(String totalTds) {
        this.totalTds = totalTds;
    }

    public void setVoucherMonth(String voucherMonth) {
        this.voucherMonth = voucherMonth;
    }
}
