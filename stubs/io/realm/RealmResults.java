/* Stand-in for Realm's results (see Realm.java): live, each read runs its query again. */
package io.realm;

import java.util.AbstractList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    /**
     * No open-Realm or thread check here, unlike Realm, which checks both before reading.
     */
    @Override
    public E get(int location) {
        return query.rows().get(location);
    }

    @Override
    public int size() {
        return query.rows().size();
    }

    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        return realm.table(query.clazz).removeAll(query.rows());
    }
}
