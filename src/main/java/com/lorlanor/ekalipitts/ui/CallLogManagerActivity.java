/*
 * Call blocker settings screen that also lists the device call log. The unknown-caller checkbox
 * writes "isUnknownCallBlocked" to MyEkalipiPref on every change, and the SMS config view opens
 * SmsConfigActivity. Loading the log needs READ_CONTACTS and READ_CALL_LOG.
 * checkPermissionToExecute runs loadLogs at once when both are held and requests them otherwise.
 * onRequestPermissionsResult then runs the same runnable only when every requested permission was
 * granted.
 */
package com.lorlanor.ekalipitts.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.adapter.LogsAdapter;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;
import com.wickerlabs.logmanager.LogObject;
import com.wickerlabs.logmanager.LogsManager;

import java.util.List;

public class CallLogManagerActivity extends BaseActivity {

    /**
     * Request code compared in onRequestPermissionsResult so that results of other requests are
     * ignored.
     */
    private static final int READ_LOGS = 725;
    MyEkalipiPref pref;
    Toolbar toolbar;
    private ListView logList;
    private Runnable logsRunnable;
    private String[] requiredPermissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so that BaseActivity's toolbar lookup finds the toolbar in
        // this layout.
        setContentView(R.layout.activity_call_log_manager);
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.call_blocker);
        pref = new MyEkalipiPref(CallLogManagerActivity.this);
        ((CheckBox) findViewById(R.id.checkBlockUnknownCalls)).setChecked(pref.getBoolValue("isUnknownCallBlocked"));
        ((CheckBox) findViewById(R.id.checkBlockUnknownCalls)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                pref.setBoolValue("isUnknownCallBlocked", isChecked);
            }
        });
        findViewById(R.id.smsConfigSetting).setOnClickListener(view -> startActivity(new Intent(this, SmsConfigActivity.class)));
        logList = findViewById(R.id.LogsList);
        // The call log is read once both permissions are held; otherwise they are asked for first.
        logsRunnable = this::loadLogs;
        checkPermissionToExecute(requiredPermissions, READ_LOGS, logsRunnable);

    }


    private void loadLogs() {
        LogsManager logsManager = new LogsManager(this);
        List<LogObject> logs = logsManager.getLogs(LogsManager.ALL_CALLS);
        // newest entries first
        logs.sort((log1, log2) -> {
            Long date1 = log1.getDate();
            Long date2 = log2.getDate();
            // The reversed comparison sorts by date in descending order: for dates 200 and 100,
            // the entry dated 200 comes first.
            return date2.compareTo(date1);
        });
        LogsAdapter logsAdapter = new LogsAdapter(this, R.layout.log_layout, logs);
        logList.setAdapter(logsAdapter);
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissionToExecute(String[] permissions, int requestCode, Runnable operation) {
        // Only indexes 0 and 1 are checked, so the array needs at least two permissions; if either
        // one is missing, the whole array is requested.
        boolean firstNotGranted = (ContextCompat.checkSelfPermission(this,
                permissions[0])
                != PackageManager.PERMISSION_GRANTED);
        boolean secondNotGranted = (ContextCompat.checkSelfPermission(this,
                permissions[1])
                != PackageManager.PERMISSION_GRANTED);
        boolean permissionNotGranted = firstNotGranted || secondNotGranted;
        if (permissionNotGranted) {
            requestPermissions(permissions,
                    requestCode);
        } else {
            operation.run();
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was interrupted, so nothing is loaded.
        if (requestCode != READ_LOGS || grantResults.length == 0) {
            return;
        }
        // A single denial ends the method here, so the list gets no adapter until both permissions
        // are granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        logsRunnable.run();
    }


}
