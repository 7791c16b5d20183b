/*
 * Stand-in for Realm (io.realm): sort order of query results.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
