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

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** Replaces the configuration used when no other is given. */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (applicationContext == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        defaultConfiguration = configuration;
    }
}
