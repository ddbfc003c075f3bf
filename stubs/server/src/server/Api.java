/*
 * Answers each service address by name. handle keeps the posted form fields, and its switch calls
 * one handler, which reads them through p (trimmed, with an absent field read as ""). That handler
 * builds its JSONObject answer from the shared Store; an unknown name gives null. Look-ups answer
 * with Error_Code and a named array. Inserts put their status inside the single array element,
 * through one or successMsg, and append to the Store's lists. Those given PayMode SBAccount also
 * debit the named savings account.
 */
package server;

import static server.Store.date;
import static server.Store.dmy;
import static server.Store.find;
import static server.Store.fmt;
import static server.Store.list;
import static server.Store.num;
import static server.Store.o;
import static server.Store.r2;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One method per address of the society's web service. Each answer has the keys, nesting and
 * status convention that the app's handler for that address reads, and is computed from the
 * Store and the posted form fields.
 */
final class Api {
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMM-yyyy", Locale.ENGLISH);
    private final Store st;
    private Map<String, String> params;

    Api(Store st) { this.st = st; }

    /** Answers one address; null when the name is not an address of the service. */
    JSONObject handle(String name, Map<String, String> params) throws Exception {
        this.params = params;
        switch (name) {
            case "VERSION_CHECK": return versionCheck();
            case "LOGIN": return login();
            case "DASHBOARD_COLLECTION_LIST": return dashboard();
            case "MAIN_MENU_LIST": return menu(false);
            case "SUB_MENU_LIST": return menu(true);
            case "GET_COLLECTOR_PROFILE": return profile();
            case "CHANGE_PASSWORD": return changePassword();
            case "GET_COLLECTION_REPORT": return collectionReport();
            case "LOAD_MEMBER_PROFILE": return memberProfile();
            case "LOAD_COLLECTOR_TEAM": return team();
            case "LOAD_VOUCHER_MONTH": return voucherMonths();
            case "LOAD_OWN_INCENTIVE": return incentive();
            case "BRANCH_LIST": return branchList();
            case "LOAD_COLLECTOR_SAVINGS_ACCOUNT": return collectorSavings();
            case "LOAD_SB_BALANCE": return sbBalance();
            case "LOAD_POLICY_FOR_RENEWAL": return policyList(true);
            case "LOAD_POLICY_FOR_STATEMENT": return policyList(false);
            case "LOAD_POLICY_DETAILS_FOR_RENEWAL": return policyDetails();
            case "GET_POLICY_STATEMENT": return policyStatement();
            case "INSERT_RENEWAL": return insertRenewal();
            case "LOAD_LOAN_ID_FOR_EMI": return loanList(true);
            case "GET_ALL_LOAN": return loanList(false);
            case "LOAD_REGULAR_LOAN_DETAILS_FOR_EMI": return regularDetails();
            case "LOAD_IRREGULAR_LOAN_DETAILS_FOR_EMI": return irregularDetails();
            case "GET_LOAN_EMI_STATEMENT": return loanStatement();
            case "INSERT_REGULAR_LOAN__EMI": return insertEmi(false);
            case "INSERT_IRREGULAR_LOAN__EMI": return insertEmi(true);
            case "LOAD_ALL_MEMBER": return allMembers();
            case "LOAD_MEMBER_DETAILS_FOR_ENTRY_FORM": return memberDetails();
            case "LOAD_ALL_LOAN_PLAN": return loanPlans();
            case "LOAD_LOAN_TERM": return loanTerms();
            case "LOAD_LOAN_PLAN_DETAILS": return loanPlanDetails();
            case "LOAD_LOAN_AMOUNT_CHECKING": return loanAmountCheck();
            case "LOAD_LOAN_CALCULATE_EMI": return loanCalculateEmi();
            case "INSERT_LOAN": return insertLoan();
            case "LOAD_LOAN_CALCULATOR": return loanCalculator();
            case "LOAD_LOAN_AMORTIZATION": return amortization();
            case "LOAD_ALL_POLICY_PLAN": return policyPlans();
            case "LOAD_POLICY_SCHEME_NAME": return policySchemes();
            case "LOAD_POLICY_MODE": return policyMode();
            case "LOAD_POLICY_MATURITY_DETAILS": return maturityDetails();
            case "INSERT_POLICY": return insertPolicy();
            case "GET_SB_ACCOUNT_PLAN": return sbPlans();
            case "GET_SB_OPENING_AMOUNT": return sbOpeningAmount();
            case "INSERT_SB_ACCOUNT": return insertSbAccount();
            case "LOAD_SB_ACCOUNT_LIST_TRANSACTION_ENTRY": return sbAccountList();
            case "LOAD_SB_ACCOUNT_DETAILS": return sbAccountDetails();
            case "LOAD_SB_ACCOUNT_ALL_STATEMENT": return sbStatement();
            case "INSERT_SB_TRANSACTION": return insertSbTxn();
            case "KYC_UPLOAD": return kycUpload();
            default: return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    private String p(String k) { String v = params.get(k); return v == null ? "" : v.trim(); }

    private static JSONObject ok(String key, Object value) throws Exception { return o("Error_Code", 0, key, value); }

    private static JSONObject fail(int code, String msg) throws Exception { return o("Error_Code", code, "Msg", msg); }

    /** An answer whose status sits in its single array element, e.g. {"LoanInsert":[{"ErrorCode":0,...}]}. */
    private static JSONObject one(String key, JSONObject el, String codeKey, int code) throws Exception {
        el.put(codeKey, code);
        return o("Error_Code", code, key, new JSONArray().put(el));
    }

    private JSONObject user(String key) { return st.collector(p(key)); }

    private static String today() { return LocalDate.now().format(Store.YMD); }

    /** The posted yyyyMMdd (or dd/MM/yyyy) date, today when absent; null when unreadable. */
    private String day(String key) {
        if (p(key).isEmpty()) return today();
        LocalDate d = date(p(key));
        return d == null ? null : d.format(Store.YMD);
    }

    private boolean sbMode(String key) { return p(key).equalsIgnoreCase("SBAccount"); }

    private String branchOr(String key, JSONObject user) {
        JSONObject b = find(st.branches, "code", p(key));
        return b != null ? b.optString("code") : user.optString("branch");
    }

    // ---------------------------------------------------------------- start-up, login, dashboard, menus

    private JSONObject versionCheck() throws Exception {
        String sent = p("MobileVersion"), accepted = st.seed.optString("appVersion");
        boolean okv = compareVersions(sent, accepted) >= 0;
        return o("Error_Code", okv ? 0 : 1, "Msg", okv ? "Version accepted" : "Older version", "Version", accepted);
    }

    /** Dotted numeric comparison; -1 when the sent version is not numeric. */
    private static int compareVersions(String a, String b) {
        try {
            String[] x = a.split("\\."), y = b.split("\\.");
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                int u = i < x.length ? Integer.parseInt(x[i]) : 0, v = i < y.length ? Integer.parseInt(y[i]) : 0;
                if (u != v) return Integer.compare(u, v);
            }
            return 0;
        } catch (NumberFormatException e) { return -1; }
    }

    private JSONObject login() throws Exception {
        JSONObject c = user("MemberCode");
        boolean okl = c != null && c.optString("password").equals(params.get("Password")) && c.optString("status").equalsIgnoreCase("Active");
        JSONObject el = okl ? o("GlobalBCode", c.optString("branch"), "GlobalBranchName", st.branchName(c.optString("branch")),
                "GlobalUserCode", c.optString("code"), "GlobalUserName", c.optString("name"),
                "UserType", p("MemberType").isEmpty() ? "Collector" : p("MemberType"),
                "CashLimit", c.optString("cashLimit"), "ChequeLimit", c.optString("chequeLimit"),
                "GlobalMemberCode", c.optString("member"), "GlobalUserPic", c.optString("pic"))
                : o("Msg", "User not Registered");
        return one("UserDetails", el, "IsSuccess", okl ? 1 : 0).put("Error_Code", okl ? 0 : 1);
    }

    private JSONObject dashboard() throws Exception {
        JSONObject c = user("UserID");
        if (c == null) return fail(1, "No Collection found");
        String code = c.optString("code"), today = today(), month = today.substring(0, 6);
        double ren = 0, emi = 0, monthTotal = 0;
        for (JSONObject[] row : collections(code)) {
            JSONObject x = row[0];
            double amt = x.optDouble("amount", 0);
            if (x.optString("date").equals(today)) { if (row[1] == null) ren += amt; else emi += amt; }
            if (x.optString("date").startsWith(month)) monthTotal += amt;
        }
        JSONArray a = new JSONArray()
                .put(o("Head", "Today's Renewal", "Amount", r2(ren)))
                .put(o("Head", "Today's Loan EMI", "Amount", r2(emi)))
                .put(o("Head", "Today's Total", "Amount", r2(ren + emi)))
                .put(o("Head", "This Month's Collection", "Amount", r2(monthTotal)));
        return ok("DashboardDetails", a);
    }

    private JSONObject menu(boolean sub) throws Exception {
        if (user("UserID") == null) return fail(1, "No menu permission");
        String parent = sub ? p("MID") : "0";
        JSONArray a = new JSONArray();
        for (JSONObject m : list(st.menu))
            if (m.optString("parent").equals(parent)) {
                JSONObject el = o("mid", m.optString("mid"), "MenuName", m.optString("name"), "ImgName", m.optString("img"));
                if (!sub) el.put("isSubmenu", m.optInt("sub"));
                a.put(el);
            }
        return a.length() == 0 ? fail(1, "No menu permission") : ok(sub ? "SUBMenuList" : "MainMenuList", a);
    }

    private JSONObject profile() throws Exception {
        JSONObject c = user("Code");
        if (c == null) return fail(1, "No Details Found");
        JSONObject el = o("AdvisorCode", c.optString("code"), "MemberName", c.optString("name"), "Address", c.optString("address"),
                "mobile", c.optString("mobile"), "CspName", st.branchName(c.optString("branch")), "DOJ", dmy(c.optString("doj")),
                "DOB", dmy(c.optString("dob")), "Age", Store.age(c.optString("dob")), "RelativeName", c.optString("relativeName"),
                "RelativeRelation", c.optString("relation"), "PAN", c.optString("pan"), "Nominee", c.optString("nominee"),
                "NAge", c.optString("nAge"), "NRelation", c.optString("nRelation"));
        return ok("CollectorLoadProfile", new JSONArray().put(el));
    }

    private JSONObject changePassword() throws Exception {
        JSONObject c = user("UserId");
        String pwd = params.get("NewPwd") == null ? "" : params.get("NewPwd");
        // The old password (OldPwd) must be sent and match the stored one.
        String err = c == null ? "User not found" : pwd.trim().isEmpty() ? "New password is empty"
                : !c.optString("password").equals(params.get("OldPwd")) ? "Old password does not match" : null;
        if (err == null) c.put("password", pwd);
        JSONObject el = o("Errorcode", err == null ? "0" : "1", "Msg", err == null ? "Password changed successfully" : err);
        return o("Error_Code", err == null ? 0 : 1, "ChangePwd", new JSONArray().put(el));
    }

    /** The collector's collections: {renewal, null} or {loan payment, loan}. */
    private java.util.List<JSONObject[]> collections(String code) {
        java.util.List<JSONObject[]> r = new java.util.ArrayList<>();
        for (JSONObject x : list(st.renewals)) if (x.optString("user").equalsIgnoreCase(code)) r.add(new JSONObject[]{x, null});
        for (JSONObject x : list(st.loanPays))
            if (x.optString("user").equalsIgnoreCase(code)) r.add(new JSONObject[]{x, find(st.loans, "id", x.optString("loan"))});
        return r;
    }

    private JSONObject collectionReport() throws Exception {
        JSONObject c = user("ECode");
        LocalDate from = date(p("FDate")), to = date(p("TDate"));
        String type = p("TType"), status = p("AppStatus");
        if (c == null || from == null || to == null) return fail(1, "No Report Found");
        java.util.List<JSONObject[]> rows = collections(c.optString("code"));
        rows.sort((x, y) -> x[0].optString("date").compareTo(y[0].optString("date")));
        JSONArray a = new JSONArray();
        for (JSONObject[] row : rows) {
            JSONObject x = row[0];
            LocalDate d = date(x.optString("date"));
            String tt = row[1] == null ? "Renewal" : "Loan EMI";
            if (d == null || d.isBefore(from) || d.isAfter(to)) continue;
            if (!type.isEmpty() && !type.equalsIgnoreCase("All") && !type.equalsIgnoreCase(tt)) continue;
            if (!status.isEmpty() && !status.equalsIgnoreCase("All") && !status.equalsIgnoreCase(x.optString("status"))) continue;
            JSONObject acc = row[1] != null ? row[1] : find(st.policies, "no", x.optString("policy"));
            String member = acc == null ? "" : acc.optString("member");
            a.put(o("AccountNo", row[1] != null ? row[1].optString("id") : x.optString("policy"), "MemberName", st.memberName(member),
                    "Amount", fmt(x.optDouble("amount", 0)), "TDate", dmy(d), "AppStatus", x.optString("status"),
                    "PlanCode", acc == null ? "" : acc.optString(row[1] != null ? "plan" : "scheme"), "TType", tt));
        }
        return ok("Collectionsheet", a);
    }

    private JSONObject memberProfile() throws Exception {
        JSONObject c = user("CollectorCode");
        if (c == null) return fail(1, "No Member Found");
        JSONArray a = new JSONArray();
        for (JSONObject m : list(st.members))
            if (m.optString("collector").equalsIgnoreCase(c.optString("code")))
                a.put(o("MemberCode", m.optString("code"), "Name", m.optString("name"), "PhoneNo", m.optString("mobile"),
                        "Address", m.optString("address"), "Email", m.optString("email"), "Picture", m.optString("pic")));
        return ok("MemberList", a);
    }

    private JSONObject team() throws Exception {
        JSONObject c = user("CollectorCode");
        if (c == null) return fail(1, "No Team Found");
        JSONArray a = new JSONArray();
        for (JSONObject t : st.team(c.optString("code"))) {
            JSONObject intro = st.collector(t.optString("introducer"));
            a.put(o("AdvisorCode", t.optString("code"), "AdvisorName", t.optString("name"), "Rank", t.optString("rank"),
                    "IntroducerCode", t.optString("introducer"), "IntroName", intro == null ? "" : intro.optString("name"),
                    "AdvisorStatus", t.optString("status")));
        }
        return ok("Team", a);
    }

    private List<YearMonth> months() {
        List<YearMonth> r = new java.util.ArrayList<>();
        int n = Math.max(1, st.seed.optJSONObject("incentive") == null ? 3 : st.seed.optJSONObject("incentive").optInt("months", 3));
        for (int i = 0; i < n; i++) r.add(YearMonth.now().minusMonths(i));
        return r;
    }

    private JSONObject voucherMonths() throws Exception {
        JSONArray a = new JSONArray();
        for (YearMonth m : months()) a.put(o("VMonth", m.format(MONTH)));
        return ok("IncentiveMonth", a);
    }

    /** Policy business (openings and renewals) collected by a collector in a month: {all, openings}. */
    private double[] business(String code, YearMonth m) {
        double all = 0, open = 0;
        for (JSONObject pol : list(st.policies))
            if (pol.optString("collector").equalsIgnoreCase(code) && YearMonth.from(date(pol.optString("date"))).equals(m)) {
                all += pol.optDouble("amount", 0);
                open += pol.optDouble("amount", 0);
            }
        for (JSONObject r : list(st.renewals))
            if (r.optString("user").equalsIgnoreCase(code) && YearMonth.from(date(r.optString("date"))).equals(m)) all += r.optDouble("amount", 0);
        return new double[]{all, open};
    }

    private JSONObject incentive() throws Exception {
        JSONObject c = user("CollectorCode");
        YearMonth m = null;
        for (YearMonth x : months()) if (x.format(MONTH).equalsIgnoreCase(p("Vmonth"))) m = x;
        if (c == null || m == null) return fail(1, "No Incentive Found");
        JSONObject rate = st.seed.optJSONObject("incentive") == null ? new JSONObject() : st.seed.optJSONObject("incentive");
        double[] self = business(c.optString("code"), m);
        double chain = 0;
        for (JSONObject t : st.team(c.optString("code"))) chain += business(t.optString("code"), m)[0];
        if (self[0] + chain == 0) return fail(1, "No Incentive Found");
        double comm = r2(self[0] * rate.optDouble("selfPct", 0) / 100 + chain * rate.optDouble("chainPct", 0) / 100);
        double spot = r2(self[1] * rate.optDouble("spotPct", 0) / 100), gross = comm + spot;
        double tds = r2(gross * rate.optDouble("tdsPct", 0) / 100), svc = gross > 0 ? rate.optDouble("serviceCharge", 0) : 0;
        JSONObject el = o("DateFrom", dmy(m.atDay(1)), "DateTo", dmy(m.atEndOfMonth()), "NetPayment", fmt(Math.max(0, gross - tds - svc)),
                "SelfBusiness", fmt(self[0]), "ChainBusiness", fmt(chain), "ServiceCharge", fmt(svc), "TotalBusiness", fmt(self[0] + chain),
                "TotalCommission", fmt(comm), "TotalSpot", fmt(spot), "TotalTds", fmt(tds), "VoucherMonth", m.format(MONTH));
        return ok("ViewOwnORC", new JSONArray().put(el));
    }

    // ---------------------------------------------------------------- shared look-ups

    private JSONObject branchList() throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject b : list(st.branches)) a.put(o("CCode", b.optString("code"), "BNAME", b.optString("name")));
        return ok("EntryBranch", a);
    }

    private JSONObject collectorSavings() throws Exception {
        JSONObject c = user("CollectorCode");
        if (c == null) return fail(1, "No Account Found");
        JSONArray a = new JSONArray();
        String own = c.optString("member");
        for (JSONObject s : list(st.sbAccounts))
            if (!own.isEmpty() && s.optString("member").equalsIgnoreCase(own)) a.put(o("Accountno", s.optString("no")));
        return ok("CollectorSBList", a);
    }

    private JSONObject sbBalance() throws Exception {
        JSONObject s = find(st.sbAccounts, "no", p("AccountNo"));
        if (s == null) return fail(1, "No Balance Found");
        return ok("SBBalance", new JSONArray().put(o("BALANCE", String.format(Locale.ROOT, "%.2f", st.sbBalance(s.optString("no"))))));
    }

    // ---------------------------------------------------------------- policies: renewal and statements

    private JSONObject policyList(boolean forRenewal) throws Exception {
        JSONObject c = user("CollectorCode");
        if (c == null) return fail(1, "No Policy Found");
        JSONArray a = new JSONArray();
        for (JSONObject pol : list(st.policies)) {
            if (!pol.optString("collector").equalsIgnoreCase(c.optString("code")) || !pol.optString("type").equalsIgnoreCase(p("Type"))) continue;
            if (forRenewal) {
                JSONObject s = st.policyState(pol);
                if (pol.optString("type").equals("FD") || (!pol.optString("type").equals("Flexi") && s.getInt("paid") >= s.getInt("n"))) continue;
            }
            a.put(o("PolicyNo", pol.optString("no"), "ApplicantName", st.memberName(pol.optString("member"))));
        }
        return ok("GetPolicyNo", a);
    }

    private JSONObject policyDetails() throws Exception {
        JSONObject pol = find(st.policies, "no", p("PolicyNo"));
        if (pol == null) return fail(1, "No Policy Found");
        JSONObject m = st.member(pol.optString("member")), s = st.policyState(pol);
        JSONObject el = o("MemberName", m.optString("name"), "relativename", m.optString("relativeName"), "MemberCode", m.optString("code"),
                "Mobile", m.optString("mobile"), "Amount", fmt(pol.optDouble("amount")), "PlanCode", pol.optString("scheme"),
                "TotalDep", fmt(s.getDouble("tot")), "AmountDue", fmt(s.getDouble("due")), "LastPaidInstNo", String.valueOf(s.getInt("paid")),
                "LateFine", fmt(s.getDouble("fine")), "PlanType", pol.optString("type"), "PolicyDate", dmy(pol.optString("date")));
        return ok("PolicyDetails", new JSONArray().put(el));
    }

    private JSONObject policyStatement() throws Exception {
        JSONObject pol = find(st.policies, "no", p("PolicyNo"));
        if (pol == null) return fail(1, "No Statement Found");
        JSONObject sch = st.scheme(pol.optString("scheme"));
        String type = pol.optString("type");
        boolean perInst = sch != null && (type.equals("DRD") || type.equals("RD"));
        double inst = pol.optDouble("amount"), bal = 0;
        LocalDate start = date(pol.optString("date"));
        JSONArray a = new JSONArray();
        List<JSONObject> deps = st.deposits(pol);
        deps.add(0, o("date", pol.optString("date"), "amount", inst, "mode", pol.optString("payMode", "Cash")));
        int k = 0;
        for (JSONObject d : deps) {
            double amt = d.optDouble("amount", 0);
            int count = perInst ? (int) Math.round(amt / inst) : 1;
            for (int i = 0; i < count; i++) {
                k++;
                double part = perInst ? inst : amt;
                bal = r2(bal + part);
                a.put(o("PolicyNo", pol.optString("no"), "InstNo", String.valueOf(k),
                        "Duedate", perInst ? dmy(Store.instDue(start, sch, k)) : dmy(d.optString("date")), "PayDate", dmy(d.optString("date")),
                        "Amount", fmt(part), "Balance", fmt(bal), "PayMode", d.optString("mode")));
            }
        }
        return ok("PolicyStatement", a);
    }

    private JSONObject insertRenewal() throws Exception {
        JSONObject pol = find(st.policies, "no", p("PolicyNo")), c = user("UserID");
        String ymd = day("RenDate"), err = null, sb = p("SbAccountNo");
        double amt = num(p("Amount"));
        JSONObject s = pol == null ? null : st.policyState(pol);
        if (pol == null || c == null || ymd == null || !(amt > 0)) err = "Invalid policy, user, date or amount";
        else if (pol.optString("type").equals("FD")) err = "A fixed deposit takes no renewal";
        else if (!p("MemberCode").isEmpty() && !p("MemberCode").equalsIgnoreCase(pol.optString("member"))) err = "Member does not hold this policy";
        else if (!pol.optString("type").equals("Flexi")) {
            double inst = pol.optDouble("amount");
            if (Math.abs(amt / inst - Math.round(amt / inst)) > 1e-9) err = "Amount must be a whole number of instalments of " + fmt(inst);
            else if (amt > s.getDouble("due") + 0.005) err = "Amount is greater than Due Amount";
        }
        if (err == null && sbMode("PayMode") && (find(st.sbAccounts, "no", sb) == null || st.sbBalance(sb) < amt)) {
            return one("InsertRenewal", o("Msg", "Insufficient Balance"), "ErrorCode", 2);
        }
        if (err != null) return one("InsertRenewal", o("Msg", err), "ErrorCode", 1);
        double fine = num(p("LateFine"));
        JSONObject r = o("no", Store.nextId("R", st.renewals, "no"), "policy", pol.optString("no"), "date", ymd, "amount", r2(amt),
                "fine", Double.isNaN(fine) ? s.getDouble("fine") : r2(fine), "mode", sbMode("PayMode") ? "SBAccount" : "Cash",
                "sb", sbMode("PayMode") ? sb : "", "branch", branchOr("Branch", c), "user", c.optString("code"),
                "remarks", p("Remarks"), "status", "Not Approved");
        st.renewals.put(r);
        if (sbMode("PayMode")) st.sbPost(find(st.sbAccounts, "no", sb).optString("no"), ymd, 0, amt, "Renewal " + pol.optString("no"));
        return one("InsertRenewal", o("Msg", "Renewal Paid Successfully", "ReceiptNo", r.optString("no"),
                "TotalDep", fmt(st.policyState(pol).getDouble("tot"))), "ErrorCode", 0);
    }

    // ---------------------------------------------------------------- loans: EMI collection and statements

    private JSONObject loanList(boolean forEmi) throws Exception {
        JSONObject c = user("CollectorCode");
        if (c == null) return fail(1, "No Loan Found");
        JSONArray a = new JSONArray();
        for (JSONObject l : list(st.loans)) {
            if (!l.optString("collector").equalsIgnoreCase(c.optString("code"))) continue;
            if (forEmi) {
                if (!l.optString("type").equalsIgnoreCase(p("Type"))) continue;
                double left = st.irregular(l) ? st.irregularState(l, LocalDate.now()).getDouble("duePrin")
                        : st.regularState(l, LocalDate.now()).getDouble("remaining");
                if (left <= 0) continue;
            }
            a.put(o("LoanID", l.optString("id"), "ApplicantName", st.memberName(l.optString("member"))));
        }
        return ok(forEmi ? "GetLoanNo" : "AllLoan", a);
    }

    private JSONObject loanHead(JSONObject l) throws Exception {
        JSONObject m = st.member(l.optString("member")), plan = st.loanPlan(l.optString("plan"));
        return o("MemberName", m.optString("name"), "RelativeName", m.optString("relativeName"), "RelativeRelation", m.optString("relation"),
                "MemberCode", m.optString("code"), "Mobile", m.optString("mobile"), "LoanAmount", fmt(l.optDouble("amount")),
                "ROI", fmt(l.optDouble("roi")), "LoanName", plan == null ? "" : plan.optString("name"));
    }

    private JSONObject regularDetails() throws Exception {
        JSONObject l = find(st.loans, "id", p("LoanID"));
        if (l == null || st.irregular(l)) return fail(1, "No Details Found");
        JSONObject s = st.regularState(l, LocalDate.now()), el = loanHead(l);
        el.put("EMI", fmt(s.getDouble("emi"))).put("NetDeposited", fmt(l.optDouble("paid"))).put("AmountDue", fmt(s.getDouble("due")))
                .put("Newadj", fmt(s.getDouble("adv"))).put("DueDate", s.getString("next")).put("Latefine", fmt(s.getDouble("fine")));
        return ok("RegularLoanDetails", new JSONArray().put(el));
    }

    private JSONObject irregularDetails() throws Exception {
        JSONObject l = find(st.loans, "id", p("LoanID"));
        String ymd = day("DateOfent");
        if (l == null || !st.irregular(l) || ymd == null) return fail(1, "No Details Found");
        JSONObject s = st.irregularState(l, date(ymd)), el = loanHead(l);
        el.put("NonEMIPrincipal", fmt(l.optDouble("prinPaid"))).put("NonEMIInterest", fmt(l.optDouble("intPaid")))
                .put("DuePrincipal", fmt(s.getDouble("duePrin"))).put("DueInt", fmt(s.getDouble("dueInt")))
                .put("CurrentInterest", fmt(s.getDouble("cur"))).put("DueDate", s.getString("next")).put("Latefine", fmt(s.getDouble("fine")));
        return ok("IRRegularLoanDetails", new JSONArray().put(el));
    }

    private JSONObject loanStatement() throws Exception {
        JSONObject l = find(st.loans, "id", p("LoanID"));
        if (l == null) return fail(1, "No Statement Found");
        JSONArray a = new JSONArray();
        for (JSONObject x : list(st.loanPays))
            if (x.optString("loan").equalsIgnoreCase(l.optString("id")))
                a.put(o("LoanId", l.optString("id"), "PayNo", x.optString("no"), "Paydate", dmy(x.optString("date")),
                        "PayAmount", fmt(x.optDouble("amount")), "Principal", fmt(x.optDouble("prin")), "Interest", fmt(x.optDouble("int"))));
        return ok("LoanStatement", a);
    }

    private JSONObject insertEmi(boolean irr) throws Exception {
        String key = irr ? "InsertIrregularLoanEMI" : "InsertRegularLoanEMI", code = irr ? "ErrorCode" : "Errorcode";
        JSONObject l = find(st.loans, "id", p("Loanid")), c = user("UserID");
        String ymd = day("Paydate"), sb = p("SbAccountNo"), err = null;
        double amt = num(p("Amount"));
        if (l == null || c == null || ymd == null || !(amt > 0) || st.irregular(l) != irr) err = "Invalid loan, user, date or amount";
        else if (!irr && !p("MemberCode").isEmpty() && !p("MemberCode").equalsIgnoreCase(l.optString("member"))) err = "Member does not hold this loan";
        else if (!irr && amt + 0.005 < st.regularState(l, date(ymd)).getDouble("emi")) err = "Amount is less than the EMI";
        if (err != null) return one(key, o("PaidStatus", err), code, 1);
        if (sbMode("Paymode") && (find(st.sbAccounts, "no", sb) == null || st.sbBalance(sb) < amt)) return one(key, o("PaidStatus", "Insufficient Balance"), code, 2);
        double fine = num(p("Latefine"));
        JSONObject pay = o("date", ymd, "amount", r2(amt), "fine", Double.isNaN(fine) ? 0 : r2(fine), "mode", sbMode("Paymode") ? "SBAccount" : "Cash",
                "sb", sbMode("Paymode") ? sb : "", "branch", branchOr("Branch", c), "user", c.optString("code"), "remarks", p("Remarks"),
                "status", "Not Approved", "dueDate", irr ? p("DueDate") : "", "totalInterest", irr ? p("TotalInterest") : "");
        err = st.applyLoanPay(l, pay);
        if (err != null) return one(key, o("PaidStatus", err), code, 1);
        st.loanPays.put(pay);
        if (sbMode("Paymode")) st.sbPost(find(st.sbAccounts, "no", sb).optString("no"), ymd, 0, amt, "EMI " + l.optString("id"));
        return one(key, o("PaidStatus", "EMI Paid Successfully", "PayNo", pay.optString("no"), "Principal", fmt(pay.optDouble("prin")),
                "Interest", fmt(pay.optDouble("int"))), code, 0);
    }

    // ---------------------------------------------------------------- members

    private JSONObject allMembers() throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject m : list(st.members)) a.put(o("MemberCode", m.optString("code"), "MemberName", m.optString("name")));
        return ok("AllMember", a);
    }

    private JSONObject memberDetails() throws Exception {
        JSONObject m = st.member(p("MemberCode"));
        if (m == null) return fail(1, "No Details Found");
        JSONObject el = o("MemberCode", m.optString("code"), "MemberName", m.optString("name"), "RelativeName", m.optString("relativeName"),
                "Mobile", m.optString("mobile"), "DOB", dmy(m.optString("dob")), "Age", Store.age(m.optString("dob")),
                "Address", m.optString("address"), "Nominee", m.optString("nominee"), "NAge", m.optString("nAge"),
                "NRelation", m.optString("nRelation"), "Picture", m.optString("pic"));
        return ok("MemberDetails", new JSONArray().put(el));
    }

    // ---------------------------------------------------------------- new loan

    private JSONObject loanPlans() throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject l : list(st.loanPlans)) a.put(o("SchemeId", l.optString("code"), "SchemeName", l.optString("name")));
        return ok("LoanScheme", a);
    }

    private JSONObject loanTerms() throws Exception {
        JSONObject l = st.loanPlan(p("PlanCode"));
        JSONArray a = new JSONArray();
        if (l != null) for (int i = 0; i < l.getJSONArray("terms").length(); i++) a.put(l.getJSONArray("terms").optString(i));
        return o("Error_Code", l == null ? 1 : 0, "LoanTerm", a);
    }

    private JSONObject loanPlanDetails() throws Exception {
        JSONObject l = st.loanPlan(p("PlanCode"));
        if (l == null) return fail(1, "No Details Found");
        return ok("LoanPlanCodeDetails", new JSONArray().put(o("LoanMode", l.optString("mode"), "LoanRoi", fmt(l.optDouble("roi")),
                "InterestMode", l.optString("method"), "LoanType", l.optString("type"), "MinAmount", fmt(l.optDouble("min")),
                "MaxAmount", fmt(l.optDouble("max")))));
    }

    private static boolean inLimits(JSONObject plan, double amt) {
        return amt >= plan.optDouble("min", 0) && amt <= plan.optDouble("max", Double.MAX_VALUE);
    }

    private JSONObject loanAmountCheck() throws Exception {
        JSONObject l = st.loanPlan(p("PlanCode"));
        if (l == null) return fail(1, "No Details Found");
        boolean inRange = inLimits(l, num(p("Amount")));
        return ok("LoanAmountChecking", new JSONArray().put(o("AmountStatus", inRange ? "TRUE" : "FALSE",
                "Msg", "Amount must be between " + fmt(l.optDouble("min")) + " and " + fmt(l.optDouble("max")))));
    }

    private String or(String key, JSONObject plan, String planKey) {
        return p(key).isEmpty() ? plan.optString(planKey) : p(key);
    }

    private JSONObject loanCalculateEmi() throws Exception {
        JSONObject l = st.loanPlan(p("PlanCode"));
        if (l == null) return fail(1, "No Details Found");
        double amt = num(p("Amount"));
        List<double[]> s = Store.schedule(amt, num(p("Term")), or("Mode", l, "mode"), num(or("Roi", l, "roi")), or("InterestMode", l, "method"));
        if (s == null) return fail(1, "No Details Found");
        double[] ch = Store.charges(l, amt);
        return ok("Emi", new JSONArray().put(o("EMI", fmt(s.get(0)[1]), "PFAmt", fmt(ch[0]), "GSTAmt", fmt(ch[1]),
                "LegalAmt", fmt(ch[2]), "InsuranceAmt", fmt(ch[3]), "Instalments", String.valueOf(s.size()))));
    }

    private JSONObject insertLoan() throws Exception {
        JSONObject plan = st.loanPlan(p("PlanCode")), m = st.member(p("MemberCode")), c = user("UserId");
        double amt = num(p("LoanAmount"));
        String ymd = day("LoanDate"), g = p("GuarantorCode"), err = null;
        boolean termOk = false;
        if (plan != null) for (int i = 0; i < plan.getJSONArray("terms").length(); i++) termOk |= plan.getJSONArray("terms").optString(i).equals(p("Term"));
        if (plan == null || m == null || c == null || ymd == null) err = "Invalid plan, member, user or date";
        else if (!inLimits(plan, amt)) err = "Enter Valid Loan Amount";
        else if (!termOk) err = "Invalid term";
        else if (p("Purpose").isEmpty() || p("SecurityDetails").isEmpty()) err = "Purpose and security are required";
        else if (!g.isEmpty() && (st.member(g) == null || g.equalsIgnoreCase(m.optString("code")))) err = "Invalid guarantor";
        if (err != null) return one("LoanInsert", o("Msg", err), "ErrorCode", 1);
        JSONObject l = o("id", Store.nextId("L", st.loans, "id"), "member", m.optString("code"), "plan", plan.optString("code"),
                "amount", r2(amt), "term", Integer.parseInt(p("Term")), "date", ymd, "collector", c.optString("code"),
                "branch", branchOr("CCode", c), "purpose", p("Purpose"), "guarantor", g.isEmpty() ? "" : st.member(g).optString("code"),
                "security", p("SecurityDetails"), "status", "Approved");
        st.initLoan(l);
        st.loans.put(l);
        return one("LoanInsert", o("LoanID", l.optString("id"), "EMI", fmt(l.optDouble("emi")), "Msg", "Loan Request Successfully"), "ErrorCode", 0);
    }

    // ---------------------------------------------------------------- loan calculator

    private JSONObject loanCalculator() throws Exception {
        List<double[]> s = Store.schedule(num(p("Amount")), num(p("Term")), p("Mode"), num(p("Roi")), p("InterestMode"));
        if (s == null) return fail(1, "No Details Found");
        double total = 0;
        for (double[] r : s) total += r[1];
        return ok("EmiAmt", new JSONArray().put(o("EMI", fmt(s.get(0)[1]), "Instalments", String.valueOf(s.size()), "TotalPayable", fmt(total))));
    }

    private JSONObject amortization() throws Exception {
        List<double[]> s = Store.schedule(num(p("Amount")), num(p("Term")), p("Mode"), num(p("Roi")), p("InterestType"));
        if (s == null) return fail(1, "No Statement Found");
        JSONArray a = new JSONArray();
        LocalDate start = LocalDate.now();
        for (double[] r : s)
            a.put(o("EMINO", String.valueOf((int) r[0]), "DueDate", dmy(Store.step(start, p("Mode"), (int) r[0])), "EMI", fmt(r[1]),
                    "PRINCIPLE", fmt(r[2]), "INTEREST", fmt(r[3]), "CURRENT_BALANCE", fmt(r[4])));
        return ok("Viewamortization", a);
    }

    // ---------------------------------------------------------------- new policy and policy calculator

    private JSONObject policyPlans() throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject t : list(st.policyTypes)) a.put(o("PlanCode", t.optString("type")));
        return ok("PolicyPlan", a);
    }

    private JSONObject policySchemes() throws Exception {
        JSONObject t = find(st.policyTypes, "type", p("PlanName"));
        if (t == null) return fail(1, "No Account Found");
        JSONArray a = new JSONArray();
        for (JSONObject s : list(t.getJSONArray("schemes"))) a.put(o("PlanCode", s.optString("code")));
        return ok("AllPlanCode", a);
    }

    private JSONObject policyMode() throws Exception {
        JSONObject s = st.scheme(p("PlanCode"));
        JSONArray a = new JSONArray();
        if (s != null) a.put(o("Term", s.optString("term"), "Mode", s.optString("mode"), "Rate", fmt(s.optDouble("rate"))));
        return o("Error_Code", s == null ? 1 : 0, "ModeDetails", a);
    }

    private JSONObject maturityDetails() throws Exception {
        JSONObject s = st.scheme(p("PlanCode"));
        JSONObject r = s == null ? o("err", "Scheme not found") : Store.maturity(s, p("Amount"));
        if (r.has("err")) return one("MaturityAmountDetails", o("DepositAmount", "0", "MaturityAmount", "0", "MISInterest", "0", "ErrorMsg", r.getString("err")), "ErrorCode", 1);
        return one("MaturityAmountDetails", o("DepositAmount", fmt(r.getDouble("dep")), "MaturityAmount", fmt(r.getDouble("mat")),
                "MISInterest", fmt(r.getDouble("mis")), "ErrorMsg", ""), "ErrorCode", 0);
    }

    private JSONObject insertPolicy() throws Exception {
        JSONObject m = st.member(p("MemberCode")), c = user("UserId"), s = st.scheme(p("PlanCode"));
        String ymd = day("PolicyDate"), type = s == null ? "" : st.typeOfScheme(p("PlanCode")), sb = p("SBAccount"), err = null;
        boolean joint = p("ModeOfOperation").equalsIgnoreCase("Joint");
        JSONObject mat = s == null ? null : Store.maturity(s, p("Amount"));
        if (m == null || c == null || s == null || ymd == null) err = "Invalid member, user, scheme or date";
        else if (!p("PlanName").isEmpty() && !p("PlanName").equalsIgnoreCase(type)) err = "Scheme " + s.optString("code") + " is not of type " + p("PlanName");
        else if (mat.has("err")) err = mat.getString("err");
        else if (joint && (st.member(p("JointMemberCode")) == null || p("JointMemberCode").equalsIgnoreCase(m.optString("code")))) err = "Invalid joint member";
        if (err != null) return one("PolicyDetails", o("Msg", err), "ErrorCode", 1);
        double amt = num(p("Amount"));
        if (sbMode("PayMode") && (find(st.sbAccounts, "no", sb) == null || st.sbBalance(sb) < amt)) return one("PolicyDetails", o("Msg", "Insufficient Balance"), "ErrorCode", 2);
        JSONObject pol = o("no", Store.nextId("P", st.policies, "no"), "member", m.optString("code"), "type", type, "scheme", s.optString("code"),
                "amount", amt, "date", ymd, "collector", c.optString("code"), "branch", branchOr("BCode", c), "mode", joint ? "Joint" : "Single",
                "joint", joint ? st.member(p("JointMemberCode")).optString("code") : "", "nominee", p("Nominee"), "nAge", p("NAge"),
                "nRelation", p("NomineeRelation"), "deposit", mat.getDouble("dep"), "maturity", mat.getDouble("mat"), "mis", mat.getDouble("mis"),
                "payMode", sbMode("PayMode") ? "SBAccount" : "Cash", "sb", sbMode("PayMode") ? sb : "", "remarks", p("Remarks"));
        st.policies.put(pol);
        if (sbMode("PayMode")) st.sbPost(find(st.sbAccounts, "no", sb).optString("no"), ymd, 0, amt, "Policy " + pol.optString("no"));
        return one("PolicyDetails", o("PolicyNo", pol.optString("no"), "MaturityAmount", fmt(mat.getDouble("mat")), "Msg", "Policy created Successfully"), "ErrorCode", 0);
    }

    // ---------------------------------------------------------------- savings accounts

    private JSONObject sbPlans() throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject s : list(st.sbPlans)) a.put(o("SchemeCode", s.optString("code"), "SchemeName", s.optString("name")));
        return ok("SBPlan", a);
    }

    private JSONObject sbOpeningAmount() throws Exception {
        JSONObject s = find(st.sbPlans, "code", p("SchemeCode"));
        if (s == null) return fail(1, "No Account Found");
        return ok("SBOpAmt", new JSONArray().put(o("MinOpAmt", fmt(s.optDouble("minOpen")))));
    }

    private static JSONObject successMsg(String code, JSONObject el) throws Exception {
        el.put("ErrorCode", code);
        return o("Error_Code", Integer.parseInt(code), "SuccessMsg", new JSONArray().put(el));
    }

    private JSONObject insertSbAccount() throws Exception {
        JSONObject plan = find(st.sbPlans, "code", p("SchemeCode")), m = st.member(p("MemberCode")), c = user("UserId");
        String mode = p("ModeOfOperation").isEmpty() ? "Single" : p("ModeOfOperation"), ymd = day("TDate"), err = null;
        boolean joint = mode.equalsIgnoreCase("Joint") || mode.equalsIgnoreCase("Survivor");
        double amt = num(p("OpAmt"));
        if (plan == null || m == null || c == null || ymd == null) err = "Invalid scheme, member, user or date";
        else if (!(amt >= plan.optDouble("minOpen", 0)) || !(amt > 0)) err = "Minimum opening amount is " + fmt(plan.optDouble("minOpen"));
        else if (!joint && !mode.equalsIgnoreCase("Single")) err = "Invalid mode of operation";
        else if (joint && (st.member(p("JoinMemberCode")) == null || p("JoinMemberCode").equalsIgnoreCase(m.optString("code")))) err = "Invalid joint member";
        if (err != null) return successMsg("1", o("Msg", err, "AccountNo", ""));
        JSONObject acc = o("no", Store.nextId("SB", st.sbAccounts, "no"), "plan", plan.optString("code"), "member", m.optString("code"),
                "collector", c.optString("code"), "branch", branchOr("CCode", c), "date", ymd, "mode", mode,
                "joint", joint ? st.member(p("JoinMemberCode")).optString("code") : "", "jointRelation", joint ? p("JoinRelation") : "",
                "nominee", p("Nominee"), "nAge", p("NAge"), "nRelation", p("NRelation"), "remarks", p("Remarks"));
        st.sbAccounts.put(acc);
        st.sbPost(acc.optString("no"), ymd, amt, 0, "Opening" + (p("PayMode").isEmpty() ? "" : " - " + p("PayMode")));
        return successMsg("0", o("AccountNo", acc.optString("no"), "Msg", "Account created successfully"));
    }

    private JSONObject sbAccountList() throws Exception {
        JSONObject c = user("CollectorCode");
        if (c == null) return fail(1, "No Account Found");
        JSONArray a = new JSONArray();
        for (JSONObject s : list(st.sbAccounts))
            if (s.optString("collector").equalsIgnoreCase(c.optString("code")))
                a.put(o("AccountNo", s.optString("no"), "MEMBERNAME", st.memberName(s.optString("member"))));
        return ok("CollSBTxnList", a);
    }

    private JSONObject sbAccountDetails() throws Exception {
        JSONObject s = find(st.sbAccounts, "no", p("AccountNo"));
        if (s == null) return fail(1, "No Statement Found");
        return ok("SBDetails", new JSONArray().put(o("MemberCode", s.optString("member"), "MemberName", st.memberName(s.optString("member")),
                "LastBalance", fmt(st.sbBalance(s.optString("no"))), "AccountNo", s.optString("no"))));
    }

    private JSONObject sbStatement() throws Exception {
        JSONObject s = find(st.sbAccounts, "no", p("AccountNo"));
        if (s == null) return fail(1, "No Statement Found");
        JSONArray a = new JSONArray();
        double bal = 0;
        for (JSONObject t : list(st.sbTxns))
            if (t.optString("acc").equalsIgnoreCase(s.optString("no"))) {
                bal = r2(bal + t.optDouble("dep", 0) - t.optDouble("wd", 0));
                a.put(o("ACCOUNTNO", s.optString("no"), "TDATE", dmy(t.optString("date")), "TRNNO", t.optString("no"), "PAYBY", t.optString("by"),
                        "DEPOSIT", fmt(t.optDouble("dep", 0)), "WITHDRAWAL", fmt(t.optDouble("wd", 0)), "Balance", fmt(bal)));
            }
        return ok("SBAllTxn", a);
    }

    private JSONObject insertSbTxn() throws Exception {
        JSONObject s = find(st.sbAccounts, "no", p("AccountNo")), c = user("UserId");
        double amt = num(p("Amount"));
        String mc = p("MemberCode");
        if (s == null || c == null || !(amt > 0)) return successMsg("1", o("Msg", "Invalid account, user or amount"));
        if (!mc.isEmpty() && !mc.equalsIgnoreCase(s.optString("member")) && !mc.equalsIgnoreCase(s.optString("joint")))
            return successMsg("1", o("Msg", "Member does not hold this account"));
        boolean wd = p("TxnType").equalsIgnoreCase("Withdrawal");
        String by = (p("PayMode") + (p("PayMode").isEmpty() || p("TransactionFor").isEmpty() ? "" : " - ") + p("TransactionFor"));
        JSONObject t = st.sbPost(s.optString("no"), today(), wd ? 0 : amt, wd ? amt : 0, by);
        if (t == null) return successMsg("2", o("Msg", "Insufficient balance"));
        t.put("remarks", p("Remarks")).put("user", c.optString("code")).put("branch", branchOr("CCode", c));
        return successMsg("0", o("TRNNO", t.optString("no"), "Balance", fmt(st.sbBalance(s.optString("no"))), "Msg", "Transaction Successful"));
    }

    // ---------------------------------------------------------------- KYC upload

    /** Stores the posted Base64 document image against the member, with who uploaded it and when. */
    private JSONObject kycUpload() throws Exception {
        JSONObject m = st.member(p("MemberCode")), c = user("UserID");
        if (m == null || c == null || p("Document").isEmpty()) return one("KycUpload", o("Msg", "Invalid member, user or document"), "ErrorCode", 1);
        m.put("kyc", p("Document")).put("kycBy", c.optString("code")).put("kycDate", today());
        return one("KycUpload", o("Msg", "Document stored for " + m.optString("name")), "ErrorCode", 0);
    }

    /** The Base64 KYC document held for a member, "" when none (read by the tests; no address lists it). */
    String kycDocument(String member) { JSONObject m = st.member(member); return m == null ? "" : m.optString("kyc"); }
}
