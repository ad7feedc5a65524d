package beldetia.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Array helpers.
 */
public final class ArrayTools {

    private ArrayTools() {
    }

    public static boolean contains(int[] a, int value) {
        return indexOf(a, value) >= 0;
    }

    /**
     * True if the array holds an element equal to the object.
     */
    public static <T> boolean contains(T[] a, T o) {
        for (T t : a) {
            if (Objects.equals(t, o)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first index of the value, -1 if absent.
     */
    public static int indexOf(int[] a, int value) {
        return indexOf(a, value, 0, a.length);
    }

    /**
     * The first index of the value between from (inclusive) and to (exclusive), -1 if absent.
     */
    public static int indexOf(int[] a, int value, int from, int to) {
        for (int i = from; i < to; i++) {
            if (a[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first index of an element equal to the object, -1 if absent.
     */
    public static <T> int indexOf(T[] a, T o) {
        return indexOf(a, o, 0, a.length);
    }

    /**
     * The first index of an element equal to the object between from (inclusive) and to
     * (exclusive), -1 if absent.
     */
    public static <T> int indexOf(T[] a, T o, int from, int to) {
        for (int i = from; i < to; i++) {
            if (Objects.equals(a[i], o)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The largest element.
     *
     * @throws ArrayIndexOutOfBoundsException for an empty array
     */
    public static int max(int[] a) {
        int m = a[0];
        for (int i = 1; i < a.length; i++) {
            m = Math.max(m, a[i]);
        }
        return m;
    }

    public static int[] createArray(int length, int value) {
        int[] a = new int[length];
        Arrays.fill(a, value);
        return a;
    }

    public static boolean[] createArray(int length, boolean value) {
        boolean[] a = new boolean[length];
        Arrays.fill(a, value);
        return a;
    }

    /**
     * An array of new empty lists.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T>[] createArrayOfLists(int length) {
        List<T>[] a = new List[length];
        for (int i = 0; i < length; i++) {
            a[i] = new ArrayList<>();
        }
        return a;
    }

    public static int[] toIntArray(Collection<Integer> c) {
        int[] a = new int[c.size()];
        int i = 0;
        for (Integer v : c) {
            a[i++] = v;
        }
        return a;
    }

    /**
     * The arrays joined one after the other.
     */
    public static int[] concat(int[]... arrays) {
        int n = 0;
        for (int[] a : arrays) {
            n += a.length;
        }
        int[] result = new int[n];
        int pos = 0;
        for (int[] a : arrays) {
            System.arraycopy(a, 0, result, pos, a.length);
            pos += a.length;
        }
        return result;
    }

    /**
     * A new array with the value appended.
     */
    public static int[] add(int[] a, int value) {
        int[] result = Arrays.copyOf(a, a.length + 1);
        result[a.length] = value;
        return result;
    }

    /**
     * A new array with the value inserted at the index.
     */
    public static int[] insert(int[] a, int index, int value) {
        int[] result = new int[a.length + 1];
        System.arraycopy(a, 0, result, 0, index);
        result[index] = value;
        System.arraycopy(a, index, result, index + 1, a.length - index);
        return result;
    }

    /**
     * A new array without the element at the index.
     */
    public static int[] remove(int[] a, int index) {
        int[] result = new int[a.length - 1];
        System.arraycopy(a, 0, result, 0, index);
        System.arraycopy(a, index + 1, result, index, a.length - index - 1);
        return result;
    }

    /**
     * A copy of the array and of each of its rows (null rows stay null).
     */
    public static int[][] deepCopyOf(int[][] a) {
        int[][] result = new int[a.length][];
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i] == null ? null : a[i].clone();
        }
        return result;
    }

    /**
     * Sorts both arrays in place and tells whether they then hold the same elements.
     */
    public static boolean sortAndCompareArrays(int[] a, int[] b) {
        Arrays.sort(a);
        Arrays.sort(b);
        return Arrays.equals(a, b);
    }

    /**
     * Sorts keys[from..to) ascending and applies the same permutation to values.
     */
    public static void sort(long[] keys, int[] values, int from, int to) {
        // insertion sort for short ranges, merge sort otherwise; both are stable
        if (to - from < 16) {
            for (int i = from + 1; i < to; i++) {
                long k = keys[i];
                int v = values[i];
                int j = i - 1;
                while (j >= from && keys[j] > k) {
                    keys[j + 1] = keys[j];
                    values[j + 1] = values[j];
                    j--;
                }
                keys[j + 1] = k;
                values[j + 1] = v;
            }
            return;
        }
        int mid = (from + to) >>> 1;
        sort(keys, values, from, mid);
        sort(keys, values, mid, to);
        long[] k = Arrays.copyOfRange(keys, from, to);
        int[] v = Arrays.copyOfRange(values, from, to);
        int i = 0;
        int j = mid - from;
        int n = to - from;
        for (int p = from; p < to; p++) {
            if (j >= n || (i < mid - from && k[i] <= k[j])) {
                keys[p] = k[i];
                values[p] = v[i++];
            } else {
                keys[p] = k[j];
                values[p] = v[j++];
            }
        }
    }

    /**
     * Sorts keys descending and applies the same permutation to values.
     */
    public static void sortDescending(int[] keys, int[] values) {
        for (int i = 1; i < keys.length; i++) {
            int k = keys[i];
            int v = values[i];
            int j = i - 1;
            while (j >= 0 && keys[j] < k) {
                keys[j + 1] = keys[j];
                values[j + 1] = values[j];
                j--;
            }
            keys[j + 1] = k;
            values[j + 1] = v;
        }
    }
}
