// Stand-in for Realm Java's io.realm.DynamicRealm, which a migration receives; the stand-in store
// has no schema to migrate.
package io.realm;

public class DynamicRealm {
}
