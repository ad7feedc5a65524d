/*
 * Minimal set of primitive ints: size, add, membership test, removal and copy to an array.
 */
package beldetia.sss.search.util;

public interface IntSet {
    int size();

    void add(int value);

    boolean contains(int value);

    void remove(int value);

    int[] toArray();
}
