/*
 * Stores the app's settings in one private SharedPreferences file and reads them back with fixed
 * defaults. Every setter holds this instance's write lock around a synchronous commit, and most
 * getters hold its read lock. Calls through one object therefore do not overlap a read with a
 * write, but separate instances each have their own lock. Prefix and suffix texts are keyed per
 * voice type from ConfigUtils and fall back to Localization strings. The user is stored as Gson
 * JSON, and the SMTP settings come from constants and system properties rather than from the file.
 */
package com.lorlanor.ekalipitts.pref;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralrinex.logger.LogDispatchManager;
import com.ralrinex.logger.model.SmtpEmailSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlanor.ekalipitts.Constants.AudioMessageType;
import com.lorlanor.ekalipitts.config.ConfigUtils;
import com.lorlanor.ekalipitts.localization.Localization;
import com.lorlanor.ekalipitts.model.User;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MyEkalipiPref {

    /**
     * Holds the name of an AudioMessageType constant.
     */
    private static final String KEY_AUDIO_MSG_TYPE = "notification_messages_type";

    private SharedPreferences preferences;
    /**
     * Belongs to this instance only, so objects such as the ones TrialManager creates per call
     * each get their own lock.
     */
    private ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();

    //SMTP default values
    private static final String DEFAULT_SMTP_HOST = "smtpout.asia.secureserver.net";
    /**
     * These values are copied into every SmtpEmailSettings that getSmtpSettings returns.
     */
    private static final int DEFAULT_SMTP_PORT = 465;
    private static final boolean DEFAULT_SMTP_USE_SSL = true;
    private static final boolean DEFAULT_SMTP_REQUIRE_AUTH = true;

    public static final String DEFAULT_SENDER_EMAIL_ADDRESS = "admin@mail.example";

    public static final String DEFAULT_SUPPORT_EMAIL_ADDRESS = "support@mail.example";

    /**
     * Every instance opens the same file name, so all instances read and write the same stored
     * data.
     */
    public MyEkalipiPref(Context context) {
        this.preferences = context.getSharedPreferences("EkalipiAnnouncerPref", Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously, and the lint warning about that is suppressed. The value is
     * persisted when the method returns, at the cost of blocking the calling thread.
     */
    @SuppressLint("ApplySharedPref")
    public void setPrefixOutgoing(boolean isCheck) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putBoolean("isPrefixOutgoing", isCheck).commit();
        writeLock.unlock();
    }

    public boolean isPrefixOutgoing() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        // Defaults to true when never set. isPrefixIncoming and isSuffixIncoming also default to
        // true, while isSuffixOutgoing and both announcer flags default to false.
        boolean value = preferences.getBoolean("isPrefixOutgoing", true);
        readLock.unlock();
        return value;
    }

    @SuppressLint("ApplySharedPref")
    public void setPrefixIncoming(boolean isCheck) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putBoolean("isPrefixIncoming", isCheck).commit();
        writeLock.unlock();
    }

    public boolean isPrefixIncoming() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        boolean value = preferences.getBoolean("isPrefixIncoming", true);
        readLock.unlock();
        return value;
    }

    @SuppressLint("ApplySharedPref")
    public void setSuffixIncoming(boolean isCheck) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putBoolean("isSuffixIncoming", isCheck).commit();
        writeLock.unlock();
    }

    public boolean isSuffixIncoming() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        boolean value = preferences.getBoolean("isSuffixIncoming", true);
        readLock.unlock();
        return value;
    }

    @SuppressLint("ApplySharedPref")
    public void setSuffixOutgoing(boolean isCheck) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putBoolean("isSuffixOutgoing", isCheck).commit();
        writeLock.unlock();
    }

    public boolean isSuffixOutgoing() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        boolean value = preferences.getBoolean("isSuffixOutgoing", false);
        readLock.unlock();
        return value;
    }

    @SuppressLint("ApplySharedPref")
    public void setAnnouncerIncoming(boolean isCheck) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        // The announcer keys have no "is" prefix, unlike the prefix and suffix flags, so the exact
        // key string matters when reading them elsewhere.
        preferences.edit().putBoolean("AnnouncerIncoming", isCheck).commit();
        writeLock.unlock();
    }

    public boolean isAnnouncerIncoming() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        boolean value = preferences.getBoolean("AnnouncerIncoming", false);
        readLock.unlock();
        return value;
    }

    @SuppressLint("ApplySharedPref")
    public void setAnnouncerOutgoing(boolean isCheck) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putBoolean("AnnouncerOutgoing", isCheck).commit();
        writeLock.unlock();
    }

    public boolean isAnnouncerOutgoing() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        boolean value = preferences.getBoolean("AnnouncerOutgoing", false);
        readLock.unlock();
        return value;
    }

    @SuppressLint("ApplySharedPref")
    public void setPrefixValueIncoming(String value) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        // The current voice type is appended to the key with no separator, so each voice type
        // keeps its own stored text and changing the voice type switches texts.
        preferences.edit().putString("PrefixTextIncoming" + ConfigUtils.getVoiceType(), value).commit();
        writeLock.unlock();
    }

    public String getPrefixValueIncoming() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        // Reads with the same voice-type key as the setter. A voice type with no saved text falls
        // back to the localized default prefix, which is fetched on every call because the
        // argument is evaluated even when a value is stored.
        String value = preferences.getString("PrefixTextIncoming" + ConfigUtils.getVoiceType()
                , Localization.getInstance().prefixIncoming());
        readLock.unlock();
        return value;
    }

    @SuppressLint("ApplySharedPref")
    public void setSuffixValueIncoming(String value) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString("SuffixTextIncoming" + ConfigUtils.getVoiceType(), value).commit();
        writeLock.unlock();
    }

    public String getSuffixValueIncoming() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        // Falls back to the localized incoming suffix under the same per-voice-type rule.
        String value = preferences.getString("SuffixTextIncoming" + ConfigUtils.getVoiceType()
                , Localization.getInstance().suffixIncoming());
        readLock.unlock();
        return value;
    }


    @SuppressLint("ApplySharedPref")
    public void setPrefixValueOutgoing(String value) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        // Outgoing texts use the same per-voice-type keying as the incoming ones.
        preferences.edit().putString("PrefixTextOutgoing" + ConfigUtils.getVoiceType(), value).commit();
        writeLock.unlock();
    }

    public String getPrefixValueOutgoing() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        String value = preferences.getString("PrefixTextOutgoing" + ConfigUtils.getVoiceType(),
                Localization.getInstance().prefixOutgoing());
        readLock.unlock();
        return value;
    }

    @SuppressLint("ApplySharedPref")
    public void setSuffixValueOutgoing(String value) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString("SuffixTextOutgoing" + ConfigUtils.getVoiceType(), value).commit();
        writeLock.unlock();
    }

    public String getSuffixValueOutgoing() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        // Falls back to the localized outgoing suffix when this voice type has no saved text.
        String value = preferences.getString("SuffixTextOutgoing" + ConfigUtils.getVoiceType(),
                Localization.getInstance().suffixOutgoing());
        readLock.unlock();
        return value;
    }

    @SuppressLint("ApplySharedPref")
    public void setValue(String key, String value) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        // Generic string store that callers use with keys of their own.
        preferences.edit().putString(key, value).commit();
        writeLock.unlock();
    }

    public String getValue(String key) {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        // A missing key reads as an empty string, not null.
        String value = preferences.getString(key, "");
        readLock.unlock();
        return value;
    }

    @SuppressLint("ApplySharedPref")
    public void setIntValue(String key, int value) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putInt(key, value).commit();
        writeLock.unlock();
    }

    public int getIntValue(String key) {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        // A missing key reads as 100 here; the two-argument overload lets the caller pick another
        // default.
        int value = preferences.getInt(key, 100);
        readLock.unlock();
        return value;
    }

    public int getIntValue(String key, int defaultValue) {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        int value = preferences.getInt(key, defaultValue);
        readLock.unlock();
        return value;
    }

    @SuppressLint("ApplySharedPref")
    public void setRingerVolumeValue(int val) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putInt("ringerValue", val).commit();
        writeLock.unlock();
    }

    public int getRingerVolume() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        // A missing ringer volume reads as 0, unlike the 100 default of getIntValue.
        int value = preferences.getInt("ringerValue", 0);
        readLock.unlock();
        return value;
    }

    @SuppressLint("ApplySharedPref")
    public void setBoolValue(String key, boolean val) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        // TrialManager stores isTrialStarted and isTrialEnded through this method.
        preferences.edit().putBoolean(key, val).commit();
        writeLock.unlock();
    }

    public boolean getBoolValue(String key) {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        // A missing key reads as false, so a flag that was never written counts as not set.
        boolean value = preferences.getBoolean(key, false);
        readLock.unlock();
        return value;
    }

    public AudioMessageType getAudioMessageType() {
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        // Defaults to AUDIO. The stored string goes through valueOf, so it must exactly match a
        // constant name or valueOf throws IllegalArgumentException.
        String persistedValue = preferences.getString(KEY_AUDIO_MSG_TYPE, AudioMessageType.AUDIO.name());
        AudioMessageType messageType = AudioMessageType.valueOf(persistedValue);
        readLock.unlock();
        return messageType;
    }

    public void setAudioMessageType(AudioMessageType type) {
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        // Stores type.toString(), which getAudioMessageType reads back with valueOf; the two agree
        // as long as toString returns the constant name.
        preferences.edit().putString(KEY_AUDIO_MSG_TYPE, type.toString()).commit();
        writeLock.unlock();
    }

    //SMTP pref methods.
    public SmtpEmailSettings getSmtpSettings() {
        // Built from the class constants and the account settings on every call; nothing is read
        // from preferences.
        SmtpEmailSettings smtpSettings = new SmtpEmailSettings();
        smtpSettings.setSmtpServer(DEFAULT_SMTP_HOST);
        smtpSettings.setSmtpPort(DEFAULT_SMTP_PORT);
        // Credentials come from JVM system properties named by the LogDispatchManager constants,
        // and become empty strings when those properties are unset.
        smtpSettings.setUserName(System.getProperty(LogDispatchManager.SMTP_USERNAME_SETTING, ""));
        smtpSettings.setPassword(System.getProperty(LogDispatchManager.SMTP_PASSWORD_SETTING, ""));
        smtpSettings.setUseSsl(DEFAULT_SMTP_USE_SSL);
        smtpSettings.setAuthRequired(DEFAULT_SMTP_REQUIRE_AUTH);
        return smtpSettings;
    }
    
    public void setUser(User user) {
        // The User is turned into JSON before the lock is taken, so only the commit runs under the
        // write lock.
        Gson gson = new GsonBuilder().create();
        String userString = gson.toJson(user);
        ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
        writeLock.lock();
        preferences.edit().putString("user", userString).commit();
        writeLock.unlock();
    }
    
    public User getUser() {
        Gson gson = new GsonBuilder().create();
        ReentrantReadWriteLock.ReadLock readLock = reentrantReadWriteLock.readLock();
        readLock.lock();
        // With no stored user the JSON string is null and Gson returns null, so callers must
        // handle a missing user.
        String userString = preferences.getString("user", null);
        User user = gson.fromJson(userString, User.class);
        readLock.unlock();
        return user;
    }

}
