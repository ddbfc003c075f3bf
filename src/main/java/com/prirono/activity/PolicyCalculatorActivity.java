/*
 * Lets the user pick a policy plan and a scheme, enter an amount, and fetch deposit, maturity and
 * interest figures from the server. onCreate binds the views, wires the listeners, then requests
 * the plan codes. Filling the plan spinner selects an item, and its listener requests the scheme
 * names. Filling the scheme spinner does the same, and its listener requests the term and mode.
 * The calculate button sends the chosen scheme, the amount and the mode shown on screen. Each
 * request checks connectivity first and reports failures in popups or messages.
 */
package com.prirono.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class PolicyCalculatorActivity extends AppCompatActivity {

    ImageView iv_back;
    Spinner spin_scheme_type, spin_scheme_name;
    TextView tv_title, tv_term, tv_mode, txt_deposit_amount, txt_mamount, tv_mis_interest;
    EditText et_amount;
    Button btn_calculate;

    /**
     * Plan codes from the LOAD_ALL_POLICY_PLAN response, in server order; they back
     * spin_scheme_type, and the selected entry is sent as "PlanName" when scheme names are
     * requested.
     */
    ArrayList<String> planList = new ArrayList<>();
    /**
     * Codes read from the "AllPlanCode" array for the selected plan; they back spin_scheme_name,
     * whose selected entry is the "PlanCode" sent for term, mode and maturity requests.
     */
    ArrayList<String> planNameList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setListener, because the listeners are attached to the fields
        // it assigns. serviceForPlanList comes last, so the spinner listeners are already in place
        // when its response fills the plan spinner.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_calculator);
        initView();
        setListener();
        serviceForPlanList();
    }

    /**
     * Requests every plan code with no parameters. On Error_Code 0 it replaces planList and
     * rebinds the plan spinner, which starts the chain of dependent requests. Any other code shows
     * "No Account Found" and leaves the spinner unchanged. A malformed body is only logged, so the
     * spinner keeps whatever it had, which is nothing on first load.
     */
    private void serviceForPlanList() {
        if (Utility.checkConnectivity(PolicyCalculatorActivity.this)) {
            new VolleyRequest(
                    PolicyCalculatorActivity.this,
                    ServiceConnector.LOAD_ALL_POLICY_PLAN,
                    null,
                    true,
                    result -> {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("Error_Code") == 0) {
                                JSONArray jsonArray = jsonObject.getJSONArray("PolicyPlan");
                                // Cleared before refilling, so a second successful response
                                // replaces the codes instead of appending duplicates.
                                planList.clear();
                                // Runs once per array entry. For an empty array the list stays
                                // empty, the spinner gets no selection, and no scheme names are
                                // ever requested.
                                for (int i = 0; i <= jsonArray.length() - 1; i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    planList.add(object.getString("PlanCode"));
                                }
                                // Binding the new list is what triggers getSchemeName through the
                                // plan spinner's selection listener.
                                setPlanList();

                            } else {
                                PopupClass.showPopUpWithTitleMessageOneButton(
                                        PolicyCalculatorActivity.this,
                                        R.drawable.icon_cry_emoji,
                                        "OK",
                                        "",
                                        "No Account Found",
                                        "",
                                        "",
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
                    },
                    error -> {
                        // A network failure is reported twice: once through ShowMessage with the
                        // error text, and once as a generic "Error in loading" popup.
                        new ShowMessage(PolicyCalculatorActivity.this, error);
                        PopupClass.showPopUpWithTitleMessageOneButton(
                                PolicyCalculatorActivity.this,
                                R.drawable.icon_error,
                                "OK",
                                "",
                                "Error in loading",
                                "",
                                "",
                                new PopupCallBackButton() {
                                    @Override
                                    public void onFirstButtonClick() {

                                    }

                                    @Override
                                    public void onSecondButtonClick() {

                                    }
                                });
                    }
            );
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(
                    PolicyCalculatorActivity.this,
                    R.drawable.no_internet,
                    "Ok",
                    "",
                    "",
                    "Sorry, No Internet connection found, Please check your network connection",
                    "",
                    new PopupCallBackButton() {

                        @Override
                        public void onFirstButtonClick() {
                            // Without a connection nothing on this screen can load, so OK leaves
                            // the screen through onBackPressed.
                            onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    private void setPlanList() {
        // A new adapter is built on each call, so the spinner always shows the current contents of
        // planList.
        ArrayAdapter<String> planAdapter = new ArrayAdapter<String>(
                PolicyCalculatorActivity.this,
                R.layout.spinner_item,
                planList);
        spin_scheme_type.setAdapter(planAdapter);
    }

    /**
     * Called only from the plan spinner's selection listener, so getSelectedItem has a value when
     * the parameter is built. Its response flow matches serviceForPlanList, but it fills
     * planNameList and the scheme spinner. A non-zero Error_Code leaves the previous plan's scheme
     * names in place.
     */
    private void getSchemeName() {
        if (Utility.checkConnectivity(PolicyCalculatorActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("PlanName", spin_scheme_type.getSelectedItem().toString());
            new VolleyRequest(
                    PolicyCalculatorActivity.this,
                    ServiceConnector.LOAD_POLICY_SCHEME_NAME,
                    params,
                    true,
                    result -> {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("Error_Code") == 0) {
                                JSONArray jsonArray = jsonObject.getJSONArray("AllPlanCode");
                                planNameList.clear();
                                for (int i = 0; i <= jsonArray.length() - 1; i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    planNameList.add(object.getString("PlanCode"));
                                }
                                // Binding the scheme names fires the scheme spinner's listener,
                                // which then requests the term and mode for the first scheme.
                                setPlanNameList();

                            } else {
                                PopupClass.showPopUpWithTitleMessageOneButton(
                                        PolicyCalculatorActivity.this,
                                        R.drawable.icon_cry_emoji,
                                        "OK",
                                        "",
                                        "No Account Found",
                                        "",
                                        "",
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
                    },
                    error -> {
                        new ShowMessage(PolicyCalculatorActivity.this, error);
                        PopupClass.showPopUpWithTitleMessageOneButton(
                                PolicyCalculatorActivity.this,
                                R.drawable.icon_error,
                                "OK",
                                "",
                                "Error in loading",
                                "",
                                "",
                                new PopupCallBackButton() {
                                    @Override
                                    public void onFirstButtonClick() {

                                    }

                                    @Override
                                    public void onSecondButtonClick() {

                                    }
                                });
                    }
            );
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(
                    PolicyCalculatorActivity.this,
                    R.drawable.no_internet,
                    "Ok",
                    "",
                    "",
                    "Sorry, No Internet connection found, Please check your network connection",
                    "",
                    new PopupCallBackButton() {

                        @Override
                        public void onFirstButtonClick() {
                            // As on the other screens' offline paths, OK closes the activity,
                            // because no scheme name can be fetched.
                            onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    private void setPlanNameList() {
        // Rebuilt on each response, the same way setPlanList rebuilds its adapter.
        ArrayAdapter<String> planNameAdapter = new ArrayAdapter<String>(
                PolicyCalculatorActivity.this,
                R.layout.spinner_item,
                planNameList);
        spin_scheme_name.setAdapter(planNameAdapter);
    }

    /**
     * There is no Error_Code check here. Only the first ModeDetails entry is used, and if that
     * array is empty, the JSONException is caught, tv_term and tv_mode are cleared and a toast
     * tells the user.
     */
    private void getTermAndMode() {
        if (Utility.checkConnectivity(PolicyCalculatorActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            // The selected scheme code, sent under the key "PlanCode".
            params.put("PlanCode", spin_scheme_name.getSelectedItem().toString());
            new VolleyRequest(
                    PolicyCalculatorActivity.this,
                    ServiceConnector.LOAD_POLICY_MODE,
                    params,
                    true,
                    result -> {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Throws JSONException when "ModeDetails" is missing or empty, which
                            // leads to the clearing path below.
                            JSONObject object = jsonObject.getJSONArray("ModeDetails").getJSONObject(0);
                            tv_term.setText(object.getString("Term"));
                            // tv_mode is the value that getMaturityDetails later sends as "Mode",
                            // so this text is request state as well as display.
                            tv_mode.setText(object.getString("Mode"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The previous scheme's term and mode must not be sent for this one.
                            tv_term.setText("");
                            tv_mode.setText("");
                            new ShowMessage(PolicyCalculatorActivity.this, "No Mode Found");
                        }
                    },
                    error -> {
                        // On a network error tv_term and tv_mode keep whatever they showed before.
                        // Only the parse-failure path clears them.
                        new ShowMessage(PolicyCalculatorActivity.this, error);
                        PopupClass.showPopUpWithTitleMessageOneButton(
                                PolicyCalculatorActivity.this,
                                R.drawable.icon_error,
                                "OK",
                                "",
                                "Error in loading",
                                "",
                                "",
                                new PopupCallBackButton() {
                                    @Override
                                    public void onFirstButtonClick() {

                                    }

                                    @Override
                                    public void onSecondButtonClick() {

                                    }
                                });
                    }
            );
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(
                    PolicyCalculatorActivity.this,
                    R.drawable.no_internet,
                    "Ok",
                    "",
                    "",
                    "Sorry, No Internet connection found, Please check your network connection",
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
     * Sends the selected scheme, the amount exactly as typed, and the mode read back from tv_mode.
     * It relies on getTermAndMode having filled tv_mode for the same scheme. If tv_mode was
     * cleared, an empty "Mode" is sent.
     */
    private void getMaturityDetails() {
        if (Utility.checkConnectivity(PolicyCalculatorActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("PlanCode", spin_scheme_name.getSelectedItem().toString());
            params.put("Amount", et_amount.getText().toString());
            params.put("Mode", tv_mode.getText().toString());
            new VolleyRequest(
                    PolicyCalculatorActivity.this,
                    ServiceConnector.LOAD_POLICY_MATURITY_DETAILS,
                    params,
                    true,
                    result -> {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only the first entry is read. The status is checked inside that
                            // entry under "ErrorCode", not at the top level under "Error_Code" as
                            // in the other responses.
                            JSONObject object = jsonObject.getJSONArray("MaturityAmountDetails").getJSONObject(0);
                            if (object.getInt("ErrorCode") == 0) {
                                txt_deposit_amount.setText(object.getString("DepositAmount"));
                                txt_mamount.setText(object.getString("MaturityAmount"));
                                tv_mis_interest.setText(object.getString("MISInterest"));
                            } else {
                                // On a non-zero ErrorCode, the server's own "ErrorMsg" becomes the
                                // popup message, and the previous result fields stay as they were.
                                PopupClass.showPopUpWithTitleMessageOneButton(
                                        PolicyCalculatorActivity.this,
                                        R.drawable.icon_cry_emoji,
                                        "OK",
                                        "",
                                        object.getString("ErrorMsg"),
                                        "",
                                        "",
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
                            // Covers a missing or empty array and missing keys in the entry; the
                            // user sees only a generic message.
                            e.printStackTrace();
                            new ShowMessage(PolicyCalculatorActivity.this, "Error in loading");
                        }
                    },
                    error -> {
                        // Unlike the other requests, the raw error text goes straight into the
                        // popup, and ShowMessage is not called.
                        PopupClass.showPopUpWithTitleMessageOneButton(
                                PolicyCalculatorActivity.this,
                                R.drawable.icon_error,
                                "OK",
                                "",
                                error,
                                "",
                                "",
                                new PopupCallBackButton() {
                                    @Override
                                    public void onFirstButtonClick() {

                                    }

                                    @Override
                                    public void onSecondButtonClick() {

                                    }
                                });
                    }
            );
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(
                    PolicyCalculatorActivity.this,
                    R.drawable.no_internet,
                    "Ok",
                    "",
                    "",
                    "Sorry, No Internet connection found, Please check your network connection",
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
     * Each spinner selection starts the next request in the chain and resets the amount and
     * results. The reset keeps figures calculated for an earlier plan or scheme from standing next
     * to a new one. The resets run right away, while the request finishes later.
     */
    private void setListener() {
        iv_back.setOnClickListener(v -> onBackPressed());
        spin_scheme_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The request is asynchronous, so the scheme spinner keeps the previous plan's
                // names until the response arrives.
                getSchemeName();
                et_amount.setText("");
                // Results reset to "0" rather than empty, so the fields show zero until the next
                // calculation succeeds.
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
                // The term and mode for the newly chosen scheme replace the old ones only when the
                // response arrives, or when it fails to parse.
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
        btn_calculate.setOnClickListener(v -> {
            // The checks run in order. The empty check must come before Integer.parseInt, because
            // parseInt throws NumberFormatException on "". For example, "" gets "Enter Amount",
            // "0" parses to 0 and gets "Enter Valid Amount", and "500" passes on to the scheme
            // check.
            if (TextUtils.isEmpty(et_amount.getText().toString())) {
                et_amount.setError("Enter Amount");
                et_amount.requestFocus();
            } else if (Integer.parseInt(et_amount.getText().toString()) <= 0) {
                et_amount.setError("Enter Valid Amount");
                et_amount.requestFocus();
            } else if (spin_scheme_name.getSelectedItem() == null) {
                // The scheme names have not loaded, so there is no scheme to calculate for.
                new ShowMessage(PolicyCalculatorActivity.this, "Select Scheme Name");
            } else {
                // Reached only with a positive amount and a selected scheme; tv_mode may still be
                // empty if no mode was found.
                getMaturityDetails();
            }

        });
    }

    private void initView() {
        // Every view used by the listeners and requests is looked up here, so setListener and the
        // request callbacks depend on this running first.
        iv_back = findViewById(R.id.iv_back);
        spin_scheme_type = findViewById(R.id.spin_scheme_type);
        spin_scheme_name = findViewById(R.id.spin_scheme_name);
        tv_title = findViewById(R.id.tv_title);
        tv_term = findViewById(R.id.tv_term);
        tv_mode = findViewById(R.id.tv_mode);
        txt_deposit_amount = findViewById(R.id.txt_deposit_amount);
        txt_mamount = findViewById(R.id.txt_mamount);
        tv_mis_interest = findViewById(R.id.tv_mis_interest);
        et_amount = findViewById(R.id.et_amount);
        btn_calculate = findViewById(R.id.btn_calculate);

        // The title comes from the launching Intent's Constants.INTENT_SUB_MENU_NAME extra;
        // getStringExtra returns null when that extra is absent.
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_SUB_MENU_NAME));
    }

    @Override
    public void onBackPressed() {
        // Every exit path comes through here: the back arrow, OK in the no-connection popups, and
        // the system back action. ActivityUtil.finishAnim therefore runs on each of them.
        super.onBackPressed();
        ActivityUtil.finishAnim(PolicyCalculatorActivity.this);
    }


}
