/*
 * Serves as the app's main menu. Each button either starts one screen through openOnClick or shows
 * a bottom sheet, and other buttons sync the word data and mail the logs. On creation, this
 * activity registers as listener with TrialManager and with the Amazon and Google purchase
 * managers, then starts each of them. Their callbacks set the trial status text or show a toast.
 * The Amazon manager is refreshed on every resume, and the Google manager is torn down before the
 * activity is destroyed.
 */
package com.lorlanor.ekalipitts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.BuildConfig;
import com.lorlanor.ekalipitts.HomeActivity;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.bottomsheet.BuyOptionDialogFragment;
import com.lorlanor.ekalipitts.bottomsheet.CallAnnouncerSettingDialogFragment;
import com.lorlanor.ekalipitts.bottomsheet.ScanRugbeeDeviceFragment;
import com.lorlanor.ekalipitts.inapppurchase.AmazonIAPManager;
import com.lorlanor.ekalipitts.inapppurchase.GoogleIAPManager;
import com.lorlanor.ekalipitts.inapppurchase.InAppPurchaseListener;
import com.lorlanor.ekalipitts.manager.TrialManager;
import com.lorlanor.ekalipitts.model.User;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;
import com.ralrinex.logger.AppLogger;
import com.ralrinex.logger.LogDispatchManager;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import es.dmoral.toasty.Toasty;

/**
 * The hub: opens every screen and sheet, runs the trial check and the purchase managers, and
 * shows the trial state.
 */
public class DashboardActivity extends BaseActivity implements TrialManager.TrialManagerListener, InAppPurchaseListener {

    private TextView textTrialStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_dashboard);
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.dashboard);
        // The logger is initialised on every dashboard creation, before the purchase and trial
        // managers start below.
        AppLogger.getInstance().initializeLogger(this, "EkalipiCallAnnouncer");
        textTrialStatus = findViewById(R.id.text_trial_status);

        openOnClick(R.id.button_contacts, ContactListActivity.class);
        openOnClick(R.id.button_voice_command, VoiceCommandActivity.class);
        openOnClick(R.id.button_vocalizer_setting, VocalizerSettingActivity.class);
        openOnClick(R.id.button_audio_setting, AudioSettingsActivity.class);
        openOnClick(R.id.button_call_log, CallLogManagerActivity.class);
        openOnClick(R.id.button_call_blocker, CallBlockerActivity.class);
        openOnClick(R.id.button_number_player, HomeActivity.class);
        findViewById(R.id.button_call_announcer).setOnClickListener(view ->
                new CallAnnouncerSettingDialogFragment().show(getSupportFragmentManager(), "callAnnouncer"));
        findViewById(R.id.button_buy).setOnClickListener(view ->
                new BuyOptionDialogFragment().show(getSupportFragmentManager(), "buyOption"));
        findViewById(R.id.button_scan_device).setOnClickListener(view -> {
            ScanRugbeeDeviceFragment scanFragment = new ScanRugbeeDeviceFragment();
            // Picking a scanned device only shows its address in a toast; nothing here stores or
            // connects to it.
            scanFragment.setOnDeviceClickListener(address -> Toasty.info(this, "Selected device " + address).show());
            scanFragment.show(getSupportFragmentManager(), "scanDevice");
        });
        findViewById(R.id.button_sync_words).setOnClickListener(view -> App.syncWordDataFromServer(this));
        findViewById(R.id.button_send_logs).setOnClickListener(view -> sendLogs());

        // The listener is registered before initTrial, so any callback that initTrial makes
        // reaches this activity. The purchase managers below follow the same order.
        TrialManager.getInstance().setTrialManagerListener(this);
        TrialManager.getInstance().initTrial(this);
        AmazonIAPManager.getInstance().setInAppPurchaseListener(this);
        AmazonIAPManager.getInstance().setupIAPOnCreate(this);
        GoogleIAPManager.getInstance().setInAppPurchaseListener(this);
        GoogleIAPManager.getInstance().setupOnCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the Amazon manager has a resume step; the Google manager is set up once in
        // onCreate.
        AmazonIAPManager.getInstance().setupIAPOnResume();
    }

    @Override
    protected void onDestroy() {
        // The Google manager is torn down before super.onDestroy, while the activity is still
        // fully alive.
        GoogleIAPManager.getInstance().setupOnDestroy();
        super.onDestroy();
    }

    /**
     * Each call wires one button to start the given activity class with a plain Intent that
     * carries no extras.
     */
    private void openOnClick(int buttonId, Class<?> screen) {
        findViewById(buttonId).setOnClickListener(view -> startActivity(new Intent(this, screen)));
    }

    /**
     * Mails the log files with the registered user's details (or as an unregistered user).
     */
    private void sendLogs() {
        User user = new MyEkalipiPref(this).getUser();
        // With no user stored, logUser stays null and LogDispatchManager receives null in place of
        // the user's details.
        LogDispatchManager.LogUser logUser = null;
        if (user != null) {
            logUser = new LogDispatchManager.LogUser();
            logUser.setName(user.getName());
            logUser.setMobile(user.getMobile());
            logUser.setEmail(user.getEmail());
            logUser.setAppName(getString(R.string.app_name));
            logUser.setAppVersion(BuildConfig.VERSION_NAME);
        }
        LogDispatchManager logDispatchManager = new LogDispatchManager(this, logUser);
        // The toast is posted through runOnUiThread, so it shows on the main thread whichever
        // thread reports the error.
        logDispatchManager.setErrorDispatchListener((message, status) ->
                runOnUiThread(() -> Toasty.info(this, message).show()));
        // Each upload gets a fresh random UUID.
        logDispatchManager.upload(this, UUID.randomUUID(), "Log files sent from the dashboard");
    }

    @Override
    public void onTrialExpired() {
        textTrialStatus.setText(R.string.trial_over);
    }

    @Override
    public void onTrailRemainingTime(long millis) {
        // toDays truncates the time, so 36 hours left shows as 1 day and anything under 24 hours
        // shows as 0.
        textTrialStatus.setText(getString(R.string.trial_remaining, TimeUnit.MILLISECONDS.toDays(millis)));
    }

    @Override
    public void onCompletePurchase(String orderId, Date purchaseTime) {
        Toasty.success(this, "Purchase completed: " + orderId).show();
    }

    @Override
    public void onErrorPurchase(String message) {
        Toasty.error(this, message).show();
    }
}
