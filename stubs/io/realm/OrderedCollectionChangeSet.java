/*
 * Stand-in for Realm (io.realm): what changed in a collection. The stand-in's listeners receive
 * null, which means "reload everything".
 */
package io.realm;

public interface OrderedCollectionChangeSet {

    int[] getInsertions();

    Range[] getDeletionRanges();

    Range[] getChangeRanges();

    class Range {
        public final int startIndex;
        public final int length;

        public Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }
    }
}
