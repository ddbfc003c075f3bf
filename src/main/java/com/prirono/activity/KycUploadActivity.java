package com.prirono.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prirono.R;
import com.prirono.services.Constants;
import com.prirono.utility.ActivityUtil;

/**
 * KYC upload screen, opened from the drawer. For now it only shows its title and a way back.
 */
public class KycUploadActivity extends AppCompatActivity {

    ImageView iv_back;
    TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_upload);

        initView();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(v -> onBackPressed());
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);

        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_MENU_NAME));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }
}
