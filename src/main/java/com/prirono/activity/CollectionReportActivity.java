/*
 * Screen that lets a user pick a date range, a transaction type and an approval status, fetch the
 * matching collection records from a server, list them with a total, and export or share them as a
 * PDF. onCreate binds views in initView and then attaches listeners in setListener. Changing
 * either date or the type empties the list and hides the header and total rows. The visibility of
 * li_header is the shared flag that a report is loaded, and both the download and share buttons
 * check it first. Download writes the PDF through generatePDF, which stores the result in the file
 * field, and share only works once that field is set.
 */
package com.prirono.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.PageSize;
import com.prirono.PopUp.PopupCallBackButton;
import com.prirono.PopUp.PopupClass;
import com.prirono.R;
import com.prirono.adapter.MyCollectionReportAdapter;
import com.prirono.model.CollectionReportClass;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionReportActivity extends AppCompatActivity {

    /**
     * Request code sent when the share button asks for storage permission.
     * onRequestPermissionsResult acts only on the download code, so a grant under this code
     * triggers no further step and the user has to tap share again.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 111;
    /**
     * Request code for the download path; a grant returned under it runs generatePDF straight
     * away.
     */
    private final int REQUEST_CODE_DOWNLOAD_PERMISSIONS = 222;
    /**
     * Last PDF written by generatePDF. It stays null until a download succeeds in this activity
     * instance, and while it is null the share button refuses to share.
     */
    private File file;

    /**
     * Rows shown in the RecyclerView and printed into the PDF. It is passed to the adapter in
     * initView and afterwards only cleared and refilled in place, never reassigned, with
     * notifyDataSetChanged called after each change.
     */
    private ArrayList<CollectionReportClass> collectionReportClassList = new ArrayList<>();
    /**
     * Spinner entries whose selected text is sent verbatim as the TType parameter and is also
     * printed as the collection type in the PDF header.
     */
    private String[] type = {"All", "Renewal", "Loan EMI"};
    /**
     * Spinner entries whose selected text is sent verbatim as the AppStatus parameter.
     */
    private String[] status = {"All", "Approved", "Not Approved"};

    private MyCollectionReportAdapter collectionReportAdapter;
    private UserData userData;

    private Button btn_show, btn_download, btn_share;
    private TextView tv_title, from_date, to_date, tv_total;
    private Spinner spin_type, spin_status;
    private RecyclerView rv_report;
    private ImageView iv_back;
    private LinearLayout li_header, ll_total;

    /**
     * Both calendars start at the current moment and seed the date pickers. Each picker writes
     * back into its own calendar, so reopening a picker shows the last date chosen.
     */
    private Calendar myFromDate = Calendar.getInstance();
    private Calendar myToDate = Calendar.getInstance();

    private DatePickerDialog.OnDateSetListener dateFrom;
    private DatePickerDialog.OnDateSetListener dateTo;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_report);
        initView();
        setListener();
    }

    /**
     * Depends on initView having assigned the views and the adapter first, because the lambdas
     * below dereference them.
     */
    private void setListener() {

        iv_back.setOnClickListener(v -> onBackPressed());

        // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; for example,
        // picking March passes 2, and the formatted text shows 03.
        dateFrom = (view, year, monthOfYear, dayOfMonth) -> {

            myFromDate.set(Calendar.YEAR, year);
            myFromDate.set(Calendar.MONTH, monthOfYear);
            myFromDate.set(Calendar.DATE, dayOfMonth);
            showFromDate();

        };

        // Opening the picker discards the shown report even if the user then cancels. Download and
        // share then see li_header hidden and report that the report is not loaded until Show is
        // pressed again.
        from_date.setOnClickListener(v -> {
            new DatePickerDialog(this, dateFrom, myFromDate
                    .get(Calendar.YEAR), myFromDate.get(Calendar.MONTH),
                    myFromDate.get(Calendar.DAY_OF_MONTH)).show();
            ll_total.setVisibility(View.GONE);
            li_header.setVisibility(View.GONE);
            collectionReportClassList.clear();
            collectionReportAdapter.notifyDataSetChanged();
        });

        // Same as dateFrom but for the end of the range; nothing checks that it falls on or after
        // the start date.
        dateTo = (view, year, monthOfYear, dayOfMonth) -> {

            myToDate.set(Calendar.YEAR, year);
            myToDate.set(Calendar.MONTH, monthOfYear);
            myToDate.set(Calendar.DATE, dayOfMonth);
            showToDate();

        };

        to_date.setOnClickListener(v -> {
            new DatePickerDialog(this, dateTo, myToDate.get(Calendar.YEAR),
                    myToDate.get(Calendar.MONTH), myToDate.get(Calendar.DAY_OF_MONTH)).show();
            ll_total.setVisibility(View.GONE);
            li_header.setVisibility(View.GONE);
            collectionReportClassList.clear();
            collectionReportAdapter.notifyDataSetChanged();
        });

        // Changing the type drops the loaded report, for the same reason as changing a date.
        // spin_status has no such listener, so changing the status keeps the old rows visible
        // until Show is pressed.
        spin_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ll_total.setVisibility(View.GONE);
                li_header.setVisibility(View.GONE);
                collectionReportClassList.clear();
                collectionReportAdapter.notifyDataSetChanged();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only non-empty dates are required; the request reads the spinner selections current at
        // the time of the tap.
        btn_show.setOnClickListener(v -> {
            if (checkInput()) {
                serviceForGetCollectionReport();
            }
        });

        // Download is gated in order: connectivity, then a loaded report (li_header visible), then
        // write-storage permission. generatePDF runs directly only when all three pass. Otherwise
        // a permission request is made and onRequestPermissionsResult continues from there.
        btn_download.setOnClickListener(view -> {

            if (Utility.checkConnectivity(this)) {
                if (li_header.getVisibility() == View.VISIBLE) {

                    int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        // Runtime permission requests need API 23. Below that the code only shows
                        // a popup, and its OK closes the screen.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // When shouldShowRequestPermissionRationale is false, a dialog
                            // explains the need first and its OK sends the request, while Cancel
                            // just dismisses it. The return stops the direct request below from
                            // also firing.
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showMessageOKCancel("You need to allow access to Storage",
                                        (dialog, which) -> requestPermissions(new String[]{
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_CODE_DOWNLOAD_PERMISSIONS), (dialog, which) -> dialog.dismiss());
                                return;
                            }
                            requestPermissions(new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_CODE_DOWNLOAD_PERMISSIONS);
                        } else {
                            // Acknowledging this popup closes the activity through onBackPressed.
                            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_warning, "OK", "", "Storage permission needed..", "", "", new PopupCallBackButton() {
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
                        // Permission already held, so the PDF is written right away.
                        generatePDF();
                    }

                } else {
                    Toast.makeText(this, "Report not loaded", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Offline: OK on this popup also leaves the screen.
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "OK", "", "Internet Connection needed...", "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {
                        onBackPressed();
                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            }

        });

        // Share repeats the download gating but uses REQUEST_CODE_ASK_PERMISSIONS. When permission
        // is already held, it sends the file from the last download instead of generating a new
        // one.
        btn_share.setOnClickListener(v -> {

            if (Utility.checkConnectivity(this)) {

                if (li_header.getVisibility() == View.VISIBLE) {

                    int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    showMessageOKCancel("You need to allow access to Storage",
                                            (dialog, which) -> requestPermissions(new String[]{
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    REQUEST_CODE_ASK_PERMISSIONS), (dialog, which) -> dialog.dismiss());
                                    return;
                                }
                                requestPermissions(new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_CODE_ASK_PERMISSIONS);
                            } else {
                                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "OK", "", "Sorry!!!", "Storage permission needed..", "", new PopupCallBackButton() {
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

                            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                            if (file != null) {

                                intentShareFile.setType("application/pdf");

                                // The authority must match the FileProvider declared for the app,
                                // the same string generatePDF uses; with a mismatch getUriForFile
                                // fails instead of returning a URI.
                                Uri uri = FileProvider.getUriForFile(CollectionReportActivity.this,
                                        "com.prirono.provider", file);

                                intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
                                intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                                intentShareFile.putExtra(Intent.EXTRA_TEXT, "Sharing File...");

                                // A chooser lets the user pick the app that receives the PDF
                                // stream.
                                startActivity(Intent.createChooser(intentShareFile, "Share File"));
                            } else {
                                // Reached when permission is held but no PDF has been generated in
                                // this instance; OK closes the screen.
                                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "OK", "", "You have to click download first..", "", "", new PopupCallBackButton() {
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
                    } else {
                        Toast.makeText(this, "Report not loaded", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "OK", "", "Internet Connection needed...", "", "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
                }
            });

    }

    /**
     * Builds the PDF from two inflated layouts: a header view with user code, type and dates, and
     * one row view reused for every report item. Each loop pass overwrites the row's texts and
     * hands that same view, with its index, to PDFExportClass.addRVItemToView.
     * exportToPdfWithRecyclerView then writes the file, and the result is kept in the file field
     * for sharing. Both callers, the download click and onRequestPermissionsResult, run on the
     * main thread, where views may be inflated.
     */
    public void generatePDF() {
        // initialize views of includeView
        View includeView = LayoutInflater.from(this).inflate(R.layout.print_collection_report, new LinearLayout(this), false);


        TextView tv_user_code = includeView.findViewById(R.id.tv_user_code);
        TextView tv_collection_type = includeView.findViewById(R.id.tv_collection_type);
        TextView tv_from_date = includeView.findViewById(R.id.tv_from_date);
        TextView tv_to_date = includeView.findViewById(R.id.tv_to_date);


        // set data to views
        tv_user_code.setText(userData.getGlobalUserCode());
        // The header shows the type spinner's text, for example Loan EMI, while the status filter
        // is not printed.
        tv_collection_type.setText(spin_type.getSelectedItem().toString());
        tv_from_date.setText(from_date.getText().toString());
        tv_to_date.setText(to_date.getText().toString());

        // create another layout for rv print data
        View rv_print_view_item = getLayoutInflater().inflate(R.layout.print_collection_report_rv, new LinearLayout(this), false);

        TextView item_date = rv_print_view_item.findViewById(R.id.item_date);
        TextView item_ac_no = rv_print_view_item.findViewById(R.id.item_ac_no);
        TextView item_app_name = rv_print_view_item.findViewById(R.id.item_app_name);
        TextView item_amount = rv_print_view_item.findViewById(R.id.item_amount);
        TextView item_pay_by = rv_print_view_item.findViewById(R.id.item_pay_by);
        TextView item_plan = rv_print_view_item.findViewById(R.id.item_plan);
        TextView item_pay_for = rv_print_view_item.findViewById(R.id.item_pay_for);



        // add each report row to the print view
        for (int i=0; i < collectionReportAdapter.getItemCount(); i++) {

            // The single row view is refilled for each item, and the same view object is passed on
            // every pass together with i.
            CollectionReportClass collectionReportClass = collectionReportClassList.get(i);
            item_date.setText(collectionReportClass.getTDate());
            item_ac_no.setText(collectionReportClass.getAccountNo());
            item_app_name.setText(collectionReportClass.getApplicantName());
            item_amount.setText(collectionReportClass.getAmount());
            item_pay_by.setText(collectionReportClass.getPayBy());
            item_plan.setText(collectionReportClass.getPTable());
            item_pay_for.setText(collectionReportClass.getPayFor());

            PDFExportClass.addRVItemToView(i, rv_print_view_item, 1000, 500);
        }

        // The name is collection_report_, the user code, an underscore, the from-date text, an
        // underscore and the to-date text, with the dates taken as displayed.
        String file_name = "collection_report_"+tv_user_code.getText().toString()+"_"+
                from_date.getText().toString()+"_"+to_date.getText().toString();

        // create file
        file = PDFExportClass.exportToPdfWithRecyclerView(includeView, 1000, 1200, rv_report, getString(R.string.company_name), file_name, PageSize.A4);

        runOnUiThread(() -> {

            // Viewer intent for the new file, attached to a notification and also launched from
            // the dialog's OK. NEW_TASK is set because a notification starts it outside this
            // activity's task, and the grant flags let the receiving viewer open the content URI.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(this, "com.prirono.provider", file);
            intent.setDataAndType(uri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            new NotificationHelper(getApplicationContext()).createNotification("Collection Report", "File Download successfully", intent);
            // The message appends the file's path through File.toString.
            new AlertDialog.Builder(this)
                    .setTitle("Success")
                    .setMessage("PDF File Generated Successfully.\n" + file)
                    .setIcon(R.drawable.success)
                    .setPositiveButton(android.R.string.ok, (dialog1, whichButton) -> startActivity(intent))
                    .show();
        });
    }

    /**
     * Not cancelable, so back or outside taps cannot dismiss it; the user must choose OK or
     * Cancel.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .create()
                .show();
    }

    /**
     * Checks only that both date fields hold text, without parsing them or comparing their order.
     * It returns false at the first empty field, with a toast naming it.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(from_date.getText().toString())) {
            Toast.makeText(this, "Enter From Date", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(to_date.getText().toString())) {
            Toast.makeText(this, "Enter To Date", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale, so the text stays readable by
     * the dd/MM/yyyy pattern used when building the request.
     */
    private void showFromDate() {
        String myformat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myformat, Locale.US);
        from_date.setText(sdf.format(myFromDate.getTime()));
    }

    private void showToDate() {
        String myformat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myformat, Locale.US);
        to_date.setText(sdf.format(myToDate.getTime()));
    }

    /**
     * Posts the filters to GET_COLLECTION_REPORT and, on success, rebuilds the list and the total.
     * The dates are passed with source pattern dd/MM/yyyy and target yyyyMMdd, so they are sent in
     * a different form from the one shown.
     */
    @SuppressLint("SetTextI18n")
    private void serviceForGetCollectionReport() {

        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("ECode", userData.getGlobalUserCode());
            params.put("FDate", Utility.changeDateFormat("dd/MM/yyyy", "yyyyMMdd", from_date.getText().toString()));
            params.put("TDate", Utility.changeDateFormat("dd/MM/yyyy", "yyyyMMdd", to_date.getText().toString()));
            params.put("TType", spin_type.getSelectedItem().toString());
            params.put("AppStatus", spin_status.getSelectedItem().toString());

            new VolleyRequest(this, ServiceConnector.GET_COLLECTION_REPORT, params, true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only Error_Code 0 is treated as success. Any other code shows No Report
                    // Found and leaves the current list and visibility untouched.
                    if (object.getInt("Error_Code") == 0) {
                        JSONArray array = object.getJSONArray("Collectionsheet");
                        // Cleared here, inside the success branch, so a failed or rejected request
                        // leaves earlier rows as they were.
                        collectionReportClassList.clear();
                        // Sum of the Amount strings parsed as double. For example, amounts 100 and
                        // 250.5 give 350.5, shown as Rs. 350.5, while a whole sum like 300 shows
                        // as Rs. 300.0 through double-to-string conversion.
                        double total = 0;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            CollectionReportClass collectionReportClass = new CollectionReportClass();
                            collectionReportClass.setAccountNo(jsonObject.getString("AccountNo"));
                            collectionReportClass.setApplicantName(jsonObject.getString("MemberName"));
                            collectionReportClass.setAmount(jsonObject.getString("Amount"));
                            collectionReportClass.setTDate(jsonObject.getString("TDate"));
                            // The setters are fed from differently named keys: MemberName into
                            // ApplicantName, AppStatus into PayBy, PlanCode into PTable and TType
                            // into PayFor.
                            collectionReportClass.setPayBy(jsonObject.getString("AppStatus"));
                            collectionReportClass.setPTable(jsonObject.getString("PlanCode"));
                            collectionReportClass.setPayFor(jsonObject.getString("TType"));
                            collectionReportClassList.add(collectionReportClass);
                            total = total + Double.parseDouble(jsonObject.getString("Amount"));
                        }
                        // Showing li_header marks the report as loaded for download and share.
                        // This happens even for an empty array, which then shows Rs. 0.0.
                        ll_total.setVisibility(View.VISIBLE);
                        li_header.setVisibility(View.VISIBLE);
                        tv_total.setText("Rs. "+total);
                        collectionReportAdapter.notifyDataSetChanged();
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "No Report Found", "", "", new PopupCallBackButton() {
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
                    // A malformed response is only logged; the screen keeps its prior state.
                    e.printStackTrace();
                }
            }, error -> {
                // Network failures pass the Volley error to ShowMessage and also show a popup
                // whose OK closes the screen.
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
            // Offline: the popup's OK closes the screen.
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
     * Must run before setListener. Binds views, reads the UserData singleton used for ECode and
     * the PDF header, takes the title from the intent's INTENT_MENU_NAME extra, and fills both
     * spinners from the type and status arrays.
     */
    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        spin_type = findViewById(R.id.spin_type);
        spin_status = findViewById(R.id.spin_status);
        tv_title = findViewById(R.id.tv_title);
        from_date = findViewById(R.id.from_date);
        to_date = findViewById(R.id.to_date);
        tv_total = findViewById(R.id.tv_total);
        btn_show = findViewById(R.id.btn_show);
        btn_download = findViewById(R.id.btn_download);
        btn_share = findViewById(R.id.btn_share);
        li_header = findViewById(R.id.li_header);
        ll_total = findViewById(R.id.ll_total);
        rv_report = findViewById(R.id.rv_report);
        userData = UserData.getInstance();
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_MENU_NAME));
        spin_type.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, type));
        spin_status.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, status));

        // The adapter is attached once; later refreshes go through notifyDataSetChanged on the
        // same list.
        collectionReportAdapter = new MyCollectionReportAdapter(collectionReportClassList);
        rv_report.setAdapter(collectionReportAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the download request code is acted on; results for the share code fall through with
        // nothing done.
        if (requestCode == REQUEST_CODE_DOWNLOAD_PERMISSIONS) {
            // an interrupted request delivers an empty result array
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // grantResults[0] is the storage permission, the only one requested.
                generatePDF();
            } else {
                Toast.makeText(this, "You have to grant permission..", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each popup OK and the back icon in this screen funnel here, so every exit goes through the
     * default back handling and then ActivityUtil.finishAnim.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }
}
