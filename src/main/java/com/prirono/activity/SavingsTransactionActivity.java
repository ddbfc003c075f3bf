/*
 * Lets a collector post a deposit or withdrawal to a savings account and view that account's
 * statement. On start it fills the account spinner from a service, keyed on the user code.
 * Choosing an account clears the shown member, name and balance and loads them again for that
 * account, and that load in turn fetches the statement into the list below. The post button checks
 * connectivity and the form before sending the transaction, using the loaded member code and
 * balance as gates, and a successful post closes the screen. accountNoList and accountNameList are
 * filled together, so one spinner position indexes both.
 */
package com.prirono.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirono.PopUp.PopupCallBackButton;
import com.prirono.PopUp.PopupClass;
import com.prirono.R;
import com.prirono.adapter.SavingsAccountStatementAdapter;
import com.prirono.model.SavingsAccountStatementData;
import com.prirono.model.UserData;
import com.prirono.services.Constants;
import com.prirono.services.ServiceConnector;
import com.prirono.utility.ActivityUtil;
import com.prirono.utility.ShowMessage;
import com.prirono.utility.Utility;
import com.prirono.utility.VolleyRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and state here are shared between the listeners and the network callbacks: the callbacks
 * write the labels and lists, and checkInput and the insert request read them back.
 */
public class SavingsTransactionActivity extends AppCompatActivity {
    TextView tv_branch_code, tv_branch_name, tv_member_code, txt_ac_name,
           tv_title, txt_bal,  tv_payment_by;
    EditText  edt_payee_name, edt_amount, edt_remarks;
    ImageView iv_back;
    /**
     * Account numbers in the order the service returned them; index i matches accountNameList
     * index i and spinner position i, which both the selection listener and the insert request
     * rely on.
     */
    ArrayList<String> accountNoList = new ArrayList<>();
    ArrayList<String> accountNameList = new ArrayList<>();
    Spinner spin_acc_name;
    RadioGroup radio_tran_type;
    RadioButton radio_button;
    Button btn_fund;
    /**
     * Text of the checked radio button, set only by the group's change listener; checkInput
     * compares it with Withdrawal and the insert request sends it as TxnType.
     */
    String tran_type;
    UserData userData;
    RecyclerView recycler_statement;
    SavingsAccountStatementAdapter myAcTransAdapter;
    /**
     * Rows of the current account's statement; this same list object is handed to each new
     * adapter, so clearing it empties what the next adapter shows.
     */
    ArrayList<SavingsAccountStatementData> savingsStatementDataArrayList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savings_transaction);
        // initView must run first: it looks up the views and fetches userData, which
        // setDefaultValues, setListener and the account list request all use.
        initView();
        setDefaultValues();
        setListener();
        // The account list arrives asynchronously; until it does, the spinner has no adapter and
        // no account can be chosen.
        serviceForAccountNameList();
    }


    private void setListener() {
        iv_back.setOnClickListener(v -> {
            onBackPressed();
        });
        // Each selection, including the first row the spinner selects once its adapter is set,
        // starts the detail load for that account.
        spin_acc_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Account number of the latest selection, kept only to pass to the detail request.
            String acc_no;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i comes from the spinner, whose rows are accountNameList, so it also
                // indexes the parallel accountNoList.
                acc_no = accountNoList.get(i);
                // The previous account's member and balance go at once, so none of them can be
                // posted or checked against for this account if its details do not load.
                tv_member_code.setText("");
                txt_ac_name.setText("");
                txt_bal.setText("");
                // Without connectivity only a popup shows and the labels stay empty, so checkInput
                // refuses a post until an account is selected again with a connection.
                if (Utility.checkConnectivity(SavingsTransactionActivity.this)) {
                    serviceForACC_SplitDetails(acc_no);
                } else {
                    PopupClass.showPopUpWithTitleMessageOneButton(SavingsTransactionActivity.this, R.drawable.no_internet, "OK",
                            "", "Sorry!!!", "Internet Connection needed", "", new PopupCallBackButton() {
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
        radio_tran_type.setOnCheckedChangeListener((group, checkedId) -> {
            // checkedId is the newly checked button; the type is taken from its visible text, so
            // changing a label's text changes both the Withdrawal check and the TxnType sent.
            radio_button = findViewById(checkedId);
            tran_type = radio_button.getText().toString();
        });
        btn_fund.setOnClickListener(v -> {
            // Connectivity is checked before validation, so with no connection no field errors
            // appear.
            if (Utility.checkConnectivity(SavingsTransactionActivity.this)) {
                if (checkInput()) {
                    serviceForACC_TransactionInsert();
                }
            } else {
                PopupClass.showPopUpWithTitleMessageOneButton(SavingsTransactionActivity.this, R.drawable.no_internet, "OK",
                        "", "Sorry!!!", "Please Check your Internet Connection", "", new PopupCallBackButton() {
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
     * Wraps the given instant in a Calendar that uses the default time zone and locale.
     */
    private Calendar dateToCalendar(Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private boolean checkInput() {
        // Checks run in order and stop at the first failure, so only one error shows at a time.
        // Fields count as empty only when the text is exactly "". Whitespace passes. The member
        // code is empty until the selected account's details have loaded.
        if (tv_member_code.getText().toString().equals("")) {
            Toast.makeText(SavingsTransactionActivity.this,
                    "Please Select Account", Toast.LENGTH_SHORT).show();
            return false;
        } else if (radio_tran_type.getCheckedRadioButtonId() == -1) {
            Toast.makeText(SavingsTransactionActivity.this,
                    "Please Select Transaction Type", Toast.LENGTH_SHORT).show();
            return false;
        } else if (edt_payee_name.getText().toString().equals("")) {
            edt_payee_name.setError("Please Enter Transaction For");
            return false;
        } else if (edt_amount.getText().toString().equals("")) {
            edt_amount.setError("Please Enter Amount ");
            return false;
        } else if (edt_remarks.getText().toString().equals("")) {
            edt_remarks.setError("Please Enter Remarks");
            return false;
        } else if (tran_type.equalsIgnoreCase("Withdrawal")) {
            // Balance and amount may carry decimals and surrounding spaces. A balance containing a
            // minus sign blocks any withdrawal, whatever the amount. For example, a balance of
            // 500.50 allows 500.50 but refuses 501.
            if (Double.parseDouble(txt_bal.getText().toString()) < Double.parseDouble(edt_amount.getText().toString())
                    || txt_bal.getText().toString().contains("-")) {
                PopupClass.showPopUpWithTitleMessageOneButton(SavingsTransactionActivity.this, R.drawable.icon_error, "OK",
                        "", "", "", "You haven't sufficient balance to Withdrawal",
                        new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                return false;
            }
        }
        return true;
    }

    private void serviceForACC_TransactionInsert() {
        HashMap<String, String> params = new HashMap<>();
        // The account number comes from the spinner's current position, read through the parallel
        // list.
        params.put("AccountNo", accountNoList.get(spin_acc_name.getSelectedItemPosition()));
        // CCode is sent the same global code that setDefaultValues shows in the branch code label.
        params.put("CCode", userData.getGlobalBCode());
        // Amount, payee and remarks go as typed; checkInput has only ensured they are not exactly
        // empty and, for a withdrawal, that the amount parsed as a number.
        params.put("Amount", edt_amount.getText().toString());
        params.put("TransactionFor", edt_payee_name.getText().toString());
        params.put("Remarks", edt_remarks.getText().toString());
        params.put("TxnType", tran_type);
        // MemberCode and PayMode are read from the on-screen labels. They carry what the selected
        // account's details load (checkInput requires it), or the layout, put there.
        params.put("MemberCode", tv_member_code.getText().toString());
        params.put("PayMode", tv_payment_by.getText().toString());
        params.put("UserId", userData.getGlobalUserCode());

        new VolleyRequest(SavingsTransactionActivity.this, ServiceConnector.INSERT_SB_TRANSACTION, params,
                true, response -> {
            try {
                // The reply holds a SuccessMsg array and one popup is shown per entry, so an empty
                // array shows nothing.
                JSONArray mList = new JSONObject(response).getJSONArray("SuccessMsg");
                for (int i = 0; i < mList.length(); i++) {
                    JSONObject mObject = mList.getJSONObject(i);
                    // ErrorCode is compared as a string, so a missing key yields the empty string
                    // from optString and takes the error branch.
                    if (mObject.optString("ErrorCode").equals("0")) {
                        PopupClass.showPopUpWithTitleMessageOneButton(SavingsTransactionActivity.this, R.drawable.success,
                                "OK", "", "", "",
                                "Transaction Successful", new PopupCallBackButton() {
                                    @Override
                                    public void onFirstButtonClick() {
                                        // Only the success popup's OK closes the screen; the error
                                        // popups leave the form filled for another attempt.
                                        onBackPressed();
                                    }

                                    @Override
                                    public void onSecondButtonClick() {

                                    }
                                });
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(SavingsTransactionActivity.this, R.drawable.icon_error, "OK",
                                "", "", "", "Error in Transaction...",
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
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not the expected JSON shows a generic message and leaves the
                // form as it was.
                new ShowMessage(SavingsTransactionActivity.this, "Error in Transaction...");
            }
        }, error -> {
            // On a request failure the error goes to ShowMessage, and a generic popup is shown as
            // well.
            new ShowMessage(SavingsTransactionActivity.this, error);
            PopupClass.showPopUpWithTitleMessageOneButton(SavingsTransactionActivity.this, R.drawable.icon_error, "OK",
                    "", "Error in loading", "", "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        });
    }

    private void serviceForACC_SplitDetails(String acc_no) {
        HashMap<String, String> params = new HashMap<>();
        params.put("AccountNo", acc_no);
        new VolleyRequest(SavingsTransactionActivity.this, ServiceConnector.LOAD_SB_ACCOUNT_DETAILS, params,
                true, response -> {
            try {
                JSONObject mObject = new JSONObject(response);
                // getInt throws when Error_Code is missing or not numeric; that lands in the catch
                // and leaves the labels empty, so posting stays blocked.
                if (mObject.getInt("Error_Code") == 0) {
                    JSONArray mList = mObject.getJSONArray("SBDetails");
                    // Each entry overwrites the three labels and starts its own statement request,
                    // so with several entries the last one's values stay shown; with none, the
                    // labels stay empty and checkInput refuses a post.
                    for (int i = 0; i < mList.length(); i++) {
                        JSONObject mSubObject = mList.getJSONObject(i);
                        tv_member_code.setText(mSubObject.optString("MemberCode"));
                        txt_ac_name.setText(mSubObject.optString("MemberName"));
                        // LastBalance is the text that checkInput later parses for a withdrawal.
                        txt_bal.setText(mSubObject.optString("LastBalance"));
                        // The statement is requested with the account number taken from the reply,
                        // not the one that was sent.
                        serviceForLoadStatement(mSubObject.optString("AccountNo"));
                    }
                } else {
                    // A non-zero code shows a popup and leaves the labels empty, so no post can be
                    // made for this account.
                    PopupClass.showPopUpWithTitleMessageOneButton(SavingsTransactionActivity.this, R.drawable.icon_cry_emoji, "OK",
                            "", "No Statement Found", "", "", new PopupCallBackButton() {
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
            new ShowMessage(SavingsTransactionActivity.this, error);
            PopupClass.showPopUpWithTitleMessageOneButton(SavingsTransactionActivity.this, R.drawable.icon_error, "OK",
                    "", "Error in loading", "", "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        });
    }

    private void serviceForLoadStatement(String accNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("AccountNo", accNo);
        new VolleyRequest(SavingsTransactionActivity.this, ServiceConnector.LOAD_SB_ACCOUNT_ALL_STATEMENT, params,
                true, response -> {
            try {
                JSONObject mObject = new JSONObject(response);
                // The same Error_Code convention as the details request: zero means rows follow,
                // and anything else empties the list.
                if (mObject.getInt("Error_Code") == 0) {
                    JSONArray mList = mObject.getJSONArray("SBAllTxn");
                    // The list is cleared before refilling. On a non-zero code it is cleared too, so
                    // no earlier account's rows stay.
                    savingsStatementDataArrayList.clear();
                    for (int i = 0; i < mList.length(); i++) {
                        JSONObject mSubObject = mList.getJSONObject(i);
                        SavingsAccountStatementData statementData = new SavingsAccountStatementData();
                        statementData.setAccNo(mSubObject.optString("ACCOUNTNO"));
                        statementData.setDate(mSubObject.optString("TDATE"));
                        statementData.setTransactionNo(mSubObject.optString("TRNNO"));
                        statementData.setNarration(mSubObject.optString("PAYBY"));
                        statementData.setDebit(mSubObject.optString("DEPOSIT"));
                        statementData.setCredit(mSubObject.optString("WITHDRAWAL"));
                        statementData.setAmount(mSubObject.optString("Balance"));
                        savingsStatementDataArrayList.add(statementData);
                    }
                    // A fresh adapter and layout manager are set on each reply, both built on the
                    // shared list.
                    setUpAcTrAdapter();
                } else {
                    savingsStatementDataArrayList.clear();
                    setUpAcTrAdapter();
                    PopupClass.showPopUpWithTitleMessageOneButton(SavingsTransactionActivity.this, R.drawable.icon_cry_emoji, "OK",
                            "", "No Statement Found", "", "", new PopupCallBackButton() {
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
            new ShowMessage(SavingsTransactionActivity.this, error);
            PopupClass.showPopUpWithTitleMessageOneButton(SavingsTransactionActivity.this, R.drawable.icon_error, "OK",
                    "", "Error in loading", "", "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        });
    }

    private void serviceForAccountNameList() {
        // Here a missing connection shows a popup whose OK closes the screen, unlike the selection
        // listener, which only shows a popup.
        if (Utility.checkConnectivity(SavingsTransactionActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            // The logged-in user's code is sent as CollectorCode, with the user type taken from a
            // string resource.
            params.put("CollectorCode", userData.getGlobalUserCode());
            params.put("UserType",getResources().getString(R.string.user_type));
            new VolleyRequest(SavingsTransactionActivity.this, ServiceConnector.LOAD_SB_ACCOUNT_LIST_TRANSACTION_ENTRY,
                    params, true, response -> {
                try {
                    JSONObject mObject = new JSONObject(response);
                    if (mObject.getInt("Error_Code") == 0) {
                        JSONArray mList = mObject.getJSONArray("CollSBTxnList");
                        // Both lists are cleared and refilled in the same loop, so their indexes
                        // stay aligned.
                        accountNoList.clear();
                        accountNameList.clear();
                        for (int i = 0; i < mList.length(); i++) {
                            JSONObject mSubObject = mList.getJSONObject(i);
                            // getString throws if either key is missing; that ends the loop in the
                            // catch with the lists partly filled, and setAccountName is not
                            // reached.
                            accountNoList.add(mSubObject.getString("AccountNo"));
                            accountNameList.add(mSubObject.getString("MEMBERNAME"));
                        }
                        // Reached only after the loop finishes, so on this path the spinner is
                        // given a complete list.
                        setAccountName();
                    } else {
                        // A non-zero code leaves the earlier lists and spinner untouched.
                        PopupClass.showPopUpWithTitleMessageOneButton(SavingsTransactionActivity.this, R.drawable.icon_cry_emoji, "OK",
                                "", "No Account Found", "", "", new PopupCallBackButton() {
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
                new ShowMessage(SavingsTransactionActivity.this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(SavingsTransactionActivity.this, R.drawable.icon_error, "OK",
                        "", "Error in loading", "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(SavingsTransactionActivity.this, R.drawable.no_internet,
                    "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection",
                    "", new PopupCallBackButton() {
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

    private void setAccountName() {
        // The adapter shows member names, while selection positions map back to accountNoList;
        // each row uses the spinner_item layout.
        ArrayAdapter<String> adapterMember = new ArrayAdapter<String>(SavingsTransactionActivity.this,
                R.layout.spinner_item, accountNameList);
        spin_acc_name.setAdapter(adapterMember);
    }

    private void setDefaultValues() {
        // Reads userData, which initView must already have set.
        tv_branch_code.setText(userData.getGlobalBCode());
        tv_branch_name.setText(userData.getGlobalBranchName());
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_branch_code = findViewById(R.id.tv_branch_code);
        tv_branch_name = findViewById(R.id.tv_branch_name);
        tv_member_code = findViewById(R.id.tv_member_code);
        txt_ac_name = findViewById(R.id.txt_ac_name);
        txt_bal = findViewById(R.id.txt_bal);
        tv_payment_by = findViewById(R.id.tv_payment_by);
        edt_payee_name = findViewById(R.id.edt_payee_name);
        edt_amount = findViewById(R.id.edt_amount);
        edt_remarks = findViewById(R.id.edt_remarks);
        iv_back = findViewById(R.id.iv_back);
        spin_acc_name = findViewById(R.id.spin_acc_name);
        radio_tran_type = findViewById(R.id.radio_tran_type);
        btn_fund = findViewById(R.id.btn_fund);
        recycler_statement = findViewById(R.id.recycler_statement);
        // userData is the shared UserData instance; its global codes feed the branch labels and
        // the CollectorCode, CCode and UserId params.
        userData = UserData.getInstance();
        // The title comes from the launching intent's extra.
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_SUB_MENU_NAME));
    }

    /**
     * Called on both statement outcomes, filled or emptied, so the list view reflects the current
     * contents of the shared list.
     */
    private void setUpAcTrAdapter() {
        myAcTransAdapter = new SavingsAccountStatementAdapter(savingsStatementDataArrayList);
        recycler_statement.setAdapter(myAcTransAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SavingsTransactionActivity.this);
        recycler_statement.setLayoutManager(layoutManager);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then ActivityUtil.finishAnim; the back icon, the
        // success popup and the no-connection popup at start all go through here.
        super.onBackPressed();
        ActivityUtil.finishAnim(SavingsTransactionActivity.this);
    }

}
