package com.lorlanor.ekalipitts.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lorlanor.ekalipitts.R;

/**
 * First screen: says why the permissions are needed and asks for them. Once they are granted,
 * BaseActivity stores isPer and routes on.
 */
public class PermissionInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_permission_info);
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.permissions);
        findViewById(R.id.button_grant_permission).setOnClickListener(view -> requestPermission());
    }
}
