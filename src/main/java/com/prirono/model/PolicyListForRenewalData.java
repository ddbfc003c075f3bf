package com.prirono.model;

/**
 * A policy that can be renewed or read: its number and applicant name.
 */
public class PolicyListForRenewalData {

    private String policyNo;
    private String applicantName;

    public String getPolicyNo() {
        return policyNo;
    }

    public void setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }
}
