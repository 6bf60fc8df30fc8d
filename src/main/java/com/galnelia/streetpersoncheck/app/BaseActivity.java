/*
 * Each subclass is pushed onto AppActivityManager after super.onCreate and removed before
 * super.onDestroy, so the manager's stack holds the screens that are currently alive.
 */
package com.galnelia.streetpersoncheck.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 所有界面的基类：存活期间登记在AppActivityManager中
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppActivityManager.getAppActivityManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppActivityManager.getAppActivityManager().removeActivity(this);
        super.onDestroy();
    }
}
