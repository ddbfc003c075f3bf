/*
 * Collects a member code and password, posts them with the member type from resources to the login
 * service, and on success copies the returned user fields into the shared UserData singleton
 * before opening MainActivity. onCreate binds the views and the singleton in initView before
 * setListener wires the login button, so the click handler always finds them set. A click runs
 * checkInput first and calls serviceForLogin only when both fields are filled. The request is sent
 * only when Utility.checkConnectivity reports a connection; otherwise a no-internet popup is
 * shown.
 */
package com.prirono.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.prirono.PopUp.PopupCallBackButton;
import com.prirono.PopUp.PopupClass;
import com.prirono.R;
import com.prirono.model.UserData;
import com.prirono.services.ServiceConnector;
import com.prirono.utility.ActivityUtil;
import com.prirono.utility.ShowMessage;
import com.prirono.utility.Utility;
import com.prirono.utility.VolleyRequest;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogActivity extends AppCompatActivity {

    TextInputEditText edit_code;
    TextInputEditText edit_password;
    LinearLayout li_login;

    /**
     * Process-wide UserData instance. Values written here on login are read later by MainActivity,
     * for example the user code it sends with each dashboard request.
     */
    UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        initView();
        setListener();
    }

    private void setListener() {
        li_login.setOnClickListener(view -> {

            if (checkInput()) {
                serviceForLogin();
            }
        });
    }



    /**
     * Sends the login request and handles its reply. The reply must hold a UserDetails array whose
     * first element carries IsSuccess. An IsSuccess of 1 fills UserData and opens MainActivity;
     * any other value shows the not-registered popup.
     */
    private void serviceForLogin() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("MemberType", getResources().getString(R.string.user_type));
            params.put("MemberCode", edit_code.getText().toString());
            params.put("Password", edit_password.getText().toString());
            new VolleyRequest(LogActivity.this, ServiceConnector.LOGIN, params, true,
                    response -> {
                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing UserDetails key or an empty array makes getJSONArray or
                            // getJSONObject(0) throw JSONException. That lands in the catch below
                            // and leaves the user on this screen with no message.
                            JSONArray array = object.getJSONArray("UserDetails");
                            JSONObject jsonObject = array.getJSONObject(0);
                            if (jsonObject.getInt("IsSuccess") == 1) {

                                // optString returns an empty string for any absent field, so a
                                // partial success reply still logs in with blanks rather than
                                // failing.
                                userData.setGlobalBCode(jsonObject.optString("GlobalBCode"));
                                userData.setGlobalBranchName(jsonObject.optString("GlobalBranchName"));
                                userData.setGlobalUserCode(jsonObject.optString("GlobalUserCode"));
                                userData.setGlobalUserName(jsonObject.optString("GlobalUserName"));
                                userData.setUserType(jsonObject.optString("UserType"));
                                userData.setUserPassword(edit_password.getText().toString());
                                userData.setCashLimit(jsonObject.optString("CashLimit"));
                                userData.setChequeLimit(jsonObject.optString("ChequeLimit"));
                                userData.setGlobalMemberCode(jsonObject.optString("GlobalMemberCode"));
                                userData.setGlobalUserPic(jsonObject.optString("GlobalUserPic"));
                                ActivityUtil.openActivityWithAnim(LogActivity.this, MainActivity.class, true, true);
                            } else {
                                PopupClass.showPopUpWithTitleMessageOneButton(LogActivity.this,
                                        R.drawable.icon_cry_emoji, "OK", "",
                                        "User not Registered...", "", "",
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
                // Transport or server errors reported by Volley go to ShowMessage instead of the
                // response handler above.
                new ShowMessage(LogActivity.this, error);
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(LogActivity.this, R.drawable.no_internet, "Ok", "",
                    "", "Sorry, No Internet connection found, Please check your network connection", ""
                    , new PopupCallBackButton() {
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
     * Validates in order: an empty member code returns false before the password is checked, so
     * only one field shows an error at a time. For example, with both fields blank only the code
     * field is marked. TextUtils.isEmpty treats a string of spaces as non-empty, so a single space
     * passes.
     */
    private boolean checkInput() {


        if (TextUtils.isEmpty(edit_code.getText().toString())) {
            edit_code.setError("Enter User Id");
            edit_code.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(edit_password.getText().toString())) {
            edit_password.setError("Enter Password");
            edit_password.requestFocus();
            return false;
        }

        return true;
    }

    private void initView() {
        userData = UserData.getInstance();
        edit_code = findViewById(R.id.edit_code);
        edit_password = findViewById(R.id.edit_password);
        li_login = findViewById(R.id.li_login);
    }

}
