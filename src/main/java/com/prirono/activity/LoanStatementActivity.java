/*
 * Shows the EMI payment statement of one loan chosen from the loans listed for the collector code
 * held by UserData. On creation it posts that code, fills two parallel lists with each loan's ID
 * and applicant name, and gives the names to the spinner. Each spinner selection posts the ID at
 * the same index and refills the list view with the returned payment rows. The two loan lists must
 * stay index-aligned, because the spinner position is the only link from a displayed name to the
 * ID sent. When loading the loans fails, pressing the popup's button leaves the screen.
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
import com.prirono.adapter.EmiStatementDataAdapter;
import com.prirono.model.EmiStatementData;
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

public class LoanStatementActivity extends AppCompatActivity {

    ImageView iv_back;
    TextView tv_title;
    Spinner spin_loan_id;
    ListView paid_list;

    /**
     * Statement rows that each new adapter wraps. They are cleared before a refill, on a non-zero
     * code and on a request error, so one loan's rows do not stay under another loan's name.
     */
    List<EmiStatementData> emiStatementList = new ArrayList<>();
    /**
     * Loan IDs in server order. Index i belongs to the applicant name at index i of
     * loanNameListForEmiList.
     */
    List<String> loanListForEmiList = new ArrayList<>();
    /**
     * Applicant names shown in the spinner. Duplicate names still work, because a selection is
     * resolved by position and not by name.
     */
    List<String> loanNameListForEmiList = new ArrayList<>();

    UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_statement);
        // The order matters: views and UserData are bound first, and the listener is attached
        // before the loans load. The selection reported once the adapter is set can then trigger
        // the first statement request.
        initView();
        setListener();
        getLoanId();
    }

    private void setListener() {

        iv_back.setOnClickListener(v -> onBackPressed());

        // Android reports an initial selection after an adapter with items is set, so the first
        // loan's statement loads without a tap. Each later pick reloads the statement.
        spin_loan_id.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                serviceForEmiStatement();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void initView() {

        // Read once here, and getLoanId needs it set before it runs.
        userData = UserData.getInstance();

        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        spin_loan_id = findViewById(R.id.spin_loan_id);
        paid_list = findViewById(R.id.paid_list);
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_SUB_MENU_NAME));
    }

    /**
     * Loads the collector's loans. A non-zero code, a request error and no connectivity each show
     * a popup whose OK button calls onBackPressed, since the screen has nothing to select without
     * loans.
     */
    private void getLoanId() {
        if (Utility.checkConnectivity(this)) {
            final HashMap<String, String> params = new HashMap<>();
            params.put("CollectorCode", userData.getGlobalUserCode());
            new VolleyRequest(this, ServiceConnector.GET_ALL_LOAN,
                    params, true, (response) -> {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("Error_Code");
                    if (code == 0) {
                        JSONArray array = object.getJSONArray("AllLoan");
                        // Both lists are cleared together and filled in the same loop, which keeps
                        // them aligned. A missing LoanID or ApplicantName throws mid-loop, the
                        // catch only logs, and the spinner adapter is not replaced.
                        loanListForEmiList.clear();
                        loanNameListForEmiList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            loanListForEmiList.add(jsonObject.getString("LoanID"));
                            loanNameListForEmiList.add(jsonObject.getString("ApplicantName"));
                        }
                        initLoanListAdapter();
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(LoanStatementActivity.this,
                                R.drawable.icon_cry_emoji,
                                "OK",
                                "",
                                "No Loan Found",
                                "",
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

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, (error) -> {
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(LoanStatementActivity.this,
                        R.drawable.icon_error,
                        "OK",
                        "",
                        error,
                        "",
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
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(
                    LoanStatementActivity.this,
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
                    }

            );
        }
    }

    /**
     * The spinner gets names only. With an empty AllLoan array it has no items, so no item can be
     * selected and no statement is requested.
     */
    private void initLoanListAdapter() {
        ArrayAdapter<String> loanAdapter = new ArrayAdapter<>(LoanStatementActivity.this,
                android.R.layout.simple_spinner_dropdown_item, loanNameListForEmiList);
        spin_loan_id.setAdapter(loanAdapter);
    }

    /**
     * Called only from the spinner listener, so the selected position indexes the ID list
     * correctly as long as the two lists stay aligned.
     */
    private void serviceForEmiStatement() {
        if (Utility.checkConnectivity(this)) {
            final HashMap<String, String> params = new HashMap<>();
            // Example: names [A, B] and IDs [L1, L2]. Choosing B gives position 1, so LoanID L2 is
            // posted.
            params.put("LoanID", loanListForEmiList.get(spin_loan_id.getSelectedItemPosition()));
            new VolleyRequest(this, ServiceConnector.GET_LOAN_EMI_STATEMENT,
                    params, true, (response) -> {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("Error_Code");
                    if (code == 0) {
                        JSONArray array = object.getJSONArray("LoanStatement");
                        emiStatementList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            EmiStatementData emiStatementData = new EmiStatementData();
                            // Each element maps to one row and all six keys are required. A
                            // missing key stops parsing, which is only logged, and no new adapter
                            // is set.
                            emiStatementData.setLoanId(jsonObject.getString("LoanId"));
                            emiStatementData.setEmiNo(jsonObject.getString("PayNo"));
                            emiStatementData.setDate(jsonObject.getString("Paydate"));
                            emiStatementData.setAmount(jsonObject.getString("PayAmount"));
                            emiStatementData.setPrinciple(jsonObject.getString("Principal"));
                            emiStatementData.setInterest(jsonObject.getString("Interest"));
                            emiStatementList.add(emiStatementData);
                        }
                        setEmiStatementAdapter();
                    } else {
                        // On a non-zero code the rows go, so none of the previously selected
                        // loan's rows stays on screen under this loan.
                        emiStatementList.clear();
                        setEmiStatementAdapter();
                        PopupClass.showPopUpWithTitleMessageOneButton(LoanStatementActivity.this,
                                R.drawable.icon_cry_emoji,
                                "OK",
                                "",
                                "No Statement Found",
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
            }, (error) -> {
                // As on a non-zero code, the previous loan's rows go.
                emiStatementList.clear();
                setEmiStatementAdapter();
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(LoanStatementActivity.this,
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
            });
        } else {
            // Offline, the current rows stay on screen, and pressing OK leaves the screen.
            PopupClass.showPopUpWithTitleMessageOneButton(
                    LoanStatementActivity.this,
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
                    }

            );
        }
    }

    /**
     * A new adapter wraps the same list object each time, so callers finish clearing or filling
     * the list before calling this.
     */
    private void setEmiStatementAdapter() {
        EmiStatementDataAdapter emiStatementDataAdapter = new EmiStatementDataAdapter(this, emiStatementList);
        paid_list.setAdapter(emiStatementDataAdapter);
    }

    @Override
    public void onBackPressed() {
        // ActivityUtil.finishAnim runs after super for the back arrow, the system back and each
        // popup handler that calls this.
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }
}
