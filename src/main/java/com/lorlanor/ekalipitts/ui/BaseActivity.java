/*
 * Shared base for screens with the app toolbar: onCreate sets up the toolbar and creates a cache
 * folder with a logs subfolder. The toolbar is looked up in onCreate, so only a content view set
 * before super.onCreate is searched, and the header title setters do nothing when no toolbar view
 * was found. requestPermission asks for the app's runtime permissions through TedPermission. On a
 * full grant the listener stores the "isPer" flag and calls routeToAppropriatePage, which reads
 * "isPer" and "isRegister" to pick the next screen and finishes the caller.
 */
package com.lorlanor.ekalipitts.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.ralrinex.logger.AppLogger;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.R;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.List;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * The "isPer" flag is written only when everything is granted; a denial just shows and logs
     * the denied list and leaves the flag as it was.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {

            new MyEkalipiPref(App.getInstance().getApplicationContext()).setBoolValue("isPer", true);
            // Routing reads "isPer" back from the preferences, so the flag has to be written
            // first, as on the line above.
            routeToAppropriatePage(BaseActivity.this);
            AppLogger.getInstance().logEvent(getLocalClassName(),"All Permission Granted");
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            Toast.makeText(BaseActivity.this, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_LONG).show();
            AppLogger.getInstance().logEvent(getLocalClassName(),"All Permission denied"+deniedPermissions.toString());
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        createDirIfNotExists();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Guarded because getSupportActionBar can return null, in which case no toolbar settings
        // are applied.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp);
            // Passing 0 replaces the drawable set just above with the theme's default up
            // indicator.
            getSupportActionBar().setHomeAsUpIndicator(0);
            getSupportActionBar().setTitle("");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                // The slide animation is applied after onBackPressed has begun closing this
                // screen.
                Animatoo.animateSlideRight(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both overloads need a toolbar holding a view with id toolbar_title; this one takes a string
     * resource id rather than text.
     */
    public void setHeaderTitle(int stringID) {
        if (toolbar != null) {
            TextView txtTitle = toolbar.findViewById(R.id.toolbar_title);
            txtTitle.setText(stringID);
        }
    }

    public void setHeaderTitle(String title) {
        if (toolbar != null) {
            TextView txtTitle = toolbar.findViewById(R.id.toolbar_title);
            txtTitle.setText(title);
        }
    }



    @TargetApi(16)
    protected void requestPermission() {
        // ANSWER_PHONE_CALLS only exists from API 26, so older devices are asked for the shorter
        // list without it and without call log and SMS access.
        if (Build.VERSION.SDK_INT >= 26){
            TedPermission.with(this)
                    .setPermissionListener(permissionListener)
                    .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                    .setPermissions(
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ANSWER_PHONE_CALLS,
                            Manifest.permission.READ_CALL_LOG,
                            Manifest.permission.SEND_SMS)
                    .check();
        }else {
            TedPermission.with(this)
                    .setPermissionListener(permissionListener)
                    .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                    .setPermissions(
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                    .check();
        }

    }


    /**
     * Creates EkalipiCallAnnouncer and its logs folder under the external cache directory; mkdirs
     * also creates any missing parents. getExternalCacheDir can return null when shared storage is
     * unavailable, and the resulting exception is shown in an error toast rather than ending
     * onCreate.
     */
    private void createDirIfNotExists() {
        try {
            File dir = new File(getExternalCacheDir().toString(), "EkalipiCallAnnouncer");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File dirLog = new File(dir.toString(), "logs");
            if (!dirLog.exists()) {
                dirLog.mkdirs();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toasty.error(BaseActivity.this, ex.getMessage()).show();
        }
    }

    /**
     * Static so that any Activity can use it. Permission comes first: "isPer" false goes to
     * PermissionInfoActivity even for a registered user. "isPer" true with "isRegister" false goes
     * to RegistrationActivity, and both true go to DashboardActivity.
     */
    public static void routeToAppropriatePage(Activity baseActivity) {
        MyEkalipiPref pref = new MyEkalipiPref(App.getInstance().getApplicationContext());
        Boolean isPermission = pref.getBoolValue("isPer");
        Boolean isRegister = pref.getBoolValue("isRegister");

        Intent intent;
        if (!isPermission) {
            intent = new Intent(baseActivity, PermissionInfoActivity.class);
        } else if (!isRegister) {
            intent = new Intent(baseActivity, RegistrationActivity.class);
        } else {
            intent = new Intent(baseActivity, DashboardActivity.class);
        }

        baseActivity.startActivity(intent);
        // Finishing the caller removes it from the back stack, so back from the target screen does
        // not return to it.
        baseActivity.finish();
        Animatoo.animateSplit(baseActivity);

    }
}
