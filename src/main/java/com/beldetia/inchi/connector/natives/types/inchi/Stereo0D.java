/*
 * Mirrors one native 0D stereo record: four neighbor atom indices, a central atom index, a type
 * byte and a parity byte, in that field order.
 */
package com.beldetia.inchi.connector.natives.types.inchi;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class Stereo0D extends Structure implements Structure.ByReference {

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(
                "neighbor",
                "central_atom",
                "type",
                "parity");
    }

    public short[] neighbor = new short[4];
    public short central_atom = 0;
    public byte type = 0;
    public byte parity = 0;
}
