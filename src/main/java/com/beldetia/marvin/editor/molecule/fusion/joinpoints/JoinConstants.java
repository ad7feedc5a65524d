package com.beldetia.marvin.editor.molecule.fusion.joinpoints;

/**
 * Bit flags used when joining molecules.
 */
public interface JoinConstants {

    /**
     * Values are distinct powers of two, so they can be combined with bitwise OR and tested with
     * AND.
     */
    public static final int AROMATIC = 1;

    public static final int LOCAL_MERGE = 2;

    public static final int SIMPLE_MERGE = 4;

}
