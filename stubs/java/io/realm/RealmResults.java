// Stand-in for Realm's io.realm.RealmResults: the objects a query of the in-memory Realm
// stand-in (see Realm.java) found, as a list taken when the query ran.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> items;

    RealmResults(Realm realm, Class<E> clazz, List<E> items) {
        this.realm = realm;
        this.clazz = clazz;
        this.items = new ArrayList<E>(items);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Removes every object in these results from the store; returns whether there were any. */
    public boolean deleteAllFromRealm() {
        boolean any = !items.isEmpty();
        realm.delete(clazz, items);
        items.clear();
        return any;
    }
}
