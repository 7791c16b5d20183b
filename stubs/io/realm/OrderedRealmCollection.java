/*
 * Stand-in for Realm (io.realm): an ordered collection of stored objects.
 */
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E extends RealmModel> extends List<E> {
}
