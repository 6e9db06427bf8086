// Stand-in for Realm's io.realm.RealmConfiguration (Realm is not served): where the Realm file
// lives, its schema version and the migration that upgrades an older file.
package io.realm;

import java.io.File;

public class RealmConfiguration {

    private final File directory;
    private final String name;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        this.directory = builder.directory;
        this.name = builder.name;
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
    }

    public String getPath() {
        // Realm gives the canonical path; this stub gives the absolute one.
        return getFile().getAbsolutePath();
    }

    File getFile() {
        return new File(directory, name);
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public RealmMigration getMigration() {
        return migration;
    }

    public static class Builder {

        private File directory;
        /**
         * The file name is fixed here, while Realm's Builder has name() to change it and only
         * defaults to default.realm.
         */
        private final String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;

        public Builder directory(File directory) {
            this.directory = directory;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            if (directory == null) {
                throw new IllegalArgumentException("A directory for the Realm file is required.");
            }
            return new RealmConfiguration(this);
        }
    }
}
