/*
 * Collects an interest type, a collection scheme, a rate, a loan amount and a term, then asks the
 * server for the EMI and, on request, an amortization schedule. The calculate button posts the
 * inputs and writes the returned EMI into tv_emi_amount. The amortization button posts the same
 * inputs plus that EMI and fills a list inside a dialog. tv_emi_amount is the state shared between
 * the two: any spinner change or field edit empties it, and the amortization button will not run
 * while it is empty. Spinner labels are sent to the server exactly as shown, as the mode and
 * interest-type values.
 */
package com.prirono.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prirono.PopUp.PopupCallBackButton;
import com.prirono.PopUp.PopupClass;
import com.prirono.R;
import com.prirono.adapter.AmortizationAdapter;
import com.prirono.model.AmortizationData;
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

public class LoanCalculatorActivity extends AppCompatActivity {

    ImageView iv_back;
    TextView tv_title, tv_emi_amount;
    Spinner spin_roi_type, spin_scheme;
    EditText et_roi, et_loan_amount, et_term;
    Button btn_calculate, btn_amortization;

    /**
     * Labels for spin_roi_type. The selected label is posted unchanged as InterestMode for the EMI
     * and as InterestType for the schedule, so editing a string changes what the server receives.
     */
    String[] roi_type = {"Flat Interest", "Reducing Interest", "Rule 78"};
    /**
     * Labels for spin_scheme, posted unchanged as the Mode parameter of both requests.
     */
    String[] emi_collection = {"Dly.", "Wly.", "Mly.", "Fly.", "Qly."};
    /**
     * Bound from the dialog layout each time viewAmortization runs, so when a schedule response
     * arrives it refers to the most recently built dialog's list.
     */
    ListView amortization_list;
    /**
     * Schedule rows that each new adapter reads. The list is cleared and refilled in place on each
     * successful schedule response, so rows from an earlier response are not mixed in with the new
     * ones.
     */
    List<AmortizationData> amortizationDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_calculator);
        // Views must be bound before setListener attaches handlers to them.
        initView();
        setListener();
    }

    private void setListener() {

        iv_back.setOnClickListener(v -> onBackPressed());

        // Changing the interest type empties every input and the EMI. An EMI computed under the
        // old type then cannot feed a schedule request under the new one, because the amortization
        // button needs a non-empty EMI.
        spin_roi_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                et_roi.setText("");
                et_loan_amount.setText("");
                et_term.setText("");
                tv_emi_amount.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The same reset applies to a scheme change, since Mode is part of both requests.
        spin_scheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                et_roi.setText("");
                et_loan_amount.setText("");
                et_term.setText("");
                tv_emi_amount.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Editing the rate, amount or term wipes the EMI too, for the same reason.
        TextWatcher emiReset = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_emi_amount.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        et_roi.addTextChangedListener(emiReset);
        et_loan_amount.addTextChangedListener(emiReset);
        et_term.addTextChangedListener(emiReset);

        // Only non-empty inputs reach calculateEmi, and the EMI field is written only when the
        // server answers with code 0.
        btn_calculate.setOnClickListener(v -> {
            if (checkInput()){
                calculateEmi();
            }
        });

        // Amortization needs the server EMI. An empty EMI field means no successful calculation
        // since the last spinner or field change.
        btn_amortization.setOnClickListener(v -> {
            if (checkInput()){
                if (TextUtils.isEmpty(tv_emi_amount.getText().toString())){
                    new ShowMessage(LoanCalculatorActivity.this, "Calculate EMI");
                }else {
                    viewAmortization();
                }
            }
        });

    }

    /**
     * Builds a fresh dialog on each call and binds amortization_list before starting the request,
     * because the response callback sets the adapter on whatever list that field holds. The dialog
     * is shown at once and rows appear when a successful response arrives. With a non-zero code, a
     * parse failure or no connectivity, its list gets no adapter.
     */
    private void viewAmortization() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_amortization);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button d_ok = dialog.findViewById(R.id.btn_ok);

        amortization_list = dialog.findViewById(R.id.amortization_list);

        d_ok.setOnClickListener(v -> dialog.dismiss());

        serviceForAmortization();

        // The window is made full width, centred and dims the activity behind it. These attributes
        // are applied before show().
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.show();
    }

    private void serviceForAmortization() {
        // Offline, no request is sent and only the no-internet popup appears over the dialog that
        // was already built.
        if (Utility.checkConnectivity(this)) {
            final HashMap<String, String> params = new HashMap<>();
            // The EMI is read back from the screen, so it is whatever the last successful
            // calculation wrote there. Any later edit or spinner change would have emptied it and
            // blocked this call.
            params.put("EMI", tv_emi_amount.getText().toString());
            params.put("Term", et_term.getText().toString());
            params.put("Mode", spin_scheme.getSelectedItem().toString());
            params.put("Roi", et_roi.getText().toString());
            params.put("InterestType", spin_roi_type.getSelectedItem().toString());
            params.put("Amount", et_loan_amount.getText().toString());
            new VolleyRequest(LoanCalculatorActivity.this, ServiceConnector.LOAD_LOAN_AMORTIZATION,
                    params, true, (response) -> {
                try {
                    JSONObject object = new JSONObject(response);
                    // Any code other than 0 means no schedule: the adapter is not set, so the new
                    // dialog's list stays empty, and a popup says so.
                    int code = object.getInt("Error_Code");
                    if (code == 0) {
                        JSONArray array = object.getJSONArray("Viewamortization");
                        amortizationDataList.clear();
                        // Each array element becomes one row. All six keys must be present, or
                        // getString throws, parsing stops in the catch and setAmortizationAdapter
                        // is not reached.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            AmortizationData amortizationData = new AmortizationData();
                            amortizationData.setEmiNo(jsonObject.getString("EMINO"));
                            amortizationData.setDueDate(jsonObject.getString("DueDate"));
                            amortizationData.setEmi(jsonObject.getString("EMI"));
                            amortizationData.setPrinciple(jsonObject.getString("PRINCIPLE"));
                            amortizationData.setInterest(jsonObject.getString("INTEREST"));
                            amortizationData.setBalance(jsonObject.getString("CURRENT_BALANCE"));
                            amortizationDataList.add(amortizationData);
                        }
                        setAmortizationAdapter();
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(LoanCalculatorActivity.this,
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
                    // A malformed body or a missing key is only logged, so the user sees neither
                    // rows nor a popup.
                    e.printStackTrace();
                }
            }, (error) -> {
                // The error text goes both to ShowMessage and into the popup body.
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(LoanCalculatorActivity.this,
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
            PopupClass.showPopUpWithTitleMessageOneButton(
                    LoanCalculatorActivity.this,
                    R.drawable.no_internet,
                    "Ok",
                    "",
                    "",
                    "Sorry, No Internet connection found, Please check your network connection",
                    "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    }

            );
        }
    }

    private void setAmortizationAdapter() {
        // Each success sets a new adapter over the shared list on the current dialog's list view.
        AmortizationAdapter amortizationAdapter = new AmortizationAdapter(LoanCalculatorActivity.this, amortizationDataList);
        amortization_list.setAdapter(amortizationAdapter);
    }

    /**
     * Posts the five inputs and, on code 0, shows the EMI field of the first element of EmiAmt.
     * Here the interest type goes under the key InterestMode, while the schedule request uses
     * InterestType.
     */
    private void calculateEmi() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("Term", et_term.getText().toString());
        params.put("Mode", spin_scheme.getSelectedItem().toString());
        params.put("Roi", et_roi.getText().toString());
        params.put("InterestMode", spin_roi_type.getSelectedItem().toString());
        params.put("Amount", et_loan_amount.getText().toString());
        new VolleyRequest(LoanCalculatorActivity.this, ServiceConnector.LOAD_LOAN_CALCULATOR,
                params, true, (response) -> {
            try {
                JSONObject object = new JSONObject(response);
                int code = object.getInt("Error_Code");
                if (code == 0) {
                    JSONArray array = object.getJSONArray("EmiAmt");
                    // Only index 0 is read. An empty array makes getJSONObject throw, the catch
                    // logs it, and the EMI field keeps its current text.
                    JSONObject jsonObject = array.getJSONObject(0);
                    tv_emi_amount.setText(jsonObject.getString("EMI"));
                } else {
                    // A non-zero code leaves the EMI field as it was and only shows this popup.
                    PopupClass.showPopUpWithTitleMessageOneButton(LoanCalculatorActivity.this,
                            R.drawable.icon_cry_emoji,
                            "OK",
                            "",
                            "No Details Found",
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
            PopupClass.showPopUpWithTitleMessageOneButton(LoanCalculatorActivity.this,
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
    }

    /**
     * Checks only that each field is non-empty, in the order rate, amount, term, and stops at the
     * first empty one, so only that field gets the error and the focus. Example: rate "12" with
     * amount and term empty marks the amount field alone and returns false. Numeric content is not
     * checked here.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(et_roi.getText().toString())) {
            et_roi.setError("Enter ROI");
            et_roi.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(et_loan_amount.getText().toString())) {
            et_loan_amount.setError("Enter Loan Amount");
            et_loan_amount.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(et_term.getText().toString())) {
            et_term.setError("Enter Term");
            et_term.requestFocus();
            return false;
        }

        return true;
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_emi_amount = findViewById(R.id.tv_emi_amount);
        spin_roi_type = findViewById(R.id.spin_roi_type);
        spin_scheme = findViewById(R.id.spin_scheme);
        et_roi = findViewById(R.id.et_roi);
        et_loan_amount = findViewById(R.id.et_loan_amount);
        et_term = findViewById(R.id.et_term);
        btn_calculate = findViewById(R.id.btn_calculate);
        btn_amortization = findViewById(R.id.btn_amortization);
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_SUB_MENU_NAME));

        // A raw ArrayAdapter over the label arrays, so getSelectedItem later returns these same
        // strings for the request parameters.
        spin_roi_type.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, roi_type));

        spin_scheme.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, emi_collection));
    }

    @Override
    public void onBackPressed() {
        // The back arrow also routes here, so ActivityUtil.finishAnim runs after super both for
        // the arrow and for the system back.
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }
}
