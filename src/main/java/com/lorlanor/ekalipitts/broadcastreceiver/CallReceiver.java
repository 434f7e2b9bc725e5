/*
 * Reacts to phone call state changes reported by the PhonecallReceiver base class, speaking the
 * caller's name through SpeechService and broadcasting a status text for listeners. An incoming
 * call first checks whether unknown callers are blocked, then builds a "prefix name suffix" string
 * from preferences, the contact database and the chosen voice type, and starts SpeechService with
 * it. Answering, ending or missing a call stops SpeechService again, so speech only lasts while
 * the phone rings. CallManager holds the current caller's number, which is set when a call starts
 * ringing and cleared when it ends or is missed.
 */
package com.lorlanor.ekalipitts.broadcastreceiver;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import com.lorlanor.ekalipitts.App;
import com.lorlanor.ekalipitts.Utility;
import com.lorlanor.ekalipitts.config.ConfigUtils;
import com.lorlanor.ekalipitts.db.DbUtils;
import com.lorlanor.ekalipitts.localization.DefaultLocalization;
import com.lorlanor.ekalipitts.localization.Localization;
import com.lorlanor.ekalipitts.manager.CallManager;
import com.lorlanor.ekalipitts.model.ContactNames;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;
import com.lorlanor.ekalipitts.service.SpeechService;

import java.util.Date;
import java.util.HashMap;

public class CallReceiver extends PhonecallReceiver {

    /**
     * Time of the last blocked-call SMS, per receiver instance; it starts at construction time, so
     * a block within the first second after creation sends no SMS.
     */
    long lastBlockedCallSmsTime = System.currentTimeMillis();

    // Broadcasts the current call status to listeners
    private void sendCallStatus(Context context, String status, boolean isCallStart) {
        if (context == null) return;
        Intent intent = new Intent("action_calling_status");
        intent.putExtra("status", status);
        intent.putExtra("isCallStart", isCallStart);
        context.sendBroadcast(intent);
    }
    @Override
    protected void onCallPicked(Context ctx, String number, Date start, Date end) {
        // Marks the call as accepted and stops the announcer so the name is not spoken over the
        // conversation.
        new MyEkalipiPref(ctx).setBoolValue("isAccept", true);
        Intent speechService = new Intent(ctx, SpeechService.class);
        ctx.stopService(speechService);

    }

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
        // The announcer runs before the number is stored, so a rejected call also ends up with its
        // number stored in CallManager.
        handleIncomingCallAnnouncer(number, ctx);
        CallManager.getInstance().setPhoneNumber(number);
        sendCallStatus(ctx, "Incoming call...", true);
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
        handleOutgoingCallAnnouncer(ctx, number);
    }


    @Override
    protected void onIncomingCallEnded(Context context, String number, Date start, Date end) {
        new MyEkalipiPref(context).setBoolValue("isAccept", true);
        // Clears the caller number stored when the call started ringing.
        CallManager.getInstance().setPhoneNumber("");

        Intent speechService = new Intent(context, SpeechService.class);
        context.stopService(speechService);
        sendCallStatus(context,"Connected, waiting for Call.",false);
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
    }

    @Override
    protected void onMissedCall(Context context, String number, Date start) {

        // Same cleanup as an ended incoming call, but the "isAccept" flag is left unchanged.
        CallManager.getInstance().setPhoneNumber("");

        Intent speechService = new Intent(context, SpeechService.class);
        context.stopService(speechService);
        sendCallStatus(context,"Connected, waiting for Call",false);
    }



    private void handleIncomingCallAnnouncer(String incomingNumber, Context context) {

        // Null when the number has no matching contact.
        ContactNames contactNames = DbUtils.getContactByPhoneNumber(context, incomingNumber);

        // Reject calls from unknown numbers when blocking is enabled
        MyEkalipiPref pref = new MyEkalipiPref(context);
        if (pref.getBoolValue("isUnknownCallBlocked")) {
            // A caller counts as unknown when there is no contact row or its full name is empty.
            if (contactNames == null || TextUtils.isEmpty(contactNames.getFullContactName())) {
                CallManager.getInstance().phoneControl(context, SpeechService.PhoneControl.REJECTED);
                // Throttles the SMS to at most one per second, for example when the same call is
                // reported twice within 300 ms.
                if (System.currentTimeMillis() - lastBlockedCallSmsTime > 1000) {
                    lastBlockedCallSmsTime = System.currentTimeMillis();
                    Utility.sendSMSIfCallBlocked(incomingNumber);
                }
                return;
            }
        }
        boolean isEnabled = pref.isAnnouncerIncoming();
        if (!isEnabled) return;

        String prefixText = "";
        String suffixText = "";

        if (pref.isPrefixIncoming()) {
            prefixText = pref.getPrefixValueIncoming();
        }
        if (pref.isSuffixIncoming()) {
            suffixText = pref.getSuffixValueIncoming();
        }

        // Contacts listed in the "dontAnnounce" preference are skipped silently.
        if (isDontAnnounce(context, contactNames.getContact_id()))
            return;

        String phoneticName = contactNames.getFullPhoneticName();
        String contactName = contactNames.getFullContactName();

        String toAnnounceStr;

        // US voice speaks the plain contact name; otherwise the phonetic name is used, looked up
        // in the database when the contact has none. Either path falls back to speaking the number
        // digit by digit. With an empty prefix and suffix, the string carries a space on each side
        // of the name.
        if (ConfigUtils.isUsVoice()) {
            toAnnounceStr = String.format("%s %s %s", prefixText, TextUtils.isEmpty(contactName) ? getNumberInEnglish(incomingNumber) : contactName, suffixText);
        } else {
            if (Utility.isEmpty(phoneticName)) {
                Object phoneticFromDb = DbUtils.getPhoneticNameFromDb(context, contactName, false, false).get(1);
                phoneticName = phoneticFromDb != null ? phoneticFromDb.toString() : "";
            }
            toAnnounceStr = String.format("%s %s %s", prefixText, TextUtils.isEmpty(phoneticName) ? getNumberInEnglish(incomingNumber) : phoneticName, suffixText);
        }

        new MyEkalipiPref(App.getInstance().getApplicationContext()).getBoolValue("boseEnabled");

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With a headset or Bluetooth audio on, the name is always spoken; on the loudspeaker, the
        // "playRingtone" preference suppresses the announcement.
        if (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn()) {
        } else {
            boolean isPlayRingtone = pref.getBoolValue("playRingtone");
            if (isPlayRingtone) {
                return;
            }
        }


        Intent speechService = new Intent(context, SpeechService.class);
        speechService.putExtra(SpeechService.EXTRA_PHONETIC_NAME, toAnnounceStr);
        context.startService(speechService);

    }

    /**
     * Returns true when contactId appears, ignoring case, in the comma-separated
     * "playPhoneticName" preference; an empty id or missing preference gives false.
     */
    public static boolean isPlayPhoneticName(Context context, String contactId) {
        String playPhoneticName = new MyEkalipiPref(context).getValue("playPhoneticName");
        if (playPhoneticName != null) {
            String playPhoneticArr[] = playPhoneticName.split(",");
            if (playPhoneticArr != null) {
                for (int i = 0; i < playPhoneticArr.length; i++) {
                    if (TextUtils.isEmpty(contactId)) {
                        continue;
                    }
                    if (contactId.equalsIgnoreCase(playPhoneticArr[i])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void handleOutgoingCallAnnouncer(Context context, String number) {

        MyEkalipiPref pref = new MyEkalipiPref(context);
        boolean isEnabled = pref.isAnnouncerOutgoing();
        if (!isEnabled) return;

        String prefixText = "";
        String suffixText = "";

        if (pref.isPrefixOutgoing()) {
            prefixText = pref.getPrefixValueOutgoing();
        }
        if (pref.isSuffixOutgoing()) {
            suffixText = pref.getSuffixValueOutgoing();
        }

        // Unlike the incoming path, there is no blocking step and no fallback to speaking the
        // number.
        ContactNames contactNames = DbUtils.getContactByPhoneNumber(context, number);

        if (isDontAnnounce(context, contactNames.getContact_id()))
            return;


        String phoneticName = contactNames.getFullPhoneticName();
        String contactName = contactNames.getFullContactName();
        String toAnnounceStr;

        if (ConfigUtils.isUsVoice()) {
            // A dialled number without a contact name produces no announcement.
            if (Utility.isEmpty(contactName)) {
                return;
            } else {
                toAnnounceStr = String.format("%s %s %s", prefixText, contactName, suffixText);
            }
        } else {
            if (Utility.isEmpty(phoneticName)) {
                Object phoneticFromDb = DbUtils.getPhoneticNameFromDb(context, contactName, false, false).get(1);
                phoneticName = phoneticFromDb != null ? phoneticFromDb.toString() : "";
            }
            if (Utility.isEmpty(phoneticName)) {
                return;
            } else {
                toAnnounceStr = String.format("%s %s %s", prefixText, phoneticName, suffixText);
            }
        }


        Intent speechService = new Intent(context, SpeechService.class);
        speechService.putExtra(SpeechService.EXTRA_PHONETIC_NAME, toAnnounceStr);
        // Outgoing announcements ask SpeechService to stop by itself, since no ringing state ends
        // them here.
        speechService.putExtra(SpeechService.EXTRA_IS_AUTO_STOP, true);
        context.startService(speechService);

    }

    /**
     * Matches contactId, ignoring case, against the comma-separated ids in "dontAnnounce"; for
     * example "12,45" with id "45" gives true, while a null or empty id gives false.
     */
    public static boolean isDontAnnounce(Context context, String contactId) {
        String dontAnnounce = new MyEkalipiPref(context).getValue("dontAnnounce");
        if (dontAnnounce != null) {
            String[] dontAnnArr = dontAnnounce.split(",");
            for (String s : dontAnnArr) {
                if (TextUtils.isEmpty(contactId)) continue;
                if (contactId.equalsIgnoreCase(s)) {
                    return true;
                }
            }
        }
        return false;

    }

    private String getNumberInEnglish(String incomingNumber) {
        StringBuilder resultStr = new StringBuilder();
        try {
            DefaultLocalization localization = Localization.getInstance();

            // Maps each digit to its localized spoken word.
            final HashMap<Integer, String> numberHash = new HashMap<>();
            numberHash.put(0, localization.zero());
            numberHash.put(1, localization.one());
            numberHash.put(2, localization.two());
            numberHash.put(3, localization.three());
            numberHash.put(4, localization.four());
            numberHash.put(5, localization.five());
            numberHash.put(6, localization.six());
            numberHash.put(7, localization.seven());
            numberHash.put(8, localization.eight());
            numberHash.put(9, localization.nine());

            if (!TextUtils.isEmpty(incomingNumber)) {
                // Whitespace is removed and a leading "+" is replaced by the localized please()
                // text. For example "98 7" becomes "987" and yields the words for nine, eight and
                // seven, each followed by " . ".
                incomingNumber = incomingNumber.replaceAll("\\s", "");
                if (incomingNumber.startsWith("+")) {
                    incomingNumber = incomingNumber.replaceAll("\\+", "");
                    resultStr.append(localization.please());
                }
                for (int i = 0; i < incomingNumber.length(); i++) {
                    // Any non-digit character makes parseInt throw; the catch then returns only
                    // the words built before that character.
                    resultStr.append(numberHash.get(Integer.parseInt(String.valueOf(incomingNumber.charAt(i)))));
                    resultStr.append(" . ");
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultStr.toString();
    }

}
