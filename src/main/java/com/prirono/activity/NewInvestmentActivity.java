/*
 * Runs a form that opens a new policy for a member and sends it to the server. onCreate binds the
 * views, fills branch, date and fixed spinner choices, wires listeners, then requests the member
 * list and the plan list; from there each spinner selection starts the next request, from member
 * details through scheme names to term and mode. The amount button fetches deposit, maturity and
 * MIS interest figures, and checkInput refuses a save until they are current. Pay mode SBAccount
 * adds account and balance lookups, Joint mode needs a looked-up joint member name, and
 * insertNewInvestment sends every field in one request.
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
import android.widget.LinearLayout;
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
import com.prirono.utility.SearchableSpinner;
import com.prirono.utility.ShowMessage;
import com.prirono.utility.Utility;
import com.prirono.utility.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the form state in its views: later steps read text back from TextViews rather than from
 * separate fields, so the text a response writes into a view is what gets validated and sent.
 */
public class NewInvestmentActivity extends AppCompatActivity {

    ImageView iv_back;
    /**
     * tv_member_code stays empty until a member details response arrives, and checkInput uses that
     * emptiness to demand a member.
     */
    TextView tv_title, tv_branch_code, tv_opening_date, tv_branch_name, tv_member_code, tv_member_name;
    /**
     * tv_advisor_name is filled by serviceForJointDetails and serves as proof of a valid joint
     * code; tv_term and tv_mode come from getTermAndMode.
     */
    TextView tv_relative_details, edit_mb_no, edit_dob_age, edit_address, tv_advisor_name, tv_term;
    /**
     * txt_deposit_amount, txt_mamount and tv_mis_interest hold the figures from
     * getMaturityDetails; tv_balance holds the selected savings account balance, or empty text
     * while it is unknown.
     */
    TextView tv_mode, txt_deposit_amount, txt_mamount, tv_mis_interest, tv_balance;
    EditText et_nom_name, et_nom_age, et_amount, et_remarks;
    /**
     * The typed joint member code; the keyboard's next action looks it up.
     */
    EditText tv_advisor_code;
    Spinner spin_nom_relation, spin_scheme_type, spin_scheme_name, spin_pay_mode, spin_sb_account;
    Button btn_amount, btn_save;
    /**
     * ll_joint is shown only for Joint mode, and ll_sb_account and ll_balance only for pay mode
     * SBAccount; checkInput and insertNewInvestment test the visibility of ll_sb_account to decide
     * whether a savings account applies.
     */
    LinearLayout ll_joint, ll_sb_account, ll_balance;
    SearchableSpinner spin_member;
    Spinner acc_type;
    /**
     * memberNoList and memberNameList are filled together from one response, so index i of each
     * belongs to the same member; the member spinner shows names and its position picks the code
     * from memberNoList.
     */
    ArrayList<String> memberNoList = new ArrayList<>();
    ArrayList<String> memberNameList = new ArrayList<>();
    /**
     * planList holds the PlanCode values of the plan list response and backs the scheme type
     * spinner, whose selection is later sent as PlanName.
     */
    ArrayList<String> planList = new ArrayList<>();
    /**
     * planNameList holds the scheme codes for the chosen scheme type and backs spin_scheme_name,
     * whose selection is sent as PlanCode.
     */
    ArrayList<String> planNameList = new ArrayList<>();
    /**
     * sbAccountList backs spin_sb_account; its positions index the account numbers passed to
     * getSBAccountBalance, and an empty list blocks a save in SBAccount mode.
     */
    List<String> sbAccountList = new ArrayList<>();
    /**
     * The order of relation is also the spinner order, so the index matched by
     * serviceForMemberSplitDetails is the spinner position; a server value not in this list leaves
     * the selection as it was.
     */
    String relation[]={"Father","Mother","Son","Daughter","Spouse(Husband/Wife)","Husband","Wife","Brother",
            "Sister","Daughter in Law","Brother in Law","Grand Daughter","Grand Son","Other"};
    /**
     * The acc_type listener and checkInput compare against "Joint", and insertNewInvestment
     * against "Single", so renaming these strings changes behaviour.
     */
    String accountType[]={"Single","Joint" };
    /**
     * The pay mode listener matches "SBAccount" ignoring case, and the selected text is what is
     * sent as PayMode.
     */
    String payMode[]={"Cash","SBAccount" };

    /**
     * Set in initView; supplies branch code and name, the user code sent as UserId, and the
     * collector code used to load savings accounts.
     */
    UserData userDetailsData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_investment);

        // The order matters: views bind first, defaults then fill them, listeners follow, and only
        // then start the requests whose responses trigger those listeners.
        initView();
        setDefaultValues();
        // Listeners are attached before any selection event is delivered, so the spinners' first
        // selections, including those made once the member and plan lists arrive, start the
        // dependent requests and set the initial panel visibility.
        setListener();
        // The member and plan requests are started together and may answer in either order; each
        // fills only its own spinner.
        serviceForMemberNameList();
        serviceForPlanList();
    }

    /**
     * Requests all policy plans and, when Error_Code is 0, replaces planList with each PlanCode
     * and rebinds the scheme type spinner. A non-zero code or a network error only shows a popup
     * and leaves the spinner as it was.
     */
    private void serviceForPlanList() {
        if (Utility.checkConnectivity(this)) {
            new VolleyRequest(this, ServiceConnector.LOAD_ALL_POLICY_PLAN, null,
                    true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("Error_Code") == 0) {
                        JSONArray array = object.getJSONArray("PolicyPlan");
                        // Clearing first keeps a repeated response from appending duplicates.
                        planList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            // getString throws JSONException when PlanCode is missing; the catch
                            // then ends the loop, so setPlanList is not reached.
                            planList.add(jsonObject.getString("PlanCode"));
                        }
                        setPlanList();
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji,
                                "OK", "", "No Account Found", "", "",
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
                    // A malformed response is only printed; the user sees no popup.
                    e.printStackTrace();
                }
            }, error -> {
                // Besides the popup, the raw error is handed to ShowMessage.
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error,
                        "OK", "", "Error in loading", "", "",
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
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet,
                    "Ok", "", "", "Sorry, No Internet connection found," +
                            " Please check your network connection", "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            // OK on the no-connection popup calls onBackPressed, which leaves this
                            // screen.
                            onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * A new adapter is made on each call; binding it makes the spinner select its first item,
     * which in turn loads that type's scheme names.
     */
    private void setPlanList() {
        ArrayAdapter<String> planAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, planList);
        spin_scheme_type.setAdapter(planAdapter);
    }

    /**
     * Requests all members and, when Error_Code is 0, refills memberNoList and memberNameList in
     * step from MemberCode and MemberName, then rebinds the member spinner. Both lists are cleared
     * before the loop so their indexes stay aligned.
     */
    private void serviceForMemberNameList() {
        if (Utility.checkConnectivity(this)) {
            new VolleyRequest(this, ServiceConnector.LOAD_ALL_MEMBER, null,
                    true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("Error_Code") == 0) {
                        JSONArray array = object.getJSONArray("AllMember");
                        memberNoList.clear();
                        memberNameList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            memberNoList.add(jsonObject.getString("MemberCode"));
                            // Both keys are read with getString, so an entry lacking either throws
                            // JSONException and setMemberName is skipped.
                            memberNameList.add(jsonObject.getString("MemberName"));
                        }
                        setMemberName();
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji,
                                "OK", "", "No Account Found", "", "",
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
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error,
                        "OK", "", "Error in loading", "", "",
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
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet,
                    "Ok", "", "", "Sorry, No Internet connection found," +
                            " Please check your network connection", "", new PopupCallBackButton() {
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
     * The spinner shows names only; the member listener looks up the code for a position in
     * memberNoList.
     */
    private void setMemberName() {
        ArrayAdapter<String> adapterMember = new ArrayAdapter<>(this, R.layout.spinner_item, memberNameList);
        spin_member.setAdapter(adapterMember);
    }

    /**
     * Loads the entry-form details of one member into the member and nominee fields. Each entry in
     * MemberDetails overwrites the same views, so with several entries the last one shows. The
     * method does not check connectivity itself; the member listener does so before calling it.
     */
    private void serviceForMemberSplitDetails(String member) {
        HashMap<String, String> params = new HashMap<>();
        params.put("MemberCode", member);
        new VolleyRequest(this, ServiceConnector.LOAD_MEMBER_DETAILS_FOR_ENTRY_FORM, params,
                true, response -> {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("Error_Code") == 0) {
                    JSONArray array = object.getJSONArray("MemberDetails");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // optString gives empty text for a missing key, so these reads never stop
                        // the loop; the nominee keys below use getString, and a missing one
                        // throws, leaving the rest of that entry unset.
                        tv_member_code.setText(jsonObject.optString("MemberCode"));
                        tv_member_name.setText(jsonObject.optString("MemberName"));
                        tv_relative_details.setText(jsonObject.optString("RelativeName"));
                        edit_mb_no.setText(jsonObject.optString("Mobile"));
                        // Joined as DOB, then "/", then Age; with both keys missing the field
                        // shows just "/".
                        edit_dob_age.setText(jsonObject.optString("DOB") + "/" +
                                jsonObject.optString("Age"));
                        edit_address.setText(jsonObject.optString("Address"));
                        et_nom_name.setText(jsonObject.getString("Nominee"));
                        et_nom_age.setText(jsonObject.getString("NAge"));

                        // Scans relation for a case-insensitive match with NRelation; for example
                        // "father" matches index 0 and selects "Father", and the break stops at
                        // the first match.
                        for (int j = 0; j < relation.length; j++) {
                            if (relation[j].equalsIgnoreCase(jsonObject.getString("NRelation"))) {
                                spin_nom_relation.setSelection(j);
                                break;
                            }
                        }
                    }
                } else {
                    // A non-zero Error_Code leaves the fields from the previously loaded member in
                    // place.
                    PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji,
                            "OK", "", "No Details Found", "", "",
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
            new ShowMessage(this, error);
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error,
                    "OK", "", "Error in loading", "", "",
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
     * Looks up the typed joint member code with the same member details endpoint, using only
     * MemberName to fill tv_advisor_name. checkInput requires that name in Joint mode, so an
     * unknown code, a failed request or a later edit of the code, which clears the name, blocks a
     * save.
     */
    private void serviceForJointDetails(String member) {
        HashMap<String, String> params = new HashMap<>();
        params.put("MemberCode", member);
        new VolleyRequest(this, ServiceConnector.LOAD_MEMBER_DETAILS_FOR_ENTRY_FORM, params,
                true, response -> {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("Error_Code") == 0) {
                    JSONArray array = object.getJSONArray("MemberDetails");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        tv_advisor_name.setText(jsonObject.optString("MemberName"));
                    }
                } else {
                    PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji,
                            "OK", "", "No Statement Found", "", "",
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
        }, error -> PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error,
                "OK", "", error, "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {

                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                }));
    }

    /**
     * Registers all listeners; the spinners chain requests from member to details, from scheme
     * type to scheme names to term and mode, and from pay mode to accounts to balance.
     */
    private void setListener() {
        iv_back.setOnClickListener(v -> onBackPressed());

        spin_member.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Holds the last selected member code on the listener; it is read only inside
            // onItemSelected.
            String member;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position in the names adapter indexes memberNoList, which relies on the two
                // lists being filled together.
                member = memberNoList.get(position);
                // Without connectivity only a popup is shown, and the previous member's details
                // and figures stay on screen.
                if (Utility.checkConnectivity(NewInvestmentActivity.this)) {
                    serviceForMemberSplitDetails(member);
                    // Clearing the amount and zeroing the figures means a new member needs a fresh
                    // amount and maturity lookup before checkInput passes.
                    et_amount.setText("");
                    txt_deposit_amount.setText("0");
                    txt_mamount.setText("0");
                    tv_mis_interest.setText("0");
                } else {
                    PopupClass.showPopUpWithTitleMessageOneButton(NewInvestmentActivity.this,
                            R.drawable.no_internet, "OK", "", "Sorry!!!",
                            "Internet Connection needed", "", new PopupCallBackButton() {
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

        acc_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Compares the shown text, so the match depends on accountType holding exactly
                // "Joint"; hiding ll_joint does not clear a joint code already typed.
                if (parent.getItemAtPosition(position).toString().equals("Joint")) {
                    ll_joint.setVisibility(View.VISIBLE);
                } else {
                    ll_joint.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tv_advisor_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit empties the looked-up name, so in Joint mode checkInput rejects a code
                // that was changed but not looked up again.
                tv_advisor_name.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tv_advisor_code.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's next action triggers the lookup; returning true marks the action
            // as handled, so focus does not move on by itself.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                serviceForJointDetails(tv_advisor_code.getText().toString());
                return true;
            }
            // Other actions, such as done, fall to default handling and do not look the code up.
            return false;
        });

        spin_scheme_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new scheme type loads its scheme names, and the figures reset because they
                // belong to the old scheme.
                getSchemeName();
                et_amount.setText("");
                txt_deposit_amount.setText("0");
                txt_mamount.setText("0");
                tv_mis_interest.setText("0");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spin_scheme_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Loads the term and mode of the chosen scheme; getMaturityDetails and the save
                // read tv_mode and tv_term afterwards.
                getTermAndMode();
                et_amount.setText("");
                txt_deposit_amount.setText("0");
                txt_mamount.setText("0");
                tv_mis_interest.setText("0");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spin_pay_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Reads the selected item's text rather than the position, matching "SBAccount"
                // without regard to case.
                if (parent.getSelectedItem().toString().equalsIgnoreCase("SBAccount")) {

                    ll_sb_account.setVisibility(View.VISIBLE);
                    ll_balance.setVisibility(View.VISIBLE);
                    // Each switch to SBAccount reloads the user's savings accounts; switching back
                    // to Cash hides the views but keeps sbAccountList and tv_balance as they were.
                    getSBAccountDetails();
                } else {
                    ll_sb_account.setVisibility(View.GONE);
                    ll_balance.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spin_sb_account.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes sbAccountList, the same list the adapter shows.
                getSBAccountBalance(sbAccountList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the amount clears the figures fetched for the earlier amount, so
                // checkInput refuses to save until the maturity is fetched again.
                txt_deposit_amount.setText("0");
                txt_mamount.setText("0");
                tv_mis_interest.setText("0");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Validates the amount before asking for maturity figures: empty text and values of zero
        // or less flag the field, and a missing scheme name shows a message. For example "2500"
        // passes, while "0" is rejected as invalid.
        btn_amount.setOnClickListener(v -> {
            if (TextUtils.isEmpty(et_amount.getText().toString())) {
                et_amount.setError("Enter Amount");
                et_amount.requestFocus();
            } else {
                if (Integer.parseInt(et_amount.getText().toString()) <= 0) {
                    et_amount.setError("Enter Valid Amount");
                    et_amount.requestFocus();
                } else if (spin_scheme_name.getSelectedItem() == null) {
                    new ShowMessage(this, "Select Scheme Name");
                } else {
                    getMaturityDetails();
                }
            }
        });

        btn_save.setOnClickListener(v -> {
            // insertNewInvestment runs only when every rule in checkInput passes.
            if (checkInput()) {

                insertNewInvestment();
            }
        });
    }

    /**
     * Checks in order that member details have loaded, that the maturity figure is positive, that
     * a Joint account has a looked-up joint member, and in SBAccount mode that accounts and a
     * balance exist and that the amount fits within it. The first failing rule shows its message
     * and returns false.
     */
    private boolean checkInput() {
        // tv_member_code is filled only from a member details response, so empty text means no
        // member has loaded yet.
        if (TextUtils.isEmpty(tv_member_code.getText().toString())) {
            new ShowMessage(this, "Select Member");
            return false;
        }

        // The maturity amount is set only by getMaturityDetails and reset to "0" on member,
        // scheme or amount changes. A save therefore needs a fresh maturity lookup for the current
        // selection.
        if (TextUtils.isEmpty(txt_mamount.getText().toString()) || Double.parseDouble(txt_mamount.getText().toString()) <= 0) {
            new ShowMessage(this, "No maturity Amount");
            return false;
        }

        if (acc_type.getSelectedItem().toString().equalsIgnoreCase("Joint")
                && TextUtils.isEmpty(tv_advisor_name.getText().toString())) {
            new ShowMessage(this, "Enter valid Joint Code");
            return false;
        }

        // The visibility of ll_sb_account marks pay mode SBAccount, since the pay mode listener
        // shows it only for that choice.
        if (ll_sb_account.getVisibility() == View.VISIBLE) {
            if (sbAccountList.size() == 0) {
                new ShowMessage(this, "SB Account not found");
                return false;
            } else if (TextUtils.isEmpty(tv_balance.getText().toString())) {
                // The balance of the selected account has not come back, or its fetch failed.
                new ShowMessage(this, "No Balance Found");
                return false;
            } else {
                // Compared as doubles, so an amount of 5000 against a balance of "4500.00" is
                // rejected, while an amount equal to the balance passes.
                if (Double.parseDouble(et_amount.getText().toString()) > Double.parseDouble(tv_balance.getText().toString())) {
                    new ShowMessage(this, "Insufficient Balance");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Collects every field into one request to the policy insert endpoint and shows the new policy
     * number on success. It reads the selected spinner items directly, so it relies on checkInput
     * having passed and on the spinners having items.
     */
    private void insertNewInvestment() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            // The branch code is the logged-in user's, as placed by setDefaultValues.
            params.put("BCode", tv_branch_code.getText().toString());
            params.put("MemberCode", tv_member_code.getText().toString());
            // The opening date shown as dd/MM/yyyy is sent as yyyyMMdd, with the year moved to the
            // front.
            params.put("PolicyDate", Utility.changeDateFormat("dd/MM/yyyy",
                    "yyyyMMdd", tv_opening_date.getText().toString()));
            params.put("Nominee", et_nom_name.getText().toString());
            // NAge is sent exactly as typed, including empty text.
            params.put("NAge", et_nom_age.getText().toString());
            // && binds tighter than ||, so this reads as (name and age both empty) or (age equals
            // 0). In either case the relation is sent empty. The age is parsed only when the first
            // group is false and an age is typed, so a name without an age sends the relation.
            params.put("NomineeRelation",
                    (TextUtils.isEmpty(et_nom_name.getText().toString())
                            && TextUtils.isEmpty(et_nom_age.getText().toString())
                            || !TextUtils.isEmpty(et_nom_age.getText().toString())
                            && Integer.parseInt(et_nom_age.getText().toString()) == 0)
                            ? "" : spin_nom_relation.getSelectedItem().toString());
            // ModeOfOperation is the account type text, "Single" or "Joint".
            params.put("ModeOfOperation", acc_type.getSelectedItem().toString());
            // A Joint account sends the typed code; a Single one sends empty text even if a code
            // is still in the hidden field.
            params.put("JointMemberCode", acc_type.getSelectedItem().toString().equalsIgnoreCase("Single") ? ""
                    : tv_advisor_code.getText().toString());
            // PlanName is the scheme type selection and PlanCode the scheme name selection,
            // matching the parameters used by getSchemeName and getMaturityDetails.
            params.put("PlanName", spin_scheme_type.getSelectedItem().toString());
            params.put("PlanCode", spin_scheme_name.getSelectedItem().toString());
            // Term and Mode are sent as last set by getTermAndMode.
            params.put("Term", tv_term.getText().toString());
            params.put("Mode", tv_mode.getText().toString());
            params.put("Amount", et_amount.getText().toString());
            // The three figures are those from the last maturity lookup, which checkInput has just
            // confirmed.
            params.put("DepositAmount", txt_deposit_amount.getText().toString());
            params.put("MaturityAmount", txt_mamount.getText().toString());
            params.put("MISInterest", tv_mis_interest.getText().toString());
            params.put("PayMode", spin_pay_mode.getSelectedItem().toString());
            // UserId is the logged-in user's code, the same value used as CollectorCode when
            // loading savings accounts.
            params.put("UserId", userDetailsData.getGlobalUserCode());
            params.put("Remarks", et_remarks.getText().toString());

            // The account selection applies only in SBAccount mode; otherwise the key is still
            // sent, with empty text.
            if (ll_sb_account.getVisibility() == View.VISIBLE) {
                params.put("SBAccount", spin_sb_account.getSelectedItem().toString());
            } else {
                params.put("SBAccount", "");
            }


            new VolleyRequest(this, ServiceConnector.INSERT_POLICY, params,
                    true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    // This response carries its status as ErrorCode inside the first PolicyDetails
                    // entry, not as a top-level Error_Code like the list endpoints.
                    JSONArray array = object.getJSONArray("PolicyDetails");
                    JSONObject jsonObject = array.getJSONObject(0);

                    if (jsonObject.getInt("ErrorCode") == 0) {

                        // The popup shows the returned PolicyNo, and its OK leaves the screen
                        // through onBackPressed.
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.success,
                                "OK", "", "Policy created Successfully!!", "Your Policy No. is",
                                jsonObject.getString("PolicyNo"), new PopupCallBackButton() {
                                    @Override
                                    public void onFirstButtonClick() {
                                        onBackPressed();
                                    }

                                    @Override
                                    public void onSecondButtonClick() {

                                    }
                                });
                    } else {
                        // Any non-zero ErrorCode shows one generic message; no server text is
                        // shown.
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji,
                                "OK", "", "Sorry!!", "Error in loading", "",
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
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error,
                        "OK", "", "Error in loading", "", "",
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
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet,
                    "Ok", "", "", "Sorry, No Internet connection found," +
                            " Please check your network connection", "", new PopupCallBackButton() {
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
     * Requests the balance of one savings account and writes the BALANCE of the first SBBalance
     * entry into tv_balance, as text that checkInput later parses as a double.
     */
    private void getSBAccountBalance(String accountNo) {
        // No balance is shown, nor checked against, until this account's own balance arrives.
        tv_balance.setText("");
        if (Utility.checkConnectivity(this)) {
            HashMap<String,String> params=new HashMap<>();
            params.put("AccountNo",accountNo);

            new VolleyRequest(this, ServiceConnector.LOAD_SB_BALANCE, params,
                    true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("Error_Code") == 0) {
                        JSONArray array = object.getJSONArray("SBBalance");
                        JSONObject jsonObject = array.getJSONObject(0);
                        tv_balance.setText(jsonObject.getString("BALANCE"));
                    } else {
                        // On a non-zero Error_Code tv_balance stays empty, so a save in SBAccount
                        // mode is refused.
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji,
                                "OK", "", "No Balance Found", "", "",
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
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error,
                        "OK", "", "Error in loading", "", "",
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
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet,
                    "Ok", "", "", "Sorry, No Internet connection found," +
                            " Please check your network connection", "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            // Without connectivity the balance stays empty, and OK leaves the
                            // screen.
                            onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * Loads the logged-in user's savings accounts, sending the user code as CollectorCode, and
     * refills sbAccountList with each Accountno. Binding the adapter selects the first account,
     * which starts its balance lookup.
     */
    private void getSBAccountDetails() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("CollectorCode", userDetailsData.getGlobalUserCode());
            new VolleyRequest(this, ServiceConnector.LOAD_COLLECTOR_SAVINGS_ACCOUNT, params,
                    true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("Error_Code") == 0) {
                        JSONArray array = object.getJSONArray("CollectorSBList");
                        // Clearing first keeps repeated switches to SBAccount from duplicating
                        // accounts.
                        sbAccountList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            sbAccountList.add(jsonObject.getString("Accountno"));
                        }

                        initSbAccountListAdapter();
                    } else {
                        // On a non-zero Error_Code the list keeps its previous contents; if it was
                        // never filled, checkInput reports that no savings account was found.
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji,
                                "OK", "", "No Account Found", "", "",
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
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error,
                        "OK", "", "Error in loading", "", "",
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
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet,
                    "Ok", "", "", "Sorry, No Internet connection found," +
                            " Please check your network connection", "", new PopupCallBackButton() {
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
     * Positions of this adapter match sbAccountList, which the selection listener indexes.
     */
    private void initSbAccountListAdapter() {
        spin_sb_account.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, sbAccountList));
    }

    /**
     * Sends the scheme code, amount and mode, and when the first MaturityAmountDetails entry has
     * ErrorCode 0, fills deposit, maturity and MIS interest. Only this response writes real
     * figures, so a save becomes possible only after it succeeds for the current selection.
     */
    private void getMaturityDetails() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            // btn_amount checks that a scheme name is selected before calling here.
            params.put("PlanCode", spin_scheme_name.getSelectedItem().toString());
            params.put("Amount", et_amount.getText().toString());
            params.put("Mode", tv_mode.getText().toString());

            new VolleyRequest(this, ServiceConnector.LOAD_POLICY_MATURITY_DETAILS, params,
                    true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("MaturityAmountDetails");
                    JSONObject jsonObject = array.getJSONObject(0);

                    if (jsonObject.getInt("ErrorCode") == 0) {
                        txt_deposit_amount.setText(jsonObject.getString("DepositAmount"));
                        txt_mamount.setText(jsonObject.getString("MaturityAmount"));
                        tv_mis_interest.setText(jsonObject.getString("MISInterest"));
                    } else {
                        // A non-zero ErrorCode shows the server's ErrorMsg and leaves the figures
                        // unchanged.
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji,
                                "OK", "", jsonObject.getString("ErrorMsg"),
                                "", "",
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
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error,
                        "OK", "", "Error in loading", "", "",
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
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet,
                    "Ok", "", "", "Sorry, No Internet connection found," +
                            " Please check your network connection", "", new PopupCallBackButton() {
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
     * Reads Term and Mode from the first ModeDetails entry with no status check, so a response
     * without that array only prints an exception and the previous term and mode stay.
     */
    private void getTermAndMode() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            // Called from the scheme name listener, which runs only once that spinner has an item.
            params.put("PlanCode", spin_scheme_name.getSelectedItem().toString());

            new VolleyRequest(this, ServiceConnector.LOAD_POLICY_MODE, params,
                    true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("ModeDetails");
                    JSONObject jsonObject = array.getJSONObject(0);

                    tv_term.setText(jsonObject.getString("Term"));
                    tv_mode.setText(jsonObject.getString("Mode"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error,
                        "OK", "", "Error in loading", "", "",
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
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet,
                    "Ok", "", "", "Sorry, No Internet connection found," +
                            " Please check your network connection", "", new PopupCallBackButton() {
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
     * Loads the scheme codes of the selected scheme type into planNameList and rebinds
     * spin_scheme_name, which then selects its first scheme and loads its term and mode.
     */
    private void getSchemeName() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            // The selected scheme type, itself a PlanCode from the plan list, is sent as PlanName.
            params.put("PlanName", spin_scheme_type.getSelectedItem().toString());
            new VolleyRequest(this, ServiceConnector.LOAD_POLICY_SCHEME_NAME, params,
                    true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("Error_Code") == 0) {
                        JSONArray array = object.getJSONArray("AllPlanCode");
                        planNameList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            planNameList.add(jsonObject.getString("PlanCode"));
                        }
                        setPlanNameList();
                    } else {
                        // On a non-zero Error_Code the scheme names already bound stay in place.
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji,
                                "OK", "", "No Account Found", "", "",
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
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error,
                        "OK", "", "Error in loading", "", "",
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
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet,
                    "Ok", "", "", "Sorry, No Internet connection found," +
                            " Please check your network connection", "", new PopupCallBackButton() {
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

    private void setPlanNameList() {
        spin_scheme_name.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, planNameList));
    }

    /**
     * Fills what is known before any request: the branch from the user data, the current date in
     * dd/MM/yyyy (the format insertNewInvestment converts from), and the title from the launching
     * intent's menu name extra, which shows as empty text when the extra is absent.
     */
    private void setDefaultValues() {
        tv_branch_code.setText(userDetailsData.getGlobalBCode());
        tv_branch_name.setText(userDetailsData.getGlobalBranchName());
        tv_opening_date.setText(Utility.setCurrentDate("dd/MM/yyyy"));
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_MENU_NAME));

        // With these adapters the first items become the defaults: Single, Father and Cash.
        setAccType();
        setNomineeRelation();
        spin_pay_mode.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, payMode));
    }

    private void setNomineeRelation() {
        ArrayAdapter<String> relationAdapter=new ArrayAdapter<>(this,
                R.layout.spinner_item, relation);
        spin_nom_relation.setAdapter(relationAdapter);
    }

    private void setAccType() {
        ArrayAdapter<String> ac_type=new ArrayAdapter<>(this,
                R.layout.spinner_item, accountType);
        acc_type.setAdapter(ac_type);
    }


    /**
     * Binds every view by id; all other methods here read these fields, so it runs first.
     */
    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        ll_joint = findViewById(R.id.ll_joint);
        ll_sb_account = findViewById(R.id.ll_sb_account);
        ll_balance = findViewById(R.id.ll_balance);
        tv_title = findViewById(R.id.tv_title);
        tv_branch_code = findViewById(R.id.tv_branch_code);
        tv_branch_name = findViewById(R.id.tv_branch_name);
        tv_opening_date = findViewById(R.id.tv_opening_date);
        tv_member_code = findViewById(R.id.tv_member_code);
        tv_member_name = findViewById(R.id.tv_member_name);
        tv_relative_details = findViewById(R.id.tv_relative_details);
        edit_mb_no = findViewById(R.id.edit_mb_no);
        edit_dob_age = findViewById(R.id.edit_dob_age);
        edit_address = findViewById(R.id.edit_address);
        tv_advisor_name = findViewById(R.id.tv_advisor_name);
        tv_term = findViewById(R.id.tv_term);
        tv_mode = findViewById(R.id.tv_mode);
        txt_deposit_amount = findViewById(R.id.txt_deposit_amount);
        txt_mamount = findViewById(R.id.txt_mamount);
        tv_mis_interest = findViewById(R.id.tv_mis_interest);
        tv_balance = findViewById(R.id.tv_balance);
        tv_advisor_code = findViewById(R.id.tv_advisor_code);
        et_nom_name = findViewById(R.id.et_nom_name);
        et_nom_age = findViewById(R.id.et_nom_age);
        et_amount = findViewById(R.id.et_amount);
        et_remarks = findViewById(R.id.et_remarks);
        btn_amount = findViewById(R.id.btn_amount);
        btn_save = findViewById(R.id.btn_save);
        spin_member = findViewById(R.id.spin_member);
        acc_type = findViewById(R.id.acc_type);
        spin_nom_relation = findViewById(R.id.spin_nom_relation);
        spin_scheme_type = findViewById(R.id.spin_scheme_type);
        spin_scheme_name = findViewById(R.id.spin_scheme_name);
        spin_pay_mode = findViewById(R.id.spin_pay_mode);
        spin_sb_account = findViewById(R.id.spin_sb_account);


        // userDetailsData is read by setDefaultValues, insertNewInvestment and
        // getSBAccountDetails.
        userDetailsData = UserData.getInstance();
    }


    /**
     * Back presses and the popups' OK buttons all leave through here, running
     * ActivityUtil.finishAnim after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }



}
