/*
 * Checkout and activation screen for a paid feature level chosen by the "activationType" extra,
 * where 1 is the basic product and 2 the Bose AR one. The checkout button passes activationType to
 * Utility.launchCheckoutCCAvenue. When Utility.isConnected is true, the activate button posts the
 * entered key and the device's ANDROID_ID to the activation endpoint. A reply with status 0 sets
 * the purchase flag for that type in MyEkalipiPref, and confirming the success dialog finishes the
 * screen with RESULT_OK for the caller.
 */
package com.lorlanor.ekalipitts.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.koushikdutta.ion.Ion;
import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.Utility;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

public class CCavenuPurchaseActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private EditText  editTextActivationKey;
    /**
     * 1 means basic and 2 means Bose AR; any other value is stored as a basic purchase after a
     * successful activation.
     */
    private int activationType=1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccavenue_purchase);
        // A missing extra also gives 1; a value other than 1 or 2 leaves the heading text as the
        // layout defines it.
        activationType = getIntent() != null ? getIntent().getIntExtra("activationType", 1) : 1;
        if (activationType == 1) {
            TextView textView = (TextView) findViewById(R.id.typeOfECA);
            textView.setText("Checkout ECA basic");
        } else if (activationType == 2) {
            TextView textView = (TextView) findViewById(R.id.typeOfECA);
            textView.setText("Checkout ECA With Bose AR Feature");
        }
        // initView assigns editTextActivationKey, which activateKey reads when the activate button
        // is clicked.
        initView();
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button_activateKey:
                // Without a connection an error dialog is shown and no request is sent.
                if (!Utility.isConnected()) {
                    Utility.showAlertDialog(this, "ERROR", "Please check internet connection setting. \n please try again later");
                    return;
                }
                activateKey();
                break;
            case R.id.button_checkout:
                Utility.launchCheckoutCCAvenue(this,activationType);
                break;

        }
    }


    @SuppressLint("HardwareIds")
    public void activateKey() {
        MyEkalipiPref pref = new MyEkalipiPref(App.getInstance().getApplicationContext());
        KProgressHUD hud = Utility.showKdProgressDialog(this, "Activating Key...");
        // Request body: tid is the key exactly as typed, deviceId is this device's ANDROID_ID,
        // activationType is this screen's type and isAutoActivate is false.
        JsonObject json = new JsonObject();
        json.addProperty("tid", editTextActivationKey.getText().toString());
        json.addProperty("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        json.addProperty("activationType",activationType);
        json.addProperty("isAutoActivate",false);

        // Ion sends the request asynchronously, and the callback receives either an exception e or
        // the parsed JSON reply.
        Ion.with(this)
                .load(Utility.serverUrl("https://www.payments-host.example/ccavenue/transDetails/activateProductV3.php"))
                .setJsonObjectBody(json)
                .asJsonObject().setCallback((e, result) -> {
            // When e is not null no dialog is shown; only the progress indicator below is hidden.
            if (e == null) {
                int status = result.get("status").getAsInt();
                // Only status 0 counts as success; for example, a reply with status 1 leads to the
                // invalid key dialog.
                if (status == 0) {

                    if (activationType==1) {
                        new MyEkalipiPref(CCavenuPurchaseActivity.this).setBoolValue("isProductPurchased", true);
                    }else if(activationType==2){
                        new MyEkalipiPref(CCavenuPurchaseActivity.this).setBoolValue("isBoseProductPurchased", true);
                    }else{
                        new MyEkalipiPref(CCavenuPurchaseActivity.this).setBoolValue("isProductPurchased", true);
                    }
                    Utility.showAlertDialog(CCavenuPurchaseActivity.this, "Success", "You activation is completed", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent();
                            // RESULT_OK is set before finish so that the activity that started
                            // this screen receives it.
                            setResult(RESULT_OK,intent);
                            finish();
                            dialog.dismiss();
                        }
                    });
                } else {
                    Utility.showAlertDialog(this, "ERROR", "Invalid activation key.");
                }
            }
            // Reached after success, rejection and request error alike, so the progress HUD is
            // closed in each of these outcomes.
            Utility.hideKdProgressDialog(hud);
        });
    }


    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp);
        getSupportActionBar().setHomeAsUpIndicator(0);
        getSupportActionBar().setTitle("");
        setToolbarTitle("Activation");

    }

    private void setToolbarTitle(String title) {
        if (toolbar != null) {
            TextView txtTitle = toolbar.findViewById(R.id.toolbar_title);
            txtTitle.setText(title);
        }
    }

    private void initView() {
        findViewById(R.id.button_activateKey).setOnClickListener(this);
        findViewById(R.id.button_checkout).setOnClickListener(this);

        editTextActivationKey = (EditText) findViewById(R.id.edtActivationKey);
    }

}
