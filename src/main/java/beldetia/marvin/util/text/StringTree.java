package beldetia.marvin.util.text;

import java.util.Hashtable;
import java.util.Map;

/**
   StringTree is a tree of strings. The names given to the
   constructor are sorted and grouped recursively into subtrees
   labelled by their common initial string, so that groups
   stay within the critical size where possible.
*/

public class StringTree {

    /**
       Creates a StringTree with a criticalSize
       given by criticalSize.
    */
    public StringTree(String label, int criticalSize) {
        this.head = label;
        this.criticalSize = criticalSize;
        this.lengthOfTree = 0;
        this.elements = new Object[criticalSize];
    }
    /**
       Creates a StringTree from an array of strings
       and sets the criticalSize of the StringTree
       as given by criticalSize.
    */
    public StringTree(String sarray[], int criticalSize) {
        this("", criticalSize);

        // v[j] marks names already taken; each outer pass adds the smallest remaining key, a
        // selection sort of n passes over n names.
        boolean[] v = new boolean[sarray.length];
        for (int i = 0; i < sarray.length; i++) {
            String sLC = null;
            int k = -1;
            for (int j = 0; j < sarray.length; j++) {
                if (!v[j]) {
                    String name = sarray[j];
                    // Sort by the name without its prefix.
                    String nameLC = removePrefix(name);
                    // Length of the removed prefix.
                    int pl = name.length() - nameLC.length();
                    nameLC = nameLC.toLowerCase();

                    // Append the prefix so that names differing only
                    // in their prefix stay distinct and sort after
                    // the unprefixed name.
                    if (pl != 0) {
                        String prefix = name.substring(0, pl);
                        nameLC = nameLC.concat("%%%%").concat(prefix);
                    }
                    // With two equal keys the first index wins, because only a strictly smaller
                    // key replaces sLC.
                    if (sLC == null || sLC.compareTo(nameLC) > 0) {
                        sLC = nameLC;
                        k = j;
                    }
                }
            }
            addElement(sarray[k]);
            v[k] = true;
        }
        this.groupElements();
        this.ungroupSomeGroups();
    }
    /**
       Returns the head of this StringTree.
    */
    public String getLabel() {
        return head;
    }

    public String toString() {
        return getLabel();
    }

    /**
       Returns the number of elements in this StringTree.
    */
    public int length() {
        return lengthOfTree;
    }
    public Object get(int i) {
        return elements[i];
    }
    /**
       Groups elements with the same initial characters together
       into string trees recursively, while there are more
       elements than criticalSize.
    */
    private void groupElements() {
        // Only a tree with more than criticalSize elements is split; smaller trees still get their
        // head recomputed below.
        if (this.length() > criticalSize) {
            Map<String, StringTree> hash = new Hashtable<>();
            // Walks backwards so that removeElement(i) and insertElementAt(t, i) leave lower
            // indices unshifted; each new subtree takes the slot of the last member met, which is
            // the lowest index in its group.
            for (int i = length() - 1; i >= 0; i--) {
                // elem0 is the original name, elem is the
                // name without its prefix.
                String elem0 = (String) get(i);
                // Remove the prefixes.
                String elem = removePrefix(elem0);
                // Names no longer than the head stay as leaves; the rest are keyed by their first
                // head.length()+1 characters in upper case, so grouping is case-insensitive.
                if (elem.length() >= head.length() + 1) {
                    removeElement(i);
                    String s = elem.substring(0, head.length() + 1).toUpperCase();
                    StringTree t = hash.get(s);
                    if (t == null) {
                        hash.put(s,
                                    t = new StringTree(s, criticalSize));
                        insertElementAt(t, i);
                    }
                    // Inserting at 0 while scanning backwards keeps each subtree's names in their
                    // sorted order.
                    t.insertElementAt(elem0, 0);
                }
            }
            for (int i = 0; i < this.length(); i++) {
                Object o = get(i);
                if (o instanceof StringTree) {
                    StringTree t = (StringTree) o;
                    if (t.length() > 1) {
                        t.groupElements();
                        t.ungroupSomeGroups();
                    }
                    // A one-element subtree is replaced by its single element; ungroup does not
                    // advance i, so the loop checks the element that took its place.
                    if (t.length() == 1) {
                        ungroup(i);
                    }
                }
            }
        }
        // Recomputed after any grouping, so head is the longest shared start, not just the
        // grouping key.
        this.head = this.findLargestCommonString();
    }
    /**
       Ungroups all of the groups of the smallest size,
       as long as the result stays within criticalSize.
    */
    private void ungroupSomeGroups() {
        int size;
        // Each round flattens every subtree of the current smallest size, or stops when none is
        // left.
        while ((size = findSmallestGroupSize()) != Integer.MAX_VALUE) {
            int n = 0;
            for (int i = 0; i < this.length(); i++) {
                Object o = get(i);
                if (o instanceof StringTree) {
                    StringTree t = (StringTree) o;
                    if (t.length() == size) {
                        n++;
                    }
                }
            }
            // Flattening n groups of size s adds (s-1)*n elements, e.g. 10 elements with 3 groups
            // of 2 gives 13; if that exceeds criticalSize nothing is flattened.
            if (this.length() + (size - 1) * n > criticalSize) {
                return;
            }
            for (int i = this.length() - 1; i >= 0; i--) {
                Object o = get(i);
                if (o instanceof StringTree) {
                    StringTree t = (StringTree) o;
                    if (t.length() == size) {
                        ungroup(i);
                    } else {
                        // Subtrees of other sizes are balanced recursively in the same pass.
                        t.ungroupSomeGroups();
                    }
                }
            }
        }
    }
    /**
       Replaces element i with all of its subelements.
    */
    private void ungroup(int i) {
        Object o = get(i);
        if (o instanceof StringTree) {
            StringTree t = (StringTree) o;
            this.removeElement(i);
            // Inserted backwards at i so the children keep their order in place of the group.
            for (int j = t.length() - 1; j >= 0; j--) {
                this.insertElementAt(t.get(j), i);
            }
        }
        // A tree left with one element is flattened again, recursively, until it holds more than
        // one element or none.
        if (this.length() == 1) {
            ungroup(0);
        }
    }
    /**
       Returns the longest case-insensitive common initial string
       of the element names and subtree heads.
    */
    private String findLargestCommonString() {
        String largest = null;
        // Find the longest initial string in common
        for (int i = 0; i < length(); i++) {
            Object o = this.get(i);
            String name;
            if (o instanceof StringTree) {
                name = ((StringTree) o).head;
            } else {
                name = removePrefix((String) o);
            }
            if (largest == null) {
                largest = name;
            }
            String lowerCaseName = name.toLowerCase();
            // Trims the candidate one character at a time until it is a case-insensitive prefix of
            // this name; with no elements the result is "".
            while (!lowerCaseName.startsWith(largest.toLowerCase())) {
                largest = largest.substring(0, largest.length() - 1);
            }
        }
        return largest == null ? "" : largest;
    }
    /**
       Removes the prefix from a name.
       <br>For example, removePrefix("n-Butane") returns
       "Butane".
       <br>In order for the return value to be different from the parameter,
       the parameter must be of the form "x-Name", where x is a lower case
       letter a to z and "N" is any capital letter A to Z.
    */
    public static String removePrefix(String s) {
        // Only a single lower-case letter, a hyphen and an upper-case letter count as a prefix;
        // "n-butane" is returned unchanged.
        if (    s.length() > 2 &&
            s.charAt(1) == '-' &&
            (s.charAt(2) >= 'A' && s.charAt(2) <= 'Z') &&
            (s.charAt(0) >= 'a' && s.charAt(0) <= 'z')) {
            return s.substring(2);
        } else {
            return s;
        }
    }
    /**
       Returns the smallest length among the subelements
       which are of class StringTree, or Integer.MAX_VALUE if there are none.
    */
    private int findSmallestGroupSize() {
        int n = Integer.MAX_VALUE;
        for (int i = 0; i < this.length(); i++) {
            Object o = this.get(i);
            if (o instanceof StringTree) {
                if (((StringTree) o).length() < n) {
                    n = ((StringTree) o).length();
                }
            }
        }
        return n;
    }
    /**
       @param k remove the element at the kth place
       Removes the element at position k.
    */
    private void removeElement(int k) {
        System.arraycopy(this.elements,
                         k + 1,
                         this.elements,
                         k,
                         this.lengthOfTree - k - 1);
        this.lengthOfTree--;
    }
    /**
       @param k Add the object to the vector at position k
       increase the length of the vector by one element.
    */
    private void insertElementAt(Object o, int k) {
        // Expand the array if need be
        Object[] arr = this.elements;
        // Growth doubles the array, so a criticalSize of 0 would leave the capacity at 0 and fail
        // on the write below.
        if (this.lengthOfTree == arr.length) {
            Object[] t = new Object[2 * arr.length];
            // When growing, the copy leaves slot k open; otherwise the tail shifts right in place.
            System.arraycopy(arr, 0, t, 0, k);
            System.arraycopy(arr, k, t, k + 1, this.lengthOfTree - k);
            arr = t;
            this.elements = t;

        } else { // the array is big enough to accomodate the object.
            System.arraycopy(arr, k, arr, k + 1, this.lengthOfTree - k);
        }
        arr[k] = o;
        this.lengthOfTree++;
    }
    /**
       Adds objects to the vector.
    */
    private void addElement(Object o) {
        // Expand the array if need be
        Object[] arr = this.elements;
        if (this.lengthOfTree == arr.length) {
            Object[] t = new Object[2 * arr.length];
            System.arraycopy(arr, 0, t, 0, this.lengthOfTree);
            arr = t;
            this.elements = arr;
        }
        arr[this.lengthOfTree] = o;
        this.lengthOfTree++;
    }
    /**
       Default group size for StringTree's.
    */
    public static final int DEFAULT_GROUP_SIZE = 16;
    private int criticalSize = StringTree.DEFAULT_GROUP_SIZE;
    private String head;
    private int lengthOfTree;
    private Object[] elements;
}
