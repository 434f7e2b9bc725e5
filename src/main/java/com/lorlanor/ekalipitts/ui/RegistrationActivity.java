/*
 * Registers the user with a remote service, or lets them skip straight to the dashboard. onCreate
 * wires the two buttons; the save button validates the fields and calls callRegisterApi, which
 * posts a JSON body asynchronously through Ion and hands the outcome, via
 * RegistrationActivityCallback, to onRegisterApiResponse. Both that request path and the response
 * handler write to MyEkalipiPref, which is the state shared with the rest of the app: contact
 * values are saved before the request is sent, and the User and the "isRegister" flag are saved
 * only on success.
 */
package com.lorlanor.ekalipitts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.ralrinex.logger.AppLogger;
import com.ralrinex.logger.commonHelper.LogHelper;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.koushikdutta.ion.Ion;
import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.Utility;
import com.lorlanor.ekalipitts.battery.BatteryUtils;
import com.lorlanor.ekalipitts.model.User;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import es.dmoral.toasty.Toasty;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Activity to register the user, or continue to the dashboard without registering.
 */
public class RegistrationActivity extends BaseActivity {
    /**
     * Used only by initializeLogger to record the app version once the log file is set up.
     */
    private final Logger logger = LogHelper.getLogger(RegistrationActivity.class);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.new_registration);
        Button submitOptionsButton = findViewById(R.id.button_save);

        Button btnSkip = findViewById(R.id.button_cancel);
        EditText editName = findViewById(R.id.name);
        EditText editPhoneNumber = findViewById(R.id.mobile_number);
        EditText editEmail = findViewById(R.id.email);
        EditText editAddress = findViewById(R.id.address);

        // Skipping writes nothing to preferences, so "isRegister" stays unset. finish() removes
        // this screen so Back does not return to it.
        btnSkip.setOnClickListener(view -> {
            AppLogger.getInstance().logEvent(
                    RegistrationActivity.class.getSimpleName(),
                    "Continue without registration");
            startActivity(new Intent(this, DashboardActivity.class));
            finish();
            Animatoo.animateSlideLeft(this);
        });

        submitOptionsButton.setOnClickListener(view -> {
            AppLogger.getInstance().logEvent(
                    RegistrationActivity.class.getSimpleName(),
                    "Registration save");
            // Fields are checked in order and only the first failing one gets an error. A name of
            // only spaces has a length above zero and passes. The address is never checked, so it
            // may be sent empty.
            if (editName.getText().length() <= 0) {
                Toasty.error(this, "Please enter name.").show();
                editName.setError("Please enter name");
            } else if (!isEmailValid(editEmail.getText().toString())) {
                Toasty.error(this, "Please enter email-id.").show();
                editEmail.setError("Please enter valid email");
            } else if (editPhoneNumber.getText().length() <= 0) {
                Toasty.error(this, "Please enter mobile number.").show();
                editPhoneNumber.setError("Please enter mobile");
            } else {
                callRegisterApi(editName.getText().toString(), editEmail.getText().toString(), editPhoneNumber.getText().toString(), editAddress.getText().toString());
            }
        });


        // This runs on every creation of the activity, after the listeners are set.
        AppLogger.getInstance().initializeLogger(this, "EkalipiCallAnnouncer");
        // The battery-optimization prompt is shown only while the app is still optimized, so a
        // user who has already exempted it is not asked again.
        if (BatteryUtils.isBatteryOptimized(this)) {
            BatteryUtils.checkBatteryOptimization(this);
        }
    }

    /**
     * matches() requires the whole string to fit the pattern, not just a substring of it.
     */
    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void callRegisterApi(String name, String email, String number, String address) {
        MyEkalipiPref pref = new MyEkalipiPref(App.getInstance().getApplicationContext());
        JsonObject data = new JsonObject();
        data.addProperty("name", name);
        data.addProperty("email", email);
        data.addProperty("mobile", number);
        data.addProperty("address", address);
        // ANDROID_ID is sent with the form so the server receives an identifier for this device
        // alongside the contact details.
        data.addProperty("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        // These values are stored before the request goes out, so they remain even when
        // registration later fails.
        new MyEkalipiPref(this).setValue("YourContactName", name);
        new MyEkalipiPref(this).setValue("YourMobileNumber", number);
        new MyEkalipiPref(this).setValue("YourEmail", email);
        // The same dialog is passed to the callback, which dismisses it once the response arrives.
        KProgressHUD progressDialog = Utility.showKdProgressDialog(this, "Registering...");
        // The request is asynchronous: this method returns at once and onRegisterApiResponse runs
        // later through the callback.
        Ion.with(this)
                .load(Utility.serverUrl("https://api.example/worddb/post_api/registeruser.php"))
                .setJsonObjectBody(data)
                .asJsonObject()
                .setCallback(new RegistrationActivityCallback(this, progressDialog, name, email, number));
    }

    /**
     * Handles the registration response; RegistrationActivityCallback hands it on with the values
     * of the request.
     */
    static void onRegisterApiResponse(RegistrationActivity activity, KProgressHUD progressDialog, String name, String email, String number, Exception e, JsonObject result) {
        try {
            if (progressDialog != null) progressDialog.dismiss();
            // Only a call without an exception counts as success; the response body is
            // not read, and on failure the user stays here and is told so.
            if (e == null) {
                // The stored User is built from the values the form sent, not from anything in the
                // server's reply.
                User user = new User();
                user.setName(name);
                user.setMobile(number);
                user.setEmail(email);
                new MyEkalipiPref(App.getInstance().getApplicationContext()).setUser(user);
                Toast.makeText(activity, "Register successfully.", Toast.LENGTH_LONG).show();
                // The "isRegister" flag is written only after the User has been stored.
                new MyEkalipiPref(App.getInstance().getApplicationContext()).setBoolValue("isRegister", true);
                activity.startActivity(new Intent(activity, DashboardActivity.class));
                activity.finish();
                Animatoo.animateSlideLeft(activity);

            } else {
                throw e;
            }
        } catch (Exception exc) {
            // A failed request or any exception in the callback is printed and shown; the
            // activity stays open.
            exc.printStackTrace();
            Toasty.error(activity, "Registration failed, please try again.").show();
        }
    }


    /**
     * LogHelper is initialized, and the version line logged, only when the log file does not yet
     * exist; later calls do nothing. Any failure, including a missing package entry, is rethrown
     * as a RuntimeException.
     */
    private void initializeLogger() {
        String appFolderName = "EkalipiCallAnnouncer";
        try {
            String baseDir = Environment.getExternalStorageDirectory().toString();
            // The log path lies under the external storage root, in the app folder name's "logs"
            // subdirectory.
            String fileName = baseDir + "/" + appFolderName + "/logs/ecalog.txt";
            File logFile = new File(fileName);
            if (!logFile.exists()) {
                LogHelper.initialize(this, appFolderName, fileName);
                String appInfo = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                logger.info("Application for version " + appInfo + " Started");
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage() + "Unable to create log file");
        }
    }
}
