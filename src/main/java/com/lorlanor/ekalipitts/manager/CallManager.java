package com.lorlanor.ekalipitts.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.lorlanor.ekalipitts.service.SpeechService;

import java.lang.reflect.Method;

/**
 * Keeps the number of the current call and answers or ends the ringing call. Inside SpeechService
 * the service's own phoneControl does the work, so its confirmation flags are set.
 */
public class CallManager {

    private static CallManager callManager;
    private String phoneNumber = "";

    private CallManager() {
    }

    public static synchronized CallManager getInstance() {
        if (callManager == null) {
            callManager = new CallManager();
        }
        return callManager;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void phoneControl(Context context, SpeechService.PhoneControl control) {
        if (context instanceof SpeechService) {
            ((SpeechService) context).phoneControl(control);
        } else if (control == SpeechService.PhoneControl.REJECTED) {
            try {
                endRingingCall(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the ringing call: TelecomManager from Android 9, the hidden ITelephony before that.
     */
    @SuppressLint("MissingPermission")
    public void endRingingCall(Context context) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) telecomManager.endCall();
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) return;
        Class<?> teleClass = Class.forName(telephonyManager.getClass().getName());
        Method telephonyImpl = teleClass.getDeclaredMethod("getITelephony");
        telephonyImpl.setAccessible(true);
        // Ending a call goes through the hidden ITelephony interface by reflection.
        ITelephony iTelephony = (ITelephony) telephonyImpl.invoke(telephonyManager);
        iTelephony.endCall();
    }
}
