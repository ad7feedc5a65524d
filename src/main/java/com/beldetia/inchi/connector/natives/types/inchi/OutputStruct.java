/*
 * Maps a native result record: the atom data, the 0D stereo data, their two counts, two strings
 * and four native-long warning flags. Atom and Stereo0D are ByReference types, so JNA stores them
 * here as pointers rather than inline copies.
 */
package com.beldetia.inchi.connector.natives.types.inchi;

import com.sun.jna.NativeLong;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class OutputStruct extends Structure implements Structure.ByReference {

    public OutputStruct(Atom atom, Stereo0D stereo0D, short num_atoms, short num_stereo0D,  String szMessage, String szLog,  NativeLong[] warningFlags) {
        this.atom = atom;
        this.stereo0D = stereo0D;
        this.num_atoms = num_atoms;
        this.num_stereo0D = num_stereo0D;
        this.szMessage = szMessage;
        this.szLog = szLog;
        // Only a length-4 array is accepted, because JNA sizes this inline field from the array
        // length and any other length would break the layout.
        if(warningFlags.length != this.warningFlags.length){
            throw new IllegalArgumentException("Wrong array size !");
        }
        this.warningFlags = warningFlags;
    }

    public OutputStruct() {

    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(
                "atom",
                "stereo0D",
                "num_atoms",
                "num_stereo0D",
                "szMessage",
                "szLog",
                "warningFlags");
    }

    public Atom atom;
    public Stereo0D stereo0D;
    public short num_atoms;
    public short num_stereo0D;
    public String szMessage;
    public String szLog;
    public NativeLong[] warningFlags = new NativeLong[4];
}
