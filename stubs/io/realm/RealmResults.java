// Stand-in for Realm Java's io.realm.RealmResults: a list of query results, with the change
// listeners of an asynchronous query.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    /**
     * Listeners fire only this once; Realm's fire on every later change.
     */
    void load(List<E> found) {
        addAll(found);
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }
}
