package com.lorlanor.ekalipitts.broadcastreceiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.Date;

/**
 * Turns NEW_OUTGOING_CALL and PHONE_STATE broadcasts into call events: an incoming call starts
 * ringing, is picked, ends or is missed; an outgoing call starts or ends. The state is kept per
 * instance, so one registered instance must receive every broadcast.
 */
public abstract class PhonecallReceiver extends BroadcastReceiver {

    private int lastState = TelephonyManager.CALL_STATE_IDLE;
    private Date callStartTime;
    private boolean isIncoming;
    private String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            isIncoming = false;
            callStartTime = new Date();
            onOutgoingCallStarted(context, savedNumber, callStartTime);
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            // From Android 9 a holder of READ_CALL_LOG gets each state twice, once without the
            // number and in no fixed order: that one is skipped, so the caller is not lost.
            if (!intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) && ContextCompat.checkSelfPermission(
                    context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            int state = TelephonyManager.CALL_STATE_IDLE;
            if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
                state = TelephonyManager.CALL_STATE_RINGING;
            }
            onCallStateChanged(context, state, number);
        }
    }

    /**
     * A repeated state (the system may send each one twice) is ignored.
     */
    private void onCallStateChanged(Context context, int state, String number) {
        if (lastState == state) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallStarted(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Off-hook after ringing is an answered incoming call; from idle it is an outgoing
                // call, already reported by NEW_OUTGOING_CALL.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = true;
                    onCallPicked(context, savedNumber, callStartTime, new Date());
                }
                break;
            default:
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onMissedCall(context, savedNumber, callStartTime);
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                } else {
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
        }
        lastState = state;
    }

    protected abstract void onCallPicked(Context ctx, String number, Date start, Date end);

    protected abstract void onIncomingCallStarted(Context ctx, String number, Date start);

    protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

    protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onMissedCall(Context ctx, String number, Date start);
}
