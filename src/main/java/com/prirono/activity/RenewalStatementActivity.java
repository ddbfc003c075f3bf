/*
 * Shows the payment statement of one policy picked from a list. On creation it reads a title and
 * an image code from the launching intent. It then asks the server for the logged-in collector's
 * policies, filtered by a type taken from that code, and fills a spinner with the applicants'
 * names. Each selection in the spinner fetches the statement rows of the policy at the same
 * position and binds them to the list view. Errors in loading policies offer only a way back,
 * while errors in loading a statement leave the user on the screen.
 */
package com.prirono.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prirono.PopUp.PopupCallBackButton;
import com.prirono.PopUp.PopupClass;
import com.prirono.R;
import com.prirono.adapter.RenewalStatementDataAdapter;
import com.prirono.model.PolicyListForRenewalData;
import com.prirono.model.PolicyStatementData;
import com.prirono.model.UserData;
import com.prirono.services.Constants;
import com.prirono.services.ServiceConnector;
import com.prirono.utility.ActivityUtil;
import com.prirono.utility.ShowMessage;
import com.prirono.utility.Utility;
import com.prirono.utility.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenewalStatementActivity extends AppCompatActivity {

    UserData userData;
    ImageView iv_back;
    TextView tv_title;
    String title,imgName;
    Spinner spin_policy_no;
    ListView paid_list;

    /**
     * Statement rows of the policy now selected; this one list is cleared, refilled and handed to
     * each new adapter.
     */
    List<PolicyStatementData> renewalStatementList = new ArrayList<>();

    /**
     * Policy records in server order; entry i matches entry i of policyNameListForRenewalDataList
     * and spinner position i.
     */
    List<PolicyListForRenewalData> policyListForRenewalDataList = new ArrayList<>();
    /**
     * Display names for the spinner; names may repeat, so the position, not the text, identifies
     * the policy.
     */
    List<String> policyNameListForRenewalDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renewal_statement);
        initView();
        setListener();
        // Must come after initView, which sets userData and imgName that the request reads; the
        // listener is already set, so the selection reported once the spinner adapter is set
        // starts the first statement load.
        getPolicyNo();
    }

    private void setListener() {
        iv_back.setOnClickListener(v -> onBackPressed());
        spin_policy_no.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The request reads the spinner's selected position rather than this position
                // argument; both name the same item here.
                serviceForRenewalStatement();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void serviceForRenewalStatement() {
        // The previous policy's rows go at once, so a failed load shows none of them under this one.
        paid_list.setAdapter(null);
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            // The position indexes the record list, valid because the spinner adapter is built
            // from the name list filled in the same loop.
            params.put("PolicyNo", policyListForRenewalDataList.get(spin_policy_no.getSelectedItemPosition()).getPolicyNo());
            new VolleyRequest(this, ServiceConnector.GET_POLICY_STATEMENT, params, true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    // An Error_Code of 0 means success; any other value shows a pop-up and leaves
                    // the list without an adapter.
                    if (object.getInt("Error_Code") == 0) {
                        JSONArray array = object.getJSONArray("PolicyStatement");
                        // Cleared only once the code and array have parsed; if a row lacks a key,
                        // getString throws, partial rows remain in the list but are never bound,
                        // as setRenewalStatementAdapter is skipped.
                        renewalStatementList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            PolicyStatementData statementData = new PolicyStatementData();
                            statementData.setPolicyNo(jsonObject.getString("PolicyNo"));
                            statementData.setInstNo(jsonObject.getString("InstNo"));
                            statementData.setDueDate(jsonObject.getString("Duedate"));
                            statementData.setPayDate(jsonObject.getString("PayDate"));
                            statementData.setAmount(jsonObject.getString("Amount"));
                            statementData.setBalance(jsonObject.getString("Balance"));
                            statementData.setPayMode(jsonObject.getString("PayMode"));
                            renewalStatementList.add(statementData);
                        }
                        // An empty array binds an adapter with no rows and shows no pop-up.
                        setRenewalStatementAdapter();
                    }else {
                        PopupClass.showPopUpWithTitleMessageOneButton(RenewalStatementActivity.this, R.drawable.icon_cry_emoji, "OK", "", "No Statement Found", "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    }
                } catch (JSONException e) {
                    // A malformed response is logged and reported; the list stays empty.
                    e.printStackTrace();
                    new ShowMessage(RenewalStatementActivity.this, "No Statement Found");
                }
            }, error -> {
                // The error text goes both to ShowMessage and to a pop-up whose button does
                // nothing, so the user stays with an empty list.
                new ShowMessage(RenewalStatementActivity.this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(RenewalStatementActivity.this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {

                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        } else {
            // Offline: the list was already cleared above, and this pop-up's button keeps the user
            // on the screen.
            PopupClass.showPopUpWithTitleMessageOneButton(RenewalStatementActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {

                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    private void setRenewalStatementAdapter() {
        // A fresh adapter per response, wrapping the shared list rather than a copy of it.
        RenewalStatementDataAdapter adapter = new RenewalStatementDataAdapter(this,renewalStatementList);
        paid_list.setAdapter(adapter);
    }

    private void getPolicyNo() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String,String> params = new HashMap<>();
            // The collector code comes from the shared UserData instance that initView fetched.
            params.put("CollectorCode",userData.getGlobalUserCode());
            // Image code to type, ignoring case: "D19" sends "DRD", "d20" sends "RD", "D21" sends
            // "Flexi", and any other code, e.g. "D22", sends "FD".
            if (imgName.equalsIgnoreCase("D19")){
                params.put("Type","DRD");
            }else if (imgName.equalsIgnoreCase("D20")){
                params.put("Type","RD");
            }else if (imgName.equalsIgnoreCase("D21")){
                params.put("Type","Flexi");
            }else {
                params.put("Type","FD");
            }
            new VolleyRequest(this, ServiceConnector.LOAD_POLICY_FOR_STATEMENT, params, true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("Error_Code") == 0) {
                        JSONArray array = object.getJSONArray("GetPolicyNo");
                        // Both lists are cleared together so their indices stay aligned.
                        policyListForRenewalDataList.clear();
                        policyNameListForRenewalDataList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            PolicyListForRenewalData policyListForRenewalData = new PolicyListForRenewalData();
                            policyListForRenewalData.setPolicyNo(jsonObject.getString("PolicyNo"));
                            policyListForRenewalData.setApplicantName(jsonObject.getString("ApplicantName"));
                            policyListForRenewalDataList.add(policyListForRenewalData);
                            // Added in the same pass as its record; if either getString throws,
                            // the loop stops before this pair is added, so alignment holds.
                            policyNameListForRenewalDataList.add(jsonObject.getString("ApplicantName"));
                        }
                        // Setting a non-empty adapter makes the spinner select its first entry,
                        // which runs serviceForRenewalStatement through the listener; an empty
                        // array gives no selection and no statement request.
                        initPolicyListAdapter();
                    }else {
                        // With no policies there is nothing to show, so OK leaves the screen.
                        PopupClass.showPopUpWithTitleMessageOneButton(RenewalStatementActivity.this, R.drawable.icon_cry_emoji, "OK", "", "No Policy Found", "", "", new PopupCallBackButton() {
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
                    // A parse failure here is only logged: no pop-up, and the spinner stays empty.
                    e.printStackTrace();
                }
            }, error -> {
                new ShowMessage(RenewalStatementActivity.this, error);
                // The raw error goes to ShowMessage, while the pop-up shows generic text and its
                // OK leaves the screen.
                PopupClass.showPopUpWithTitleMessageOneButton(RenewalStatementActivity.this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {
                        onBackPressed();
                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        } else {
            // Offline at start: the screen is useless, so OK goes back.
            PopupClass.showPopUpWithTitleMessageOneButton(RenewalStatementActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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

    private void initPolicyListAdapter() {
        // The dropdown item layout serves both the closed spinner and its open list.
        ArrayAdapter<String> policyListForRenewalDataArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, policyNameListForRenewalDataList);
        spin_policy_no.setAdapter(policyListForRenewalDataArrayAdapter);
    }

    private void initView() {
        userData = UserData.getInstance();
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        spin_policy_no = findViewById(R.id.spin_policy_no);
        paid_list = findViewById(R.id.paid_list);
        // The title is shown in the header; imgName only chooses the policy type sent in
        // getPolicyNo.
        title = getIntent().getStringExtra(Constants.INTENT_SUB_MENU_NAME);
        imgName = getIntent().getStringExtra(Constants.INTENT_SUB_MENU_IMAGE_NAME);
        tv_title.setText(title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The pop-up buttons that leave the screen call onBackPressed too, so they also run
        // finishAnim after the default back handling.
        ActivityUtil.finishAnim(this);
    }
}
