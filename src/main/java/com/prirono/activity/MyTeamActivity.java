/*
 * Loads the team list for the user code held in UserData and shows it in a RecyclerView. onCreate
 * binds the views, wires the back arrow and posts the code as CollectorCode to the team endpoint.
 * On Error_Code 0, each element of the Team array becomes one MyTeamData row in myTeamDataList,
 * and the list is then given to a new MyTeamAdapter with this activity as its click listener. A
 * non-zero code, a parse failure, a request error or no connectivity each show a one-button popup
 * whose OK leaves through onBackPressed. Tapping a row opens CollectionReportActivity.
 */
package com.prirono.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prirono.PopUp.PopupCallBackButton;
import com.prirono.PopUp.PopupClass;
import com.prirono.R;
import com.prirono.adapter.MyTeamAdapter;
import com.prirono.helper.AdapterItemClickListener;
import com.prirono.model.MyTeamData;
import com.prirono.model.UserData;
import com.prirono.services.Constants;
import com.prirono.services.ServiceConnector;
import com.prirono.utility.ActivityUtil;
import com.prirono.utility.Utility;
import com.prirono.utility.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTeamActivity extends AppCompatActivity implements AdapterItemClickListener {

    ImageView iv_back;
    TextView tv_title;
    RecyclerView rv_my_team;

    UserData userData;
    /**
     * Created once with the activity; each successful reply clears and refills it before it is
     * passed to a new adapter.
     */
    List<MyTeamData> myTeamDataList = new ArrayList<>();

    /**
     * initView must run first: it assigns userData, read by getMyTeamDetails, and the views used
     * by setListener and by the response handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team);

        initView();
        setListener();
        getMyTeamDetails();
    }


    /**
     * Sends one parameter and handles the reply in the success lambda; request failures go to the
     * error lambda and are shown as popups.
     */
    private void getMyTeamDetails(){
        if (Utility.checkConnectivity(MyTeamActivity.this)){
            HashMap<String, String> params = new HashMap<>();
            params.put("CollectorCode", userData.getGlobalUserCode());
            new VolleyRequest(MyTeamActivity.this,
                    ServiceConnector.LOAD_COLLECTOR_TEAM, params, true,
                    response -> {
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            int errorCode = mainObject.getInt("Error_Code");
                            if (errorCode == 0) {
                                JSONArray team = mainObject.getJSONArray("Team");
                                // Clearing first means a second successful load replaces the rows
                                // instead of appending. For example, a 3-item reply after a 5-item
                                // one leaves 3 rows, not 8.
                                myTeamDataList.clear();
                                // An empty Team array adds nothing, but the adapter is still set,
                                // so the user sees an empty list rather than the "No Team Found"
                                // popup.
                                for(int i = 0; i < team.length(); i++){
                                    JSONObject advisor = team.getJSONObject(i);
                                    MyTeamData myTeamData = new MyTeamData();
                                    myTeamData.setAdvCode(advisor.getString("AdvisorCode"));
                                    myTeamData.setAdvName(advisor.getString("AdvisorName"));
                                    myTeamData.setRank(advisor.getString("Rank"));
                                    myTeamData.setIntroCode(advisor.getString("IntroducerCode"));
                                    myTeamData.setIntroName(advisor.getString("IntroName"));
                                    myTeamData.setStatus(advisor.getString("AdvisorStatus"));

                                    myTeamDataList.add(myTeamData);
                                }

                                // Runs only after the whole array has parsed, so the adapter never
                                // receives a half-built list from this reply.
                                initMyTeamListAdapter();
                            }else{
                                // Only a non-zero Error_Code reaches this popup; OK closes the
                                // screen.
                                PopupClass.showPopUpWithTitleMessageOneButton(MyTeamActivity.this,
                                        R.drawable.icon_cry_emoji,
                                        "OK", "",
                                        "No Team Found", "",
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
                        }catch (JSONException e){
                            // Parse failures are logged and reported; OK leaves the screen.
                            e.printStackTrace();
                            PopupClass.showPopUpWithTitleMessageOneButton(MyTeamActivity.this,
                                    R.drawable.icon_error,
                                    "OK", "",
                                    "Error in loading", "",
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
                    }, error -> PopupClass.showPopUpWithTitleMessageOneButton(MyTeamActivity.this,
                    R.drawable.icon_error, "OK", "",
                    error, "",
                    "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    })
            );
        }else{
            // No request is sent while offline; OK closes the screen.
            PopupClass.showPopUpWithTitleMessageOneButton(MyTeamActivity.this,
                    R.drawable.no_internet, "Ok", "",
                    "",
                    "Sorry, No Internet connection found, Please check your network connection",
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
    }

    /**
     * Builds a new adapter on every call and passes this activity as the listener that receives
     * onItemClick.
     */
    private void initMyTeamListAdapter(){
        rv_my_team.setAdapter(new MyTeamAdapter(myTeamDataList, this));
    }

    private void setListener(){
        iv_back.setOnClickListener(v -> onBackPressed());
    }

    private void initView(){
        // Supplies the code sent as CollectorCode.
        userData = UserData.getInstance();

        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        rv_my_team = findViewById(R.id.rv_my_team);

        // A missing menu-name extra gives null here, and the title gets no text from it.
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_MENU_NAME));
    }

    @Override
    public void onBackPressed() {
        // The back arrow and every popup OK route through here, so finishAnim follows each exit.
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }

    @Override
    public void onItemClick(int position) {
        // Every row opens the same CollectionReportActivity through ActivityUtil, whatever its
        // position, with the flags true and false passed as they stand.
        ActivityUtil.openActivityWithAnim(MyTeamActivity.this, CollectionReportActivity.class, true,
                false);
    }
}
