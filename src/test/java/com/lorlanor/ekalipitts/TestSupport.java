package com.lorlanor.ekalipitts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.speech.RecognitionService;
import android.speech.tts.TextToSpeech;

import com.lorlanor.ekalipitts.db.DbUtils;
import com.lorlanor.ekalipitts.model.ContactInfo;
import com.lorlanor.ekalipitts.standin.CallLogProviderStandIn;
import com.lorlanor.ekalipitts.standin.ContactsProviderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up for the tests: the phone's providers, permissions, the TTS engine's start and
 * waiting on the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Installs the contacts and call-log stand-ins, empty.
     */
    public static void installProviders() {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProviderStandIn.class, CallLog.AUTHORITY);
    }

    /**
     * Adds a contact through the app's own DbUtils.insertContact.
     */
    public static void addContact(String displayName, String phoneticName, String number) {
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.setDisplayName(displayName);
        contactInfo.setPhoneticName(phoneticName);
        ContentResolver resolver = app().getContentResolver();
        if (!DbUtils.insertContact(resolver, contactInfo, number)) {
            throw new AssertionError("contact not inserted: " + displayName);
        }
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /**
     * Makes a speech recognizer service resolvable, so SpeechRecognizer.isRecognitionAvailable
     * holds.
     */
    public static void makeRecognitionAvailable() {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "r";
        info.serviceInfo.name = "r.S";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), info);
    }

    /**
     * Lets the platform TTS behind the Vocalizer stand-in finish its start, with both voices'
     * languages available.
     */
    public static void initTts() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag("mr-IN"));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (Ion and mail answers arrive from other
     * threads), failing after ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
