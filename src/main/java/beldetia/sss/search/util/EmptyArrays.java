/*
 * Shared zero-length arrays of common element types, reusable wherever an empty array is needed
 * instead of allocating a new one.
 */
package beldetia.sss.search.util;

import beldetia.struc.Molecule;

public class EmptyArrays {
    public static final byte[] BYTE = new byte[0];
    public static final int[][] INT2D = new int[0][];
    public static final Integer[] INTEGER = new Integer[0];
    public static final Molecule[] MOLECULE = new Molecule[0];
    public static final String[] STRING = new String[0];
    public static final int[] INT = new int[0];
}
