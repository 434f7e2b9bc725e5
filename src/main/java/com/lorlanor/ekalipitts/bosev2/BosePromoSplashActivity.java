/*
 * Splash screen that shows no content of its own: on creation it sends a custom broadcast and at
 * once forwards to one of three screens, chosen from two stored flags, then finishes itself. The
 * static routing method takes any activity, so other screens can reuse the same decision.
 */
package com.lorlanor.ekalipitts.bosev2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;
import com.lorlanor.ekalipitts.ui.DashboardActivity;
import com.lorlanor.ekalipitts.ui.PermissionInfoActivity;
import com.lorlanor.ekalipitts.ui.RegistrationActivity;

public class BosePromoSplashActivity extends AppCompatActivity {

    private Handler handler;
    private Runnable runnable = () -> routeToAppropriatePage(BosePromoSplashActivity.this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The broadcast goes out before routing, so it is sent on every launch, whichever screen
        // follows.
        sendBroadcast(new Intent("com.rugbee.ACTION_EVENT"));
        routeToAppropriatePage(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    // Opens the permission screen first, then registration, then the dashboard
    public static void routeToAppropriatePage(Activity context) {
        // Reads the flags through the application context, so the result does not depend on which
        // activity calls in.
        MyEkalipiPref pref = new MyEkalipiPref(App.getInstance().getApplicationContext());
        boolean isPermission = pref.getBoolValue("isPer");
        boolean isRegister = pref.getBoolValue("isRegister");
        Intent intent;
        // The permission flag is checked first, so a user with isRegister true but isPer false
        // still lands on the permission screen.
        if (!isPermission) {
            intent = new Intent(context, PermissionInfoActivity.class);
        } else if (!isRegister) {
            intent = new Intent(context, RegistrationActivity.class);
        } else {
            intent = new Intent(context, DashboardActivity.class);
        }
        context.startActivity(intent);
        // Finishing the caller removes it from the back stack, so Back from the next screen does
        // not return here.
        context.finish();
        // The split transition is applied after startActivity and finish, which is the order the
        // animation call expects.
        Animatoo.animateSplit(context);
    }
}
