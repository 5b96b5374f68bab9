// Stand-in for Realm Java's io.realm.RealmConfiguration: the options this app sets. The stand-in's
// store is always in memory and has no schema, so they change nothing.
package io.realm;

public class RealmConfiguration {

    public static class Builder {

        public Builder inMemory() {
            return this;
        }

        public Builder schemaVersion(long version) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
