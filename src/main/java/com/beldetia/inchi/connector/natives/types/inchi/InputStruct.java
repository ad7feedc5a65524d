package com.beldetia.inchi.connector.natives.types.inchi;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * JNA mirror of the native inchi_Input record, passed as a pointer. It is the structure input of
 * GetINCHI and GetStdINCHI and the structure that Get_inchi_Input_FromAuxInfo fills in.
 */
public class InputStruct extends Structure implements Structure.ByReference {

    public InputStruct(Atom atoms, Stereo0D stereo0D, String szOptions, short num_atoms, short num_stereo0D) {
        this.atoms = atoms;
        this.stereo0D = stereo0D;
        this.szOptions = szOptions;
        this.num_atoms = num_atoms;
        this.num_stereo0D = num_stereo0D;
    }

    public InputStruct() {

    }

    @Override
    protected List<String> getFieldOrder() {
        // Order must match the native struct layout: two pointers, the options pointer, then the
        // two counts.
        return Arrays.asList(
                "atoms",
                "stereo0D",
                "szOptions",
                "num_atoms",
                "num_stereo0D");
    }

    /**
     * Atom and Stereo0D are ByReference, so these fields point to the first element of a
     * contiguous array; stereo0D may be null when there is no 0D stereo.
     */
    public Atom atoms;
    public Stereo0D stereo0D;
    /**
     * Options string
     */
    public String szOptions;
    public short num_atoms;
    public short num_stereo0D;
}
