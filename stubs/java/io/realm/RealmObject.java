// Stand-in for Realm's io.realm.RealmObject: the base class of objects kept by the in-memory
// Realm stand-in (see Realm.java). Model classes keep plain fields; no accessors are generated.
package io.realm;

public abstract class RealmObject {
}
