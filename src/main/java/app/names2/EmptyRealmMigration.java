/*
 * migrate ignores the realm and both version numbers, so every pair of schema versions passes
 * through with nothing changed.
 */
package app.names2;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * A migration that changes nothing. equals treats every instance as equal to any other.
 */
public class EmptyRealmMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof EmptyRealmMigration;
    }
}
