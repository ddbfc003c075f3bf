/*
 * Runs a loan entry form. It loads members and loan plans into spinners, fills member, plan and
 * term details as selections change, prices an entered amount and posts the finished loan.
 * onCreate binds views and branch defaults before it wires listeners and starts the two list
 * requests, and each spinner selection then fires its own lookups. The amount button runs a server
 * amount check, and a TRUE answer starts the EMI request that fills the charge fields. State is
 * shared through parallel code and name lists indexed by spinner position, the amountStatus flag,
 * and on-screen text that later requests read back as parameters.
 */
package com.prirono.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prirono.PopUp.PopupCallBackButton;
import com.prirono.PopUp.PopupClass;
import com.prirono.R;
import com.prirono.model.UserData;
import com.prirono.services.Constants;
import com.prirono.services.ServiceConnector;
import com.prirono.utility.ActivityUtil;
import com.prirono.utility.ShowMessage;
import com.prirono.utility.Utility;
import com.prirono.utility.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLoanActivity extends AppCompatActivity {


    /**
     * Every view field is bound once in initView and is null before that, so any method that
     * touches them must run after it.
     */
    ImageView iv_back;
    /**
     * Display fields filled from defaults or server responses. Branch code, member code, mode,
     * ROI, ROI type and the EMI and charge fields are read back as request parameters, so the text
     * on screen is what gets sent.
     */
    TextView tv_title, tv_branch_code, tv_branch_name, tv_loan_date, tv_member_code,
            tv_member_name, tv_relative_details, edit_mb_no, edit_dob_age,
            edit_address, tv_guarantor_name, tv_mode, tv_roi, tv_roi_type,
            tv_emi, tv_pf, tv_gst, tv_legal, tv_insurance;
    /**
     * The four fields the user types into. checkInput requires security details, purpose and
     * amount; the guarantor code is sent as typed, even when empty.
     */
    EditText et_guarantor_code, et_security_detaails, et_loan_purpose, et_amount;
    /**
     * Each spinner's position indexes a backing list: member into memberNoList, plan into
     * planList, and term into loanTermList.
     */
    Spinner spin_member, spin_plan_name, spin_plan_term;
    Button btn_amount, btn_save;


    /**
     * Assigned in initView from UserData.getInstance(). It supplies the branch code and name shown
     * in the header and the UserId sent with the loan.
     */
    UserData userDetailsData;

    /**
     * memberNoList and memberNameList are filled together from the same response, so index i in
     * both refers to the same member. The spinner shows names, and the selection listener maps its
     * position back to the code.
     */
    ArrayList<String> memberNoList = new ArrayList<>();
    ArrayList<String> memberNameList = new ArrayList<>();
    /**
     * planList holds each SchemeId and planNameList the matching SchemeName at the same index, so
     * the plan spinner's position gives the code that the plan, term, check, EMI and save requests
     * send.
     */
    ArrayList<String> planList = new ArrayList<>();
    ArrayList<String> planNameList = new ArrayList<>();
    /**
     * Terms for the current plan, rebuilt on each plan selection. Its selected item is sent as
     * Term with the EMI and loan requests.
     */
    ArrayList<String> loanTermList = new ArrayList<>();

    /**
     * Holds the text result of the last amount check, either "TRUE" or "FALSE". It starts as
     * "FALSE", is set in serviceForLoadLoanAmountChecking, and goes back to "FALSE" whenever the
     * amount is edited. checkInput lets a loan be saved only while it is "TRUE".
     */
    String amountStatus = "FALSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_loan);

        // initView must run first, because setDefaultValues and setListener use the views and
        // userDetailsData it assigns.
        initView();
        setDefaultValues();
        setListener();
        // The listeners are in place before the lists load. Android spinners report their first
        // item as selected once an adapter with items is laid out, so each loaded list also starts
        // the lookup for its first member or plan.
        serviceForMemberNameList();
        serviceForPlanList();

    }

    /**
     * Fetches all loan plans with no parameters and fills the plan spinner. A non-zero Error_Code
     * or a missing connection shows a popup whose OK leaves the screen, since no loan can be built
     * without a plan. A request error shows a message and keeps the screen.
     */
    private void serviceForPlanList() {

        if (Utility.checkConnectivity(NewLoanActivity.this)) {
            new VolleyRequest(NewLoanActivity.this,
                    ServiceConnector.LOAD_ALL_LOAN_PLAN, null, true,
                    response -> {
                        try {
                            JSONObject mainObj = new JSONObject(response);
                            // Error_Code 0 marks success in this response; any other value goes to
                            // the popup below.
                            int errorCode = mainObj.getInt("Error_Code");
                            if (errorCode == 0) {
                                JSONArray details = mainObj.getJSONArray("LoanScheme");
                                // Both lists are cleared and refilled in the same loop, so they
                                // stay the same length. getString throws on a missing key; the
                                // catch then leaves the lists holding only the entries read so
                                // far, and setPlanList is skipped.
                                planList.clear();
                                planNameList.clear();
                                for (int i = 0; i < details.length(); i++) {
                                    JSONObject obj = details.getJSONObject(i);
                                    planList.add(obj.getString("SchemeId"));
                                    planNameList.add(obj.getString("SchemeName"));
                                }
                                setPlanList();
                            } else {
                                PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                                        R.drawable.icon_cry_emoji, "OK", "",
                                        "No Plan Found", "", "",
                                        new PopupCallBackButton() {
                                            @Override
                                            public void onFirstButtonClick() {
                                                onBackPressed();
                                            }

                                            @Override
                                            public void onSecondButtonClick() {
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged. No popup is shown, and the plan
                            // spinner stays as it was.
                            e.printStackTrace();
                        }
                    }, error -> {
                // A request failure keeps the user on the screen, unlike the no-plan and
                // no-connection cases.
                new ShowMessage(NewLoanActivity.this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                        R.drawable.icon_error, "OK", "",
                        "Error in loading", "", "",
                        new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                    R.drawable.no_internet, "Ok", "",
                    "", "Sorry, No Internet connection found, Please check your network connection",
                    "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * Builds a new adapter over planNameList, so spinner position i shows the name for planList
     * entry i.
     */
    private void setPlanList() {
        ArrayAdapter<String> planAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, planNameList);
        spin_plan_name.setAdapter(planAdapter);
    }

    /**
     * Follows the same pattern as serviceForPlanList, but for members. A non-zero Error_Code here
     * only shows "No Account Found" and keeps the screen; only the no-connection popup leaves it.
     */
    private void serviceForMemberNameList() {

        if (Utility.checkConnectivity(NewLoanActivity.this)) {
            new VolleyRequest(NewLoanActivity.this,
                    ServiceConnector.LOAD_ALL_MEMBER, null, true,
                    response -> {
                        try {
                            JSONObject mainObj = new JSONObject(response);
                            int errorCode = mainObj.getInt("Error_Code");
                            if (errorCode == 0) {
                                JSONArray details = mainObj.getJSONArray("AllMember");
                                memberNoList.clear();
                                memberNameList.clear();
                                for (int i = 0; i < details.length(); i++) {
                                    JSONObject obj = details.getJSONObject(i);
                                    // MemberCode is kept for lookups and MemberName is shown. A
                                    // missing key throws and stops the fill before the adapter is
                                    // set.
                                    memberNoList.add(obj.getString("MemberCode"));
                                    memberNameList.add(obj.getString("MemberName"));
                                }
                                setMemberName();
                            } else {
                                PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                                        R.drawable.icon_cry_emoji, "OK", "",
                                        "No Account Found", "", "",
                                        new PopupCallBackButton() {
                                            @Override
                                            public void onFirstButtonClick() {

                                            }

                                            @Override
                                            public void onSecondButtonClick() {

                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }, error -> {
                new ShowMessage(NewLoanActivity.this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                        R.drawable.icon_error, "OK", "",
                        "Error in loading", "", "",
                        new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                    R.drawable.no_internet, "Ok", "",
                    "", "Sorry, No Internet connection found, Please check your network connection",
                    "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * Setting this adapter triggers the member spinner's selection listener for the first entry,
     * which loads that member's details.
     */
    private void setMemberName() {
        ArrayAdapter<String> adapterMember = new ArrayAdapter<String>(this, R.layout.spinner_item, memberNameList);
        spin_member.setAdapter(adapterMember);
    }

    /**
     * Loads one member's details into the read-only member fields. It makes no connectivity check
     * of its own; the member spinner listener checks before calling it. The code shown in
     * tv_member_code comes only from this response, and checkInput and requestForLoan rely on it.
     */
    private void serviceForMemberSplitDetails(String member) {
        HashMap<String, String> params = new HashMap<>();
        params.put("MemberCode", member);

        new VolleyRequest(NewLoanActivity.this,
                ServiceConnector.LOAD_MEMBER_DETAILS_FOR_ENTRY_FORM, params, true,
                response -> {
                    try {
                        JSONObject mainObj = new JSONObject(response);
                        int errorCode = mainObj.getInt("Error_Code");
                        if (errorCode == 0) {
                            JSONArray details = mainObj.getJSONArray("MemberDetails");
                            // Every element writes the same fields, so the last element wins. An
                            // empty array leaves the previous member's values on screen, all but
                            // the code, which the selection cleared. optString gives "" for a
                            // missing key.
                            for (int i = 0; i < details.length(); i++) {
                                JSONObject obj = details.getJSONObject(i);
                                tv_member_code.setText(obj.optString("MemberCode"));
                                tv_member_name.setText(obj.optString("MemberName"));
                                tv_relative_details.setText(obj.optString("RelativeName"));
                                edit_mb_no.setText(obj.optString("Mobile"));
                                // DOB and Age are joined with a slash. If both are missing, the
                                // field shows just "/".
                                edit_dob_age.setText(obj.optString("DOB") + "/" +
                                        obj.optString("Age"));
                                edit_address.setText(obj.optString("Address"));
                            }
                        } else {
                            PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                                    R.drawable.icon_cry_emoji, "OK", "",
                                    "No Details Found", "", "",
                                    new PopupCallBackButton() {
                                        @Override
                                        public void onFirstButtonClick() {

                                        }

                                        @Override
                                        public void onSecondButtonClick() {

                                        }
                                    });
                        }
                    } catch (JSONException e) {
                        // On a malformed response tv_member_code stays blank from the selection,
                        // so a save is refused with "Select Member".
                        e.printStackTrace();
                    }
                }, error -> {
            new ShowMessage(NewLoanActivity.this, error);
            PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                    R.drawable.icon_error, "OK", "",
                    "Error in loading", "", "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        });
    }

    /**
     * Registers the click, text-change, selection and editor listeners. They all fire on user
     * actions or spinner selection events and read the lists by position, so those lists must
     * match what each spinner currently shows.
     */
    private void setListener() {
        iv_back.setOnClickListener(v -> onBackPressed());
        // The amount button starts the check only when an amount is typed and a term is selected.
        // The check's TRUE answer then starts the EMI request, so one press both checks and prices
        // the amount.
        btn_amount.setOnClickListener(v -> {
            if (TextUtils.isEmpty(et_amount.getText().toString())) {
                et_amount.setError("Enter Amount");
                et_amount.requestFocus();
            } else if (spin_plan_term.getSelectedItem() == null) {
                // The check and the EMI request send the plan and term. No term has loaded when no
                // plan has (the plan list failed or is still on its way), or none is offered.
                new ShowMessage(NewLoanActivity.this, "Select Plan and Term");
            } else {
                serviceForLoadLoanAmountChecking();
            }
        });
        // A TextWatcher also fires for changes made in code. The plan listener's
        // et_amount.setText("") therefore resets amountStatus and the charge fields through this
        // watcher as well.
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any edit to the amount undoes its check and blanks the EMI and charge fields. The
                // user must press the amount button again to re-check and recalculate before
                // saving.
                amountStatus = "FALSE";
                tv_emi.setText("");
                tv_pf.setText("");
                tv_gst.setText("");
                tv_legal.setText("");
                tv_insurance.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Editing the guarantor code blanks the name found for the earlier code; pressing Next on
        // the keyboard looks the name up again.
        et_guarantor_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                tv_guarantor_name.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        spin_member.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Holds the code of the last selected member. Only this listener reads it.
            String member;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes memberNoList because the spinner's adapter is built over
                // memberNameList, which is filled in step with it.
                member = memberNoList.get(position);
                // The previous member's code goes at once, so a failed lookup leaves none to save
                // the loan for.
                tv_member_code.setText("");
                // The connectivity check is made here rather than in serviceForMemberSplitDetails.
                // Without a connection the popup's OK keeps the screen, and the member code stays
                // blank, so saving is refused.
                if (Utility.checkConnectivity(NewLoanActivity.this)) {
                    serviceForMemberSplitDetails(member);
                } else {
                    PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this, R.drawable.no_internet,
                            "OK", "", "Sorry!!!", "Internet Connection needed", "",
                            new PopupCallBackButton() {
                                @Override
                                public void onFirstButtonClick() {

                                }

                                @Override
                                public void onSecondButtonClick() {

                                }
                            });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spin_plan_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clearing et_amount also fires the amount watcher. The previous check and its EMI
                // are dropped, and the amount must be checked again under the new plan.
                et_amount.setText("");
                tv_emi.setText("");
                tv_pf.setText("");
                tv_gst.setText("");
                tv_legal.setText("");
                tv_insurance.setText("");
                // The term and plan-detail requests run at the same time and may answer in either
                // order. Until they arrive, the term spinner and the mode, ROI and ROI type fields
                // still show the previous plan's values.
                serviceForTermList(planList.get(position));
                serviceForLoadLoanPlanDetails(planList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // "Next" on the keyboard looks up the guarantor's name
        et_guarantor_code.setOnEditorActionListener((v, actionId, event) -> {
            // No connectivity check is made before this lookup. Returning true marks the action
            // handled, so the default Next move is skipped; other actions return false and keep
            // their default handling.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                serviceForGuarantorDetails(et_guarantor_code.getText().toString());
                return true;
            }
            return false;
        });
        btn_save.setOnClickListener(v -> {
            // requestForLoan reads every value from the screen at the moment of the click, so the
            // values checkInput has just accepted are the ones sent.
            if (checkInput()) {
                requestForLoan();
            }
        });
    }

    /**
     * Posts the loan built from the screen's current values. The plan code and term come from the
     * spinners' selected positions. The rest is read from text views filled by the defaults and by
     * the member, plan and EMI responses.
     */
    private void requestForLoan() {
        HashMap<String, String> params = new HashMap<>();
        params.put("CCode", tv_branch_code.getText().toString());
        params.put("MemberCode", tv_member_code.getText().toString());
        // The date is shown as dd/MM/yyyy, the same pattern setDefaultValues writes, and is sent
        // as yyyyMMdd: day, month and year become year, month and day digits with no separators.
        params.put("LoanDate", Utility.changeDateFormat("dd/MM/yyyy", "yyyyMMdd",
                tv_loan_date.getText().toString()));
        params.put("LoanAmount", et_amount.getText().toString());
        params.put("Term", spin_plan_term.getSelectedItem().toString());
        params.put("Mode", tv_mode.getText().toString());
        params.put("ROI", tv_roi.getText().toString());
        params.put("PlanCode", planList.get(spin_plan_name.getSelectedItemPosition()));
        params.put("EMI", tv_emi.getText().toString());
        params.put("PF", tv_pf.getText().toString());
        params.put("GST", tv_gst.getText().toString());
        params.put("Legal", tv_legal.getText().toString());
        params.put("Insurance", tv_insurance.getText().toString());
        params.put("Purpose", et_loan_purpose.getText().toString());
        params.put("GuarantorCode", et_guarantor_code.getText().toString());
        params.put("SecurityDetails", et_security_detaails.getText().toString());
        // UserId comes from the UserData instance fetched in initView.
        params.put("UserId", userDetailsData.getGlobalUserCode());

        new VolleyRequest(NewLoanActivity.this,
                ServiceConnector.INSERT_LOAN, params, true,
                response -> {
                    try {
                        JSONObject mainObj = new JSONObject(response);
                        // This response nests its result in the first LoanInsert element and names
                        // the key ErrorCode, unlike the top-level Error_Code in the other
                        // responses. An empty array throws and is only logged.
                        JSONObject details = mainObj.getJSONArray("LoanInsert").getJSONObject(0);
                        int error = details.getInt("ErrorCode");
                        if (error == 0) {
                            // On success the popup shows the LoanID, and its OK leaves the screen.
                            // A non-zero ErrorCode keeps the form filled so the user can send it
                            // again.
                            PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this, R.drawable.success,
                                    "OK", "", "Loan Request Successfully!!", "Your Loan Id is",
                                    details.getString("LoanID"),
                                    new PopupCallBackButton() {
                                        @Override
                                        public void onFirstButtonClick() {
                                            onBackPressed();
                                        }

                                        @Override
                                        public void onSecondButtonClick() {

                                        }
                                    });
                        } else {
                            PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                                    R.drawable.icon_cry_emoji, "OK", "", "Sorry!!",
                                    "Error in loading", "",
                                    new PopupCallBackButton() {
                                        @Override
                                        public void onFirstButtonClick() {

                                        }

                                        @Override
                                        public void onSecondButtonClick() {

                                        }
                                    });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            // The error callback's value itself is passed as the popup's title.
            PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                    R.drawable.icon_error, "OK", "", error,
                    "", "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        });
    }

    /**
     * Checks run in this order and stop at the first empty field, so only one error is shown at a
     * time. That field receives the error text and focus. The amount must also have passed its
     * check and been priced since its last edit. Guarantor and term fields are not checked here.
     */
    private boolean checkInput() {
        // tv_member_code is cleared on each member selection and set only from the member-details
        // response. It stays empty until a lookup for the current member has returned a code.
        if (TextUtils.isEmpty(tv_member_code.getText().toString())) {
            new ShowMessage(NewLoanActivity.this, "Select Member");
            return false;
        } else if (TextUtils.isEmpty(et_security_detaails.getText().toString())) {
            et_security_detaails.setError("Enter Security Details");
            et_security_detaails.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(et_loan_purpose.getText().toString())) {
            et_loan_purpose.setError("Enter Loan Purpose");
            et_loan_purpose.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(et_amount.getText().toString())) {
            et_amount.setError("Enter Loan Amount");
            et_amount.requestFocus();
            return false;
        } else if (!amountStatus.equals("TRUE") || TextUtils.isEmpty(tv_emi.getText().toString())) {
            et_amount.setError("Check Amount");
            et_amount.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Looks up the guarantor code on the same member-details endpoint as
     * serviceForMemberSplitDetails, but uses only MemberName. The code sent with the loan is the
     * typed text, whether or not this lookup found anyone.
     */
    private void serviceForGuarantorDetails(String member) {
        HashMap<String, String> params = new HashMap<>();
        params.put("MemberCode", member);

        new VolleyRequest(NewLoanActivity.this,
                ServiceConnector.LOAD_MEMBER_DETAILS_FOR_ENTRY_FORM, params, true,
                response -> {
                    try {
                        JSONObject mainObj = new JSONObject(response);
                        int errorCode = mainObj.getInt("Error_Code");
                        if (errorCode == 0) {
                            JSONArray details = mainObj.getJSONArray("MemberDetails");
                            // With several elements the last name stays; an empty array sets
                            // nothing.
                            for (int i = 0; i < details.length(); i++) {
                                JSONObject obj = details.getJSONObject(i);
                                tv_guarantor_name.setText(obj.optString("MemberName"));
                            }
                        } else {
                            PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                                    R.drawable.icon_cry_emoji, "OK", "",
                                    "No Statement Found", "", "",
                                    new PopupCallBackButton() {
                                        @Override
                                        public void onFirstButtonClick() {

                                        }

                                        @Override
                                        public void onSecondButtonClick() {

                                        }
                                    });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                    R.drawable.icon_error, "OK", "", error,
                    "", "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        });
    }

    /**
     * Asks the server whether the typed amount is allowed for the selected plan; only the plan
     * code and amount are sent. A TRUE answer sets amountStatus and goes straight on to
     * serviceForCalculateEmi.
     */
    private void serviceForLoadLoanAmountChecking() {
        if (Utility.checkConnectivity(NewLoanActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            // The plan spinner's position is mapped to its SchemeId through planList.
            params.put("PlanCode", planList.get(spin_plan_name.getSelectedItemPosition()));
            params.put("Amount", et_amount.getText().toString());

            new VolleyRequest(NewLoanActivity.this,
                    ServiceConnector.LOAD_LOAN_AMOUNT_CHECKING, params, true,
                    response -> {
                        try {
                            JSONObject mainObj = new JSONObject(response);
                            int errorCode = mainObj.getInt("Error_Code");
                            if (errorCode == 0) {
                                JSONArray details = mainObj.getJSONArray("LoanAmountChecking");
                                // Each element overwrites amountStatus, so the last one decides,
                                // and each TRUE element starts its own EMI request. The match is
                                // exact, so any other text, such as "true", counts as not allowed.
                                // An empty array, a non-zero Error_Code or a malformed response
                                // leaves amountStatus as it was.
                                for (int i = 0; i < details.length(); i++) {
                                    JSONObject obj = details.getJSONObject(i);
                                    if (obj.getString("AmountStatus").equals("TRUE")) {
                                        amountStatus = "TRUE";
                                        serviceForCalculateEmi();
                                    } else {
                                        amountStatus = "FALSE";
                                        PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                                                R.drawable.icon_cry_emoji, "OK", "",
                                                "Enter Valid Loan Amount", "", "",
                                                new PopupCallBackButton() {
                                                    @Override
                                                    public void onFirstButtonClick() {

                                                    }

                                                    @Override
                                                    public void onSecondButtonClick() {

                                                    }
                                                });
                                    }
                                }
                            } else {
                                PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                                        R.drawable.icon_cry_emoji, "OK", "",
                                        "No Details Found", "", "",
                                        new PopupCallBackButton() {
                                            @Override
                                            public void onFirstButtonClick() {

                                            }

                                            @Override
                                            public void onSecondButtonClick() {

                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }, error -> {
                PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                        R.drawable.icon_error, "OK", "", error,
                        "", "",
                        new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        } else {
            // Without a connection the popup's OK leaves the screen, and the form's entries go
            // with it.
            PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                    R.drawable.no_internet, "Ok", "",
                    "", "Sorry, No Internet connection found, Please check your network connection",
                    "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * Prices the checked amount and fills the EMI and the four charge fields that the save request
     * sends. Mode, ROI and interest mode are read from the fields the plan-details response fills,
     * so they match the selected plan only once that response has arrived.
     */
    private void serviceForCalculateEmi() {

        if (Utility.checkConnectivity(NewLoanActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("PlanCode", planList.get(spin_plan_name.getSelectedItemPosition()));
            // Term comes from the term spinner, which the amount button confirmed had a selected
            // item before the check began.
            params.put("Term", spin_plan_term.getSelectedItem().toString());
            params.put("Mode", tv_mode.getText().toString());
            params.put("Roi", tv_roi.getText().toString());
            params.put("InterestMode", tv_roi_type.getText().toString());
            params.put("Amount", et_amount.getText().toString());

            new VolleyRequest(NewLoanActivity.this,
                    ServiceConnector.LOAD_LOAN_CALCULATE_EMI, params, true,
                    response -> {
                        try {
                            JSONObject mainObj = new JSONObject(response);
                            int errorCode = mainObj.getInt("Error_Code");
                            if (errorCode == 0) {
                                JSONArray details = mainObj.getJSONArray("Emi");
                                // optString gives "" for a missing key, so a response without EMI
                                // leaves tv_emi blank and checkInput refuses to save. With several
                                // elements the last one's values stay.
                                for (int i = 0; i < details.length(); i++) {
                                    JSONObject obj = details.getJSONObject(i);
                                    tv_emi.setText(obj.optString("EMI"));
                                    tv_pf.setText(obj.optString("PFAmt"));
                                    tv_gst.setText(obj.optString("GSTAmt"));
                                    tv_legal.setText(obj.optString("LegalAmt"));
                                    tv_insurance.setText(obj.optString("InsuranceAmt"));
                                }
                            } else {
                                PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                                        R.drawable.icon_cry_emoji, "OK", "",
                                        "No Details Found", "", "",
                                        new PopupCallBackButton() {
                                            @Override
                                            public void onFirstButtonClick() {

                                            }

                                            @Override
                                            public void onSecondButtonClick() {

                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }, error -> {
                new ShowMessage(NewLoanActivity.this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                        R.drawable.icon_error, "OK", "",
                        "Error in loading", "", "",
                        new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                    R.drawable.no_internet, "Ok", "",
                    "", "Sorry, No Internet connection found, Please check your network connection",
                    "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * Fills mode, ROI and ROI type for a plan. Both the EMI request and the loan request later
     * send these fields.
     */
    private void serviceForLoadLoanPlanDetails(String planCode) {

        if (Utility.checkConnectivity(NewLoanActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("PlanCode", planCode);

            new VolleyRequest(NewLoanActivity.this,
                    ServiceConnector.LOAD_LOAN_PLAN_DETAILS, params, true,
                    response -> {
                        try {
                            JSONObject mainObj = new JSONObject(response);
                            int errorCode = mainObj.getInt("Error_Code");
                            if (errorCode == 0) {
                                JSONArray details = mainObj.getJSONArray("LoanPlanCodeDetails");
                                // Each element overwrites the three fields, so the last one wins.
                                // An empty array leaves the previous plan's values in place.
                                for (int i = 0; i < details.length(); i++) {
                                    JSONObject obj = details.getJSONObject(i);
                                    tv_mode.setText(obj.optString("LoanMode"));
                                    tv_roi.setText(obj.optString("LoanRoi"));
                                    tv_roi_type.setText(obj.optString("InterestMode"));
                                }
                            } else {
                                PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                                        R.drawable.icon_cry_emoji, "OK", "",
                                        "No Details Found", "", "",
                                        new PopupCallBackButton() {
                                            @Override
                                            public void onFirstButtonClick() {

                                            }

                                            @Override
                                            public void onSecondButtonClick() {

                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }, error -> {
                new ShowMessage(NewLoanActivity.this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                        R.drawable.icon_error, "OK", "",
                        "Error in loading", "", "",
                        new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                    R.drawable.no_internet, "Ok", "",
                    "", "Sorry, No Internet connection found, Please check your network connection",
                    "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * Loads the terms offered for a plan and rebuilds the term spinner. Unlike the other
     * responses, this one is not checked for Error_Code; only a missing LoanTerm array or a bad
     * item stops it, through the JSONException.
     */
    private void serviceForTermList(String planCode) {
        if (Utility.checkConnectivity(NewLoanActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("PlanCode", planCode);

            new VolleyRequest(NewLoanActivity.this,
                    ServiceConnector.LOAD_LOAN_TERM, params, true,
                    response -> {
                        try {
                            JSONObject mainObj = new JSONObject(response);
                            JSONArray details = mainObj.getJSONArray("LoanTerm");
                            loanTermList.clear();
                            for (int i = 0; i < details.length(); i++) {
                                // getString converts number items to text, so a term sent as 12 is
                                // stored as "12".
                                loanTermList.add(details.getString(i));
                            }
                            // A new adapter is set even when the array is empty. The term spinner
                            // then has no selected item, and the amount button asks the user to
                            // select a plan and term.
                            setLoanTerm();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }, error -> {
                new ShowMessage(NewLoanActivity.this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                        R.drawable.icon_error, "OK", "",
                        "Error in loading", "", "",
                        new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(NewLoanActivity.this,
                    R.drawable.no_internet, "Ok", "",
                    "", "Sorry, No Internet connection found, Please check your network connection",
                    "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * A fresh adapter over loanTermList puts the selection back on the first term whenever the
     * list has items.
     */
    private void setLoanTerm() {
        ArrayAdapter<String> termAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, loanTermList);
        spin_plan_term.setAdapter(termAdapter);
    }

    /**
     * Fills the header from UserData and the intent. The loan date is today in dd/MM/yyyy, the
     * same pattern requestForLoan parses when it converts the date.
     */
    private void setDefaultValues() {
        tv_branch_code.setText(userDetailsData.getGlobalBCode());
        tv_branch_name.setText(userDetailsData.getGlobalBranchName());
        tv_loan_date.setText(Utility.setCurrentDate("dd/MM/yyyy"));
        // The title is the menu name the caller passed under Constants.INTENT_MENU_NAME.
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_MENU_NAME));
    }

    /**
     * Binds every view once. userDetailsData is fetched here too, which is why onCreate calls this
     * before setDefaultValues reads it.
     */
    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_branch_code = findViewById(R.id.tv_branch_code);
        tv_branch_name = findViewById(R.id.tv_branch_name);
        tv_loan_date = findViewById(R.id.tv_loan_date);
        tv_member_code = findViewById(R.id.tv_member_code);
        tv_member_name = findViewById(R.id.tv_member_name);
        tv_relative_details = findViewById(R.id.tv_relative_details);
        edit_mb_no = findViewById(R.id.edit_mb_no);
        edit_dob_age = findViewById(R.id.edit_dob_age);
        edit_address = findViewById(R.id.edit_address);
        tv_guarantor_name = findViewById(R.id.tv_guarantor_name);
        tv_mode = findViewById(R.id.tv_mode);
        tv_roi = findViewById(R.id.tv_roi);
        tv_roi_type = findViewById(R.id.tv_roi_type);
        tv_emi = findViewById(R.id.tv_emi);
        tv_pf = findViewById(R.id.tv_pf);
        tv_gst = findViewById(R.id.tv_gst);
        tv_legal = findViewById(R.id.tv_legal);
        tv_insurance = findViewById(R.id.tv_insurance);

        et_guarantor_code = findViewById(R.id.et_guarantor_code);
        et_security_detaails = findViewById(R.id.et_security_detaails);
        et_loan_purpose = findViewById(R.id.et_loan_purpose);
        et_amount = findViewById(R.id.et_amount);

        spin_member = findViewById(R.id.spin_member);
        spin_plan_name = findViewById(R.id.spin_plan_name);
        spin_plan_term = findViewById(R.id.spin_plan_term);

        btn_amount = findViewById(R.id.btn_amount);
        btn_save = findViewById(R.id.btn_save);

        userDetailsData = UserData.getInstance();
    }

    /**
     * The back arrow and the popups that leave the screen call this too, so they finish the
     * activity the same way as the system back key, followed by ActivityUtil.finishAnim.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityUtil.finishAnim(NewLoanActivity.this);
    }
}
