// Stand-in for Realm's io.realm.RealmQuery: a query over one class of the in-memory Realm
// stand-in (see Realm.java), with the conditions and results BookmarkManager uses.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fieldNames = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        fieldNames.add(fieldName);
        values.add(value);
        return this;
    }

    @SuppressWarnings("unchecked")
    private List<E> matches() {
        List<E> found = new ArrayList<E>();
        for (RealmObject object : realm.snapshot(clazz)) {
            boolean match = true;
            for (int i = 0; i < fieldNames.size() && match; i++) {
                Object fieldValue = Realm.fieldValue(object, fieldNames.get(i));
                Object wanted = values.get(i);
                match = wanted == null ? fieldValue == null : wanted.equals(fieldValue);
            }
            if (match) {
                found.add((E) object);
            }
        }
        return found;
    }

    /** The largest value of a numeric field among the matches, or null when nothing matches. */
    public Number max(String fieldName) {
        Number max = null;
        for (E object : matches()) {
            Number value = (Number) Realm.fieldValue(object, fieldName);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) {
                max = value;
            }
        }
        return max;
    }

    public E findFirst() {
        List<E> found = matches();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(realm, clazz, matches());
    }

    /** The matches ordered by the field's values; objects with no value come first in ascending order. */
    public RealmResults<E> findAllSorted(final String fieldName, final Sort sortOrder) {
        List<E> found = matches();
        Collections.sort(found, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Comparable<Object> va = (Comparable<Object>) Realm.fieldValue(a, fieldName);
                Comparable<Object> vb = (Comparable<Object>) Realm.fieldValue(b, fieldName);
                int order;
                if (va == null || vb == null) {
                    order = va == null ? (vb == null ? 0 : -1) : 1;
                } else {
                    order = va.compareTo(vb);
                }
                return sortOrder == Sort.DESCENDING ? -order : order;
            }
        });
        return new RealmResults<E>(realm, clazz, found);
    }
}
