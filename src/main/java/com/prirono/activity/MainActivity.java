/*
 * Shows the dashboard after login: a navigation drawer with fixed links, a horizontal list of
 * collection totals and a grid of menu entries. Both lists are fetched from the server for the
 * user code held in the UserData singleton. initView binds the views and the singleton in
 * onCreate. onResume reloads both lists each time the screen returns to the foreground, clearing
 * and refilling the backing lists before building fresh adapters. Grid taps reach onItemClick,
 * which opens SubMenuActivity for entries flagged as submenus and otherwise a screen chosen from
 * the entry's image name; tile detail taps open the collection report.
 */
package com.prirono.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirono.PopUp.PopupCallBackButton;
import com.prirono.PopUp.PopupClass;
import com.prirono.R;
import com.prirono.adapter.DashboardCollectionAdapter;
import com.prirono.adapter.MainMenuAdapter;
import com.prirono.helper.AdapterItemClickListener;
import com.prirono.model.DashboardCollectionData;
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

/**
 * Acts as its own click listener for both adapters: MainMenuAdapter reports grid taps through
 * onItemClick, and DashboardCollectionAdapter reports detail taps through onViewDetailsClick.
 */
public class MainActivity extends AppCompatActivity implements AdapterItemClickListener,
        DashboardCollectionAdapter.DashboardCollectionListener {

    ImageView iv_menu;
    ImageView iv_nav_close;
    TextView tv_user_name;

    LinearLayout ll_dashboard;
    LinearLayout ll_profile;
    LinearLayout ll_change_password;
    LinearLayout ll_collection_report;
    LinearLayout ll_kyc;
    LinearLayout ll_logout;
    DrawerLayout drawer_layout;
    GridView gv_main_list;
    RecyclerView rv_collection;

    /**
     * Backing list for the grid. onItemClick indexes it with the adapter position, so it must stay
     * in step with what mainMenuAdapter shows.
     */
    List<MenuData> menuDataList = new ArrayList<>();
    List<DashboardCollectionData> dashboardCollectionDataList = new ArrayList<>();

    MainMenuAdapter mainMenuAdapter;
    DashboardCollectionAdapter dashboardCollectionAdapter;

    UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        setListener();
    }

    /**
     * Every drawer link closes the drawer first. Each link except the dashboard then opens its
     * screen with an intent carrying the title under Constants.INTENT_MENU_NAME; the dashboard
     * link only closes the drawer, since this screen is already showing.
     */
    private void setListener() {

        iv_menu.setOnClickListener(view -> {
            drawer_layout.openDrawer(GravityCompat.START);
        });

        iv_nav_close.setOnClickListener(view -> {
            drawer_layout.closeDrawer(GravityCompat.START);
        });

        ll_dashboard.setOnClickListener(view -> {
            drawer_layout.closeDrawer(GravityCompat.START);
        });

        ll_profile.setOnClickListener(view -> {
            drawer_layout.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(this, MyProfileActivity.class);
            intent.putExtra(Constants.INTENT_MENU_NAME, "My Profile");
            ActivityUtil.openActivityWithData(this, intent, true, false);
        });

        ll_change_password.setOnClickListener(view -> {
            drawer_layout.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            intent.putExtra(Constants.INTENT_MENU_NAME, "Change Password");
            ActivityUtil.openActivityWithData(this, intent, true, false);
        });

        ll_collection_report.setOnClickListener(view -> {
            drawer_layout.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(this, CollectionReportActivity.class);
            intent.putExtra(Constants.INTENT_MENU_NAME, "Collection Report");
            ActivityUtil.openActivityWithData(this, intent, true, false);
        });

        ll_kyc.setOnClickListener(view -> {
            drawer_layout.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(this, KycUploadActivity.class);
            intent.putExtra(Constants.INTENT_MENU_NAME, "KYC Upload");
            ActivityUtil.openActivityWithData(this, intent, true, false);
        });

        ll_logout.setOnClickListener(view -> {
            drawer_layout.closeDrawer(GravityCompat.START);
            showLogoutDialog();
        });
    }

    /**
     * Builds the logout confirmation from the popup_log_out layout. setCancelable(false) means
     * back or an outside touch cannot dismiss it, so one of the two buttons must be pressed.
     */
    private void showLogoutDialog() {
        Dialog customDialog = new Dialog(MainActivity.this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        customDialog.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.popup_log_out, null);
        customDialog.setContentView(view);

        TextView tv_popup_title = view.findViewById(R.id.tv_popup_title);
        Button btn_1 = view.findViewById(R.id.btn_1);
        Button btn_2 = view.findViewById(R.id.btn_2);

        Typeface typeface = ResourcesCompat.getFont(MainActivity.this, R.font.calibri_normal);
        Typeface header_typeface = ResourcesCompat.getFont(MainActivity.this, R.font.calibri_bold);
        tv_popup_title.setTypeface(header_typeface);
        btn_1.setTypeface(typeface);
        btn_2.setTypeface(typeface);

        // Confirm: opens the login screen, then finishAffinity finishes this activity and the ones
        // below it in the task, so back from the login screen cannot return to the dashboard.
        btn_1.setOnClickListener(viewButton -> {
            ActivityUtil.openActivityWithAnim(MainActivity.this, LogActivity.class, true, true);
            finishAffinity();
            customDialog.dismiss();
        });
        btn_2.setOnClickListener(viewButton -> {
            customDialog.dismiss();
        });
        customDialog.show();
    }

    /**
     * Runs both fetches on every resume, including the first after onCreate and each return from a
     * child screen, so totals and menu permissions stay current. When offline, each fetch shows
     * its own no-internet popup, so two popups appear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getCollectionAmountList();
        getMainGridList();
    }

    /**
     * Fetches the collection totals for the logged-in user. An Error_Code of 0 rebuilds the list
     * from DashboardDetails, taking Head as the title and Amount as a double. Any other code shows
     * a no-collection popup and keeps the previous entries.
     */
    private void getCollectionAmountList() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("UserID", userData.getGlobalUserCode());
            new VolleyRequest(MainActivity.this, ServiceConnector.DASHBOARD_COLLECTION_LIST, params, false,
                    response -> {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("Error_Code") == 0) {
                                JSONArray array = object.getJSONArray("DashboardDetails");
                                // Clearing before the loop keeps repeated resumes from appending
                                // duplicate tiles.
                                dashboardCollectionDataList.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    DashboardCollectionData dashboardCollectionData = new DashboardCollectionData();
                                    dashboardCollectionData.setTitle(jsonObject.getString("Head"));
                                    // getString and getDouble throw JSONException on a missing or
                                    // non-numeric field. That aborts the loop before
                                    // initCollectionAdapter runs, leaving only the entries parsed
                                    // so far in the list.
                                    dashboardCollectionData.setAmount(jsonObject.getDouble("Amount"));
                                    dashboardCollectionDataList.add(dashboardCollectionData);
                                }
                                initCollectionAdapter();
                            } else {
                                PopupClass.showPopUpWithTitleMessageOneButton(MainActivity.this,
                                        R.drawable.icon_cry_emoji, "OK", "",
                                        "No Collection found", "", "",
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
                new ShowMessage(MainActivity.this, error);
            });
        } else {
            // Offline here means pressing OK finishes this activity.
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "",
                    "", "Sorry, No Internet connection found, Please check your network connection", ""
                    , new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            finish();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * Fetches the grid entries allowed for this user and member type. Each MainMenuList element
     * supplies mid, MenuName, ImgName and the isSubmenu flag. A non-zero Error_Code is treated as
     * no menu permission, and OK then finishes the activity.
     */
    private void getMainGridList() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("UserID", userData.getGlobalUserCode());
            params.put("USerType", getResources().getString(R.string.user_type));

            new VolleyRequest(MainActivity.this, ServiceConnector.MAIN_MENU_LIST, params, false,
                    response -> {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("Error_Code") == 0) {
                                JSONArray array = object.getJSONArray("MainMenuList");
                                // Cleared for the same reason as the collection list, so each
                                // resume shows the server's current menu only once.
                                menuDataList.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    MenuData menuData = new MenuData();
                                    menuData.setmId(jsonObject.getString("mid"));
                                    menuData.setMenuName(jsonObject.getString("MenuName"));
                                    menuData.setImageName(jsonObject.getString("ImgName"));
                                    menuData.setIsSubmenu(jsonObject.getInt("isSubmenu"));
                                    menuDataList.add(menuData);
                                }
                                initMainMenuAdapter();
                            } else {
                                PopupClass.showPopUpWithTitleMessageOneButton(MainActivity.this,
                                        R.drawable.icon_cry_emoji, "OK", "",
                                        "No menu permission", "", "",
                                        new PopupCallBackButton() {
                                            @Override
                                            public void onFirstButtonClick() {
                                                finish();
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
                new ShowMessage(MainActivity.this, error);
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "",
                    "", "Sorry, No Internet connection found, Please check your network connection", ""
                    , new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            MainActivity.this.finish();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * Creates a new adapter over the shared list on each successful fetch, with a horizontal,
     * non-reversed LinearLayoutManager, so the totals scroll sideways.
     */
    private void initCollectionAdapter() {
        dashboardCollectionAdapter = new DashboardCollectionAdapter(this, dashboardCollectionDataList, this);
        rv_collection.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rv_collection.setAdapter(dashboardCollectionAdapter);
    }

    /**
     * Rebuilt after every successful menu fetch, so grid positions match the freshly filled
     * menuDataList.
     */
    private void initMainMenuAdapter() {
        mainMenuAdapter = new MainMenuAdapter(this, menuDataList, this);
        gv_main_list.setAdapter(mainMenuAdapter);
    }

    /**
     * Must run before setListener and onResume, since both use these views and userData. The user
     * name is set once here, from whatever the login stored in UserData.
     */
    private void initView() {
        userData = UserData.getInstance();
        iv_menu = findViewById(R.id.iv_menu);
        iv_nav_close = findViewById(R.id.iv_nav_close);
        tv_user_name = findViewById(R.id.tv_user_name);

        ll_dashboard = findViewById(R.id.ll_dashboard);
        ll_profile = findViewById(R.id.ll_profile);
        ll_change_password = findViewById(R.id.ll_change_password);
        ll_collection_report = findViewById(R.id.ll_collection_report);
        ll_kyc = findViewById(R.id.ll_kyc);
        ll_logout = findViewById(R.id.ll_logout);
        drawer_layout = findViewById(R.id.drawer_layout);
        gv_main_list = findViewById(R.id.gv_main_list);
        rv_collection = findViewById(R.id.rv_collection);

        tv_user_name.setText(userData.getGlobalUserName());

    }


    /**
     * A flag of exactly 1 opens SubMenuActivity with the entry's id and name. Any other value
     * treats the entry as a leaf and picks the target activity from its image name through
     * Utility.getClassName. For example, an entry with isSubmenu 0 takes the else branch.
     */
    @Override
    public void onItemClick(int position) {
        if (menuDataList.get(position).getIsSubmenu() == 1) {
            Intent intent = new Intent(this, SubMenuActivity.class);
            intent.putExtra(Constants.INTENT_MENU_ID, menuDataList.get(position).getmId());
            intent.putExtra(Constants.INTENT_MENU_NAME, menuDataList.get(position).getMenuName());
            ActivityUtil.openActivityWithData(this, intent, true, false);
        } else {
            MenuData menuData = menuDataList.get(position);
            Intent intent = new Intent(this, Utility.getClassName(menuData.getImageName()).getClass());
            intent.putExtra(Constants.INTENT_MENU_NAME, menuData.getMenuName());
            ActivityUtil.openActivityWithData(this, intent, true, false);
        }
    }

    /**
     * The position is not used: every tile opens the same collection report as the drawer link.
     */
    @Override
    public void onViewDetailsClick(int position) {
        Intent intent = new Intent(this, CollectionReportActivity.class);
        intent.putExtra(Constants.INTENT_MENU_NAME, "Collection Report");
        ActivityUtil.openActivityWithData(this, intent, true, false);
    }
}
