/*
 * Records a renewal payment against one of the collector's policies and can then produce a PDF
 * receipt for it. On creation the activity loads the collector's policies and the branch list.
 * Picking a policy fills its details, and choosing the SBAccount pay mode loads the collector's
 * savings accounts and then the selected account's balance. Save runs checkInput and, if it
 * passes, posts the form with insertRenewal; a successful post offers printing through
 * generatePDF, which may wait on a storage permission request. Spinner positions index straight
 * into parallel lists filled from the server responses, so each list must keep the order of the
 * adapter built from it.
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
import android.view.ViewGroup;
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
import com.prirono.adapter.RenewalStatementDataAdapter;
import com.prirono.model.PolicyListForRenewalData;
import com.prirono.model.PolicyStatementData;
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
 * Views and lists shared by the request handlers. Each list is cleared and refilled by its own
 * loader, and the matching spinner adapter is then rebuilt from it, so a position taken from a
 * spinner is always read against the list filled by the latest response.
 */
public class DailyRecurringRenewalActivity extends AppCompatActivity {

    ImageView iv_back;
    TextView tv_title,tv_name,tv_relative_name,tv_member_code,tv_last_inst_paid,tv_mobile,tv_policy_amount,tv_plan_code,tv_net_deposited,tv_amount_due,tv_entry_date
            ,tv_late_fine,tv_balance,tv_policy_statement;
    EditText et_amount,et_remarks;
    Spinner spin_policy_no,spin_branch,spin_pay_mode,spin_sb_account;
    Button btn_save;
    LinearLayout ll_sb_account,ll_balance;
    /**
     * Taken from UserData.getInstance() in initView. It supplies the collector code sent to the
     * policy and account loaders and the branch code used to preselect the branch spinner.
     */
    UserData userData;
    /**
     * Both come from the launching intent. imgName picks the mode: "D13" sends Type DRD, makes the
     * amount editable and requires a whole multiple of the policy amount, while any other value
     * sends Type RD and fixes the amount.
     */
    String imgName,title;

    /**
     * These strings are shown in the pay mode spinner, sent as PayMode, and compared with
     * "SBAccount" in the pay mode listener, so renaming an entry changes both the request and the
     * visibility logic. Index 0 is the entry the policy listener resets to.
     */
    String[] payMode=new String[]{"Cash","SBAccount"};

    /**
     * Passed to requestPermissions when printing and matched again in onRequestPermissionsResult
     * to tell this request apart from others.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 111;
    /**
     * Refilled on each statement fetch and then handed to a new RenewalStatementDataAdapter.
     */
    List<PolicyStatementData> renewalStatementList=new ArrayList<>();
    /**
     * Points at the list view inside the most recently built statement dialog.
     * setRenewalStatementAdapter binds to whatever this holds when the response arrives.
     */
    ListView paid_list;
    /**
     * Kept parallel to policyNameListForRenewalDataList: entry i holds the policy number for the
     * name shown at spinner position i.
     */
    List<PolicyListForRenewalData> policyListForRenewalDataList=new ArrayList<>();
    List<String> policyNameListForRenewalDataList=new ArrayList<>();
    /**
     * Branch codes, parallel to branchNameList. The spinner shows names, and the code at the same
     * index is what insertRenewal sends.
     */
    List<String> branchList=new ArrayList<>();
    List<String> branchNameList=new ArrayList<>();
    /**
     * Account numbers serve as both the spinner's data and the lookup for the balance fetch,
     * indexed by the selected position.
     */
    List<String> sbAccountList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_recurring_renewal);
        // initView has to run first. It sets imgName and userData, which getPolicyNo reads, and it
        // finds the views that setListener wires.
        initView();
        setListener();

        // The two loads start one after the other and each fills only its own spinner, so their
        // responses may arrive in either order.
        getPolicyNo();
        getBranchList();
    }

    /**
     * Loads the branch list. When Error_Code is 0, the codes and names are refilled in the same
     * order and the spinner is rebuilt. Any other code, an error callback or no connectivity shows
     * a popup whose button leaves the screen. A JSONException is only printed, which leaves both
     * lists as they were.
     */
    private void getBranchList() {
        if (Utility.checkConnectivity(DailyRecurringRenewalActivity.this)) {
            new VolleyRequest(DailyRecurringRenewalActivity.this, ServiceConnector.BRANCH_LIST, null, true, response -> {
                try {
                    JSONObject object=new JSONObject(response);
                    if (object.getInt("Error_Code")==0) {
                        JSONArray array=object.getJSONArray("EntryBranch");
                        // Both lists are cleared together so they stay the same length and aligned
                        // by index.
                        branchList.clear();
                        branchNameList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            branchList.add(jsonObject.getString("CCode"));
                            branchNameList.add(jsonObject.getString("BNAME"));
                        }
                        // The adapter is built only after both lists are complete, so the
                        // preselection loop can search the full code list.
                        initBranchListAdapter();
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(DailyRecurringRenewalActivity.this, R.drawable.icon_cry_emoji, "OK", "", "No Branch Found", "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {
                                DailyRecurringRenewalActivity.this.onBackPressed();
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
                new ShowMessage(DailyRecurringRenewalActivity.this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(DailyRecurringRenewalActivity.this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {
                        DailyRecurringRenewalActivity.this.onBackPressed();
                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {
                    DailyRecurringRenewalActivity.this.onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * Shows the branch names and preselects the user's own branch by comparing codes without
     * regard to case. For example, with codes ["b01","B02"] and a global code of "B02", position 1
     * is selected. When no code matches, the spinner keeps its first item.
     */
    private void initBranchListAdapter() {
        ArrayAdapter<String> branchAdapter=new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,branchNameList);
        spin_branch.setAdapter(branchAdapter);
        for(int i=0;i<branchList.size();i++){
            if(branchList.get(i).equalsIgnoreCase(userData.getGlobalBCode())){
                spin_branch.setSelection(i);
                break;
            }
        }
    }

    /**
     * Requests the collector's policies of the type chosen by imgName. A successful response
     * refills the policy lists and binds the spinner, while a failure response, an error or no
     * connectivity shows a popup that closes the screen.
     */
    private void getPolicyNo() {
        if(Utility.checkConnectivity(DailyRecurringRenewalActivity.this)){
            HashMap<String,String> params=new HashMap<>();
            params.put("CollectorCode",userData.getGlobalUserCode());

            // "D13" maps to Type DRD and every other imgName to RD. getPolicyDetails and
            // checkInput make the same test to decide whether the amount is editable and checked
            // as a multiple.
            if(imgName.equalsIgnoreCase("D13")){
                params.put("Type","DRD");
            }else{
                params.put("Type","RD");
            }

            new VolleyRequest(DailyRecurringRenewalActivity.this, ServiceConnector.LOAD_POLICY_FOR_RENEWAL, params, true, response -> {
                try {
                    JSONObject object=new JSONObject(response);
                    if(object.getInt("Error_Code")==0){
                        JSONArray array=object.getJSONArray("GetPolicyNo");
                        policyListForRenewalDataList.clear();
                        policyNameListForRenewalDataList.clear();
                        for (int i=0;i<array.length();i++){
                            JSONObject jsonObject=array.getJSONObject(i);
                            PolicyListForRenewalData policyListForRenewalData=new PolicyListForRenewalData();
                            policyListForRenewalData.setPolicyNo(jsonObject.getString("PolicyNo"));
                            policyListForRenewalData.setApplicantName(jsonObject.getString("ApplicantName"));
                            policyListForRenewalDataList.add(policyListForRenewalData);
                            // The spinner shows applicant names only. The policy number for the
                            // same position sits at the same index in
                            // policyListForRenewalDataList.
                            policyNameListForRenewalDataList.add(jsonObject.getString("ApplicantName"));
                        }
                        // Binding an adapter lets the spinner report its first item as selected,
                        // which runs the policy listener and loads that policy's details without a
                        // tap.
                        initPolicyListAdapter();
                    }else {
                        PopupClass.showPopUpWithTitleMessageOneButton(DailyRecurringRenewalActivity.this, R.drawable.icon_cry_emoji, "OK", "", "No Policy Found", "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {
                                DailyRecurringRenewalActivity.this.onBackPressed();
                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            },error -> {
                new ShowMessage(DailyRecurringRenewalActivity.this,error);
                PopupClass.showPopUpWithTitleMessageOneButton(DailyRecurringRenewalActivity.this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {
                        DailyRecurringRenewalActivity.this.onBackPressed();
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
                    DailyRecurringRenewalActivity.this.onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    private void initPolicyListAdapter() {
        ArrayAdapter<String> policyListForRenewalDataArrayAdapter=new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,policyNameListForRenewalDataList);
        spin_policy_no.setAdapter(policyListForRenewalDataArrayAdapter);
    }

    /**
     * Wires every interactive view: back arrow, the three spinners, the entry date picker, save
     * and the statement link.
     */
    private void setListener(){
        iv_back.setOnClickListener(v -> onBackPressed());

        spin_policy_no.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid against policyListForRenewalDataList because the spinner's
                // adapter was built from the name list filled in the same loop.
                getPolicyDetails(policyListForRenewalDataList.get(position).getPolicyNo());
                // Moving pay mode back to its first entry ("Cash") hides the savings account
                // section whenever another policy is picked. If it is already at that entry, no
                // event fires and nothing changes.
                spin_pay_mode.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spin_pay_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The branch depends on the text of the selected entry, so it follows the payMode
                // array rather than a position.
                if (parent.getSelectedItem().toString().equalsIgnoreCase("SBAccount")) {
                    ll_sb_account.setVisibility(View.VISIBLE);
                    ll_balance.setVisibility(View.VISIBLE);
                    // Every switch to SBAccount fetches the account list again. The balance then
                    // follows from the account spinner's listener.
                    getSBAccountDetails();
                } else {
                    // Hiding ll_sb_account is what checkInput, insertRenewal and generatePDF test
                    // to skip all account data, so visibility here acts as the pay mode flag for
                    // the rest of the class.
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
                // Each account selection starts a fresh balance fetch for that account, indexed
                // into sbAccountList by position.
                getSBAccountBalance(sbAccountList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tv_entry_date.setOnClickListener(v -> {
            // The picker always opens at today's date, not at the date currently shown.
            final Calendar calendar = Calendar.getInstance();
            int mYear = calendar.get(Calendar.YEAR); // current year
            int mMonth = calendar.get(Calendar.MONTH); // current month
            int mDay = calendar.get(Calendar.DAY_OF_MONTH); // current day
// date picker dialog
            DatePickerDialog dialog = new DatePickerDialog(DailyRecurringRenewalActivity.this,
                    (view, year, monthOfYear, dayOfMonth) -> {
                        // monthOfYear from the picker is zero-based, and Time.set takes the same
                        // zero-based month, so no adjustment is needed.
                        Time chosenDate = new Time();
                        chosenDate.set(dayOfMonth, monthOfYear, year);
                        long chosenMillis = chosenDate.toMillis(true);
                        // The dd/MM/yyyy pattern written here is the one insertRenewal and
                        // generatePDF convert to yyyyMMdd, so the two patterns must change
                        // together.
                        CharSequence strDate = DateFormat.format("dd/MM/yyyy", chosenMillis);
                        tv_entry_date.setText(strDate);
                    }, mYear, mMonth, mDay);
            // Keeps the picker open on taps outside it, so only its own buttons close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        });

        btn_save.setOnClickListener(v -> {
            // insertRenewal runs only when every check in checkInput passes. A failed check has
            // already shown its own message or field error.
            if(checkInput()){
                insertRenewal();
            }
        });

        tv_policy_statement.setOnClickListener(v -> policyStatementPopUpShow());
    }

    /**
     * Builds the statement dialog, points paid_list at its list view and starts the statement
     * request before showing the dialog. Rows appear once the response binds the adapter.
     */
    private void policyStatementPopUpShow() {
        // serviceForRenewalStatement looks up the policy by the selected position, so nothing may
        // start while the spinner is empty.
        if(spin_policy_no.getSelectedItem()==null){
            new ShowMessage(DailyRecurringRenewalActivity.this,"Select Policy No.");
            return;
        }

        Dialog dialog = new Dialog(DailyRecurringRenewalActivity.this);
        dialog.setContentView(R.layout.dialog_renewal_statement);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button d_ok = dialog.findViewById(R.id.btn_ok);

        // This must be assigned before the request below, because its response handler binds the
        // adapter to paid_list.
        paid_list = dialog.findViewById(R.id.paid_list);

        d_ok.setOnClickListener(v -> dialog.dismiss());

        serviceForRenewalStatement();

        // The window is adjusted after setContentView: full width, centred, with the content
        // behind it dimmed.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Assigning flags replaces any flags already on the window with only the dim-behind flag.
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.show();
    }

    /**
     * Fetches the payment history of the selected policy into renewalStatementList. Unlike the
     * loaders, its popups have empty callbacks, so closing them leaves the user on the form.
     */
    private void serviceForRenewalStatement() {
        if(Utility.checkConnectivity(DailyRecurringRenewalActivity.this)){
            HashMap<String, String> params = new HashMap<>();
            params.put("PolicyNo", policyListForRenewalDataList.get(spin_policy_no.getSelectedItemPosition()).getPolicyNo());

            new VolleyRequest(DailyRecurringRenewalActivity.this, ServiceConnector.GET_POLICY_STATEMENT, params, true, response -> {
                try {
                    JSONObject object=new JSONObject(response);
                    if (object.getInt("Error_Code")==0) {
                        JSONArray array=object.getJSONArray("PolicyStatement");
                        // Clearing first keeps repeated openings of the dialog from adding the
                        // same rows again.
                        renewalStatementList.clear();
                        for (int i=0;i<array.length();i++) {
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
                        setRenewalStatementAdapter();
                    }else {
                        PopupClass.showPopUpWithTitleMessageOneButton(DailyRecurringRenewalActivity.this, R.drawable.icon_cry_emoji, "OK", "", "No Statement Found", "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            },error -> {
                new ShowMessage(DailyRecurringRenewalActivity.this,error);
                // The error text itself is used as the popup title here, where the other loaders
                // show a fixed message.
                PopupClass.showPopUpWithTitleMessageOneButton(DailyRecurringRenewalActivity.this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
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

                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * Binds a new adapter each time, on the list view of the dialog most recently built.
     */
    private void setRenewalStatementAdapter() {
        paid_list.setAdapter(new RenewalStatementDataAdapter(DailyRecurringRenewalActivity.this,renewalStatementList));
    }

    /**
     * Posts the renewal with values read straight from the form. Its success popup either starts
     * printing or leaves the screen.
     */
    private void insertRenewal() {
        if(Utility.checkConnectivity(DailyRecurringRenewalActivity.this)){
            HashMap<String,String> params=new HashMap<>();
            params.put("PolicyNo",policyListForRenewalDataList.get(spin_policy_no.getSelectedItemPosition()).getPolicyNo());
            // The entry date is sent as yyyyMMdd, converted from the dd/MM/yyyy text the picker
            // writes.
            params.put("RenDate", Utility.changeDateFormat("dd/MM/yyyy","yyyyMMdd",tv_entry_date.getText().toString()));
            // The branch code is sent, not the name shown, taken from the list parallel to the
            // spinner's names.
            params.put("Branch",branchList.get(spin_branch.getSelectedItemPosition()));
            params.put("Amount",et_amount.getText().toString());
            // The late fine is sent exactly as getPolicyDetails wrote it; the user cannot edit it.
            params.put("LateFine",tv_late_fine.getText().toString());
            params.put("MemberCode",tv_member_code.getText().toString());
            params.put("PayMode",spin_pay_mode.getSelectedItem().toString());
            // SbAccountNo is always present: it holds the selected account when the savings
            // section is visible and an empty string for cash.
            if(ll_sb_account.getVisibility()==View.VISIBLE) {
                params.put("SbAccountNo", spin_sb_account.getSelectedItem().toString());
            }else {
                params.put("SbAccountNo","");
            }
            params.put("UserID",userData.getGlobalUserCode());
            params.put("Remarks",et_remarks.getText().toString());

            new VolleyRequest(DailyRecurringRenewalActivity.this, ServiceConnector.INSERT_RENEWAL, params, true, response -> {
                try {
                    JSONObject object=new JSONObject(response);
                    // This endpoint reports success as ErrorCode inside the first element of
                    // InsertRenewal, unlike the loaders, which read Error_Code at the top level.
                    JSONObject jsonObject=object.getJSONArray("InsertRenewal").getJSONObject(0);
                    if (jsonObject.getInt("ErrorCode")==0) {
                        // The first button ("Yes") leads to the receipt, and the second ("No")
                        // leaves the screen without one.
                        PopupClass.showPopUpWithTitleMessageOneButton(DailyRecurringRenewalActivity.this, R.drawable.success, "Yes", "No", "Renewal Paid Successfully", "Do you want to print?", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {
                                // The receipt is generated here only when storage permission is
                                // already held. When permission is missing, the request is started
                                // and onRequestPermissionsResult generates it once granted.
                                int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(DailyRecurringRenewalActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // When no rationale is due, an explanation dialog is shown
                                        // first and only its OK button starts the request.
                                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            showMessageOKCancel("You need to allow access to Storage",
                                                    (dialog, which) -> requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            REQUEST_CODE_ASK_PERMISSIONS), (dialog, which) -> dialog.dismiss());
                                            // Returning here stops the request below from being
                                            // issued as well.
                                            return;
                                        }
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_CODE_ASK_PERMISSIONS);
                                    } else {
                                        // Before API 23 there is no runtime request, so this popup
                                        // only reports the need and leaves the screen.
                                        PopupClass.showPopUpWithTitleMessageOneButton(DailyRecurringRenewalActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Sorry!!!", "Storage permission needed..", "", new PopupCallBackButton() {
                                            @Override
                                            public void onFirstButtonClick() {
                                                DailyRecurringRenewalActivity.this.onBackPressed();
                                            }

                                            @Override
                                            public void onSecondButtonClick() {

                                            }
                                        });
                                    }
                                } else {
                                    generatePDF();
                                }
                            }

                            @Override
                            public void onSecondButtonClick() {
                                DailyRecurringRenewalActivity.this.onBackPressed();
                            }
                        });
                    }else {
                        // A non-zero ErrorCode leaves the user on the filled form, so the payment
                        // can be tried again.
                        PopupClass.showPopUpWithTitleMessageOneButton(DailyRecurringRenewalActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Error in Payment", "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    }

                }catch (JSONException e){
                    // A parse failure is only printed and shows the user nothing.
                    e.printStackTrace();
                }
            },error -> {
                new ShowMessage(DailyRecurringRenewalActivity.this,error);
                PopupClass.showPopUpWithTitleMessageOneButton(DailyRecurringRenewalActivity.this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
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
                    DailyRecurringRenewalActivity.this.onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * Renders the receipt from the form's current contents, so it must run while the form still
     * holds the values that were paid. The layout is inflated off screen and filled, and
     * PDFExportClass turns it into a file. A view intent for that file is then attached to a
     * notification, and the final popup leaves the screen.
     */
    public void generatePDF() {

        // The throwaway LinearLayout only supplies layout params for inflation; the view is never
        // attached to the screen.
        View pdfScreen = getLayoutInflater().inflate(R.layout.print_renewal_pay, new LinearLayout(this), false);

        TextView tv_header=pdfScreen.findViewById(R.id.tv_header);
        TextView tv_branch_name_p=pdfScreen.findViewById(R.id.tv_branch_name_p);
        TextView tv_member_code_p=pdfScreen.findViewById(R.id.tv_member_code_p);
        TextView tv_policyNo_p=pdfScreen.findViewById(R.id.tv_policyNo_p);
        TextView tv_appName_p=pdfScreen.findViewById(R.id.tv_appName_p);
        TextView tv_date_p=pdfScreen.findViewById(R.id.tv_date_p);
        TextView tv_amount_p=pdfScreen.findViewById(R.id.tv_amount_p);
        TextView tv_pay_mode_p=pdfScreen.findViewById(R.id.tv_pay_mode_p);
        LinearLayout li_sbac_p=pdfScreen.findViewById(R.id.li_sbac_p);
        TextView tv_acc_no_p=pdfScreen.findViewById(R.id.tv_acc_no_p);
        TextView tv_sb_balance_p=pdfScreen.findViewById(R.id.tv_sb_balance_p);

        // The header repeats the screen title taken from the launching intent, followed by "
        // Payment Details".
        tv_header.setText(tv_title.getText().toString()+" Payment Details");
        // The branch name is read at the branch spinner's position, the same index whose code
        // insertRenewal sent.
        tv_branch_name_p.setText(branchNameList.get(spin_branch.getSelectedItemPosition()));
        tv_member_code_p.setText(tv_member_code.getText().toString());
        tv_policyNo_p.setText(policyListForRenewalDataList.get(spin_policy_no.getSelectedItemPosition()).getPolicyNo());
        tv_appName_p.setText(tv_name.getText().toString());
        tv_date_p.setText(tv_entry_date.getText().toString());
        tv_amount_p.setText(et_amount.getText().toString());
        tv_pay_mode_p.setText(spin_pay_mode.getSelectedItem().toString());

        // The savings account rows appear on the receipt only when the form's savings section is
        // visible, matching what was sent.
        if(ll_sb_account.getVisibility()==View.VISIBLE){
            li_sbac_p.setVisibility(View.VISIBLE);
            tv_acc_no_p.setText(spin_sb_account.getSelectedItem().toString());
            tv_sb_balance_p.setText(tv_balance.getText().toString());
        }else {
            li_sbac_p.setVisibility(View.GONE);
        }

        // The file name combines the selected policy number with the entry date converted to
        // yyyyMMdd.
        String file_name = "renewal_pay_" + policyListForRenewalDataList.get(spin_policy_no.getSelectedItemPosition()).getPolicyNo()+"_"+ Utility.changeDateFormat("dd/MM/yyyy","yyyyMMdd",tv_entry_date.getText().toString());
        // Width and height, in pixels, are passed to the exporter together with the A4 page size.
        int viewWidth = 1200;
        int viewHeight = 1500;

        File file = PDFExportClass.exportToPdfNormalView(DailyRecurringRenewalActivity.this, pdfScreen,
                viewWidth, viewHeight, getString(R.string.company_name),
                file_name, PageSize.A4);

        runOnUiThread(() -> {
            Intent target = new Intent(Intent.ACTION_VIEW);

            // The authority string has to match the one declared for the FileProvider, or
            // getUriForFile fails for this file.
            Uri pdfUri = FileProvider.getUriForFile(DailyRecurringRenewalActivity.this,
                    "com.prirono.provider", file);

            target.setDataAndType(pdfUri, "application/pdf");
            // The grant flags let the viewing app open the content URI. NEW_TASK allows the start
            // from a notification, and NO_HISTORY keeps the viewer off the back stack once left.
            target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            NotificationHelper notifyManager = new NotificationHelper(getApplicationContext());
            notifyManager.createNotification("Renewal Payment Receipt", "File Download successfully", target);
            PopupClass.showPopUpWithTitleMessageOneButton(DailyRecurringRenewalActivity.this, R.drawable.success, "OK", "", "File generated Successfully!!!", "File saved to: " + file.getPath(), "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {
                    // After the receipt is saved, OK closes the renewal screen.
                    DailyRecurringRenewalActivity.this.onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        });
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure with a message or field
     * error. Numeric checks parse the amount text, and the due amount, policy amount and balance
     * as shown.
     */
    private boolean checkInput() {

        // tv_name is filled only by getPolicyDetails, so an empty name means no policy details
        // have loaded.
        if(TextUtils.isEmpty(tv_name.getText().toString())){
            new ShowMessage(DailyRecurringRenewalActivity.this,"Select Policy No.");
            return false;
        }
        if(TextUtils.isEmpty(tv_entry_date.getText().toString())){
            new ShowMessage(DailyRecurringRenewalActivity.this,"Enter Entry Date");
            return false;
        }
        // With no branches loaded there is no branch code to send.
        if (branchNameList.size()==0) {
            new ShowMessage(DailyRecurringRenewalActivity.this,"Branch not found");
            return false;
        }
        if(TextUtils.isEmpty(et_amount.getText().toString())){
            et_amount.setError("Enter Amount");
            et_amount.requestFocus();
            return false;
        }
        // Amounts below 1 are rejected, so 0.5 fails while 1 passes.
        if(Double.parseDouble(et_amount.getText().toString())<1){
            et_amount.setError("Enter Valid Amount");
            et_amount.requestFocus();
            return false;
        }
        // In D13 mode the amount must be at least the policy amount and an exact multiple of it.
        // With a policy amount of 100, an entry of 300 passes (300 % 100 = 0), 250 fails
        // (remainder 50) and 50 fails as too small.
        if (imgName.equalsIgnoreCase("D13")) {
            if (Double.parseDouble(tv_policy_amount.getText().toString()) > Double.parseDouble(et_amount.getText().toString()) || (Double.parseDouble(et_amount.getText().toString())%Double.parseDouble(tv_policy_amount.getText().toString())!=0.0)) {
                et_amount.setError("Enter valid Amount");
                et_amount.requestFocus();
                return false;
            }
        }

        // The amount may not exceed the amount due: with 500 due, 600 is rejected and 500 passes.
        if(Double.parseDouble(et_amount.getText().toString())>Double.parseDouble(tv_amount_due.getText().toString())){
            new ShowMessage(DailyRecurringRenewalActivity.this,"Amount is greater than Due Amount");
            return false;
        }

        // The account checks run only for the SBAccount pay mode, when the section is visible.
        if(ll_sb_account.getVisibility()==View.VISIBLE){
            if(sbAccountList.size()==0){
                new ShowMessage(DailyRecurringRenewalActivity.this,"SB Account not found");
                return false;
            }
            // The balance of the selected account has not come back, or its fetch failed.
            if(TextUtils.isEmpty(tv_balance.getText().toString())){
                new ShowMessage(DailyRecurringRenewalActivity.this,"No Balance Found");
                return false;
            }
            // The amount is compared with the balance text as fetched, so an entry of 1000 against
            // a balance of 800 is rejected.
            if(Double.parseDouble(et_amount.getText().toString())>Double.parseDouble(tv_balance.getText().toString())){
                new ShowMessage(DailyRecurringRenewalActivity.this,"Insufficient Balance");
                return false;
            }
        }

        // Remarks are required for every payment, whatever the pay mode.
        if(TextUtils.isEmpty(et_remarks.getText().toString())){
            et_remarks.setError("Enter Remarks");
            et_remarks.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Fetches one account's balance into tv_balance from the first SBBalance element. Failure
     * popups keep the user on the form, except the no-connectivity one, which leaves the screen.
     */
    private void getSBAccountBalance(String accountNo) {
        // No balance is shown, nor checked against, until this account's own balance arrives.
        tv_balance.setText("");
        if(Utility.checkConnectivity(DailyRecurringRenewalActivity.this)){
            HashMap<String,String> params=new HashMap<>();
            params.put("AccountNo",accountNo);
            new VolleyRequest(DailyRecurringRenewalActivity.this, ServiceConnector.LOAD_SB_BALANCE, params, true, response -> {
                try {
                    JSONObject object=new JSONObject(response);
                    if(object.getInt("Error_Code")==0){
                        JSONObject jsonObject=object.getJSONArray("SBBalance").getJSONObject(0);
                        tv_balance.setText(jsonObject.getString("BALANCE"));
                    }else {
                        PopupClass.showPopUpWithTitleMessageOneButton(DailyRecurringRenewalActivity.this, R.drawable.icon_cry_emoji, "OK", "", "No Balance Found", "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            },error -> {
                new ShowMessage(DailyRecurringRenewalActivity.this,error);
                PopupClass.showPopUpWithTitleMessageOneButton(DailyRecurringRenewalActivity.this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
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
                    DailyRecurringRenewalActivity.this.onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * Loads the collector's savings accounts into sbAccountList and rebuilds the account spinner,
     * which then reports its first account and so triggers its balance fetch.
     */
    private void getSBAccountDetails() {
        if(Utility.checkConnectivity(DailyRecurringRenewalActivity.this)){
            HashMap<String,String> params=new HashMap<>();
            params.put("CollectorCode",userData.getGlobalUserCode());

            new VolleyRequest(DailyRecurringRenewalActivity.this, ServiceConnector.LOAD_COLLECTOR_SAVINGS_ACCOUNT, params, true, response -> {
                try {
                    JSONObject object=new JSONObject(response);
                    if(object.getInt("Error_Code")==0){
                        JSONArray array=object.getJSONArray("CollectorSBList");
                        // Cleared before the refill so that switching to SBAccount again does not
                        // repeat account numbers.
                        sbAccountList.clear();
                        for (int i=0;i<array.length(); i++){
                            JSONObject jsonObject=array.getJSONObject(i);
                            sbAccountList.add(jsonObject.getString("Accountno"));
                        }
                        initSbAccountListAdapter();
                    }else {
                        PopupClass.showPopUpWithTitleMessageOneButton(DailyRecurringRenewalActivity.this, R.drawable.icon_cry_emoji, "OK", "", "No Account Found", "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            },error -> {
                new ShowMessage(DailyRecurringRenewalActivity.this,error);
                PopupClass.showPopUpWithTitleMessageOneButton(DailyRecurringRenewalActivity.this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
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
                    DailyRecurringRenewalActivity.this.onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    private void initSbAccountListAdapter() {
        spin_sb_account.setAdapter(new ArrayAdapter(DailyRecurringRenewalActivity.this, android.R.layout.simple_spinner_dropdown_item,sbAccountList));
    }

    /**
     * Loads one policy's details into the form from the first PolicyDetails element. Every failure
     * path shows a popup that leaves the screen.
     */
    private void getPolicyDetails(String policyNo) {
        if (Utility.checkConnectivity(DailyRecurringRenewalActivity.this)) {
            HashMap<String,String> params=new HashMap<>();
            params.put("PolicyNo",policyNo);

            new VolleyRequest(DailyRecurringRenewalActivity.this, ServiceConnector.LOAD_POLICY_DETAILS_FOR_RENEWAL, params, true, response -> {
                try {
                    JSONObject object=new JSONObject(response);
                    if(object.getInt("Error_Code")==0){
                        JSONObject jsonObject=object.getJSONArray("PolicyDetails").getJSONObject(0);
                        tv_name.setText(jsonObject.getString("MemberName"));
                        tv_relative_name.setText(jsonObject.getString("relativename"));
                        tv_member_code.setText(jsonObject.getString("MemberCode"));
                        tv_mobile.setText(jsonObject.getString("Mobile"));
                        // The policy amount doubles as the divisor and minimum in the D13 amount
                        // check.
                        tv_policy_amount.setText(jsonObject.getString("Amount"));
                        tv_plan_code.setText(jsonObject.getString("PlanCode"));
                        tv_net_deposited.setText(jsonObject.getString("TotalDep"));
                        // The amount due is the upper limit checkInput applies to the entered
                        // amount.
                        tv_amount_due.setText(jsonObject.getString("AmountDue"));
                        tv_last_inst_paid.setText(jsonObject.getString("LastPaidInstNo"));
                        tv_late_fine.setText(jsonObject.getString("LateFine"));

                        // The amount starts at the policy amount. Only D13 mode lets the user edit
                        // it; in other modes exactly that amount is paid.
                        et_amount.setText(jsonObject.getString("Amount"));
                        et_amount.setEnabled(imgName.equalsIgnoreCase("D13"));
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(DailyRecurringRenewalActivity.this, R.drawable.icon_cry_emoji, "OK", "", "No Policy Found", "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {
                                DailyRecurringRenewalActivity.this.onBackPressed();
                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            },error -> {
                new ShowMessage(DailyRecurringRenewalActivity.this,error);
                PopupClass.showPopUpWithTitleMessageOneButton(DailyRecurringRenewalActivity.this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {
                        DailyRecurringRenewalActivity.this.onBackPressed();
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
                    DailyRecurringRenewalActivity.this.onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * Finds every view, reads the shared user data and the intent extras, and sets the defaults
     * that the listeners and loaders depend on.
     */
    private void initView() {
        userData = UserData.getInstance();

        iv_back=findViewById(R.id.iv_back);
        tv_title=findViewById(R.id.tv_title);
        tv_name=findViewById(R.id.tv_name);
        tv_relative_name=findViewById(R.id.tv_relative_name);
        tv_member_code=findViewById(R.id.tv_member_code);
        tv_mobile=findViewById(R.id.tv_mobile);
        tv_policy_amount=findViewById(R.id.tv_policy_amount);
        tv_plan_code=findViewById(R.id.tv_plan_code);
        tv_net_deposited=findViewById(R.id.tv_net_deposited);
        tv_amount_due=findViewById(R.id.tv_amount_due);
        tv_last_inst_paid=findViewById(R.id.tv_last_inst_paid);
        tv_entry_date=findViewById(R.id.tv_entry_date);
        tv_late_fine=findViewById(R.id.tv_late_fine);
        tv_balance=findViewById(R.id.tv_balance);
        tv_policy_statement=findViewById(R.id.tv_policy_statement);

        et_amount=findViewById(R.id.et_amount);
        et_remarks=findViewById(R.id.et_remarks);

        spin_policy_no=findViewById(R.id.spin_policy_no);
        spin_branch=findViewById(R.id.spin_branch);
        spin_pay_mode=findViewById(R.id.spin_pay_mode);
        spin_sb_account=findViewById(R.id.spin_sb_account);

        btn_save=findViewById(R.id.btn_save);

        ll_sb_account=findViewById(R.id.ll_sb_account);
        ll_balance=findViewById(R.id.ll_balance);

        // Both extras are read once here. The title feeds the header and the receipt, and imgName
        // chooses the mode used by several methods.
        title=getIntent().getStringExtra(Constants.INTENT_SUB_MENU_NAME);
        imgName=getIntent().getStringExtra(Constants.INTENT_SUB_MENU_IMAGE_NAME);
        tv_title.setText(title);

        // The entry date starts at today in the same dd/MM/yyyy pattern the picker writes.
        tv_entry_date.setText(Utility.setCurrentDate("dd/MM/yyyy"));
        // The pay mode adapter is set here, before setListener attaches its listener, with "Cash"
        // as the first entry.
        spin_pay_mode.setAdapter(new ArrayAdapter(DailyRecurringRenewalActivity.this,android.R.layout.simple_spinner_dropdown_item,payMode));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The print request: a grant makes the receipt from the form, still as it was paid, and a
        // denial only shows a toast.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // An empty result array is treated as a denial, just like an explicit refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                generatePDF();
            } else {
                new ShowMessage(DailyRecurringRenewalActivity.this, "You have to grant permission..");
            }
        }
    }

    /**
     * A dialog that cannot be dismissed by back or outside taps, so the user must pick OK or
     * Cancel, each running its own listener.
     */
    final void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener,
                                   DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(DailyRecurringRenewalActivity.this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .create()
                .show();
    }

    /**
     * Popup callbacks that leave the screen call this override, so they get the same exit
     * animation from ActivityUtil as the back arrow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }
}
