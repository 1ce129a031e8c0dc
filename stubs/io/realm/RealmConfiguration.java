// Part of a stand-in for Realm's io.realm API (Realm's native core cannot load on a JVM under
// Robolectric), written for this app's callers.

package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final String path;
    private final long schemaVersion;
    final RealmMigration migration;
    final Realm.Transaction initialData;

    private RealmConfiguration(Builder builder, File directory) {
        path = new File(directory, builder.name).getPath();
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
        initialData = builder.initialData;
    }

    public String getPath() {
        return path;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;
        private Realm.Transaction initialData;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Negative versions are accepted in this stub, unlike Realm, which throws
         * IllegalArgumentException for a schema version below zero.
         */
        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public Builder initialData(Realm.Transaction initialData) {
            this.initialData = initialData;
            return this;
        }

        /** Resolves the name against the directory given to Realm.init. */
        public RealmConfiguration build() {
            // This stub checks for Realm.init only here in build(), whereas Realm's Builder
            // constructor already throws when Realm.init has not been called.
            File directory = Realm.directory;
            if (directory == null) {
                throw new IllegalStateException("Call Realm.init(Context) first");
            }
            return new RealmConfiguration(this, directory);
        }
    }
}
