/*
 * Shows the sub-menu entries of one main-menu item as a grid and opens the screen chosen for each
 * entry. onCreate reads the menu id and title from the launching intent. Every onResume then
 * reloads the list from the server, sending the signed-in user's code, the user type string and
 * that menu id. A successful reply refills menuDataList and builds a new SubMenuAdapter, whose
 * taps come back through onItemClick. An error code or a missing connection shows a popup whose
 * button goes back.
 */
package com.prirono.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prirono.PopUp.PopupCallBackButton;
import com.prirono.PopUp.PopupClass;
import com.prirono.R;
import com.prirono.adapter.SubMenuAdapter;
import com.prirono.helper.AdapterItemClickListener;
import com.prirono.model.MenuData;
import com.prirono.model.UserData;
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

public class SubMenuActivity extends AppCompatActivity implements AdapterItemClickListener {

    // View.
    ImageView iv_back;

    TextView tv_title;

    GridView gv_sub_menu;

    SubMenuAdapter subMenuAdapter;
    /**
     * Shared with the adapter. The same list object is cleared and refilled on each reload, and
     * onItemClick indexes into it by grid position.
     */
    List<MenuData> menuDataList = new ArrayList<>();

    String title;

    /**
     * Menu id taken from the intent extra and sent as MID; it is null if the caller did not set
     * the extra.
     */
    String menuId;

    /**
     * Singleton user data whose global user code is sent as UserID.
     */
    UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sub_menu);

        initView();

        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(view -> onBackPressed());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the grid every time the user returns from
        // a sub-screen, at the cost of one request per resume.
        getSubMenuList();
    }

    private void getSubMenuList() {
        if (Utility.checkConnectivity(SubMenuActivity.this)) {
            HashMap<String,String> params = new HashMap<>();
            params.put("UserID",userData.getGlobalUserCode());
            params.put("USerType",getResources().getString(R.string.user_type));
            params.put("MID",menuId);
            new VolleyRequest(SubMenuActivity.this,
            ServiceConnector.SUB_MENU_LIST,
            params, false,
            response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errorCode = jsonObject.getInt("Error_Code");
                    if (errorCode == 0)
                    {
                        JSONArray jsonArray = jsonObject.getJSONArray("SUBMenuList");
                        // Clearing first stops entries from piling up across repeated onResume
                        // loads.
                        menuDataList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getString throws if mid, MenuName or ImgName is missing. The
                            // exception is only logged, initSubMenuAdapter is skipped, and the
                            // list keeps only the entries parsed before the bad one.
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            MenuData menuData = new MenuData();
                            menuData.setmId(jsonObject1.getString("mid"));
                            menuData.setMenuName(jsonObject1.getString("MenuName"));
                            menuData.setImageName(jsonObject1.getString("ImgName"));
                            menuDataList.add(menuData);
                        }
                        // A new adapter is built on every successful load instead of notifying the
                        // old one.
                        initSubMenuAdapter();
                    }
                    else
                    {
                        // SHOW POPUP FOR NO MENU PERMISSION
                        PopupClass.showPopUpWithTitleMessageOneButton(SubMenuActivity.this,
                                R.drawable.icon_cry_emoji, "OK", "", "No menu permission",
                                "", "",
                                new PopupCallBackButton() {
                                    @Override
                                    public void onFirstButtonClick() {
                                        // FINISH SUB MENU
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
            },
            error -> new ShowMessage(SubMenuActivity.this, error));
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(SubMenuActivity.this,
                    R.drawable.no_internet,
                    "Ok", "", "",
                    "Sorry, No Internet connection found, Please check your network connection",
                    "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            // NO INTERNET CONNECTION FINISH SUB MENU
                            onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    private void initSubMenuAdapter()
    {
        // Passing this activity as the listener routes grid taps to onItemClick.
        subMenuAdapter = new SubMenuAdapter(SubMenuActivity.this, menuDataList, this);
        gv_sub_menu.setAdapter(subMenuAdapter);
    }

    private void initView() {
        // Initialize.
        userData = UserData.getInstance();

        iv_back = findViewById(R.id.iv_back);

        tv_title = findViewById(R.id.tv_title);

        gv_sub_menu = findViewById(R.id.gv_sub_menu);

        // Callers must set both extras under these Constants keys; a missing extra gives null.
        menuId = getIntent().getStringExtra(Constants.INTENT_MENU_ID);

        title = getIntent().getStringExtra(Constants.INTENT_MENU_NAME);

        // Set title name.
        tv_title.setText(title);
    }

    @Override
    public void onItemClick(int position) {
        MenuData menuData = menuDataList.get(position);
        // The target class comes from the entry's image name through Utility.getClassName. The
        // same image name is also passed on as an extra.
        Intent intent = new Intent(this,Utility.getClassName(menuData.getImageName()).getClass());
        intent.putExtra(Constants.INTENT_SUB_MENU_NAME,menuData.getMenuName());
        intent.putExtra(Constants.INTENT_SUB_MENU_IMAGE_NAME,menuData.getImageName());
        ActivityUtil.openActivityWithData(SubMenuActivity.this,intent,true,false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity, so the exit transition applies
        // to that finish.
        ActivityUtil.finishAnim(SubMenuActivity.this);
    }
}
