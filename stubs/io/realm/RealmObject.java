/* Stand-in for Realm's base class of the models (see Realm.java). */
package io.realm;

/**
 * Empty here, unlike Realm's, which has isValid and deleteFromRealm.
 */
public abstract class RealmObject {
}
