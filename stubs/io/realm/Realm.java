// Stand-in for Realm: the served Realm AAR ships only bionic native libraries, so it cannot load here.
package io.realm;

import android.content.Context;

/**
 * Stand-in for Realm's entry point (the real Realm AAR ships only bionic native libraries, so
 * it cannot load here). It keeps what the app sets up: the application context from
 * {@link #init} and the default {@link RealmConfiguration}. It opens no database; the app
 * stores nothing in Realm.
 */
public final class Realm {

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private Realm() {
    }

    /** Must come first: later RealmConfiguration.Builder calls read the context's files dir. */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required");
        }
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    /** Replaces the configuration used when no other is given. */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /** The configuration last set with {@link #setDefaultConfiguration}, or null. */
    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    static synchronized Context applicationContext() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration");
        }
        return applicationContext;
    }
}
