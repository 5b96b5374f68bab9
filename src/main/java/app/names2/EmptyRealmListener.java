package app.names2;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * A migration that changes nothing. equals treats every instance as equal to any other.
 */
public class EmptyRealmListener implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long position, long count) {

    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof EmptyRealmListener;
    }
}
