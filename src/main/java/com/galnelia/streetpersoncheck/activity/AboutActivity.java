/*
 * Shows an about screen whose text is the app name followed by "V" and the version from
 * MyApp.getVersion(). A click on the top back view closes the screen.
 */
package com.galnelia.streetpersoncheck.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnelia.streetpersoncheck.R;
import com.galnelia.streetpersoncheck.app.BaseActivity;
import com.galnelia.streetpersoncheck.app.MyApp;
import com.galnelia.streetpersoncheck.util.MyClickUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        initView();
    }

    private void initView() {
        findViewById(R.id.topBackView).setOnClickListener(this);
        TextView topTitleView = findViewById(R.id.topTitleView);
        topTitleView.setText(getResources().getString(R.string.lab_setting_about));

        TextView textViewAppName = findViewById(R.id.textViewAppName);
        // With version "2.1" the text reads "<app name> V2.1".
        textViewAppName.setText(String.format("%s V%s", getResources().getString(R.string.app_name), MyApp.getVersion()));
    }

    @Override
    public void onClick(View v) {
        // A click that comes too soon after the last one is dropped, so a quick double tap cannot
        // run finish twice.
        if (MyClickUtils.isFastDoubleClick()) {
            return;
        }

        if (R.id.topBackView == v.getId()) {
            finish();
        }
    }
}
