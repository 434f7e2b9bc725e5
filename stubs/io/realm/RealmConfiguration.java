// Stand-in for Realm: the served Realm AAR ships only bionic native libraries, so it cannot load here.
package io.realm;

import java.io.File;

/**
 * Stand-in for Realm's configuration (the real Realm AAR ships only bionic native libraries, so
 * it cannot load here): where the database file would live and whether a schema change wipes
 * it instead of migrating.
 */
public final class RealmConfiguration {

    private static final String DEFAULT_FILE_NAME = "default.realm";

    private final File realmDirectory;
    private final String realmFileName;
    private final boolean deleteRealmIfMigrationNeeded;

    private RealmConfiguration(Builder builder) {
        this.realmDirectory = builder.directory;
        this.realmFileName = builder.fileName;
        this.deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
    }

    /** The database file this configuration names. */
    public String getPath() {
        return new File(realmDirectory, realmFileName).getAbsolutePath();
    }

    public boolean shouldDeleteRealmIfMigrationNeeded() {
        return deleteRealmIfMigrationNeeded;
    }

    /** Builds a configuration; needs {@link Realm#init} first (the file goes in its files dir). */
    public static class Builder {

        private final File directory;
        private final String fileName = DEFAULT_FILE_NAME;
        private boolean deleteRealmIfMigrationNeeded;

        public Builder() {
            this.directory = Realm.applicationContext().getFilesDir();
        }

        /** A schema change deletes the stored data instead of needing a migration. */
        public Builder deleteRealmIfMigrationNeeded() {
            this.deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
