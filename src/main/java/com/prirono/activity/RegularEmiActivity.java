/*
 * Records an EMI payment on a regular loan. Start-up fetches the collector's loans and the branch
 * list, and choosing a loan fills the form with that loan's figures and prefills the amount with
 * its EMI. Choosing the SBAccount pay mode shows an account spinner, and choosing an account
 * fetches its balance. The visibility of that account row is the flag that validation, submission
 * and printing read later. Save validates the form, posts the payment and, on success, offers a
 * PDF receipt built from the form. Spinner positions index parallel ID and name lists that each
 * response rebuilds, so the lists and their adapters must change together.
 */
package com.prirono.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.itextpdf.text.PageSize;
import com.prirono.PopUp.PopupCallBackButton;
import com.prirono.PopUp.PopupClass;
import com.prirono.R;
import com.prirono.adapter.EmiStatementDataAdapter;
import com.prirono.model.EmiStatementData;
import com.prirono.model.UserData;
import com.prirono.services.Constants;
import com.prirono.services.ServiceConnector;
import com.prirono.utility.ActivityUtil;
import com.prirono.utility.NotificationHelper;
import com.prirono.utility.PDFExportClass;
import com.prirono.utility.ShowMessage;
import com.prirono.utility.Utility;
import com.prirono.utility.VolleyRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every server call goes through VolleyRequest with a success lambda and an error lambda. Most
 * not-found and failure popups leave the screen through onBackPressed. The error and not-found
 * popups from saving, from the balance lookup and from the account lookup instead keep the form
 * open.
 */
public class RegularEmiActivity extends AppCompatActivity {

    ImageView iv_back;
    /**
     * Loan detail views are filled by getLoanDetails, and several are read back later. An empty
     * tv_name tells checkInput that no loan has loaded. checkInput parses tv_emi_amount,
     * tv_amount_due and tv_balance as numbers. tv_late_fine and tv_member_code are sent as request
     * values.
     */
    TextView tv_title,

    tv_entry_date,

    tv_name,
            tv_relative_name,
            tv_member_code,
            tv_mobile,
            tv_loan_amount,
            tv_roi,
            tv_emi_amount,
            tv_plan_name,
            tv_net_deposited,
            tv_amount_due,
            tv_advance_paid,
            tv_due_date,

    tv_late_fine,
            tv_balance,
            tv_emi_statement;

    /**
     * et_amount is prefilled with the loan's EMI each time a loan loads, and it must parse as a
     * decimal number for checkInput. et_remarks must be non-empty before saving.
     */
    EditText et_amount,
            et_remarks;

    /**
     * Each spinner's selected position is used as an index. spin_loan_id indexes the loan ID and
     * name lists, spin_branch indexes the branch code and name lists, and spin_sb_account indexes
     * sbAccountList. spin_pay_mode shows payMode.
     */
    Spinner spin_loan_id,
            spin_branch,
            spin_pay_mode,
            spin_sb_account;

    Button btn_save;
    /**
     * Menu name passed in by the launching intent. It is shown in the header, and its header text
     * is copied into the receipt heading.
     */
    String title;
    /**
     * Logged-in user's singleton, read for the collector code, the user code and the home branch
     * code.
     */
    UserData userData;
    /**
     * Request code that ties the storage permission result back to printing the receipt in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 111;
    /**
     * Both rows are shown together only in SBAccount mode. checkInput, insertRegularEmi and
     * generatePDF test the visibility of ll_sb_account to decide whether an account number and
     * balance apply.
     */
    LinearLayout ll_sb_account, ll_balance;
    /**
     * Rows of the statement dialog. They are cleared and refilled on each statement response and
     * handed to EmiStatementDataAdapter.
     */
    List<EmiStatementData> emiStatementList = new ArrayList<>();
    /**
     * List view inside the statement dialog. It is assigned only when the dialog is built, before
     * the statement request, so the response has a list to fill.
     */
    ListView paid_list;

    /**
     * Parallel lists from the loan lookup: index i holds the ID and the applicant name of the same
     * loan. The spinner shows the names, so its position is mapped back to an ID through
     * loanListForEmiList.
     */
    List<String> loanListForEmiList = new ArrayList<>();
    List<String> loanNameListForEmiList = new ArrayList<>();
    /**
     * Parallel lists of branch codes and branch names. The spinner shows the names, and requests
     * send the code at the same index.
     */
    List<String> branchList = new ArrayList<>();
    List<String> branchNameList = new ArrayList<>();
    /**
     * Savings account numbers of the collector, shown unchanged in spin_sb_account.
     */
    List<String> sbAccountList = new ArrayList<>();
    /**
     * Index 0 must stay "Cash", because choosing a loan resets the pay mode to position 0. The
     * entry text is also compared with "SBAccount" in the pay mode listener and sent as the
     * Paymode value.
     */
    String payMode[] = {"Cash", "SBAccount"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regular_emi);
        // initView must run first, because it binds the views and loads userData, which
        // setListener and getLoanId use. The two lookups that follow are independent requests, so
        // the loan and branch responses may arrive in either order.
        initView();
        setListener();
        getLoanId();
        getBranchList();
    }

    /**
     * Builds and shows the statement dialog. paid_list is taken from the dialog before
     * serviceForEmiStatement runs, so the asynchronous response has a list to fill. The dialog
     * appears at once, and its rows appear when the response arrives.
     */
    private void paidPopUpShow() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_emi_statement);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button d_ok = dialog.findViewById(R.id.btn_ok);
        paid_list = dialog.findViewById(R.id.paid_list);

        // OK only closes the dialog; the screen stays.
        d_ok.setOnClickListener(v -> dialog.dismiss());


        serviceForEmiStatement();
        Window window = dialog.getWindow();
        // The dialog window is stretched to the full screen width, centred, and dims what lies
        // behind it.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.show();

    }

    /**
     * Fetches the payment history of the loan selected in spin_loan_id and turns each
     * LoanStatement entry into an EmiStatementData. PayNo becomes the EMI number, Paydate the date
     * and PayAmount the amount, with Principal and Interest kept separately. A loan must be
     * selected, because its position indexes loanListForEmiList directly.
     */
    private void serviceForEmiStatement() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            // The tv_emi_statement listener calls this only when the spinner reports a selected
            // position.
            params.put("LoanID", loanListForEmiList.get(spin_loan_id.getSelectedItemPosition()));
            new VolleyRequest(this, ServiceConnector.GET_LOAN_EMI_STATEMENT,
                    params, true,
                    response -> {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("Error_Code") == 0) {
                                JSONArray array = object.getJSONArray("LoanStatement");
                                // Clearing first keeps a reopened dialog from showing the previous
                                // rows twice.
                                emiStatementList.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    EmiStatementData emiStatementData = new EmiStatementData();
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
                                // Any non-zero Error_Code is shown as no statement. OK calls the
                                // activity's onBackPressed, which leaves the whole screen, not
                                // just the dialog.
                                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "",
                                        "No Statement Found", "", "",
                                        new PopupCallBackButton() {
                                            @Override
                                            public void onFirstButtonClick() {
                                                RegularEmiActivity.this.onBackPressed();
                                            }

                                            @Override
                                            public void onSecondButtonClick() {

                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            // A reply in an unexpected shape is only logged, and no popup is
                            // shown.
                            e.printStackTrace();
                        }


                    }, error -> {
                // The error path reports twice: ShowMessage with the error text, then a popup with
                // the same text whose OK leaves the screen.
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", error, "", "",
                        new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {
                                RegularEmiActivity.this.onBackPressed();
                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        } else {
            // Connectivity is checked before each request. Without it nothing is sent, and OK
            // leaves the screen.
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "",
                    "", "Sorry, No Internet connection found, Please check your network connection", "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            RegularEmiActivity.this.onBackPressed();

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * A new adapter is built each time over the shared emiStatementList. paid_list must already
     * have been set by paidPopUpShow.
     */
    private void setEmiStatementAdapter() {
        paid_list.setAdapter(new EmiStatementDataAdapter(this, emiStatementList));
    }

    /**
     * Loads all branches with no parameters. Each EntryBranch item appends its code (CCode) and
     * its name (BNAME) at the same index. The spinner is then rebuilt and the user's branch
     * preselected.
     */
    private void getBranchList() {
        if (Utility.checkConnectivity(this)) {
            new VolleyRequest(this, ServiceConnector.BRANCH_LIST,
                    null, true,
                    response -> {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("Error_Code") == 0) {
                                JSONArray array = object.getJSONArray("EntryBranch");
                                branchList.clear();
                                branchNameList.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    branchList.add(jsonObject.getString("CCode"));
                                    branchNameList.add(jsonObject.getString("BNAME"));
                                }
                                initBranchListAdapter();
                            } else {
                                // Any non-zero Error_Code is reported as no branch, and OK leaves
                                // the screen.
                                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "",
                                        "No Branch Found", "", "",
                                        new PopupCallBackButton() {
                                            @Override
                                            public void onFirstButtonClick() {
                                                RegularEmiActivity.this.onBackPressed();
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
                // Branch load failures show a fixed "Error in loading" popup rather than the error
                // text, and OK leaves the screen.
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "Error in loading", "", "",
                        new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {
                                RegularEmiActivity.this.onBackPressed();
                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "",
                    "", "Sorry, No Internet connection found, Please check your network connection", "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            RegularEmiActivity.this.onBackPressed();

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * Shows the branch names and moves the selection to the first branch whose code equals the
     * user's GlobalBCode, ignoring case. For example, with codes ["B01", "b02"] and a home code
     * "B02", index 1 is selected. With no match the spinner keeps its default first entry.
     */
    private void initBranchListAdapter() {
        ArrayAdapter<String> branchAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, branchNameList);
        spin_branch.setAdapter(branchAdapter);

        for (int i = 0; i < branchList.size(); i++) {
            if (branchList.get(i).equalsIgnoreCase(userData.getGlobalBCode())) {
                spin_branch.setSelection(i);
                break;
            }
        }
    }

    /**
     * Asks for the loans the logged-in collector handles, with Type fixed to Regular. Each
     * GetLoanNo item adds its LoanID and ApplicantName at the same index of the two loan lists,
     * and then the spinner is rebuilt.
     */
    private void getLoanId() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("CollectorCode", userData.getGlobalUserCode());
            params.put("Type", "Regular");
            new VolleyRequest(this, ServiceConnector.LOAD_LOAN_ID_FOR_EMI,
                    params, true,
                    response -> {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("Error_Code") == 0) {
                                JSONArray array = object.getJSONArray("GetLoanNo");
                                loanListForEmiList.clear();
                                loanNameListForEmiList.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    loanListForEmiList.add(jsonObject.getString("LoanID"));
                                    loanNameListForEmiList.add(jsonObject.getString("ApplicantName"));
                                }
                                // A spinner given a non-empty adapter selects its first entry and
                                // reports that selection. This fires the loan listener, so the
                                // first loan's details load without a tap.
                                initLoanListAdapter();
                            } else {
                                // Any non-zero Error_Code is reported as no loan, and OK leaves
                                // the screen.
                                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "",
                                        "No Loan Found", "", "",
                                        new PopupCallBackButton() {
                                            @Override
                                            public void onFirstButtonClick() {
                                                RegularEmiActivity.this.onBackPressed();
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
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "Error in loading", "", "",
                        new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {
                                RegularEmiActivity.this.onBackPressed();
                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "",
                    "", "Sorry, No Internet connection found, Please check your network connection", "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            RegularEmiActivity.this.onBackPressed();

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * The spinner shows applicant names, not IDs, so any code that needs the ID must map the
     * position through loanListForEmiList.
     */
    private void initLoanListAdapter() {
        ArrayAdapter<String> loanAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, loanNameListForEmiList);
        spin_loan_id.setAdapter(loanAdapter);
    }

    // function for set listener
    private void setListener() {
        // Wires all user input. The spinner listeners chain network calls: choosing a loan loads
        // its details, the SBAccount mode loads the accounts, and choosing an account loads its
        // balance.
        iv_back.setOnClickListener(v -> onBackPressed());
        spin_loan_id.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps to the loan ID in the parallel list. Setting the pay mode to
                // index 0, Cash, puts the form back in no-account mode for the new loan.
                getLoanDetails(loanListForEmiList.get(position));
                spin_pay_mode.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spin_pay_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The mode is matched by its text, ignoring case, so this test depends on the
                // payMode entry. Showing ll_sb_account here sets the flag that checkInput,
                // insertRegularEmi and generatePDF read. The account list is fetched again on
                // every switch into this mode.
                if (parent.getSelectedItem().toString().equalsIgnoreCase("SBAccount")) {
                    ll_sb_account.setVisibility(View.VISIBLE);
                    ll_balance.setVisibility(View.VISIBLE);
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
                // Each account choice replaces tv_balance with that account's balance. checkInput
                // compares the amount against it, and the receipt prints it.
                getSBAccountBalance(sbAccountList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tv_entry_date.setOnClickListener(v -> {
            // Opens a date picker on today's date, and the dialog ignores touches outside it. The
            // chosen date is written back in the same dd/MM/yyyy form that initView sets and
            // insertRegularEmi converts.
            Calendar calendar = Calendar.getInstance();
            int mYear = calendar.get(Calendar.YEAR);
            int mMonth = calendar.get(Calendar.MONTH);
            int mDay = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
                // DatePicker months are zero-based and Time.set takes the same zero-based month,
                // so no shift is needed: day 5 with month 2 becomes "05/03/" followed by the year.
                // toMillis(true) ignores daylight saving when converting.
                Time chosenDate = new Time();
                chosenDate.set(dayOfMonth, month, year);
                long chosenMillis = chosenDate.toMillis(true);
                CharSequence strDate = DateFormat.format("dd/MM/yyyy", chosenMillis);
                tv_entry_date.setText(strDate);
            }, mYear, mMonth, mDay);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        });

        btn_save.setOnClickListener(v -> {
            // Nothing is sent unless every check in checkInput passes, and checkInput shows its
            // own message when one fails.
            if (checkInput()) {
                insertRegularEmi();
            }
        });


        // With no loan listed (none yet, or none at all) there is no LoanID to ask for.
        tv_emi_statement.setOnClickListener(v -> {
            if (spin_loan_id.getSelectedItemPosition() < 0) {
                new ShowMessage(this, "Select Loan No.");
            } else {
                paidPopUpShow();
            }
        });
    }

    /**
     * Posts the payment built from the current form. The loan ID and the branch code come from the
     * spinner positions through the parallel lists. SbAccountNo is an empty string in Cash mode,
     * and UserID is the logged-in user's code.
     */
    private void insertRegularEmi() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("Loanid", loanListForEmiList.get(spin_loan_id.getSelectedItemPosition()));
            params.put("MemberCode", tv_member_code.getText().toString());
            // The entry date is rewritten from dd/MM/yyyy to yyyyMMdd, so 07/01/YYYY is sent as
            // YYYY0107.
            params.put("Paydate", Utility.changeDateFormat("dd/MM/yyyy", "yyyyMMdd", tv_entry_date.getText().toString()));
            params.put("Branch", branchList.get(spin_branch.getSelectedItemPosition()));
            params.put("Amount", et_amount.getText().toString());
            params.put("Latefine", tv_late_fine.getText().toString());
            // Paymode sends the displayed text, either Cash or SBAccount.
            params.put("Paymode", spin_pay_mode.getSelectedItem().toString());
            if (ll_sb_account.getVisibility() == View.VISIBLE) {
                params.put("SbAccountNo", spin_sb_account.getSelectedItem().toString());
            } else {
                params.put("SbAccountNo", "");
            }
            params.put("Remarks", et_remarks.getText().toString());
            params.put("UserID", userData.getGlobalUserCode());
            new VolleyRequest(this, ServiceConnector.INSERT_REGULAR_LOAN__EMI,
                    params, true,
                    response -> {
                        try {
                            // This reply has a different shape from the lookups. The status is in
                            // the first element of InsertRegularLoanEMI under Errorcode, not in a
                            // top-level Error_Code.
                            JSONObject jsonObject = new JSONObject(response).getJSONArray("InsertRegularLoanEMI").getJSONObject(0);
                            if (jsonObject.getInt("Errorcode") == 0) {
                                // On success the popup shows the server's PaidStatus text. Yes
                                // leads to printing, and No leaves the screen.
                                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.success, "Yes", "No", jsonObject.getString("PaidStatus"),
                                        "Do you want to print?", "",
                                        new PopupCallBackButton() {
                                            @Override
                                            public void onFirstButtonClick() {
                                                // The receipt PDF is written only once storage write
                                                // permission is held. Otherwise permission is
                                                // requested, and onRequestPermissionsResult prints
                                                // once it is granted.
                                                int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(RegularEmiActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        // shouldShowRequestPermissionRationale returns false
                                                        // on the first request and after the user has chosen
                                                        // not to be asked again. In that case an OK/Cancel
                                                        // dialog explains the need first, and only its OK
                                                        // makes the request. When it returns true, the
                                                        // request is made straight away.
                                                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                            showMessageOKCancel("You need to allow access to Storage",
                                                                    (dialog, which) -> requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS),
                                                                    (dialog, which) -> dialog.dismiss());
                                                            // Returning here stops the direct request below from
                                                            // also running; the request waits on the dialog's OK
                                                            // instead.
                                                            return;
                                                        }
                                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                                                    } else {
                                                        // Below Android 6.0 there is no runtime request, so
                                                        // a missing grant only shows this popup, and its OK
                                                        // leaves the screen.
                                                        PopupClass.showPopUpWithTitleMessageOneButton(RegularEmiActivity.this
                                                                , R.drawable.icon_cry_emoji, "OK", "", "Sorry!!!",
                                                                "Storage permission needed..", "", new PopupCallBackButton() {
                                                                    @Override
                                                                    public void onFirstButtonClick() {
                                                                        RegularEmiActivity.this.onBackPressed();
                                                                    }

                                                                    @Override
                                                                    public void onSecondButtonClick() {

                                                                    }
                                                                });
                                                    }
                                                } else {
                                                    // Permission is already held, so the receipt is
                                                    // written at once.
                                                    generatePDF();
                                                }
                                            }

                                            @Override
                                            public void onSecondButtonClick() {
                                                RegularEmiActivity.this.onBackPressed();
                                            }
                                        });
                            } else {
                                // A non-zero Errorcode keeps the form open, and this popup's OK
                                // does nothing.
                                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "",
                                        "Error in Payment", "", "",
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
                            // A reply in an unexpected shape is only logged, and no popup appears.
                            e.printStackTrace();
                        }

                    }, error -> {
                // Unlike the lookup failures, a failed save leaves the form in place after OK.
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "Error in loading", "", "",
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
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "",
                    "", "Sorry, No Internet connection found, Please check your network connection", "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            RegularEmiActivity.this.onBackPressed();

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * Renders a receipt from the current form rather than from the server reply, so the fields and
     * spinner positions must still hold what was saved. It reads the same positions as
     * insertRegularEmi. It is reached from the success popup or from onRequestPermissionsResult.
     */
    final void generatePDF() {
        // The new LinearLayout is passed as parent only so the inflated root gets layout
        // parameters. attachToRoot is false, so the view stays detached.
        View pdfScreen = getLayoutInflater().inflate(R.layout.print_emi_pay, new LinearLayout(this), false);

        TextView tv_header = pdfScreen.findViewById(R.id.tv_header);
        TextView tv_branch_name_p = pdfScreen.findViewById(R.id.tv_branch_name_p);
        TextView tv_member_code_p = pdfScreen.findViewById(R.id.tv_member_code_p);
        TextView tv_Loanid_p = pdfScreen.findViewById(R.id.tv_Loanid_p);
        TextView tv_date_p = pdfScreen.findViewById(R.id.tv_date_p);
        TextView tv_amount_p = pdfScreen.findViewById(R.id.tv_amount_p);
        TextView tv_pay_mode_p = pdfScreen.findViewById(R.id.tv_pay_mode_p);
        TextView tv_remarks_p = pdfScreen.findViewById(R.id.tv_remarks_p);
        LinearLayout li_sbac_p = pdfScreen.findViewById(R.id.li_sbac_p);
        TextView tv_acc_no_p = pdfScreen.findViewById(R.id.tv_acc_no_p);
        TextView tv_sb_balance_p = pdfScreen.findViewById(R.id.tv_sb_balance_p);



            // The heading reuses the screen title, so a title "Regular EMI" gives "Regular EMI
            // Payment Details".
            tv_header.setText(tv_title.getText().toString() + " Payment Details");
            // The receipt prints the branch name at the spinner position, while the save sent the
            // code at that same index.
            tv_branch_name_p.setText(branchNameList.get(spin_branch.getSelectedItemPosition()));
            tv_member_code_p.setText(tv_member_code.getText().toString());
            tv_Loanid_p.setText(loanListForEmiList.get(spin_loan_id.getSelectedItemPosition()));
            tv_date_p.setText(tv_entry_date.getText().toString());
            tv_amount_p.setText(et_amount.getText().toString());
            tv_pay_mode_p.setText(spin_pay_mode.getSelectedItem().toString());
            tv_remarks_p.setText(et_remarks.getText().toString());
        // The account block is printed only in SBAccount mode, using the same visibility flag as
        // the save.
        if (ll_sb_account.getVisibility() == View.VISIBLE){
            li_sbac_p.setVisibility(View.VISIBLE);
            tv_acc_no_p.setText(spin_sb_account.getSelectedItem().toString());
            tv_sb_balance_p.setText(tv_balance.getText().toString());
        }else {
            li_sbac_p.setVisibility(View.GONE);
        }

        // The middle of the file name is the spinner's displayed item, which is the applicant name
        // rather than the loan ID. For applicant A and date 07/01/YYYY the name is
        // emi_pay_A_YYYY0107.
        String file_name = "emi_pay_" + spin_loan_id.getSelectedItem().toString() + "_" + Utility.changeDateFormat("dd/MM/yyyy", "yyyyMMdd", tv_entry_date.getText().toString());
        // The view is passed with a 1200 by 1500 size, the company name string, the file name and
        // an A4 page size. The notification and the popup both point to the File returned here.
        File file = PDFExportClass.exportToPdfNormalView(this, pdfScreen, 1200, 1500, getString(R.string.company_name), file_name, PageSize.A4);
        runOnUiThread(() -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The file is exposed through the FileProvider authority com.prirono.provider, which
            // must match the provider the app declares. The PDF viewer opened from the
            // notification then reads it through the granted URI permission.
            Uri uri = FileProvider.getUriForFile(this, "com.prirono.provider", file);
            intent.setDataAndType(uri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            new NotificationHelper(getApplicationContext()).createNotification("EMI Payment Receipt", "File Download successfully", intent);

            // The popup's OK leaves the screen, so after printing the user returns to the previous
            // screen.
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.success, "OK", "",
                    "File generated Successfully!!!", "File saved to: " + file.getPath(), "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            RegularEmiActivity.this.onBackPressed();

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        });
    }


    /**
     * Checks run in a fixed order and stop at the first failure. The amount must be at least 1, at
     * least the EMI shown and at most the amount due: with EMI 500 and due 1500, 400 and 1600 are
     * rejected and 700 passes. In SBAccount mode an account must exist, and the amount may not
     * exceed its balance. Remarks are checked last in every mode.
     */
    private boolean checkInput() {
        // tv_name stays empty until the first loan's details load, so this also catches a screen
        // where no loan has loaded yet.
        if (TextUtils.isEmpty(tv_name.getText().toString())) {
            new ShowMessage(this, "Select Loan No.");
            return false;
        }else if (TextUtils.isEmpty(tv_entry_date.getText().toString())) {
            new ShowMessage(this, "Enter Entry Date");
            return false;
        }else if (branchNameList.size() == 0) {
            new ShowMessage(this, "Branch not found");
            return false;
        }else if (TextUtils.isEmpty(et_amount.getText().toString())) {
            et_amount.setError("Enter Amount");
            et_amount.requestFocus();
            return false;
        }else if (Double.parseDouble(et_amount.getText().toString()) < 1) {
            et_amount.setError("Enter Valid Amount");
            et_amount.requestFocus();
            return false;
        }else if (Double.parseDouble(tv_emi_amount.getText().toString()) > Double.parseDouble(et_amount.getText().toString())) {
            et_amount.setError("Enter valid Amount");
            et_amount.requestFocus();
            return false;
        } else if (Double.parseDouble(et_amount.getText().toString()) > Double.parseDouble(tv_amount_due.getText().toString())) {
            new ShowMessage(this, "Amount is greater than Due Amount");
            return false;
        }else if (ll_sb_account.getVisibility() == View.VISIBLE){
            if (sbAccountList.size() == 0) {
                new ShowMessage(this, "SB Account not found");
                return false;
            }else if (Double.parseDouble(et_amount.getText().toString()) > Double.parseDouble(tv_balance.getText().toString())) {
                new ShowMessage(this, "Insufficient Balance");
                return false;
            }
        }
        if (TextUtils.isEmpty(et_remarks.getText().toString())) {
            et_remarks.setError("Enter Remarks");
            et_remarks.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Fetches one account's balance and writes the BALANCE of the first SBBalance element into
     * tv_balance. A non-zero Error_Code or a request error leaves tv_balance unchanged and keeps
     * the screen open.
     */
    private void getSBAccountBalance(String accountNo) {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("AccountNo", accountNo);
            new VolleyRequest(this, ServiceConnector.LOAD_SB_BALANCE,
                    params, true,
                    response -> {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("Error_Code") == 0) {
                                JSONObject jsonObject = object.getJSONArray("SBBalance").getJSONObject(0);
                                tv_balance.setText(jsonObject.getString("BALANCE"));
                            } else {
                                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "",
                                        "No Balance Found", "", "",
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
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "Error in loading", "", "",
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
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "",
                    "", "Sorry, No Internet connection found, Please check your network connection", "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            RegularEmiActivity.this.onBackPressed();

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * Fetches the collector's savings accounts and rebuilds spin_sb_account from each Accountno.
     * Setting the adapter leads to a selection, and so to a balance lookup for the first account.
     */
    private void getSBAccountDetails() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("CollectorCode", userData.getGlobalUserCode());
            new VolleyRequest(this, ServiceConnector.LOAD_COLLECTOR_SAVINGS_ACCOUNT,
                    params, true,
                    response -> {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("Error_Code") == 0) {
                                JSONArray array = object.getJSONArray("CollectorSBList");
                                sbAccountList.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    sbAccountList.add(jsonObject.getString("Accountno"));
                                }
                                initSbAccountListAdapter();
                            } else {
                                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "",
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
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "Error in loading", "", "",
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
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "",
                    "", "Sorry, No Internet connection found, Please check your network connection", "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            RegularEmiActivity.this.onBackPressed();

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * The spinner shows the account numbers themselves, so getSelectedItem() gives the number that
     * insertRegularEmi sends and the receipt prints.
     */
    private void initSbAccountListAdapter() {
        spin_sb_account.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, sbAccountList));
    }

    /**
     * Loads one loan's figures from the first RegularLoanDetails element into the detail views.
     * The relative line joins two fields with a slash, so name N and relation R give "N/R".
     */
    private void getLoanDetails(String loanId) {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("LoanID", loanId);
            new VolleyRequest(this, ServiceConnector.LOAD_REGULAR_LOAN_DETAILS_FOR_EMI,
                    params, true,
                    response -> {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("Error_Code") == 0) {
                                JSONObject jsonObject = object.getJSONArray("RegularLoanDetails").getJSONObject(0);
                                tv_name.setText(jsonObject.getString("MemberName"));
                                tv_relative_name.setText(jsonObject.getString("RelativeName") + "/" + jsonObject.getString("RelativeRelation"));
                                tv_member_code.setText(jsonObject.getString("MemberCode"));
                                tv_mobile.setText(jsonObject.getString("Mobile"));
                                tv_loan_amount.setText(jsonObject.getString("LoanAmount"));
                                tv_roi.setText(jsonObject.getString("ROI"));
                                tv_emi_amount.setText(jsonObject.getString("EMI"));
                                tv_plan_name.setText(jsonObject.getString("LoanName"));
                                tv_net_deposited.setText(jsonObject.getString("NetDeposited"));
                                tv_amount_due.setText(jsonObject.getString("AmountDue"));
                                tv_advance_paid.setText(jsonObject.getString("Newadj"));
                                tv_due_date.setText(jsonObject.getString("DueDate"));
                                tv_late_fine.setText(jsonObject.getString("Latefine"));
                                // The amount field is overwritten with the EMI, replacing anything
                                // typed for the previous loan. This default meets the lower bound
                                // that checkInput applies.
                                et_amount.setText(jsonObject.getString("EMI"));
                            } else {
                                // Any non-zero Error_Code is reported with this text, and OK
                                // leaves the screen.
                                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "",
                                        "No Policy Found", "", "",
                                        new PopupCallBackButton() {
                                            @Override
                                            public void onFirstButtonClick() {
                                                RegularEmiActivity.this.onBackPressed();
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
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "Error in loading", "", "",
                        new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {
                                RegularEmiActivity.this.onBackPressed();
                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "",
                    "", "Sorry, No Internet connection found, Please check your network connection", "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            RegularEmiActivity.this.onBackPressed();

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    //findViewById
    private void initView() {
        // userData must be loaded here, before getLoanId and initBranchListAdapter read codes from
        // it.
        userData = UserData.getInstance();
        iv_back = findViewById(R.id.iv_back);

        tv_title = findViewById(R.id.tv_title);

        tv_name = findViewById(R.id.tv_name);
        tv_relative_name = findViewById(R.id.tv_relative_name);
        tv_member_code = findViewById(R.id.tv_member_code);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_loan_amount = findViewById(R.id.tv_loan_amount);
        tv_roi = findViewById(R.id.tv_roi);
        tv_emi_amount = findViewById(R.id.tv_emi_amount);
        tv_plan_name = findViewById(R.id.tv_plan_name);
        tv_net_deposited = findViewById(R.id.tv_net_deposited);
        tv_amount_due = findViewById(R.id.tv_amount_due);
        tv_advance_paid = findViewById(R.id.tv_advance_paid);
        tv_due_date = findViewById(R.id.tv_due_date);
        tv_entry_date = findViewById(R.id.tv_entry_date);
        tv_late_fine = findViewById(R.id.tv_late_fine);
        tv_balance = findViewById(R.id.tv_balance);
        tv_emi_statement = findViewById(R.id.tv_emi_statement);

        et_amount = findViewById(R.id.et_amount);
        et_remarks = findViewById(R.id.et_remarks);

        spin_loan_id = findViewById(R.id.spin_loan_id);
        spin_branch = findViewById(R.id.spin_branch);
        spin_pay_mode = findViewById(R.id.spin_pay_mode);
        spin_sb_account = findViewById(R.id.spin_sb_account);

        btn_save = findViewById(R.id.btn_save);

        ll_sb_account = findViewById(R.id.ll_sb_account);
        ll_balance = findViewById(R.id.ll_balance);

        //get intent and set title
        title = getIntent().getStringExtra(Constants.INTENT_MENU_NAME);
        tv_title.setText(title);

        // set current date
        tv_entry_date.setText(Utility.setCurrentDate("dd/MM/yyyy"));
        // The pay mode choices come from the fixed payMode array, so position 0 is Cash, as
        // setListener relies on.
        spin_pay_mode.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, payMode));

    }


    /**
     * Shows a non-cancelable dialog with OK and Cancel buttons, used to ask for the storage permission.
     */
    final void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // The dialog is not cancelable, so back presses and outside touches do not close it and
        // one of the two buttons must be pressed.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .create()
                .show();
    }

    /**
     * A grant of the receipt's storage request prints the receipt from the form as it still
     * stands, and a denial only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to the superclass call above.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // an interrupted request delivers an empty result array
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                generatePDF();
            } else {
                new ShowMessage(this, "You have to grant permission..");
            }
        }
    }

    // function for back press method
    @Override
    public void onBackPressed() {
        // Every popup that leaves the screen comes through here, so ActivityUtil.finishAnim runs
        // after the default back handling each time.
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }
}
