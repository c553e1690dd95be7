// Stand-in for Realm's RealmObject (Realm's Android library needs native code that does not load
// on a JVM): the base class of what io.realm.Realm stores.
package io.realm;

public abstract class RealmObject {
}
