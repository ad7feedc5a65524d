/*
 * Stores StoredRecords by index in one of two forms: a dense array of theSize slots, or a
 * synchronized sorted map that holds only non-null entries. Exactly one of array and map is
 * non-null at a time, and each public method branches on array != null to choose the form.
 * setSparse converts the contents to the other form. The iterators differ too: the array ones
 * visit every slot, nulls included, while the map ones visit only stored records, in ascending
 * index order.
 */
package beldetia.marvin.view;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

class StoredRecordArray {

    /**
     * Pairs a record with its index for entryIterator; in array form the value may be null.
     */
    static class Entry {

        private final int theIndex;
        private final StoredRecord theValue;

        private Entry(int i,StoredRecord r) {
            theIndex = i;
            theValue = r;
        }

        public int index() {
            return theIndex;
        }

        public StoredRecord value() {
            return theValue;
        }

    }

    /**
     * Logical length kept in both forms. In map form it is the bound that setSize and
     * copyMapToArray use, since the map itself has no length.
     */
    private int theSize;
    private StoredRecord[] array;
    private Map<Integer, StoredRecord> map;

    /**
     * Starts in array form with n null slots.
     */
    StoredRecordArray(int n) {
        array = new StoredRecord[n];
        map = null;
        theSize = n;
    }

    /**
     * In array form an index outside 0..size()-1 throws; in map form any absent index simply gives
     * null.
     */
    public StoredRecord get(int i) {
        if(array != null) {
            return array[i];
        }
        return map.get(i);
    }

    public void set(int i, StoredRecord r) {
        if(array != null) {
            array[i] = r;
        } else {
            // A null record is kept as a missing key, so the map holds only real records, just as
            // copyArrayToMap builds it.
            if(r != null) {
                map.put(i, r);
            } else {
                map.remove(i);
            }
        }
    }
    
    
    public void unsetElements(int offset, int len) {
        int end = offset + len;
        if(array != null) {
            // Only the array path clamps the end; for example, offset 8 with len 5 on a 10-slot
            // array clears slots 8 and 9.
            if(end > array.length ) end = array.length;
            for(int i = offset; i < end; i++) {
                array[i] = null;
            }
        } else {
            for(int i = offset; i < end; i++) {
                map.remove(i);
            }
        }
    }
    
    public void moveElements(int si, int ti, int n) {
        if(si == ti) return;
        if(array != null) {
            // System.arraycopy treats overlapping ranges as if copying through a temporary array,
            // so an overlapping shift in either direction copies the original values.
            System.arraycopy(array, si, array, ti, n);
        } else {
            replaceElementIndexesInMap(si, ti, n);
        }
        
    }
    
    private void replaceElementIndexesInMap(int startIndex, int toIndex, int elementCount) {
        // Signed shift; for example, moving from 5 to 2 gives -3.
        int diff = toIndex - startIndex;
        if(toIndex > startIndex) {
            moveForwardInMap(startIndex, elementCount, diff);
        } else {
            moveBackwardInMap(startIndex, elementCount, diff);
        }
    }

    /**
     * Walks upward. For example, moving keys 3 and 4 down to 2 and 3 (diff -1) moves 3 to 2 first,
     * then 4 to 3, so key 3 is emptied before anything lands on it.
     */
    private void moveBackwardInMap(int startIndex, int elementCount, int diff) {
        int end = startIndex + elementCount;
        for(int i = startIndex; i < end; i++) {
            changeKeyInMap(i, i + diff);
        }
    }

    /**
     * Moves the record under oldkey to newkey. When oldkey holds nothing, newkey is removed as
     * well, so an empty source carries over as an empty destination, as a copied null would in
     * array form. Either way oldkey ends up absent.
     */
    private void changeKeyInMap(Integer oldkey, Integer newkey) {
        StoredRecord r = map.get(oldkey);
        if(r != null) {
            map.remove(oldkey);
            map.put(newkey, r);
        } else {
            map.remove(oldkey);
            map.remove(newkey);
        }
    }

    /**
     * Walks downward. For example, moving keys 2 and 3 up by one (diff 1) moves 3 to 4 first, then
     * 2 to 3, so key 3 is read before it is overwritten.
     */
    private void moveForwardInMap(int startIndex, int elementCount, int diff) {
        for(int i = startIndex + elementCount - 1; i >= startIndex; i--) {
            changeKeyInMap(i, i + diff);
        }
    }
    
    
    
    
    /**
     * Array form copies the first min(old, new) slots into a new array, padding with nulls when it
     * grows; map form only drops keys at or above n. For example, shrinking from 5 to 3 discards
     * indices 3 and 4 in both forms.
     */
    public void setSize(int n) {
        if(theSize == n) return;
        if(array != null) {
            int nmin = Math.min(theSize, n);
            StoredRecord[] newarr = new StoredRecord[n];
            System.arraycopy(array, 0, newarr, 0, nmin);
            array = newarr;
        } else {
            for(Iterator<Map.Entry<Integer, StoredRecord>> it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry<Integer, StoredRecord> e = it.next();
                int i = e.getKey().intValue();
                if(i >= n) it.remove();
            }
        }
        theSize = n;
    }

    public int size() {
        return theSize;
    }

    public Iterator<StoredRecord> iterator() {
        if(array != null) {
            return new IteratorOverArray();
        }
        return new IteratorWrapperOverMapValuesIterator();
    }
    
    public Iterator<Entry> entryIterator() {
        if(array != null) {
            return new EntyIteratorOverArray();
        }
        return new EntryIteratorWrapperOverMapValuesIterator();
    }

    public boolean isSparse() {
        return map != null;
    }

    /**
     * Switches to the other form on each call: array to map, or map back to array.
     */
    public void setSparse() {
        if(array != null) {
            copyArrayToMap();
        } else {
            copyMapToArray();
        }
    }

    /**
     * Rebuilds an array of theSize slots, leaving every unmapped index null.
     */
    private void copyMapToArray() {
        StoredRecord[] newarray = new StoredRecord[theSize];
        for(Iterator<Map.Entry<Integer, StoredRecord>> it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Integer, StoredRecord> e = it.next();
            int i = e.getKey().intValue();
            newarray[i] = e.getValue();
        }
        array = newarray;
        map = null;
    }

    private void copyArrayToMap() {
        TreeMap<Integer, StoredRecord> newmap = new TreeMap<Integer, StoredRecord>();
        for(int i = 0; i < array.length; i++) {
            StoredRecord r = array[i];
            if(r != null) {
                newmap.put(i, r);
            }
        }
        array = null;
        // The sorted map keeps entries in index order for the map iterators; the synchronized
        // wrapper serialises single calls on it.
        map = Collections.synchronizedSortedMap(newmap);
    }

    /**
     * Visits all array.length slots, returning null for empty ones.
     */
    private class IteratorOverArray implements Iterator<StoredRecord> {

        private int i = 0;
        private boolean remove_called = false;

        public boolean hasNext() {
            return i < array.length;
        }

        public StoredRecord next() {
            remove_called = false;
            return array[i++];
        }

        /**
         * Removal nulls the slot instead of shifting later elements, so the indices of the
         * remaining records stay unchanged. Calling it twice after one next(), or before any
         * next(), throws IllegalStateException.
         */
        public void remove() {
            if(remove_called) {
                throw new IllegalStateException("StoredRecordArray iterator: remove() already called for index " + i);
            }
            if(i <= 0) {
                throw new IllegalStateException("StoredRecordArray iterator: remove() called before any next()");
            }
            array[i - 1] = null; // here is the removal
            remove_called = true;
        }

    }

    /**
     * Visits only stored records, in ascending index order taken from the sorted map, without
     * their indices.
     */
    private class IteratorWrapperOverMapValuesIterator implements Iterator<StoredRecord> {

        private final Iterator<StoredRecord> it = map.values().iterator();

        public boolean hasNext() {
            return it.hasNext();
        }

        public StoredRecord next() {
            return it.next();
        }

        public void remove() {
            it.remove();
        }

    }
    
    
    /**
     * Same rules as IteratorOverArray, but each Entry carries the slot index, which is taken
     * before i is advanced.
     */
    private class EntyIteratorOverArray implements Iterator<Entry> {

        private int i = 0;
        private boolean remove_called = false;

        public boolean hasNext() {
            return i < array.length;
        }

        public Entry next() {
            remove_called = false;
            Entry e = new Entry(i, array[i]);
            i++;
            return e;
        }

        public void remove() {
            if(remove_called) {
                throw new IllegalStateException("StoredRecordArray entryIterator: remove() already called for index " + i);
            }
            if(i <= 0) {
                throw new IllegalStateException("StoredRecordArray entryIterator: remove() called before any next()");
            }
            array[i - 1] = null; // here is the removal
            remove_called = true;
        }

    }

    private class EntryIteratorWrapperOverMapValuesIterator implements Iterator<Entry> {

        /**
         * Iterates the map's entries in index order; remove() removes from the map.
         */
        private final Iterator<Map.Entry<Integer, StoredRecord>> it = map.entrySet().iterator();

        public boolean hasNext() {
            return it.hasNext();
        }

        /**
         * Unboxes the key and puts it with the value into a fresh Entry, whose final fields do not
         * change if the map changes later.
         */
        public Entry next() {
            Map.Entry<Integer, StoredRecord> e = it.next();
            return new Entry(e.getKey().intValue(), e.getValue());
        }

        public void remove() {
            it.remove();
        }

    }
    
    
}
