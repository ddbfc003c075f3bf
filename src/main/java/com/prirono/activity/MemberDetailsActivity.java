/*
 * Loads the logged-in collector's members and shows them as a vertical list, with a sliding detail
 * panel for the member that is tapped. onCreate binds the views, wires back handling, then sends
 * one request carrying the collector code. When Error_Code is 0, the response is parsed into
 * memberProfileClassList and handed to the adapter. Any other code, a parse failure, a network
 * error or a lack of connectivity shows a one-button popup whose OK leaves the screen. Taps come
 * back through onItemClick, which reads the same list by position.
 */
package com.prirono.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirono.PopUp.PopupCallBackButton;
import com.prirono.PopUp.PopupClass;
import com.prirono.R;
import com.prirono.adapter.MyMemberProfileAdapter;
import com.prirono.model.MemberProfileData;
import com.prirono.model.UserData;
import com.prirono.services.Constants;
import com.prirono.services.ServiceConnector;
import com.prirono.utility.ActivityUtil;
import com.prirono.helper.AdapterItemClickListener;
import com.prirono.utility.Utility;
import com.prirono.utility.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberDetailsActivity extends AppCompatActivity implements AdapterItemClickListener {

    private RelativeLayout rl_main_parent,rl_details_contain_main,rl_details_contain;
    /**
     * Filled from the member-list response and given to the adapter. onItemClick indexes it with
     * the tapped position, so its order must match the rows on screen.
     */
    private List<MemberProfileData> memberProfileClassList = new ArrayList<>();
    private RecyclerView member_recycler;
    private TextView tv_title,tv_name,tv_email,tv_phone,tv_address;
    private Button btn_close;
    private ImageView iv_back;
    private MyMemberProfileAdapter myMemberProfileAdapter;
    private UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_details);

        // initView must run first: setListener uses the views it binds, and the request reads the
        // collector code from the userData it fetches.
        initView();
        setListener();
        serviceForLoadMemberProfile();

    }

    private void setListener() {
        // Passing null still marks the panel clickable. Taps on the panel are therefore consumed
        // there instead of reaching the list beneath, and they trigger no action.
        rl_details_contain.setOnClickListener(null);
        iv_back.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        rl_main_parent = findViewById(R.id.rl_main_parent);
        rl_details_contain = findViewById(R.id.rl_details_contain);
        rl_details_contain_main = findViewById(R.id.rl_details_contain_main);
        tv_title = findViewById(R.id.tv_title);
        tv_name = findViewById(R.id.tv_name);
        tv_email = findViewById(R.id.tv_email);
        tv_phone = findViewById(R.id.tv_phone);
        tv_address = findViewById(R.id.tv_address);
        btn_close = findViewById(R.id.btn_close);
        member_recycler = findViewById(R.id.member_recycler);
        userData = UserData.getInstance();
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_MENU_NAME));
    }

    private void serviceForLoadMemberProfile() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            // The only parameter sent is the collector code from the UserData singleton.
            params.put("CollectorCode", userData.getGlobalUserCode());
            new VolleyRequest(this, ServiceConnector.LOAD_MEMBER_PROFILE, params, true, response -> {
                try {
                    JSONObject fromServer = new JSONObject(response);
                    // getInt throws if Error_Code is absent, which goes to the catch below and
                    // its error popup.
                    if (fromServer.getInt("Error_Code") == 0) {

                        JSONArray json = fromServer.getJSONArray("MemberList");
                        // Cleared before refilling, so a repeated response replaces the rows
                        // instead of appending to them.
                        memberProfileClassList.clear();
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jo = json.getJSONObject(i);

                            // optString yields blank text for a missing key, so an incomplete
                            // member still becomes a row instead of failing the whole list. Every
                            // row gets the same profile_view drawable.
                            memberProfileClassList.add(new MemberProfileData(R.drawable.profile_view,jo.optString("MemberCode"), jo.optString("Name"), jo.optString("PhoneNo"), jo.optString("Address"), jo.optString("Email"),""));
                        }

                        // Reached even when MemberList is an empty array, which gives an empty
                        // list and no popup. A missing MemberList key throws instead and lands in
                        // the catch.
                        setUpMemberProfileAdapter();
                    } else {
                        // Any nonzero Error_Code is reported as no members, and OK leaves the
                        // screen through onBackPressed.
                        PopupClass.showPopUpWithTitleMessageOneButton(MemberDetailsActivity.this,R.drawable.icon_cry_emoji, "OK", "","No Member Found","","", new PopupCallBackButton() {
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
                    PopupClass.showPopUpWithTitleMessageOneButton(MemberDetailsActivity.this,R.drawable.icon_error, "OK", "","Error in loading","","", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
                }
            }, error ->
                    PopupClass.showPopUpWithTitleMessageOneButton(MemberDetailsActivity.this,R.drawable.icon_error, "OK", "",error,"","", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    }));
        } else {
            // Without connectivity no request is made, and OK leaves the screen.
            PopupClass.showPopUpWithTitleMessageOneButton(MemberDetailsActivity.this,R.drawable.no_internet, "Ok", "","","Sorry, No Internet connection found, Please check your network connection","", new PopupCallBackButton() {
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

    private void setUpMemberProfileAdapter() {

        // Passing this as the click listener routes row taps to onItemClick. A fresh adapter is
        // built on every successful load.
        myMemberProfileAdapter = new MyMemberProfileAdapter(this,memberProfileClassList,this);
        member_recycler.setAdapter(myMemberProfileAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        member_recycler.setLayoutManager(layoutManager);

    }

    private Bitmap loadPic(String picPath) {
        // Decodes the Base64 text to bytes and then to a Bitmap. Base64.decode throws
        // IllegalArgumentException on malformed input, and BitmapFactory returns null when the
        // bytes are not an image.
        byte[] pics = Base64.decode(picPath, Base64.DEFAULT);
        Bitmap memPic;
        memPic = BitmapFactory.decodeByteArray(pics, 0, pics.length);

        return memPic;
    }

    @Override
    public void onItemClick(int position) {
        // Shows the overlay and stops the background layout from taking clicks, then plays the
        // slide-down animation on the inner container.
        rl_details_contain.setVisibility(View.VISIBLE);
        rl_main_parent.setClickable(false);
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down_and_bounce);
        rl_details_contain_main.startAnimation(myAnim);
        // position indexes memberProfileClassList directly, the same list the adapter was built
        // on.
        tv_name.setText(memberProfileClassList.get(position).getName());
        tv_email.setText(memberProfileClassList.get(position).getEmail());
        tv_phone.setText(memberProfileClassList.get(position).getPhone());
        tv_address.setText(memberProfileClassList.get(position).getAddress());

        // The close listener is replaced on each tap; closing only hides the overlay.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_details_contain.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // iv_back and every popup's OK route through here, so each exit runs the default back
        // handling and then ActivityUtil.finishAnim.
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }
}
