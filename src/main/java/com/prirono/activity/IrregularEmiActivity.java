/*
 * Records an irregular loan repayment taken by the signed-in collector. At start it loads the
 * collector's irregular loans and the entry branches into spinners. Picking a loan or changing the
 * entry date fetches that loan's dues as of the date; the form then checks the amount against
 * those dues and posts the payment. Parallel lists keep server ids aligned by index with the names
 * shown in the spinners, and the detail fields filled from responses later serve as both
 * validation bounds and request values. Choosing the SBAccount pay mode loads the collector's
 * savings accounts and the selected account's balance. After a successful save the user may print
 * a PDF receipt, which needs storage permission and ends with a notification and a popup that
 * leaves the screen.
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
 * State lives in view fields and in lists that network callbacks fill. Each list is cleared and
 * refilled wholesale on refresh, so any spinner position read later indexes the most recent
 * response.
 */
public class IrregularEmiActivity extends AppCompatActivity {

    Spinner spin_loan_id, spin_pay_mode, spin_branch, spin_sb_account;
    Button btn_save;
    TextView tv_title, tv_member_code,tv_mobile,tv_entry_date,tv_principle_paid,tv_interest_paid,tv_due_principle,tv_due_interest,tv_current_interest,tv_due_date,tv_name,tv_relative_name,tv_loan_amount,tv_roi,tv_plan_name,tv_balance,tv_late_fine, tv_emi_statement;
    EditText et_amount, et_remarks;
    ImageView iv_back;
    LinearLayout ll_sb_account, ll_balance;

    /**
     * The singleton supplies the collector code sent with loan, account and insert requests, and
     * the branch code used to preselect a branch.
     */
    UserData userData;
    /**
     * Taken from the launching intent and shown as the screen title; generatePDF reuses the title
     * shown on screen as the start of the receipt header.
     */
    String title;

    /**
     * Rows for the statement dialog. serviceForEmiStatement refills it and setEmiStatementAdapter
     * shows it.
     */
    List<EmiStatementData> emiStatementList = new ArrayList<>();
    /**
     * Index-aligned with loanNameListForEmiList. The loan spinner displays the names, so its
     * selected position is used to look up the LoanID here.
     */
    List<String> loanListForEmiList = new ArrayList<>();
    List<String> loanNameListForEmiList = new ArrayList<>();
    /**
     * Branch codes (CCode), index-aligned with branchNameList (BNAME). The spinner shows names,
     * and insertIrregularEmi sends the code at the same position.
     */
    List<String> branchList= new ArrayList<>();
    List<String> branchNameList= new ArrayList<>();
    /**
     * Account numbers that back the SB spinner directly, so the spinner's selected item is itself
     * the account number that gets sent and printed.
     */
    List<String> sbAccountList= new ArrayList<>();
    /**
     * Matched in onRequestPermissionsResult to tell the receipt's storage request apart from other
     * permission results.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 111;


    /**
     * Bound only when the statement dialog is built. setEmiStatementAdapter depends on it, so the
     * statement request is made only from paidPopUpShow.
     */
    ListView paid_list;
    /**
     * Order matters: the loan listener resets the pay mode to index 0, Cash. The text "SBAccount"
     * is both matched by the pay mode listener and sent as Paymode.
     */
    String[] payMode = { "Cash","SBAccount"};


    /**
     * initView has to run first because setListener attaches to the views it binds and
     * getLoanDetails reads the entry date it sets. The loan and branch requests then run
     * independently, and each fills its own spinner whenever its response arrives. Once the loan
     * adapter gets items, the spinner selects the first one, and that selection fires the listener
     * that loads its details.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irregular_emi);
        initView();
        setListener();
        getLoanId();
        getBranchList();
    }


    /**
     * The dialog is shown right away while the statement request is in flight; its list fills when
     * the response arrives. The caller makes sure a loan is selected before this runs.
     */
    private void paidPopUpShow() {
        final Dialog dialog = new Dialog(IrregularEmiActivity.this);
        dialog.setContentView(R.layout.dialog_emi_statement);
        // The dialog window's default background is cleared so that only the layout's own
        // background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button d_ok = dialog.findViewById(R.id.btn_ok);
        // paid_list has to be assigned before serviceForEmiStatement runs, because the response
        // callback sets its adapter.
        paid_list = dialog.findViewById(R.id.paid_list);

        d_ok.setOnClickListener(v -> dialog.dismiss());
        serviceForEmiStatement();

        Window window = dialog.getWindow();
        // The window spans the full width, sits centred and dims the activity behind it. Assigning
        // flags replaces every flag already set, leaving only the dim flag.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.show();
    }

    /**
     * Requests the repayment history of the selected loan. On Error_Code 0 it rebuilds the
     * dialog's rows from LoanStatement; any other code, a network error or being offline shows a
     * popup whose OK leaves the screen through onBackPressed.
     */
    private void serviceForEmiStatement() {
        if(Utility.checkConnectivity(IrregularEmiActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            // The spinner position indexes the id list, not the shown name list. The click handler
            // has already ruled out position -1.
            params.put("LoanID", loanListForEmiList.get(spin_loan_id.getSelectedItemPosition()));

            new VolleyRequest(IrregularEmiActivity.this, ServiceConnector.GET_LOAN_EMI_STATEMENT, params, true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.getInt("Error_Code")==0){
                        JSONArray array = object.getJSONArray("LoanStatement");
                        // Clearing first keeps a reopened dialog from showing the rows of an
                        // earlier opening twice.
                        emiStatementList.clear();
                        for(int i=0; i<array.length(); i++){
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
                        // A new adapter is built on every response instead of notifying an old
                        // one, because each dialog opening has its own paid_list.
                        setEmiStatementAdapter();
                    }
                    else{
                        PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.icon_cry_emoji, "OK", "", "No Statement Found", "", "", new PopupCallBackButton() {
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
                    // A malformed response is only logged. No adapter is set, so the dialog's list
                    // stays empty.
                    e.printStackTrace();
                }

            }, error -> {
                // Both a short message and a popup carry the error text from the request layer.
                new ShowMessage(IrregularEmiActivity.this,error);
                PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {
                        onBackPressed();
                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        }
        else{
            PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Wraps the current statement rows for the list inside the open dialog. paid_list must already
     * be bound by paidPopUpShow.
     */
    private void setEmiStatementAdapter() {
        EmiStatementDataAdapter adapter = new EmiStatementDataAdapter(IrregularEmiActivity.this, emiStatementList);
        paid_list.setAdapter(adapter);
    }



    /**
     * Requests the entry branches with no parameters. Codes and names are refilled together so
     * their indexes stay paired. A failed or empty answer leaves the screen, because no payment
     * can be saved without a branch.
     */
    private void getBranchList() {
        if(Utility.checkConnectivity(IrregularEmiActivity.this)) {
            new VolleyRequest(IrregularEmiActivity.this, ServiceConnector.BRANCH_LIST, null, true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.getInt("Error_Code")==0){
                        // Each entry gives a code (CCode) for the insert request and a name
                        // (BNAME) for display and for the receipt.
                        JSONArray array = object.getJSONArray("EntryBranch");
                        branchList.clear();
                        branchNameList.clear();
                        for(int i=0; i<array.length(); i++){
                            JSONObject jsonObject = array.getJSONObject(i);
                            branchList.add(jsonObject.getString("CCode"));
                            branchNameList.add(jsonObject.getString("BNAME"));
                        }
                        // The adapter is built after both lists are complete, so the preselection
                        // loop sees every code.
                        initBranchListAdapter();
                    }
                    else{
                        PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.icon_cry_emoji, "OK", "", "No Branch Found", "", "", new PopupCallBackButton() {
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

            }, error -> {
                new ShowMessage(IrregularEmiActivity.this,error);
                PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {
                        onBackPressed();
                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        }
        else{
            PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Shows the branch names and preselects the branch whose code equals the user's global branch
     * code, ignoring case. For example, codes ["B01","b02"] and user code "B02" select index 1.
     * When nothing matches, the spinner keeps its default first item.
     */
    private void initBranchListAdapter() {
        ArrayAdapter<String> branchAdapter = new ArrayAdapter<>(IrregularEmiActivity.this, android.R.layout.simple_spinner_dropdown_item, branchNameList);
        spin_branch.setAdapter(branchAdapter);
        for(int i=0; i<branchList.size(); i++){
            if(branchList.get(i).equalsIgnoreCase(userData.getGlobalBCode())){
                spin_branch.setSelection(i);
                // Stops at the first match, so with duplicate codes the earlier entry wins.
                break;
            }
        }

    }


    /**
     * Asks for this collector's loans of type Irregular. "No Loan Found", a network error or being
     * offline each leave the screen once acknowledged.
     */
    private void getLoanId() {
        if(Utility.checkConnectivity(IrregularEmiActivity.this)) {
            HashMap<String,String> params = new HashMap<>();
            params.put("CollectorCode", userData.getGlobalUserCode());
            params.put("Type", "Irregular");

            new VolleyRequest(IrregularEmiActivity.this, ServiceConnector.LOAD_LOAN_ID_FOR_EMI, params, true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.getInt("Error_Code")==0){
                        JSONArray array = object.getJSONArray("GetLoanNo");
                        // Both lists are cleared together so that index i always pairs a LoanID
                        // with its ApplicantName.
                        loanListForEmiList.clear();
                        loanNameListForEmiList.clear();
                        for(int i=0; i<array.length(); i++){
                            JSONObject jsonObject = array.getJSONObject(i);
                            loanListForEmiList.add(jsonObject.getString("LoanID"));
                            loanNameListForEmiList.add(jsonObject.getString("ApplicantName"));
                        }
                        // Giving the spinner a non-empty adapter makes it select the first loan,
                        // which triggers getLoanDetails for that loan.
                        initLoanListAdapter();
                    }
                    else{
                        PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.icon_cry_emoji, "OK", "", "No Loan Found", "", "", new PopupCallBackButton() {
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

            }, error -> {
                new ShowMessage(IrregularEmiActivity.this,error);
                PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {
                        onBackPressed();
                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        }
        else{
            PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * The spinner shows applicant names, so getSelectedItem returns a name while the matching id
     * comes from loanListForEmiList. With no items the selected position is -1.
     */
    private void initLoanListAdapter() {
        ArrayAdapter<String> loanAdapter = new ArrayAdapter<>(IrregularEmiActivity.this, android.R.layout.simple_spinner_dropdown_item, loanNameListForEmiList);
        spin_loan_id.setAdapter(loanAdapter);
    }


    /**
     * Wires the controls. Loan, pay mode and SB account selections each start a network fetch; the
     * date picker refetches details; save runs validation, then the insert.
     */
    private void setListener() {
        iv_back.setOnClickListener(v -> onBackPressed());

        spin_loan_id.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Dues depend on the loan, so each new selection reloads them. The pay mode is put
                // back to the first entry, Cash, for every newly chosen loan.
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
                // The shown text is compared with the payMode entry, ignoring case.
                // ll_sb_account's visibility is then the switch that checkInput,
                // insertIrregularEmi and generatePDF read to decide whether an SB account takes
                // part.
                if(parent.getSelectedItem().toString().equalsIgnoreCase("SBAccount")) {
                    ll_sb_account.setVisibility(View.VISIBLE);
                    ll_balance.setVisibility(View.VISIBLE);
                    // The accounts are fetched again every time SBAccount is chosen, and the new
                    // adapter then triggers a balance fetch for its first account.
                    getSBAccountDetails();
                }
                else{
                    // Hiding the rows makes the insert send an empty SbAccountNo and keeps the
                    // receipt's account block hidden.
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
                // The position indexes sbAccountList, the list the adapter holds. The balance
                // lands in tv_balance, which checkInput uses as the upper limit for the amount.
                getSBAccountBalance(sbAccountList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The picker always opens on today's date, not on the date already in the field.
        tv_entry_date.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            int mYear = calendar.get(Calendar.YEAR);
            int mMonth = calendar.get(Calendar.MONTH);
            int mDay = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog;
            datePickerDialog = new DatePickerDialog(IrregularEmiActivity.this, (view, year, month, dayOfMonth) -> {
                // DatePickerDialog gives a zero-based month, and Time.set takes it in the same
                // form, so no adjustment is made. toMillis(true) leaves daylight saving out of the
                // conversion.
                Time chosenDate = new Time();
                chosenDate.set(dayOfMonth, month, year);
                long chosenMillis = chosenDate.toMillis(true);
                // The dd/MM/yyyy pattern matches the one changeDateFormat parses when the date is
                // sent as DateOfent or Paydate.
                CharSequence strDate = DateFormat.format("dd/MM/yyyy", chosenMillis);
                tv_entry_date.setText(strDate);

                // Details are fetched again for the new date because getLoanDetails sends the
                // entry date as DateOfent. The figures shown and later validated belong to that
                // date.
                // With no loan listed there are no details to fetch.
                if(spin_loan_id.getSelectedItemPosition() >= 0){
                    getLoanDetails(loanListForEmiList.get(spin_loan_id.getSelectedItemPosition()));
                }

            }, mYear, mMonth, mDay);

            // Touches outside the picker do not dismiss it; only its buttons do.
            datePickerDialog.setCanceledOnTouchOutside(false);
            datePickerDialog.show();

        });

        btn_save.setOnClickListener(v -> {
            // The insert is only attempted when every check passes; checkInput reports the first
            // failing field itself.
            if(checkInput()){
                insertIrregularEmi();
            }
        });

        // With no loan listed (none yet, or none at all) there is no LoanID to ask for.
        tv_emi_statement.setOnClickListener(v -> {
            // While the spinner has no items it reports -1 as its selected position.
            if(spin_loan_id.getSelectedItemPosition() < 0){
                new ShowMessage(IrregularEmiActivity.this, "Select Loan No.");
            }
            else{
                paidPopUpShow();
            }
        });
    }


    /**
     * Builds the payment request from the form's current values and posts it. The response comes
     * back under a different key (InsertIrregularLoanEMI) with an ErrorCode field, unlike the
     * Error_Code used by the load requests.
     */
    private void insertIrregularEmi() {
        if(Utility.checkConnectivity(IrregularEmiActivity.this)) {

            // Current interest and due interest are sent combined, rounded to the paisa. For
            // example, 120.5 and 30 give "150.5", and 120.1 and 30.2 give "150.3", not
            // "150.29999999999998". Whole sums keep a trailing ".0", so 100 + 50 gives "150.0".
            String totalInterest = String.valueOf(Math.round((Double.parseDouble(tv_current_interest.getText().toString()) + Double.parseDouble(tv_due_interest.getText().toString())) * 100) / 100.0);

            HashMap<String,String> params = new HashMap<>();
            // The loan id, not the applicant name shown in the spinner, goes to the server.
            params.put("Loanid", loanListForEmiList.get(spin_loan_id.getSelectedItemPosition()));
            // The due date shown came from the detail response and is converted from dd/MM/yyyy to
            // yyyyMMdd, like the pay date below.
            params.put("DueDate", Utility.changeDateFormat("dd/MM/yyyy", "yyyyMMdd", tv_due_date.getText().toString()));
            params.put("Paydate", Utility.changeDateFormat("dd/MM/yyyy", "yyyyMMdd", tv_entry_date.getText().toString()));
            // The branch code is sent, not its display name.
            params.put("Branch", branchList.get(spin_branch.getSelectedItemPosition()));
            params.put("Amount", et_amount.getText().toString());
            params.put("TotalInterest", totalInterest);
            // The late fine goes as shown. It is not part of the amount limit in checkInput.
            params.put("Latefine", tv_late_fine.getText().toString());
            params.put("Paymode", spin_pay_mode.getSelectedItem().toString());

            // SbAccountNo is always present: the selected account in SBAccount mode, an empty
            // string otherwise.
            if(ll_sb_account.getVisibility()==View.VISIBLE){
                params.put("SbAccountNo", spin_sb_account.getSelectedItem().toString());

            }
            else{
                params.put("SbAccountNo", "");
            }
            params.put("Remarks", et_remarks.getText().toString());
            params.put("UserID", userData.getGlobalUserCode());

            new VolleyRequest(IrregularEmiActivity.this, ServiceConnector.INSERT_IRREGULAR_LOAN__EMI, params, true, response -> {
                try {
                    // Only the first element of the result array is read.
                    JSONArray array = new JSONObject(response).getJSONArray("InsertIrregularLoanEMI");
                    JSONObject jsonObject = array.getJSONObject(0);
                    if(jsonObject.getInt("ErrorCode")==0){
                        // The server's PaidStatus becomes the popup title. Yes goes on to
                        // printing, and No leaves the screen.
                        PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.success, "Yes", "No", jsonObject.getString("PaidStatus"), "Do you want to print?", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {
                                int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(IrregularEmiActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                                    // Runtime requests only exist from Android M; below that a
                                    // missing grant cannot be requested here, so a popup explains
                                    // and leaves.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // When the system reports no rationale is needed, an
                                        // OK/Cancel explanation is shown first and the request
                                        // waits for OK. The return keeps the direct request below
                                        // from also running.
                                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            showMessageOKCancel("You need to allow access to Storage",
                                                    (dialog, which) -> requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            REQUEST_CODE_ASK_PERMISSIONS),
                                                    (dialog, which) -> dialog.dismiss());
                                            return;
                                        }
                                        // The answer comes back in onRequestPermissionsResult with
                                        // REQUEST_CODE_ASK_PERMISSIONS, which prints on a grant.
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_CODE_ASK_PERMISSIONS);
                                    }
                                    else{
                                        PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Sorry!!!", "Storage permission needed..", "", new PopupCallBackButton() {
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
                                else{
                                    // With the permission already granted, the receipt is printed
                                    // at once from the current form.
                                    generatePDF();
                                }
                            }

                            @Override
                            public void onSecondButtonClick() {
                                onBackPressed();
                            }
                        });
                    }
                    else{
                        // The OK handler does nothing, so the form stays filled and the user can
                        // correct it and save again.
                        PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Error in Payment", "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {
                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged and shows no popup.
                    e.printStackTrace();
                }

            }, error -> {
                // The network error text is shown, and the screen stays open so the save can be
                // retried.
                new ShowMessage(IrregularEmiActivity.this,error);
                PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {
                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        }
        else{
            PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Builds the receipt from a layout inflated off-screen and filled from the current form fields
     * and spinner selections, exports it to a PDF file, and then opens the way to view it. The
     * temporary LinearLayout only supplies layout parameters for inflation; the view is not
     * attached.
     */
    final void generatePDF() {
        View pdfScreen = getLayoutInflater().inflate(R.layout.print_emi_pay, new LinearLayout(IrregularEmiActivity.this), false);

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


        tv_header.setText(tv_title.getText().toString() + " Payment Details");
        // The name at the branch spinner's position is used, the display counterpart of the code
        // sent on insert.
        tv_branch_name_p.setText(branchNameList.get(spin_branch.getSelectedItemPosition()));
        tv_member_code_p.setText(tv_member_code.getText().toString());
        // The loan spinner's items come from loanNameListForEmiList, so the selected item is the
        // applicant name; the file name below uses it.
        tv_Loanid_p.setText(loanListForEmiList.get(spin_loan_id.getSelectedItemPosition()));
        tv_date_p.setText(tv_entry_date.getText().toString());
        tv_amount_p.setText(et_amount.getText().toString());
        tv_pay_mode_p.setText(spin_pay_mode.getSelectedItem().toString());
        tv_remarks_p.setText(et_remarks.getText().toString());

        // The SB block follows the same visibility switch as the form, so a Cash payment prints no
        // account or balance.
        if(ll_sb_account.getVisibility()==View.VISIBLE){
            li_sbac_p.setVisibility(View.VISIBLE);
            tv_acc_no_p.setText(spin_sb_account.getSelectedItem().toString());
            tv_sb_balance_p.setText(tv_balance.getText().toString());
        }
        else{
            li_sbac_p.setVisibility(View.GONE);
        }

        // The entry date goes from dd/MM/yyyy to yyyyMMdd, so the name is emi_pay_, the applicant
        // name, an underscore and the eight-digit date. Saving the same loan twice on one date
        // gives the same name.
        String file_name = "emi_pay_" + spin_loan_id.getSelectedItem().toString() + "_" + Utility.changeDateFormat("dd/MM/yyyy", "yyyyMMdd", tv_entry_date.getText().toString());
        // The view is laid out at 1200 by 1500 and exported onto an A4 page under the company name
        // string; the returned file is what the viewer intent points to.
        File file = PDFExportClass.exportToPdfNormalView(this, pdfScreen, 1200, 1500, getString(R.string.company_name), file_name, PageSize.A4);
        // The intent, notification and popup are built on the main thread.
        runOnUiThread(() -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FileProvider turns the file into a content URI. The authority has to match a
            // provider the app declares, and the file must lie in one of its configured paths or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(IrregularEmiActivity.this, "com.prirono.provider", file);
            intent.setDataAndType(uri, "application/pdf");
            // setFlags replaces any earlier flags. The grant flags let the viewing app open the
            // content URI, and NEW_TASK lets the intent start from outside an activity, as it does
            // when launched from the notification.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
            // The notification carries the viewer intent, so tapping it opens the saved receipt
            // later.
            notificationHelper.createNotification("EMI Payment Receipt", "File Download successfully", intent);

            // The popup shows where the file was written, and its OK leaves the screen.
            PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.success, "OK", "", "File generated Successfully!!!", "File saved to: "+file.getPath(), "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {
                    onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        });
    }


    /**
     * Checks run in a fixed order and the first failure returns false with its own message. An
     * empty member name means the loan details never loaded, which leaves the amount limits below
     * unset.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(tv_name.getText().toString())) {
            new ShowMessage(IrregularEmiActivity.this, "Select Loan No.");
            return false;
        }
        if (TextUtils.isEmpty(tv_entry_date.getText().toString())) {
            new ShowMessage(IrregularEmiActivity.this, "Enter Entry Date");
            return false;
        }
        // Without branches there is no code to send on insert.
        if (branchNameList.size()==0) {
            new ShowMessage(IrregularEmiActivity.this, "Branch not found");
            return false;
        }
        if (TextUtils.isEmpty(et_amount.getText().toString())) {
            et_amount.setError("Enter Amount");
            et_amount.requestFocus();
            return false;
        }
        else if (Double.parseDouble(et_amount.getText().toString())<1) {
            et_amount.setError("Enter valid Amount");
            et_amount.requestFocus();
            return false;
        }
        else if (Double.parseDouble(et_amount.getText().toString()) > Double.parseDouble(tv_due_principle.getText().toString()) + Double.parseDouble(tv_due_interest.getText().toString()) + Double.parseDouble(tv_current_interest.getText().toString())) {
            et_amount.setError("Enter valid Amount");
            et_amount.requestFocus();
            return false;
        }
        // Balance checks only apply when the SB rows are shown, which happens in SBAccount mode.
        if(ll_sb_account.getVisibility()==View.VISIBLE) {
            if (sbAccountList.size() == 0) {
                new ShowMessage(IrregularEmiActivity.this, "SB Account not found");
                return false;
            } else if (Double.parseDouble(et_amount.getText().toString()) > Double.parseDouble(tv_balance.getText().toString())) {
                new ShowMessage(IrregularEmiActivity.this, "Insufficient Balance");
                return false;
            }
        }
        // Remarks are required, and they are sent and printed as typed.
        if(TextUtils.isEmpty(et_remarks.getText().toString())){
            et_remarks.setError("Enter Remarks");
            et_remarks.requestFocus();
            return false;
        }
        return true;
    }


    /**
     * Loads the balance of one account and shows the first entry's BALANCE. "No Balance Found" and
     * network errors keep the screen open; only the offline popup leaves.
     */
    private void getSBAccountBalance(String accountNo) {
        if(Utility.checkConnectivity(IrregularEmiActivity.this)) {
            HashMap<String,String> params = new HashMap<>();
            params.put("AccountNo", accountNo);

            new VolleyRequest(IrregularEmiActivity.this, ServiceConnector.LOAD_SB_BALANCE, params, true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.getInt("Error_Code")==0){
                        JSONArray array = object.getJSONArray("SBBalance");
                        JSONObject jsonObject = array.getJSONObject(0);
                        tv_balance.setText(jsonObject.getString("BALANCE"));
                    }
                    else{
                        PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.icon_cry_emoji, "OK", "", "No Balance Found", "", "", new PopupCallBackButton() {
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
                new ShowMessage(IrregularEmiActivity.this,error);
                PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {
                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        }
        else{
            PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Loads the collector's savings accounts into sbAccountList. The new adapter selects the first
     * account, and the listener then loads that account's balance.
     */
    private void getSBAccountDetails() {
        if(Utility.checkConnectivity(IrregularEmiActivity.this)) {
            HashMap<String,String> params = new HashMap<>();
            params.put("CollectorCode", userData.getGlobalUserCode());

            new VolleyRequest(IrregularEmiActivity.this, ServiceConnector.LOAD_COLLECTOR_SAVINGS_ACCOUNT, params, true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.getInt("Error_Code")==0){
                        JSONArray array = object.getJSONArray("CollectorSBList");
                        // The list is cleared first so that switching to SBAccount again does not
                        // add accounts twice.
                        sbAccountList.clear();
                        for(int i=0; i<array.length(); i++){
                            JSONObject jsonObject = array.getJSONObject(i);
                            sbAccountList.add(jsonObject.getString("Accountno"));
                        }
                        initSbAccountListAdapter();
                    }
                    else{
                        // With no accounts the list may stay empty; checkInput then stops the save
                        // with "SB Account not found".
                        PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.icon_cry_emoji, "OK", "", "No Account Found", "", "", new PopupCallBackButton() {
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
                new ShowMessage(IrregularEmiActivity.this,error);
                PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {
                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        }
        else{
            PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * The adapter holds the same list object that the account listener indexes into.
     */
    private void initSbAccountListAdapter() {
        spin_sb_account.setAdapter(new ArrayAdapter<>(IrregularEmiActivity.this, android.R.layout.simple_spinner_dropdown_item, sbAccountList));
    }


    /**
     * Fetches the loan's member, plan and dues as of the entry date, sent as yyyyMMdd, and fills
     * the detail fields. "No Details Found", a network error or being offline each leave the
     * screen.
     */
    private void getLoanDetails(String loanId) {
        if(Utility.checkConnectivity(IrregularEmiActivity.this)) {
            HashMap<String,String> params = new HashMap<>();
            params.put("LoanID", loanId);
            params.put("DateOfent", Utility.changeDateFormat("dd/MM/yyyy", "yyyyMMdd", tv_entry_date.getText().toString()));

            new VolleyRequest(IrregularEmiActivity.this, ServiceConnector.LOAD_IRREGULAR_LOAN_DETAILS_FOR_EMI, params, true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.getInt("Error_Code")==0){
                        JSONArray array = object.getJSONArray("IRRegularLoanDetails");
                        // Only the first element of IRRegularLoanDetails is used.
                        JSONObject jsonObject = array.getJSONObject(0);
                        tv_name.setText(jsonObject.getString("MemberName"));
                        // The relative's name and relation are shown together, joined by a slash.
                        tv_relative_name.setText(jsonObject.getString("RelativeName") + "/" +jsonObject.getString("RelativeRelation"));
                        tv_member_code.setText(jsonObject.getString("MemberCode"));
                        tv_mobile.setText(jsonObject.getString("Mobile"));
                        tv_loan_amount.setText(jsonObject.getString("LoanAmount"));
                        tv_roi.setText(jsonObject.getString("ROI"));
                        tv_plan_name.setText(jsonObject.getString("LoanName"));
                        // These fields are display only; the fields from DuePrincipal onward feed
                        // validation and the insert request.
                        tv_principle_paid.setText(jsonObject.getString("NonEMIPrincipal"));
                        tv_interest_paid.setText(jsonObject.getString("NonEMIInterest"));
                        // Due principal, due interest and current interest together form
                        // checkInput's amount limit; the last two are also summed into
                        // TotalInterest.
                        tv_due_principle.setText(jsonObject.getString("DuePrincipal"));
                        tv_due_interest.setText(jsonObject.getString("DueInt"));
                        tv_current_interest.setText(jsonObject.getString("CurrentInterest"));
                        // The due date is shown as received, and insertIrregularEmi parses it with
                        // the dd/MM/yyyy pattern.
                        tv_due_date.setText(jsonObject.getString("DueDate"));
                        // Sent back unchanged as Latefine on insert.
                        tv_late_fine.setText(jsonObject.getString("Latefine"));
                    }
                    else{
                        PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.icon_cry_emoji, "OK", "", "No Details Found", "", "", new PopupCallBackButton() {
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

            }, error -> {
                new ShowMessage(IrregularEmiActivity.this,error);
                PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {
                        onBackPressed();
                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        }
        else{
            PopupClass.showPopUpWithTitleMessageOneButton(IrregularEmiActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Binds every view and fills the starting values. The singleton is read first because later
     * requests use its codes.
     */
    private void initView() {
        userData = UserData.getInstance();

        iv_back = findViewById(R.id.iv_back);

        tv_title = findViewById(R.id.tv_title);
        tv_name = findViewById(R.id.tv_name);
        tv_relative_name = findViewById(R.id.tv_relative_name);
        tv_member_code = findViewById(R.id.tv_member_code);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_loan_amount = findViewById(R.id.tv_loan_amount);
        tv_roi = findViewById(R.id.tv_roi);
        tv_plan_name = findViewById(R.id.tv_plan_name);
        tv_principle_paid = findViewById(R.id.tv_principle_paid);
        tv_interest_paid = findViewById(R.id.tv_interest_paid);
        tv_due_date = findViewById(R.id.tv_due_date);
        tv_entry_date = findViewById(R.id.tv_entry_date);
        tv_due_principle = findViewById(R.id.tv_due_principle);
        tv_due_interest = findViewById(R.id.tv_due_interest);
        tv_current_interest = findViewById(R.id.tv_current_interest);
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
        // The menu name passed in the intent becomes the screen title, which the receipt header
        // also reuses.
        title = getIntent().getStringExtra(Constants.INTENT_MENU_NAME);
        tv_title.setText(title);

        // Today's date is set before any request runs, so the first detail fetch uses today as
        // DateOfent.
        tv_entry_date.setText(Utility.setCurrentDate("dd/MM/yyyy"));
        // The pay mode adapter is set here from the fixed payMode array; its first entry, Cash, is
        // the starting selection.
        spin_pay_mode.setAdapter(new ArrayAdapter<>(IrregularEmiActivity.this, android.R.layout.simple_spinner_dropdown_item, payMode));
    }



    /**
     * Builds a non-cancelable dialog, so the user must choose OK or Cancel and each button's
     * listener decides what follows.
     */
    final void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(IrregularEmiActivity.this)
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
        // Only the storage request made from the save popup uses this code.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // an interrupted request delivers an empty result array
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                generatePDF();
            } else {
                new ShowMessage(IrregularEmiActivity.this, "You have to grant permission..");
            }
        }
    }



    /**
     * Every popup path that leaves the screen, and the back icon, goes through here, so each one
     * gets the default back handling followed by ActivityUtil.finishAnim.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }
}
