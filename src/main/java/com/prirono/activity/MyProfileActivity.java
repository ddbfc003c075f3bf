/*
 * Loads and shows the profile for the user code held in UserData. onCreate binds the views, wires
 * the back arrow, and only then asks the server for the profile. A reply whose Error_Code is 0
 * fills fourteen text fields from the first entry of CollectorLoadProfile. A non-zero code, a
 * request error or no connectivity each show a one-button popup whose OK leaves through
 * onBackPressed. The header text comes from the launching intent's menu-name extra, and every exit
 * through the overridden onBackPressed also runs ActivityUtil.finishAnim.
 */
package com.prirono.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prirono.PopUp.PopupCallBackButton;
import com.prirono.PopUp.PopupClass;
import com.prirono.R;
import com.prirono.model.UserData;
import com.prirono.services.Constants;
import com.prirono.services.ServiceConnector;
import com.prirono.utility.ActivityUtil;
import com.prirono.utility.ShowMessage;
import com.prirono.utility.Utility;
import com.prirono.utility.VolleyRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends AppCompatActivity {

    ImageView iv_back;
    CircleImageView civ_profile;

    /**
     * tv_title is set once from the intent; each of the other fourteen views is written only by
     * the success branch of getMyProfileDetails, one view per response key.
     */
    TextView tv_title, tv_code, tv_name, tv_add, tv_mobile, tv_branch_name, tv_doj, tv_dob, tv_age, tv_relative_name,
            tv_relative_relation, tv_pan, tv_nom_name, tv_nom_age, tv_nom_relation;

    /**
     * Set in initView and read when the request parameters are built, so it must be assigned
     * before getMyProfileDetails runs.
     */
    UserData userData;


    /**
     * The order matters: initView assigns userData and every view that setListener and the
     * response handler use, so calling either of them first would dereference null fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        initView();
        setListener();
        getMyProfileDetails();
    }


    private void setListener(){
        iv_back.setOnClickListener(view -> onBackPressed());
    }

    /**
     * Builds a two-entry parameter map and hands it to VolleyRequest together with a success
     * handler and an error handler; offline, no request is built at all.
     */
    private void getMyProfileDetails(){
        if (Utility.checkConnectivity(MyProfileActivity.this)){
            HashMap<String, String> params = new HashMap<>();
            params.put("Code", userData.getGlobalUserCode());
            // The user type comes from a string resource, so it can be changed without touching
            // this code.
            params.put("UserType", getResources().getString(R.string.user_type));

            new VolleyRequest(MyProfileActivity.this, ServiceConnector.GET_COLLECTOR_PROFILE, params, true,
                    response -> {
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            // getInt throws JSONException if Error_Code is absent or not numeric,
                            // which lands in the catch below rather than in either branch.
                            int errorCode = mainObject.getInt("Error_Code");
                            if (errorCode == 0) {
                                JSONArray collectorLoadProfile = mainObject.getJSONArray("CollectorLoadProfile");
                                // Only the first profile entry is read. An empty array or a
                                // missing key throws JSONException, so the rest of the fields keep
                                // their layout defaults and the catch tells the user.
                                JSONObject jsonObject = collectorLoadProfile.getJSONObject(0);
                                tv_code.setText(jsonObject.getString("AdvisorCode"));
                                tv_name.setText(jsonObject.getString("MemberName"));
                                tv_add.setText(jsonObject.getString("Address"));
                                tv_mobile.setText(jsonObject.getString("mobile"));
                                tv_branch_name.setText(jsonObject.getString("CspName"));
                                tv_doj.setText(jsonObject.getString("DOJ"));
                                tv_dob.setText(jsonObject.getString("DOB"));
                                tv_age.setText(jsonObject.getString("Age"));
                                tv_relative_name.setText(jsonObject.getString("RelativeName"));
                                tv_relative_relation.setText(jsonObject.getString("RelativeRelation"));
                                tv_pan.setText(jsonObject.getString("PAN"));
                                tv_nom_name.setText(jsonObject.getString("Nominee"));
                                tv_nom_age.setText(jsonObject.getString("NAge"));
                                tv_nom_relation.setText(jsonObject.getString("NRelation"));
                            } else {
                                // Any non-zero code, whatever its value, gives the same popup, and
                                // OK closes the screen instead of leaving it empty.
                                PopupClass.showPopUpWithTitleMessageOneButton(MyProfileActivity.this, R.drawable.icon_cry_emoji,
                                        "OK", "",
                                        "No Details Found", "",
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
                        } catch (JSONException e) {
                            // Parse failures are logged and reported; the screen stays open.
                            e.printStackTrace();
                            new ShowMessage(MyProfileActivity.this, "Error in loading");
                        }
                    }, error -> {
                // The error text is shown twice: once through ShowMessage and once inside the
                // popup, whose OK closes the screen.
                new ShowMessage(MyProfileActivity.this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(MyProfileActivity.this, R.drawable.icon_error,
                        "OK", "",
                        error, "",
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
            );

        }else{
            // Without connectivity the request is never sent, and OK closes the screen through
            // onBackPressed.
            PopupClass.showPopUpWithTitleMessageOneButton(MyProfileActivity.this, R.drawable.no_internet, "Ok", "",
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
                    });
        }

    }

    private void initView(){
        // The profile code sent to the server is read from this object.
        userData = UserData.getInstance();

        iv_back = findViewById(R.id.iv_back);
        civ_profile = findViewById(R.id.civ_profile);

        tv_title = findViewById(R.id.tv_title);
        tv_code = findViewById(R.id.tv_code);
        tv_name = findViewById(R.id.tv_name);
        tv_add = findViewById(R.id.tv_add);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_branch_name = findViewById(R.id.tv_branch_name);
        tv_doj = findViewById(R.id.tv_doj);
        tv_dob = findViewById(R.id.tv_dob);
        tv_age = findViewById(R.id.tv_age);
        tv_relative_name = findViewById(R.id.tv_relative_name);
        tv_relative_relation = findViewById(R.id.tv_relative_relation);
        tv_pan = findViewById(R.id.tv_pan);
        tv_nom_name = findViewById(R.id.tv_nom_name);
        tv_nom_age = findViewById(R.id.tv_nom_age);
        tv_nom_relation = findViewById(R.id.tv_nom_relation);

        // If the launcher put no menu-name extra, getStringExtra returns null and the title gets
        // no text from here.
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_MENU_NAME));
    }

    @Override
    public void onBackPressed() {
        // The back arrow and every popup OK in this class route through here, so finishAnim
        // follows each way out.
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }
}
