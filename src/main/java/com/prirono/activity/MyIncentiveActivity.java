/*
 * Lets a collector pick a voucher month and view the incentive rows for it. onCreate loads the
 * month list with no parameters into a spinner. Show, allowed only once at least one month is
 * loaded, sends the collector code and the selected month. Each returned row is mapped into
 * MyIncentiveData and shown in a RecyclerView under a header. Choosing another month hides the
 * header and list, and an empty or unparsable incentive response hides them too. On the month
 * call, the no-months and no-connectivity popups close the screen on OK. The network-error popups
 * and the no-incentive popup keep the screen open.
 */
package com.prirono.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prirono.PopUp.PopupCallBackButton;
import com.prirono.PopUp.PopupClass;
import com.prirono.R;
import com.prirono.adapter.MyIncentiveAdapter;
import com.prirono.model.MyIncentiveData;
import com.prirono.model.UserData;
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

public class MyIncentiveActivity extends AppCompatActivity {

    Spinner spin_vmonth;
    UserData userData;
    Button btn_show;
    ImageView iv_back;
    TextView tv_title;
    LinearLayout ll_header;
    RecyclerView rv_my_incentive;
    MyIncentiveAdapter incentiveAdapter;

    /**
     * Backs the month spinner and decides whether Show may send a request. It stays empty until
     * the month call succeeds.
     */
    ArrayList<String> vMonthList = new ArrayList<>();
    /**
     * Holds the rows of the last incentive response and backs the incentive adapter.
     */
    ArrayList<MyIncentiveData> incentiveDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_incentive);

        // initView runs first because the listeners and both requests use the views and userData
        // it assigns. loadVoucherMonth runs last, after the spinner listener is attached.
        initView();
        setListener();
        loadVoucherMonth();

    }

    private void loadVoucherMonth() {
        if (Utility.checkConnectivity(this)) {
            // Sent with no parameters, unlike the incentive call.
            new VolleyRequest(MyIncentiveActivity.this, ServiceConnector.LOAD_VOUCHER_MONTH, null, true, response -> {
                try {
                    JSONObject fromServer = new JSONObject(response);
                    if (fromServer.getInt("Error_Code") == 0) {

                        JSONArray json = fromServer.getJSONArray("IncentiveMonth");
                        // Cleared before refilling, so a repeated response does not append
                        // duplicate months.
                        vMonthList.clear();
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jo = json.getJSONObject(i);

                            // getString throws on a missing VMonth, unlike optString. Then
                            // setVoucherMonthList is skipped, so the spinner gets no adapter for
                            // that response, and the catch empties the list so that Show refuses.
                            vMonthList.add(jo.getString("VMonth"));

                        }

                        // An empty IncentiveMonth array with Error_Code 0 still installs an empty
                        // spinner. Show then refuses with No Voucher Month Found.
                        setVoucherMonthList();
                    } else {

                        // A nonzero code leaves the screen on OK, since no month could be picked.
                        PopupClass.showPopUpWithTitleMessageOneButton(this,R.drawable.icon_cry_emoji, "OK", "", "No Month Found", "", "", new PopupCallBackButton() {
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
                    vMonthList.clear();
                    new ShowMessage(this, "Error in loading");
                }
            }, error -> {
                // A network error shows the error text through ShowMessage and also a popup whose
                // OK does nothing. The screen stays with an empty month list, so Show refuses.
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this,R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {

                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this,R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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

    private void setVoucherMonthList() {
        // ArrayAdapter keeps vMonthList itself as its data and renders each month with
        // R.layout.spinner_item.
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(MyIncentiveActivity.this, R.layout.spinner_item, vMonthList);
        spin_vmonth.setAdapter(monthAdapter);
    }

    private void showIncentive() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("CollectorCode", userData.getGlobalUserCode());
            // getSelectedItem would be null with no items. The Show listener calls this method
            // only when vMonthList has entries, and those exist only after setVoucherMonthList has
            // installed the adapter.
            params.put("Vmonth", spin_vmonth.getSelectedItem().toString());
            new VolleyRequest(MyIncentiveActivity.this, ServiceConnector.LOAD_OWN_INCENTIVE, params, true, response -> {
                try {
                    JSONObject fromServer = new JSONObject(response);
                    if (fromServer.getInt("Error_Code") == 0) {

                        // Each row is mapped field by field. Any missing key throws, and the whole
                        // result is dropped in the catch, which hides the list.
                        JSONArray json = fromServer.getJSONArray("ViewOwnORC");
                        // Cleared first, so rows from the previous month are replaced, not
                        // appended.
                        incentiveDataList.clear();
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jo = json.getJSONObject(i);

                            MyIncentiveData incentiveData = new MyIncentiveData();
                            incentiveData.setDateFrom(jo.getString("DateFrom"));
                            incentiveData.setDateTo(jo.getString("DateTo"));
                            incentiveData.setNetPayment(jo.getString("NetPayment"));
                            incentiveData.setSelfBusiness(jo.getString("SelfBusiness"));
                            incentiveData.setChainBusiness(jo.getString("ChainBusiness"));
                            incentiveData.setServiceCharge(jo.getString("ServiceCharge"));
                            incentiveData.setTotalBusiness(jo.getString("TotalBusiness"));
                            incentiveData.setTotalCommission(jo.getString("TotalCommission"));
                            incentiveData.setTotalSpot(jo.getString("TotalSpot"));
                            incentiveData.setTotalTds(jo.getString("TotalTds"));
                            incentiveData.setVoucherMonth(jo.getString("VoucherMonth"));

                            incentiveDataList.add(incentiveData);

                        }
                        // Header and list become visible only after every row has parsed.
                        ll_header.setVisibility(View.VISIBLE);
                        rv_my_incentive.setVisibility(View.VISIBLE);
                        // A new adapter is built on each successful call over the refilled list.
                        setIncentiveDataList();
                    } else {
                        // Hidden on a nonzero code so rows from an earlier month are not left on
                        // screen under a new selection; OK keeps the screen for another month.
                        ll_header.setVisibility(View.GONE);
                        rv_my_incentive.setVisibility(View.GONE);
                        PopupClass.showPopUpWithTitleMessageOneButton(this,R.drawable.icon_cry_emoji, "OK", "", "No Incentive Found", "", "", new PopupCallBackButton() {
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
                    ll_header.setVisibility(View.GONE);
                    rv_my_incentive.setVisibility(View.GONE);
                    new ShowMessage(this, "Error in loading");
                }
            }, error -> {
                // As with the month call, a network error shows the text plus a popup that keeps
                // the screen.
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this,R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {

                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        } else {
            // Unlike the other incentive popups, a lost connection here closes the whole screen on
            // OK.
            PopupClass.showPopUpWithTitleMessageOneButton(this,R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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

    private void setIncentiveDataList() {
        incentiveAdapter = new MyIncentiveAdapter(MyIncentiveActivity.this, incentiveDataList);
        rv_my_incentive.setAdapter(incentiveAdapter);
    }

    private void setListener() {
        iv_back.setOnClickListener(v -> {
            onBackPressed();
        });
        btn_show.setOnClickListener(v -> {
            // Guards showIncentive: with no months loaded, the spinner has no selection to send.
            if (vMonthList.size() != 0) {
                showIncentive();
            } else {
                new ShowMessage(MyIncentiveActivity.this, "No Voucher Month Found");
            }
        });

        spin_vmonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any month choice hides the previous results until Show is pressed again. Spinner
                // also fires this for its initial selection after setAdapter, when nothing is
                // visible yet, so that call changes nothing.
                ll_header.setVisibility(View.GONE);
                rv_my_incentive.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initView() {
        // Fetched here because showIncentive reads the collector code from it.
        userData = UserData.getInstance();
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        spin_vmonth = findViewById(R.id.spin_vmonth);
        ll_header = findViewById(R.id.ll_header);
        btn_show = findViewById(R.id.btn_show);
        rv_my_incentive = findViewById(R.id.rv_my_incentive);

        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_MENU_NAME));

    }

    @Override
    public void onBackPressed() {
        // iv_back and the popups that close the screen come through here, so each exit runs the
        // default back handling and then ActivityUtil.finishAnim.
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }
}
