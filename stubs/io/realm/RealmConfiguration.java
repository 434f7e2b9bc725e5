// Stand-in for Realm: the served Realm AAR ships only bionic native libraries, so it cannot load here.
package io.realm;

/**
 * Stand-in for Realm's configuration (the real Realm AAR ships only bionic native libraries, so
 * it cannot load here): whether a schema change wipes the stored data instead of migrating it.
 */
public final class RealmConfiguration {

    private final boolean deleteRealmIfMigrationNeeded;

    private RealmConfiguration(boolean deleteRealmIfMigrationNeeded) {
        this.deleteRealmIfMigrationNeeded = deleteRealmIfMigrationNeeded;
    }

    public static class Builder {

        private boolean deleteRealmIfMigrationNeeded;

        /** A schema change deletes the stored data instead of needing a migration. */
        public Builder deleteRealmIfMigrationNeeded() {
            this.deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(deleteRealmIfMigrationNeeded);
        }
    }
}
