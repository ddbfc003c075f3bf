/*
 * Runs a form for opening a new savings account for an existing member. onCreate binds the views,
 * fills the branch, date and fixed choice lists, registers listeners, and then loads the member
 * list and the plan list from the server. Each list arrives in two parallel code/name lists, and
 * the names are shown in a spinner. Picking a member fills that member's details and nominee.
 * Picking a plan fills its minimum opening amount. For Joint or Survivor accounts, entering a
 * member code looks up the joint applicant's name. Submit checks connectivity and the inputs, then
 * posts every field and shows the new account number.
 */
package com.prirono.activity;

import android.os.Bundle;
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
import com.prirono.utility.ShowMessage;
import com.prirono.utility.Utility;
import com.prirono.utility.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAccountActivity extends AppCompatActivity {
    ImageView iv_back;
    /**
     * tv_advisor_code and tv_advisor_name hold the joint applicant's member code and the name
     * looked up for it. The code is sent as JoinMemberCode. edit_pay_amount is filled with the
     * plan's minimum opening amount and is sent as OpAmt.
     */
    TextView tv_title, tv_branch_code, tv_branch_name, tv_opening_date, tv_member_name, tv_relative_details, edit_address, edit_mb_no, edit_dob_age,
            tv_advisor_code, tv_advisor_name, tv_pay_mode, edit_pay_amount;
   EditText et_nom_name, et_nom_age, et_remarks;
   Button btn_submit;
   /**
    * The index order matters. serviceForMemberSplitDetails selects the nominee relation by its
    * position in this array, and both relation spinners share one adapter built from it.
    */
   String[] relation = {"Father","Mother","Son","Daughter","Spouse(Husband/Wife)","Husband","Wife","Brother","Sister","Daughter in Law","Brother in Law","Grand Daughter","Grand Son","Other"};
    /**
     * These labels are compared as literal strings in the account type listener and in checkInput.
     * Renaming "Joint" or "Survivor" would stop the joint section from showing and from being
     * validated.
     */
    String[] accountType = {"Single","Joint","Survivor"};
    Spinner acc_type, spin_joint_relation,spin_nom_relation,spin_member,spin_plan;
    UserData userDetailsData;
    LinearLayout ll_joint;

    /**
     * The two pairs are parallel lists. Index i of memberNoList is the code for index i of
     * memberNameList, and the same holds for the plan lists. Spinner positions pick codes from
     * these lists, so each pair must always be filled together.
     */
    ArrayList<String> memberNoList = new ArrayList<>(),memberNameList = new ArrayList<>(),planCodeList = new ArrayList<>(),planNameList = new ArrayList<>() ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_account);

        // init must come first, because every later step reads view fields that stay null until
        // findViewById has run.
        init();
        setDefaultValues();
        setListener();

        // Listeners are already registered before these loads run. So when a response sets a
        // spinner's adapter, its first selection fetches the member details or the opening amount.
        serviceForMemberNameList();
        serviceForPlanList();
    }

    /**
     * Wires the form's chain of reactions. A member choice loads details, an account type choice
     * shows or hides the joint section, a plan choice loads the amount, the joint code's Next
     * action looks up a name, and submit validates and posts.
     */
    private void setListener() {
        iv_back.setOnClickListener(v -> onBackPressed());
        spin_member.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            String member;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Android also reports the spinner's initial selection after the adapter is set,
                // so the first member's details load without a tap. The position indexes
                // memberNoList because the spinner shows memberNameList in the same order.
                member = memberNoList.get(i);
                if (Utility.checkConnectivity(NewAccountActivity.this)) {
                    serviceForMemberSplitDetails(member);

                } else {
                    PopupClass.showPopUpWithTitleMessageOneButton(NewAccountActivity.this, R.drawable.no_internet, "OK", "", "Sorry!!!", "Internet Connection needed", "", new PopupCallBackButton() {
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
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        acc_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only "Joint" and "Survivor" show ll_joint. "Single" hides it, but the joint
                // fields keep any text typed earlier.
                if (parent.getItemAtPosition(position).toString().equals("Joint") || parent.getItemAtPosition(position).toString().equals("Survivor")) {
                    ll_joint.setVisibility(View.VISIBLE);
                } else {
                    ll_joint.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spin_plan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs on every plan change, including the initial selection, so the amount always
                // matches the plan currently shown.
                getOpeningAmount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tv_advisor_code.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's Next action triggers the lookup. Returning true consumes the
            // action; any other action returns false and is left to default handling.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                // The name of a code looked up before goes, so only this code's name can pass.
                tv_advisor_name.setText("");
                serviceForJointDetails(tv_advisor_code.getText().toString());
                return true;
            }
            return false;
        });
        // Connectivity is checked before validation, so an offline tap shows the popup even when
        // fields are missing. The insert runs only when checkInput passes.
        btn_submit.setOnClickListener(v -> {
            if (Utility.checkConnectivity(this)) {
                if (checkInput()) {
                    serviceForInsertSavingsAccount();
                }
            } else {
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "OK", "", "Sorry!!!", "Please Check your Internet Connection", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {

                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            }
        });
    }

    /**
     * Asks the server for the selected plan's minimum opening amount and writes it into
     * edit_pay_amount. If the phone is offline, a popup is shown and closing it leaves the screen.
     */
    private void getOpeningAmount() {
        if (Utility.checkConnectivity(this)){
            HashMap<String,String> params = new HashMap<>();
            // The plan code is read at the spinner's selected position in planCodeList, which
            // lines up with planNameList.
            params.put("SchemeCode",planCodeList.get(spin_plan.getSelectedItemPosition()));

            new VolleyRequest(this, ServiceConnector.GET_SB_OPENING_AMOUNT, params, true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("Error_Code") == 0) {
                        JSONArray array = object.getJSONArray("SBOpAmt");
                        // Each entry overwrites the field, so the last entry wins. With two
                        // entries whose MinOpAmt values are 500 and 1000, the field ends up as
                        // 1000.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            edit_pay_amount.setText(jsonObject.getString("MinOpAmt"));
                        }
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "No Account Found", "", "", new PopupCallBackButton() {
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
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {

                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });

        }else {
            // Confirming this popup calls onBackPressed and closes the form, not just the popup.
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Only that the member and plan lists have loaded, the amount and, for Joint or Survivor
     * accounts, the joint code and name are checked. Nominee fields and remarks may be empty.
     */
    private boolean checkInput() {
        // The member and plan codes are read by spinner position, which a list that failed to load
        // leaves at -1.
        if (spin_member.getSelectedItemPosition() < 0 || spin_plan.getSelectedItemPosition() < 0){
            new ShowMessage(this, "Please select Member and Plan");
            return false;
        }
        // Only an exactly empty string fails. A single space passes this check and is sent as
        // OpAmt.
        if (edit_pay_amount.getText().toString().equals("")){
            edit_pay_amount.setError("Please enter an Amount");
            return false;
        }

        // Uses the same literal labels as the account type listener, so the joint checks apply
        // exactly when ll_joint is visible.
        if (acc_type.getSelectedItem().toString().equals("Joint") || acc_type.getSelectedItem().toString().equals("Survivor")){
            if (tv_advisor_code.getText().toString().equals("")){
                tv_advisor_code.setError("Please Enter Code");
                return false;
            }
            // The name is filled only by a successful lookup after the code's Next action. Typing
            // a code without pressing Next leaves the name empty, and submit stops here.
            if (tv_advisor_name.getText().toString().equals("")){
                tv_advisor_name.setError("Please Enter Joint Applicant Name");
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the request from the form's current state and posts it. The response handler shows
     * the created account number, and confirming that popup leaves the screen.
     */
    private void serviceForInsertSavingsAccount() {

        HashMap<String,String> params = new HashMap<>();
        params.put("SchemeCode",planCodeList.get(spin_plan.getSelectedItemPosition()));
        // The transaction date is taken at submit time in yyyyMMdd form, separate from the
        // dd/MM/yyyy date shown in tv_opening_date when the form opened.
        params.put("TDate",Utility.setCurrentDate("yyyyMMdd"));
        params.put("ModeOfOperation",acc_type.getSelectedItem().toString());
        params.put("CCode",tv_branch_code.getText().toString());
        // The member code is read by spinner position, like the plan code; checkInput has already
        // ensured both positions are at least 0.
        params.put("MemberCode",memberNoList.get(spin_member.getSelectedItemPosition()));
        params.put("Nominee",et_nom_name.getText().toString());
        params.put("NAge",et_nom_age.getText().toString());
        params.put("NRelation",spin_nom_relation.getSelectedItem().toString());
        // The joint code and joint relation are sent for every account type. For Single accounts
        // they carry whatever the hidden fields hold.
        params.put("JoinMemberCode",tv_advisor_code.getText().toString());
        params.put("JoinRelation",spin_joint_relation.getSelectedItem().toString());
        params.put("UserId",userDetailsData.getGlobalUserCode());
        params.put("Remarks",et_remarks.getText().toString());
        params.put("OpAmt",edit_pay_amount.getText().toString());
        params.put("PayMode",tv_pay_mode.getText().toString());

        new VolleyRequest(this, ServiceConnector.INSERT_SB_ACCOUNT, params, true, response -> {
            try {
                JSONObject object = new JSONObject(response);
                // The result comes as an array. Each entry shows its own popup, a success popup
                // with its AccountNo or an error popup. optString returns "" for a missing
                // ErrorCode, which takes the error branch.
                JSONArray array = object.getJSONArray("SuccessMsg");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);

                    if (jsonObject.optString("ErrorCode").equals("0")) {

                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.success, "OK", "", "Account created successfully!!!", "Your Account No.", jsonObject.optString("AccountNo"), new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {
                                onBackPressed();
                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    }else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "", "", "Error in Transaction...", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed response, or one without SuccessMsg, ends up here and shows the same
                // text as a server-side error.
                new ShowMessage(this, "Error in Transaction...");
            }
        }, error -> {
            // A network or server failure shows both the error message and a generic popup.
            new ShowMessage(this, error);
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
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
     * Looks up the joint applicant by member code, using the same service as the member details,
     * and copies only MemberName into tv_advisor_name. With several entries, the last name wins.
     */
    private void serviceForJointDetails(String member) {
        HashMap<String,String> params = new HashMap<>();
        params.put("MemberCode",member);
        new VolleyRequest(this, ServiceConnector.LOAD_MEMBER_DETAILS_FOR_ENTRY_FORM, params, true, response -> {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("Error_Code") == 0) {
                    JSONArray array = object.getJSONArray("MemberDetails");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        tv_advisor_name.setText(jsonObject.optString("MemberName"));
                    }
                } else {
                    PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "No Statement Found", "", "", new PopupCallBackButton() {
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
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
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
     * Fills the read-only member fields and the nominee fields for the chosen member. Any nominee
     * text the user typed earlier is overwritten.
     */
    private void serviceForMemberSplitDetails(String member) {

        HashMap<String,String> params = new HashMap<>();
        params.put("MemberCode",member);
        new VolleyRequest(this, ServiceConnector.LOAD_MEMBER_DETAILS_FOR_ENTRY_FORM, params, true, response -> {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("Error_Code") == 0) {
                    JSONArray array = object.getJSONArray("MemberDetails");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        tv_member_name.setText(jsonObject.optString("MemberName"));
                        tv_relative_details.setText(jsonObject.optString("RelativeName"));
                        edit_mb_no.setText(jsonObject.optString("Mobile"));
                        // Date of birth and age are joined with a slash. With Age "40", the text
                        // ends in "/40", and missing keys leave that side empty.
                        edit_dob_age.setText(jsonObject.optString("DOB")+"/"+jsonObject.optString("Age"));
                        edit_address.setText(jsonObject.optString("Address"));
                        // Unlike the optString calls above, getString throws if the key is absent.
                        // The catch then skips the rest of this entry, while the fields already
                        // set keep their new values.
                        et_nom_name.setText(jsonObject.getString("Nominee"));
                        et_nom_age.setText(jsonObject.getString("NAge"));
                        // The relation is matched without regard to case. "wife" selects index 6,
                        // "Wife". With no match, the nominee spinner keeps its previous selection.
                        for (int j=0;j<relation.length;j++){
                            if (relation[j].equalsIgnoreCase(jsonObject.getString("NRelation"))){
                                spin_nom_relation.setSelection(j);
                                break;
                            }
                        }
                    }
                } else {
                    PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "No Details Found", "", "", new PopupCallBackButton() {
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
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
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
     * Loads the plan list, refills the parallel plan lists and rebuilds the plan spinner. An
     * offline start shows a popup that leaves the screen.
     */
    private void serviceForPlanList() {
        if (Utility.checkConnectivity(this)){
            new VolleyRequest(this, ServiceConnector.GET_SB_ACCOUNT_PLAN, null, true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("Error_Code") == 0) {
                        JSONArray array = object.getJSONArray("SBPlan");
                        // Clearing before refilling keeps a repeated load from duplicating entries
                        // and breaking the index match between the lists.
                        planCodeList.clear();
                        planNameList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            planCodeList.add(jsonObject.getString("SchemeCode"));
                            planNameList.add(jsonObject.getString("SchemeName"));
                        }
                        // The adapter is built only after both lists are complete. Its initial
                        // selection then triggers getOpeningAmount for the first plan.
                        setPlanName();
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "No Account Found", "", "", new PopupCallBackButton() {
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
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {

                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });

        }else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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

    private void setPlanName() {
        // A new adapter is created on each load and wraps planNameList itself. Replacing the
        // adapter resets the selection to the first plan.
        ArrayAdapter<String> planAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, planNameList);
        spin_plan.setAdapter(planAdapter);
    }



    /**
     * Loads every member into the parallel member lists and rebuilds the member spinner. It works
     * the same way as serviceForPlanList, including the offline popup that leaves the screen.
     */
    private void serviceForMemberNameList() {
        if (Utility.checkConnectivity(this)){
            new VolleyRequest(this, ServiceConnector.LOAD_ALL_MEMBER, null, true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("Error_Code") == 0) {
                        JSONArray array = object.getJSONArray("AllMember");
                        memberNoList.clear();
                        memberNameList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            memberNoList.add(jsonObject.getString("MemberCode"));
                            memberNameList.add(jsonObject.getString("MemberName"));
                        }
                        // Setting the adapter starts the chain that loads the first member's
                        // details through the spinner listener.
                        setMemberName();
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "No Account Found", "", "", new PopupCallBackButton() {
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
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {

                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });

        }else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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

    private void setMemberName() {
        // The spinner shows names while its positions index memberNoList for codes, so the two
        // lists must stay in the same order.
        ArrayAdapter<String> adapterMember = new ArrayAdapter<>(this, R.layout.spinner_item, memberNameList);
        spin_member.setAdapter(adapterMember);
    }

    /**
     * Runs after init and before the listeners are set. The branch values come from the shared
     * UserData instance, and tv_branch_code is later sent as CCode.
     */
    private void setDefaultValues() {
        tv_branch_code.setText(userDetailsData.getGlobalBCode());
        tv_branch_name.setText(userDetailsData.getGlobalBranchName());
        tv_opening_date.setText(Utility.setCurrentDate("dd/MM/yyyy"));
        // The title is the submenu name passed in the starting intent; without that extra the
        // title is set to null.
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_SUB_MENU_NAME));
        setAccType();
        setJointRelation();
    }

    private void setJointRelation() {
        // One adapter serves both relation spinners. Each spinner still keeps its own selection.
        ArrayAdapter<String> relationAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, relation);
        spin_joint_relation.setAdapter(relationAdapter);
        spin_nom_relation.setAdapter(relationAdapter);
    }

    private void setAccType() {
        ArrayAdapter<String> ac_type = new ArrayAdapter<>(this, R.layout.spinner_item, accountType);
        acc_type.setAdapter(ac_type);
    }

    /**
     * Binds every view used elsewhere; it must run after setContentView. It also takes the
     * UserData instance that supplies the branch values and the UserId sent on submit.
     */
    private void init() {
        iv_back = findViewById(R.id.iv_back);

        ll_joint = findViewById(R.id.ll_joint);

        tv_title = findViewById(R.id.tv_title);
        tv_branch_code = findViewById(R.id.tv_branch_code);
        tv_branch_name = findViewById(R.id.tv_branch_name);
        tv_opening_date = findViewById(R.id.tv_opening_date);

        tv_member_name = findViewById(R.id.tv_member_name);
        tv_relative_details = findViewById(R.id.tv_relative_details);
        edit_address = findViewById(R.id.edit_address);
        edit_mb_no = findViewById(R.id.edit_mb_no);
        edit_dob_age = findViewById(R.id.edit_dob_age);

        tv_advisor_code = findViewById(R.id.tv_advisor_code);
        tv_advisor_name = findViewById(R.id.tv_advisor_name);
        tv_pay_mode = findViewById(R.id.tv_pay_mode);
        edit_pay_amount = findViewById(R.id.edit_pay_amount);

        et_nom_name = findViewById(R.id.et_nom_name);
        et_nom_age = findViewById(R.id.et_nom_age);
        et_remarks = findViewById(R.id.et_remarks);

        btn_submit = findViewById(R.id.btn_submit);

        spin_member = findViewById(R.id.spin_member);
        acc_type = findViewById(R.id.acc_type);
        spin_joint_relation = findViewById(R.id.spin_joint_relation);
        spin_nom_relation = findViewById(R.id.spin_nom_relation);
        spin_plan = findViewById(R.id.spin_plan);

        userDetailsData = UserData.getInstance();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }
}
