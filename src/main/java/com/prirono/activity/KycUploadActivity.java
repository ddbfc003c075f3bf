/*
 * Lets a collector send one document image for one member. onCreate binds the views and takes the
 * shared UserData, wires the buttons, then requests the member list. The reply fills memberNoList
 * and memberNameList in step and puts the names into the spinner. The choose button opens the
 * system content picker, and onActivityResult keeps the chosen Uri. The upload button checks the
 * connection and the input, then reads the Uri's bytes, Base64-encodes them and posts them with
 * the selected member's code and the user code, showing the server's answer in a popup.
 */
package com.prirono.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * KYC upload screen, opened from the drawer. The collector picks a member from the server's member
 * list and a document image with the system picker, and uploads the image as Base64 text.
 */
public class KycUploadActivity extends AppCompatActivity {

    /**
     * Request code for the image picker; onActivityResult acts only on results that carry it.
     */
    private static final int PICK_IMAGE = 101;

    ImageView iv_back;
    TextView tv_title, tv_document;
    Spinner spin_member;
    Button btn_choose, btn_upload;
    UserData userDetailsData;

    /**
     * Parallel lists: memberNoList.get(i) is the code for the member name at spinner position i.
     */
    ArrayList<String> memberNoList = new ArrayList<>(), memberNameList = new ArrayList<>();

    // The picked image, null until the picker returns one.
    Uri documentUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setListener, which attaches to the views it finds, and before
        // the member request, whose reply fills spin_member.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_upload);

        initView();
        setListener();
        serviceForMemberNameList();
    }

    private void setListener() {
        iv_back.setOnClickListener(v -> onBackPressed());

        btn_choose.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        });

        btn_upload.setOnClickListener(v -> {
            // The connection is checked before the input, so an offline tap shows the no-internet
            // popup even when no image has been chosen yet.
            if (Utility.checkConnectivity(this)) {
                if (checkInput()) {
                    serviceForKycUpload();
                }
            } else {
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "OK", "", "Sorry!!!", "Please Check your Internet Connection", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {

                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without data, fails this test and leaves any earlier
        // documentUri in place.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            documentUri = data.getData();
            // The label is the Uri's last path segment, taken from the Uri text rather than from a
            // queried file name.
            tv_document.setText(documentUri.getLastPathSegment());
        }
    }

    private boolean checkInput() {
        // A Spinner with items selects position 0 by itself, so -1 mainly means the member list
        // came back empty or never loaded; passing here keeps the memberNoList lookup in range.
        if (spin_member.getSelectedItemPosition() < 0) {
            new ShowMessage(this, "Please select a Member");
            return false;
        }
        if (documentUri == null) {
            new ShowMessage(this, "Please choose a Document Image");
            return false;
        }
        return true;
    }

    private void serviceForKycUpload() {
        String document;
        // try-with-resources closes the stream on every path; a Uri that cannot be opened throws
        // FileNotFoundException, which is an IOException, so it lands in the catch.
        try (InputStream in = getContentResolver().openInputStream(documentUri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, and chunks may be shorter than the buffer; a
            // 20,000-byte file can arrive as 8,192 + 8,192 + 3,616 bytes, and the whole file is
            // held in memory.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // NO_WRAP gives one line with no newlines; output is 4 characters per 3 bytes rounded
            // up, so 20,000 bytes become 26,668 characters.
            document = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            new ShowMessage(this, "Unable to read the Document Image");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // The spinner position indexes the code list because setMemberName shows memberNameList,
        // which is built in step with memberNoList.
        params.put("MemberCode", memberNoList.get(spin_member.getSelectedItemPosition()));
        params.put("UserID", userDetailsData.getGlobalUserCode());
        params.put("Document", document);

        new VolleyRequest(this, ServiceConnector.KYC_UPLOAD, params, true, response -> {
            try {
                // Expects a KycUpload array whose first object holds ErrorCode and Msg; a missing
                // key or an empty array throws JSONException, which is only printed, so no popup
                // appears.
                JSONObject details = new JSONObject(response).getJSONArray("KycUpload").getJSONObject(0);
                // ErrorCode 0 means success, and that popup's OK leaves the screen; any other code
                // shows the server's Msg and keeps the screen open so the upload can be sent
                // again.
                if (details.getInt("ErrorCode") == 0) {
                    PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.success, "OK", "", "KYC Uploaded Successfully!!", details.getString("Msg"), "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
                } else {
                    PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "Sorry!!", details.getString("Msg"), "", new PopupCallBackButton() {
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
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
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
     * Fetches every member with no parameters; this reply's status key is Error_Code, not the
     * ErrorCode of the upload reply. A non-zero code shows a popup and leaves the lists and the
     * spinner unchanged.
     */
    private void serviceForMemberNameList() {
        if (Utility.checkConnectivity(this)) {
            new VolleyRequest(this, ServiceConnector.LOAD_ALL_MEMBER, null, true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("Error_Code") == 0) {
                        JSONArray array = object.getJSONArray("AllMember");
                        // Clearing both lists first keeps them the same length and index-aligned
                        // if this runs again.
                        memberNoList.clear();
                        memberNameList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            // getString throws when either key is missing, which stops the loop
                            // partway; setMemberName is then skipped and the spinner gets no
                            // adapter.
                            memberNoList.add(jsonObject.getString("MemberCode"));
                            memberNameList.add(jsonObject.getString("MemberName"));
                        }
                        setMemberName();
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
                    // Without a connection there are no members to pick from, so OK leaves the
                    // screen.
                    onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    private void setMemberName() {
        // The adapter wraps memberNameList itself, so spinner position i matches memberNoList
        // index i.
        ArrayAdapter<String> adapterMember = new ArrayAdapter<>(this, R.layout.spinner_item, memberNameList);
        spin_member.setAdapter(adapterMember);
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        spin_member = findViewById(R.id.spin_member);
        tv_document = findViewById(R.id.tv_document);
        btn_choose = findViewById(R.id.btn_choose);
        btn_upload = findViewById(R.id.btn_upload);

        // The title is the menu name the opener passed under INTENT_MENU_NAME; without that extra
        // the title shows empty.
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_MENU_NAME));
        userDetailsData = UserData.getInstance();
    }

    /**
     * The back arrow and the success popup both come through here, so each exit runs
     * ActivityUtil.finishAnim after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }
}
