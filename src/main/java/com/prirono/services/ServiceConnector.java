/*
 * Builds every endpoint address once, when the class is initialised: BASE_URL is read from the
 * system property, and each constant joins it to a fixed suffix. Screens pass these strings to
 * VolleyRequest; KycUploadActivity, for one, uses LOAD_ALL_MEMBER and KYC_UPLOAD. The fields are
 * static finals computed at class initialisation, not compile-time constants, so changing the
 * property afterwards does not change them, and the property must be set before the class is first
 * used.
 */
package com.prirono.services;

/**
 * Addresses of the society's web service. Every address is the base address followed by the
 * constant's own name. The base address is one setting, the system property "prirono.server",
 * which by default points at the replacement server in stubs/server on this machine.
 */
public class ServiceConnector {

    /**
     * The property value is used verbatim and nothing inserts a slash, so a value needs its own
     * trailing slash; otherwise each suffix runs into the last path segment, as a base ending in
     * "api" would give "apiLOGIN".
     */
    public static final String BASE_URL = System.getProperty("prirono.server", "http://localhost:8085/api/");

    /**
     * Each suffix repeats its constant's name letter for letter, and the constants are sorted by
     * name.
     */
    public static final String BRANCH_LIST = BASE_URL + "BRANCH_LIST";
    public static final String CHANGE_PASSWORD = BASE_URL + "CHANGE_PASSWORD";
    public static final String DASHBOARD_COLLECTION_LIST = BASE_URL + "DASHBOARD_COLLECTION_LIST";
    public static final String GET_ALL_LOAN = BASE_URL + "GET_ALL_LOAN";
    public static final String GET_COLLECTION_REPORT = BASE_URL + "GET_COLLECTION_REPORT";
    public static final String GET_COLLECTOR_PROFILE = BASE_URL + "GET_COLLECTOR_PROFILE";
    public static final String GET_LOAN_EMI_STATEMENT = BASE_URL + "GET_LOAN_EMI_STATEMENT";
    public static final String GET_POLICY_STATEMENT = BASE_URL + "GET_POLICY_STATEMENT";
    public static final String GET_SB_ACCOUNT_PLAN = BASE_URL + "GET_SB_ACCOUNT_PLAN";
    public static final String GET_SB_OPENING_AMOUNT = BASE_URL + "GET_SB_OPENING_AMOUNT";
    /**
     * Because each suffix copies its name exactly, INSERT_IRREGULAR_LOAN__EMI and
     * INSERT_REGULAR_LOAN__EMI carry the double underscore into the address itself, while the
     * LOAD_..._FOR_EMI addresses use a single one.
     */
    public static final String INSERT_IRREGULAR_LOAN__EMI = BASE_URL + "INSERT_IRREGULAR_LOAN__EMI";
    public static final String INSERT_LOAN = BASE_URL + "INSERT_LOAN";
    public static final String INSERT_POLICY = BASE_URL + "INSERT_POLICY";
    public static final String INSERT_REGULAR_LOAN__EMI = BASE_URL + "INSERT_REGULAR_LOAN__EMI";
    public static final String INSERT_RENEWAL = BASE_URL + "INSERT_RENEWAL";
    public static final String INSERT_SB_ACCOUNT = BASE_URL + "INSERT_SB_ACCOUNT";
    public static final String INSERT_SB_TRANSACTION = BASE_URL + "INSERT_SB_TRANSACTION";
    /**
     * KYC_UPLOAD receives the Base64 document among its parameters, so its request grows with the
     * image, by about 4 characters of text per 3 bytes of image.
     */
    public static final String KYC_UPLOAD = BASE_URL + "KYC_UPLOAD";
    public static final String LOAD_ALL_LOAN_PLAN = BASE_URL + "LOAD_ALL_LOAN_PLAN";
    /**
     * KycUploadActivity requests LOAD_ALL_MEMBER with no parameters and reads the member codes and
     * names for its spinner from the reply.
     */
    public static final String LOAD_ALL_MEMBER = BASE_URL + "LOAD_ALL_MEMBER";
    public static final String LOAD_ALL_POLICY_PLAN = BASE_URL + "LOAD_ALL_POLICY_PLAN";
    public static final String LOAD_COLLECTOR_SAVINGS_ACCOUNT = BASE_URL + "LOAD_COLLECTOR_SAVINGS_ACCOUNT";
    public static final String LOAD_COLLECTOR_TEAM = BASE_URL + "LOAD_COLLECTOR_TEAM";
    public static final String LOAD_IRREGULAR_LOAN_DETAILS_FOR_EMI = BASE_URL + "LOAD_IRREGULAR_LOAN_DETAILS_FOR_EMI";
    public static final String LOAD_LOAN_AMORTIZATION = BASE_URL + "LOAD_LOAN_AMORTIZATION";
    public static final String LOAD_LOAN_AMOUNT_CHECKING = BASE_URL + "LOAD_LOAN_AMOUNT_CHECKING";
    public static final String LOAD_LOAN_CALCULATE_EMI = BASE_URL + "LOAD_LOAN_CALCULATE_EMI";
    public static final String LOAD_LOAN_CALCULATOR = BASE_URL + "LOAD_LOAN_CALCULATOR";
    public static final String LOAD_LOAN_ID_FOR_EMI = BASE_URL + "LOAD_LOAN_ID_FOR_EMI";
    public static final String LOAD_LOAN_PLAN_DETAILS = BASE_URL + "LOAD_LOAN_PLAN_DETAILS";
    public static final String LOAD_LOAN_TERM = BASE_URL + "LOAD_LOAN_TERM";
    public static final String LOAD_MEMBER_DETAILS_FOR_ENTRY_FORM = BASE_URL + "LOAD_MEMBER_DETAILS_FOR_ENTRY_FORM";
    public static final String LOAD_MEMBER_PROFILE = BASE_URL + "LOAD_MEMBER_PROFILE";
    public static final String LOAD_OWN_INCENTIVE = BASE_URL + "LOAD_OWN_INCENTIVE";
    public static final String LOAD_POLICY_DETAILS_FOR_RENEWAL = BASE_URL + "LOAD_POLICY_DETAILS_FOR_RENEWAL";
    public static final String LOAD_POLICY_FOR_RENEWAL = BASE_URL + "LOAD_POLICY_FOR_RENEWAL";
    public static final String LOAD_POLICY_FOR_STATEMENT = BASE_URL + "LOAD_POLICY_FOR_STATEMENT";
    public static final String LOAD_POLICY_MATURITY_DETAILS = BASE_URL + "LOAD_POLICY_MATURITY_DETAILS";
    public static final String LOAD_POLICY_MODE = BASE_URL + "LOAD_POLICY_MODE";
    public static final String LOAD_POLICY_SCHEME_NAME = BASE_URL + "LOAD_POLICY_SCHEME_NAME";
    public static final String LOAD_REGULAR_LOAN_DETAILS_FOR_EMI = BASE_URL + "LOAD_REGULAR_LOAN_DETAILS_FOR_EMI";
    public static final String LOAD_SB_ACCOUNT_ALL_STATEMENT = BASE_URL + "LOAD_SB_ACCOUNT_ALL_STATEMENT";
    public static final String LOAD_SB_ACCOUNT_DETAILS = BASE_URL + "LOAD_SB_ACCOUNT_DETAILS";
    public static final String LOAD_SB_ACCOUNT_LIST_TRANSACTION_ENTRY = BASE_URL + "LOAD_SB_ACCOUNT_LIST_TRANSACTION_ENTRY";
    public static final String LOAD_SB_BALANCE = BASE_URL + "LOAD_SB_BALANCE";
    public static final String LOAD_VOUCHER_MONTH = BASE_URL + "LOAD_VOUCHER_MONTH";
    public static final String LOGIN = BASE_URL + "LOGIN";
    public static final String MAIN_MENU_LIST = BASE_URL + "MAIN_MENU_LIST";
    public static final String SUB_MENU_LIST = BASE_URL + "SUB_MENU_LIST";
    public static final String VERSION_CHECK = BASE_URL + "VERSION_CHECK";
}
