/*
 * Records a renewal payment of any amount against one of the collector's policies, and can print a
 * PDF receipt of it. onCreate binds the views, wires the listeners, then requests the collector's
 * "Flexi" policies and the branch list. Picking a policy loads its details and resets the pay
 * mode, and choosing SBAccount loads the collector's savings accounts and then the chosen
 * account's balance. Save runs checkInput, then posts the renewal; on success the user may print,
 * which checks storage permission and builds the PDF from the form as it stands. Spinner positions
 * index parallel lists, so each pair must be filled in step.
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

public class AnyAmountRenewalActivity extends AppCompatActivity {
    /**
     * Pay mode choices shown in spin_pay_mode. The listener matches the text "SBAccount"
     * case-insensitively to reveal the savings account rows, and the chosen text is sent as
     * PayMode, so renaming an entry changes both behaviours.
     */
    String[] payMode = new String[]{"Cash", "SBAccount"};
    /**
     * Rows of the policy statement, refilled by serviceForRenewalStatement and shown in the
     * statement dialog's list.
     */
    List<PolicyStatementData> renewalStatementList = new ArrayList<>();
    /**
     * Policies in the order the server returned them; position i of spin_policy_no picks entry i
     * here, which is where every PolicyNo sent or printed comes from.
     */
    List<PolicyListForRenewalData> policyListForRenewalDataList = new ArrayList<>();
    /**
     * Request code 111 for the storage permission; onRequestPermissionsResult only acts on this
     * value.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 111;
    /**
     * Branch codes, kept index-aligned with branchNameList: the spinner shows the names but
     * insertRenewal sends the code at the same position.
     */
    List<String> branchList = new ArrayList<>();
    List<String> branchNameList = new ArrayList<>();
    /**
     * Applicant names shown in spin_policy_no, index-aligned with policyListForRenewalDataList.
     * Two policies with the same applicant name appear as identical entries and differ only by
     * position.
     */
    List<String> policyNameListForRenewalDataList = new ArrayList<>();
    /**
     * Savings account numbers of the collector, shown as they are in spin_sb_account; the selected
     * text is sent as SbAccountNo.
     */
    List<String> sbAccountList = new ArrayList<>();
    String title, imgName;
    ImageView iv_back;
    /**
     * tv_name doubles as the "policy loaded" flag in checkInput, and tv_balance holds the savings
     * balance text that checkInput parses as a number.
     */
    TextView tv_title, tv_name, tv_relative_name, tv_member_code, tv_mobile, tv_policy_amount, tv_plan_code, tv_net_deposited, tv_entry_date, tv_balance, tv_policy_statement;
    EditText et_amount, et_remarks;
    Spinner spin_policy_no, spin_branch, spin_pay_mode, spin_sb_account;
    Button btn_save;
    /**
     * The visibility of ll_sb_account is the one flag for SB payment mode: checkInput,
     * insertRenewal and generatePDF all test it instead of re-reading the pay mode spinner.
     */
    LinearLayout ll_sb_account, ll_balance;
    /**
     * Shared session singleton; supplies the collector's user code for requests and the branch
     * code used to preselect a branch.
     */
    UserData userData;
    /**
     * List inside the statement dialog; reassigned each time the dialog opens, so the statement
     * response always fills the newest dialog.
     */
    ListView paid_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to run before setListener and the two fetches, because they use the bound
        // views and userData. The policy and branch requests run independently and their responses
        // may arrive in either order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_any_amount_renewal);
        initView();
        setListener();
        getPolicyNo();
        getBranchList();
    }

    /**
     * Loads all branches. On Error_Code 0 both branch lists are rebuilt and the spinner is
     * rebound; a nonzero code, a network error or no connectivity shows a popup whose OK leaves
     * the screen. A JSONException is only printed, leaving the lists as they were.
     */
    private void getBranchList() {
        if (Utility.checkConnectivity(this)) {
            new VolleyRequest(this, ServiceConnector.BRANCH_LIST, null, true, response -> {
                try {
                    JSONObject json_branch = new JSONObject(response);
                    if (json_branch.getInt("Error_Code") == 0) {
                        JSONArray jsonArray_branch = json_branch.getJSONArray("EntryBranch");
                        // Both lists are cleared together so that code and name stay at the same
                        // index after the refill.
                        branchList.clear();
                        branchNameList.clear();
                        for (int i = 0; i < jsonArray_branch.length(); i++) {
                            JSONObject jsonObject_branch = jsonArray_branch.getJSONObject(i);
                            branchList.add(jsonObject_branch.getString("CCode"));
                            branchNameList.add(jsonObject_branch.getString("BNAME"));
                        }
                        // Rebinding here also preselects the user's own branch, since the lists
                        // are complete at this point.
                        initBranchListAdapter();
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "No Branch Found", "", "", new PopupCallBackButton() {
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
                // The error goes out twice: once as a short message and once as a popup that
                // closes the screen.
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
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
     * Binds the branch names and preselects the first branch whose code equals the user's global
     * branch code, ignoring case. With codes ["001","002"] and user code "002" position 1 is
     * selected; with no match the spinner stays at position 0.
     */
    private void initBranchListAdapter() {
        ArrayAdapter<String> branchAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, branchNameList);
        spin_branch.setAdapter(branchAdapter);
        for (int i = 0; i < branchList.size(); i++) {
            if (branchList.get(i).equalsIgnoreCase(userData.getGlobalBCode())) {
                spin_branch.setSelection(i);
                break;
            }
        }
    }

    /**
     * Requests the collector's policies of type "Flexi" and builds the model list and the name
     * list side by side. Binding the adapter makes the spinner report its first item as selected,
     * which in turn loads that policy's details. Failure paths mirror getBranchList and leave the
     * screen on OK.
     */
    private void getPolicyNo() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("CollectorCode", userData.getGlobalUserCode());
            hashMap.put("Type", "Flexi");
            new VolleyRequest(this, ServiceConnector.LOAD_POLICY_FOR_RENEWAL, hashMap, true, response -> {
                try {
                    JSONObject json_policy = new JSONObject(response);
                    if (json_policy.getInt("Error_Code") == 0) {
                        JSONArray jsonArray = json_policy.getJSONArray("GetPolicyNo");
                        policyListForRenewalDataList.clear();
                        policyNameListForRenewalDataList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            PolicyListForRenewalData policyListForRenewalData = new PolicyListForRenewalData();
                            policyListForRenewalData.setPolicyNo(jsonObject.getString("PolicyNo"));
                            policyListForRenewalData.setApplicantName(jsonObject.getString("ApplicantName"));
                            policyListForRenewalDataList.add(policyListForRenewalData);

                            // Added at the same index as the model above, so a spinner position
                            // maps straight back to its PolicyNo.
                            policyNameListForRenewalDataList.add(jsonObject.getString("ApplicantName"));
                        }
                        initPolicyListAdapter();
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "No Policy Found", "", "", new PopupCallBackButton() {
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
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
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
     * A fresh adapter over the name list; nothing is preselected, so the first policy becomes the
     * initial selection.
     */
    private void initPolicyListAdapter() {
        ArrayAdapter<String> policyListForRenewalDataArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, policyNameListForRenewalDataList);
        spin_policy_no.setAdapter(policyListForRenewalDataArrayAdapter);
    }

    private void setListener() {
        // Back icon goes through onBackPressed so the closing animation also runs.
        iv_back.setOnClickListener(view -> onBackPressed());
        spin_policy_no.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is valid for policyListForRenewalDataList because the spinner adapter
                // was built from the name list in the same order. Pay mode goes back to position 0
                // (Cash), which hides the savings rows for each newly chosen policy.
                getPolicyDetails(policyListForRenewalDataList.get(i).getPolicyNo());
                spin_pay_mode.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spin_pay_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The displayed text, not the position, decides the mode. The SB account list is
                // fetched again each time SBAccount is chosen; otherwise the rows are hidden and
                // their stale values are ignored elsewhere.
                if (adapterView.getSelectedItem().toString().equalsIgnoreCase("SBAccount")) {
                    ll_sb_account.setVisibility(View.VISIBLE);
                    ll_balance.setVisibility(View.VISIBLE);
                    getSBAccountDetails();
                } else {
                    ll_sb_account.setVisibility(View.GONE);
                    ll_balance.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spin_sb_account.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Each change of account clears the shown balance and loads the balance of the
                // newly chosen account.
                getSBAccountBalance(sbAccountList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The picker always opens on today rather than on the date already shown, and the dialog
        // ignores outside touches.
        tv_entry_date.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            final int mYear = c.get(Calendar.YEAR);
            final int mMonth = c.get(Calendar.MONTH);
            final int mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view1, year, monthOfYear, dayOfMonth) -> {
                Time chosenDate = new Time();
                // Calendar, DatePickerDialog and Time.set all count months from zero, so
                // monthOfYear passes through unchanged; month index 2 formats as "03".
                chosenDate.set(dayOfMonth, monthOfYear, year);
                long chosenMillis = chosenDate.toMillis(true);
                // dd/MM/yyyy is the format insertRenewal and generatePDF convert to yyyyMMdd, so
                // the two must agree.
                CharSequence strDate = DateFormat.format("dd/MM/yyyy", chosenMillis);
                tv_entry_date.setText(strDate);
            }, mYear, mMonth, mDay);
            datePickerDialog.setCanceledOnTouchOutside(false);
            datePickerDialog.show();
        });
        btn_save.setOnClickListener(view -> {
            // Nothing is sent unless every check in checkInput passes.
            if (checkInput())
                insertRenewal();
        });
        tv_policy_statement.setOnClickListener(view -> policyStatementPopUpShow());
    }

    /**
     * Opens the statement dialog for the selected policy, or gives a message when no policy is
     * selected yet. paid_list is assigned before serviceForRenewalStatement is called because its
     * response handler sets the adapter on that list; the request is started before the dialog is
     * shown and fills it when the response arrives.
     */
    private void policyStatementPopUpShow() {
        if (spin_policy_no.getSelectedItem() == null) {
            new ShowMessage(this, "Select Policy No.");
            return;
        }
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_renewal_statement);
        // A transparent window background lets the dialog layout's own background define its
        // shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Button d_ok = dialog.findViewById(R.id.btn_ok);
        paid_list = dialog.findViewById(R.id.paid_list);
        d_ok.setOnClickListener(v -> dialog.dismiss());

        serviceForRenewalStatement();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Assigning flags replaces any existing window flags with only dim-behind.
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.show();
    }

    /**
     * Loads the statement of the policy at the current spinner position. Unlike the loaders, every
     * popup here has an empty OK callback, so the user stays on the screen. The row list is
     * cleared only on success.
     */
    private void serviceForRenewalStatement() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("PolicyNo", policyListForRenewalDataList.get(spin_policy_no.getSelectedItemPosition()).getPolicyNo());
            new VolleyRequest(this, ServiceConnector.GET_POLICY_STATEMENT, hashMap, true, response -> {
                try {
                    JSONObject json_statement = new JSONObject(response);
                    if (json_statement.getInt("Error_Code") == 0) {
                        JSONArray jsonArray = json_statement.getJSONArray("PolicyStatement");
                        // Cleared before refilling so statements of an earlier policy do not mix
                        // in.
                        renewalStatementList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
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
                        // Runs on the response, after paid_list was set by
                        // policyStatementPopUpShow.
                        setRenewalStatementAdapter();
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
                new ShowMessage(this, error);
                // The error text itself is the popup title here, instead of a fixed message.
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK","", error, "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {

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

                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * A new adapter on each response, bound to the list of the dialog that is currently open.
     */
    private void setRenewalStatementAdapter() {
        paid_list.setAdapter(new RenewalStatementDataAdapter(this, renewalStatementList));
    }

    /**
     * Builds the renewal from the current form and posts it. LateFine is always "0", and
     * SbAccountNo is blank unless the savings rows are visible. Success is read from ErrorCode in
     * the first InsertRenewal element, not from a top-level Error_Code as in the other requests.
     */
    private void insertRenewal() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("PolicyNo", policyListForRenewalDataList.get(spin_policy_no.getSelectedItemPosition()).getPolicyNo());
            // Converts the shown date to the server form, so day 05 of month 03 is sent as the
            // year followed by "0305".
            hashMap.put("RenDate", Utility.changeDateFormat("dd/MM/yyyy", "yyyyMMdd", tv_entry_date.getText().toString()));
            // Sends the branch code at the spinner's position, taken from branchList, not the
            // displayed name.
            hashMap.put("Branch", branchList.get(spin_branch.getSelectedItemPosition()));
            hashMap.put("Amount", et_amount.getText().toString());
            hashMap.put("LateFine", "0");
            hashMap.put("MemberCode", tv_member_code.getText().toString());
            hashMap.put("PayMode", spin_pay_mode.getSelectedItem().toString());
            if (ll_sb_account.getVisibility() == View.VISIBLE) {
                hashMap.put("SbAccountNo", spin_sb_account.getSelectedItem().toString());
            } else {
                hashMap.put("SbAccountNo", "");
            }
            hashMap.put("UserID", userData.getGlobalUserCode());
            hashMap.put("Remarks", et_remarks.getText().toString());

            new VolleyRequest(this, ServiceConnector.INSERT_RENEWAL, hashMap, true, response -> {
                try {
                    JSONObject json_renewal = new JSONObject(response);
                    // On success the popup offers printing: Yes goes to the permission check and
                    // No leaves the screen.
                    if (json_renewal.getJSONArray("InsertRenewal").getJSONObject(0).getInt("ErrorCode") == 0) {

                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.success, "Yes", "No", "Renewal Paid Successfully", "Do you want to print?", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {
                                // Storage permission decides the print path. Granted: the PDF is
                                // made at once. Below API 23 with no grant: a popup explains and
                                // leaves, since runtime requests do not exist there. From API 23:
                                // when the system reports no rationale to show, an OK/Cancel
                                // dialog comes first and OK sends the request; otherwise the
                                // request is sent directly.
                                int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(AnyAmountRenewalActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            showMessageOKCancel("You need to allow access to Storage",
                                                    (dialog, which) -> requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            REQUEST_CODE_ASK_PERMISSIONS), (dialog, which) -> dialog.dismiss());
                                            return;
                                        }
                                        // The answer arrives in onRequestPermissionsResult under
                                        // REQUEST_CODE_ASK_PERMISSIONS, which then calls
                                        // generatePDF.
                                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_CODE_ASK_PERMISSIONS);
                                    } else {
                                        PopupClass.showPopUpWithTitleMessageOneButton(AnyAmountRenewalActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Sorry!!!", "Storage permission needed..", "", new PopupCallBackButton() {
                                            @Override
                                            public void onFirstButtonClick() {
                                                onBackPressed();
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
                                onBackPressed();
                            }
                        });
                    } else {
                        // A failed renewal keeps the form filled so the user can change it and
                        // save again.
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "Error in Payment", "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed gives no popup at all, so the user sees no
                    // result for the save.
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
        } else {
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
     * Builds the receipt from the current form, so it must run while the form still shows the paid
     * values; spinner positions are read again here, and changing a spinner before printing would
     * print the new choice. The print layout is inflated with a throwaway parent only so its
     * layout params resolve, and it is not attached.
     */
    public void generatePDF() {
        View pdfScreen = getLayoutInflater().inflate(R.layout.print_renewal_pay, new LinearLayout(this), false);

        TextView tv_header = pdfScreen.findViewById(R.id.tv_header);
        TextView tv_branch_name_p = pdfScreen.findViewById(R.id.tv_branch_name_p);
        TextView tv_member_code_p = pdfScreen.findViewById(R.id.tv_member_code_p);
        TextView tv_policyNo_p = pdfScreen.findViewById(R.id.tv_policyNo_p);
        TextView tv_appName_p = pdfScreen.findViewById(R.id.tv_appName_p);
        TextView tv_date_p = pdfScreen.findViewById(R.id.tv_date_p);
        TextView tv_amount_p = pdfScreen.findViewById(R.id.tv_amount_p);
        TextView tv_pay_mode_p = pdfScreen.findViewById(R.id.tv_pay_mode_p);
        LinearLayout li_sbac_p = pdfScreen.findViewById(R.id.li_sbac_p);
        TextView tv_acc_no_p = pdfScreen.findViewById(R.id.tv_acc_no_p);
        TextView tv_sb_balance_p = pdfScreen.findViewById(R.id.tv_sb_balance_p);

        // The header reuses the screen title, e.g. title "Flexi Renewal" gives "Flexi Renewal
        // Payment Details".
        tv_header.setText(tv_title.getText().toString() + " Payment Details");
        tv_branch_name_p.setText(branchNameList.get(spin_branch.getSelectedItemPosition()));
        tv_member_code_p.setText(tv_member_code.getText().toString());
        tv_policyNo_p.setText(policyListForRenewalDataList.get(spin_policy_no.getSelectedItemPosition()).getPolicyNo());
        tv_appName_p.setText(tv_name.getText().toString());
        tv_date_p.setText(tv_entry_date.getText().toString());
        tv_amount_p.setText(et_amount.getText().toString());
        tv_pay_mode_p.setText(spin_pay_mode.getSelectedItem().toString());
        // Account number and balance are printed only in SB mode; otherwise their block is hidden.
        if (ll_sb_account.getVisibility() == View.VISIBLE) {
            li_sbac_p.setVisibility(View.VISIBLE);
            tv_acc_no_p.setText(spin_sb_account.getSelectedItem().toString());
            tv_sb_balance_p.setText(tv_balance.getText().toString());
        } else {
            li_sbac_p.setVisibility(View.GONE);
        }
        // File name pattern is "renewal_pay_<selected policy number>_<yyyyMMdd>", so paying
        // the same policy twice on one date produces the same name.
        String file_name = "renewal_pay_" + policyListForRenewalDataList.get(spin_policy_no.getSelectedItemPosition()).getPolicyNo() + "_" + (Utility.changeDateFormat("dd/MM/yyyy", "yyyyMMdd", tv_entry_date.getText().toString()));

        // The inflated view is exported with a 1200 by 1500 size on an A4 page under the company
        // name, and the returned file drives the intent below.
        File file = PDFExportClass.exportToPdfNormalView(this, pdfScreen, 1200, 1500, getString(R.string.company_name), file_name, PageSize.A4);
        runOnUiThread(() -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority "com.prirono.provider" has to match the FileProvider declared for the
            // app, or getUriForFile throws.
            Uri pdfUri = FileProvider.getUriForFile(this, "com.prirono.provider", file);
            intent.setDataAndType(pdfUri, "application/pdf");
            // Read and write grants let the viewer opened from the notification use the content
            // URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
            // The notification carries the view intent so tapping it opens the PDF; the popup then
            // shows the saved path and leaves the screen on OK.
            notificationHelper.createNotification("Renewal Payment Receipt", "File Download successfully", intent);
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.success, "OK", "", "File generated Successfully!!!", "File saved to: " + file.getPath(), "", new PopupCallBackButton() {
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
     * empty tv_name means no policy details were loaded. Amounts below 1 are refused, so "0.5"
     * fails while "1" passes. In SB mode there must be an account and a loaded balance, and the
     * amount may not exceed it. Remarks are always required.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(tv_name.getText().toString())) {
            new ShowMessage(this, "Select Policy No.");
            return false;
        }
        if (TextUtils.isEmpty(tv_entry_date.getText().toString())) {
            new ShowMessage(this, "Enter Entry Date");
            return false;
        }
        // An empty branch list means branchList.get in insertRenewal would have no code to send.
        if (branchNameList.size() == 0) {
            new ShowMessage(this, "Branch not found");
            return false;
        }
        if (TextUtils.isEmpty(et_amount.getText().toString())) {
            et_amount.setError("Enter Amount");
            et_amount.requestFocus();
            return false;
        } else if (Double.parseDouble(et_amount.getText().toString()) < 1) {
            et_amount.setError("Enter valid Amount");
            et_amount.requestFocus();
            return false;
        } else if (ll_sb_account.getVisibility() == View.VISIBLE) {
            if (sbAccountList.size() == 0) {
                new ShowMessage(this, "SB Account not found");
                return false;
            } else if (TextUtils.isEmpty(tv_balance.getText().toString())) {
                // The balance of the selected account has not come back, or its fetch failed.
                new ShowMessage(this, "No Balance Found");
                return false;
            } else {
                // Equality passes: amount 500 against balance 500 is accepted, while 500 against
                // 300 gives "Insufficient Balance".
                if (Double.parseDouble(et_amount.getText().toString()) > Double.parseDouble(tv_balance.getText().toString())) {
                    new ShowMessage(this, "Insufficient Balance");
                    return false;
                }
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
     * Loads one account's balance. On Error_Code 0 the first SBBalance entry's BALANCE becomes the
     * shown text; a nonzero code or network error shows a popup that keeps the user on the screen,
     * while no connectivity leaves it.
     */
    private void getSBAccountBalance(String accountNo) {
        // No balance is shown, nor checked against, until this account's own balance arrives.
        tv_balance.setText("");
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("AccountNo", accountNo);

            new VolleyRequest(this, ServiceConnector.LOAD_SB_BALANCE, hashMap, true, response -> {
                try {
                    JSONObject json_SB = new JSONObject(response);
                    if (json_SB.getInt("Error_Code") == 0) {
                        JSONObject jsonObject = json_SB.getJSONArray("SBBalance").getJSONObject(0);
                        // This text is the value checkInput later compares the amount against.
                        tv_balance.setText(jsonObject.getString("BALANCE"));
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "No Balance Found", "", "", new PopupCallBackButton() {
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
        } else {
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
     * Loads the collector's savings accounts and rebinds the spinner. The new adapter makes the
     * spinner report its first account as selected, which starts the balance request for it. On a
     * nonzero code the previous accounts stay in the list.
     */
    private void getSBAccountDetails() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("CollectorCode", userData.getGlobalUserCode());
            new VolleyRequest(this, ServiceConnector.LOAD_COLLECTOR_SAVINGS_ACCOUNT, hashMap, true, response -> {
                try {
                    JSONObject json_account = new JSONObject(response);
                    if (json_account.getInt("Error_Code") == 0) {
                        JSONArray jsonArray = json_account.getJSONArray("CollectorSBList");
                        // Cleared before refilling so accounts from an earlier load are not
                        // duplicated.
                        sbAccountList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            sbAccountList.add(jsonObject.getString("Accountno"));
                        }
                        initSbAccountListAdapter();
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
        } else {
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

    private void initSbAccountListAdapter() {
        // A fresh adapter over sbAccountList; an empty list leaves no selection, which checkInput
        // then blocks with "SB Account not found".
        spin_sb_account.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, sbAccountList));
    }

    /**
     * Fills the member fields for one policy and prefills the amount with the policy amount, which
     * the user may edit. The fields are not cleared first, so until the response arrives they
     * still show the previous policy. Every failure path here leaves the screen on OK, and the
     * network error shows only the popup.
     */
    private void getPolicyDetails(String policyNo) {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("PolicyNo", policyNo);

            new VolleyRequest(this, ServiceConnector.LOAD_POLICY_DETAILS_FOR_RENEWAL, hashMap, true, response -> {
                try {
                    JSONObject json_details = new JSONObject(response);
                    if (json_details.getInt("Error_Code") == 0) {
                        JSONObject jsonObject = json_details.getJSONArray("PolicyDetails").getJSONObject(0);
                        tv_name.setText(jsonObject.getString("MemberName"));
                        tv_relative_name.setText(jsonObject.getString("relativename"));
                        // The member code shown here is what insertRenewal sends and what the
                        // receipt prints.
                        tv_member_code.setText(jsonObject.getString("MemberCode"));
                        tv_mobile.setText(jsonObject.getString("Mobile"));
                        tv_policy_amount.setText(jsonObject.getString("Amount"));
                        tv_plan_code.setText(jsonObject.getString("PlanCode"));
                        tv_net_deposited.setText(jsonObject.getString("TotalDep"));
                        // Overwrites any amount already typed each time a policy is selected.
                        et_amount.setText(jsonObject.getString("Amount"));
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "No Policy Found", "", "", new PopupCallBackButton() {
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
            }, error -> PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {
                    onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            }));
        } else {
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
     * Binds every view and reads the session singleton; everything else in the class relies on
     * this having run first.
     */
    private void initView() {
        userData = UserData.getInstance();
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_name = findViewById(R.id.tv_name);
        tv_relative_name = findViewById(R.id.tv_relative_name);
        tv_member_code = findViewById(R.id.tv_member_code);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_policy_amount = findViewById(R.id.tv_policy_amount);
        tv_plan_code = findViewById(R.id.tv_plan_code);
        tv_net_deposited = findViewById(R.id.tv_net_deposited);
        tv_entry_date = findViewById(R.id.tv_entry_date);
        tv_balance = findViewById(R.id.tv_balance);
        tv_policy_statement = findViewById(R.id.tv_policy_statement);
        et_amount = findViewById(R.id.et_amount);
        et_remarks = findViewById(R.id.et_remarks);
        spin_policy_no = findViewById(R.id.spin_policy_no);
        spin_branch = findViewById(R.id.spin_branch);
        spin_pay_mode = findViewById(R.id.spin_pay_mode);
        spin_sb_account = findViewById(R.id.spin_sb_account);
        btn_save = findViewById(R.id.btn_save);
        ll_sb_account = findViewById(R.id.ll_sb_account);
        ll_balance = findViewById(R.id.ll_balance);

        // Title and image name come from the launching intent; the title heads the screen and the
        // printed receipt.
        title = getIntent().getStringExtra(Constants.INTENT_SUB_MENU_NAME);
        imgName = getIntent().getStringExtra(Constants.INTENT_SUB_MENU_IMAGE_NAME);
        tv_title.setText(title);
        // Today's date in dd/MM/yyyy is the default entry date, in the same format the date picker
        // writes.
        tv_entry_date.setText(Utility.setCurrentDate("dd/MM/yyyy"));
        // Setting this adapter selects Cash first, so the savings rows start hidden.
        spin_pay_mode.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, payMode));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The print request: a grant makes the receipt from the form, still as it was paid, and a
        // denial only shows a toast.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // grantResults is empty when the request was interrupted, so its length is checked
            // before reading the first result.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                generatePDF();
            } else {
                new ShowMessage(this, "You have to grant permission..");
            }
        }
    }

    /**
     * Not cancelable, so the dialog closes only through OK or Cancel and their listeners.
     */
    final void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false).setPositiveButton("OK", okListener).setNegativeButton("Cancel", cancelListener).create().show();
    }

    // on back pressed animation
    @Override
    public void onBackPressed() {
        // Every popup that leaves the screen comes through here, so the closing animation runs on
        // each exit path.
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }
}
