/*
 * Lets the signed-in user change their password in two steps. Next compares the typed old password
 * with the password cached in the UserData singleton. Only on a match does it reveal the new and
 * confirm fields and the change button, and any later edit of the old password hides them again.
 * The change button checks the two new fields locally. serviceForChangePassword then posts the
 * request through VolleyRequest and, on success, stores the new password in UserData and reports
 * the result with PopupClass. initView must run before setListener, because the listeners use the
 * views and the userData that it assigns.
 */
package com.prirono.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_old_password,et_new_password,et_confirm_new;
    private LinearLayout ll_password;
    private Button btn_next,btn_change_password;

    /**
     * A shared singleton: it supplies the old password and user code, and is written after a
     * successful change.
     */
    UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initView();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(v -> onBackPressed());

        // Any edit to the old password resets the form to step one. This way the new fields can
        // never be submitted with an old password that Next has not checked again.
        et_old_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ll_password.setVisibility(View.GONE);
                btn_next.setVisibility(View.VISIBLE);
                btn_change_password.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        btn_next.setOnClickListener(v -> {
            // This check is local, against the cached password; no server call happens at this
            // step.
            if (et_old_password.getText().toString().equals(userData.getUserPassword())){
                ll_password.setVisibility(View.VISIBLE);
                btn_next.setVisibility(View.GONE);
                btn_change_password.setVisibility(View.VISIBLE);
            }else {
                et_old_password.setError("Enter Correct Password");
                et_old_password.requestFocus();
                ll_password.setVisibility(View.GONE);
                btn_next.setVisibility(View.VISIBLE);
                btn_change_password.setVisibility(View.GONE);
            }

        });
        btn_change_password.setOnClickListener(v -> {
            // The empty check comes before the mismatch check. For example, new "" and confirm ""
            // show "Please Enter Password", while new "abc" and confirm "abd" put the error on the
            // confirm field.
            if (!TextUtils.isEmpty(et_new_password.getText().toString()) && et_new_password.getText().toString().equals(et_confirm_new.getText().toString())){
                serviceForChangePassword();
            }else if (TextUtils.isEmpty(et_new_password.getText().toString())){
                et_new_password.setError("Please Enter Password");
                et_new_password.requestFocus();
            }else {
                et_confirm_new.setError("Password not matched");
                et_confirm_new.requestFocus();
            }
        });
    }

    private void serviceForChangePassword() {
        // With no connectivity, no request is sent. A popup is shown instead, and its OK button
        // leaves the screen.
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("UserType", getResources().getString(R.string.user_type));
            params.put("UserId", userData.getGlobalUserCode());
            params.put("OldPwd", et_old_password.getText().toString());
            // NewPwd is taken from the confirm field, which equals the new field by the check made
            // before this method is called.
            params.put("NewPwd", et_confirm_new.getText().toString());
            new VolleyRequest(this, ServiceConnector.CHANGE_PASSWORD, params, true,
                    response -> {
                        try {
                            // The response is expected to be an object whose "ChangePwd" array
                            // holds the result in its first element. A missing key or an empty
                            // array throws JSONException, which is only printed, so no popup
                            // appears.
                            JSONObject jsonObject = new JSONObject(response).getJSONArray("ChangePwd").getJSONObject(0);
                            // "0" means success. Any other code shows a generic error and keeps
                            // the user on this screen so they can try again.
                            if (jsonObject.getString("Errorcode").equals("0")){
                                // Updating the cache means a later Next compares against the new
                                // password.
                                userData.setUserPassword(et_confirm_new.getText().toString());
                                // The arguments are: success image, first button "OK", an empty
                                // second button, an empty title, the server's Msg as the message,
                                // and an empty result. PopupClass hides each empty part.
                                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.success, "OK", "", jsonObject.getString("Msg"), "", "", new PopupCallBackButton() {
                                    @Override
                                    public void onFirstButtonClick() {
                                        onBackPressed();
                                    }

                                    @Override
                                    public void onSecondButtonClick() {

                                    }
                                });

                            }else {
                                // The server's Msg is not shown on failure, and OK only closes the
                                // dialog.
                                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "Error in Change Password...", "", "", new PopupCallBackButton() {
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
                    },
                    error -> {
                        // ShowMessage receives the Volley error, and then the popup closes the
                        // screen when OK is pressed.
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
            // Here the notice goes in the message slot and the title is empty, so only the image,
            // the message and the "Ok" button show.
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

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        et_old_password = findViewById(R.id.et_old_password);
        et_new_password = findViewById(R.id.et_new_password);
        et_confirm_new = findViewById(R.id.et_confirm_new);
        ll_password = findViewById(R.id.ll_password);
        btn_next = findViewById(R.id.btn_next);
        btn_change_password = findViewById(R.id.btn_change_password);

        userData = UserData.getInstance();
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_MENU_NAME));
    }

    @Override
    public void onBackPressed() {
        // Every exit path goes through here, including the back arrow and the popup callbacks, so
        // ActivityUtil.finishAnim runs after the activity starts finishing.
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }
}
