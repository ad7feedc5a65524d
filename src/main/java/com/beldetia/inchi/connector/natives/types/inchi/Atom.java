/*
 * Mirrors one native atom record for JNA: three coordinates, 20 neighbor slots with matching bond
 * type and bond stereo bytes, an element name buffer, isotope data, radical and charge. JNA lays
 * the fields out in native memory in the order getFieldOrder lists, and sizes each inline array by
 * its Java length.
 */
package com.beldetia.inchi.connector.natives.types.inchi;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class Atom extends Structure implements Structure.ByReference {

    /**
     * Fields are stored as given, so each array must keep the default length (20, 20, 20, 6 and 4
     * bytes). JNA computes the native size from the Java length, so a different length shifts
     * every later field.
     */
    public Atom(
            double x,
            double y,
            double z,
            short[] neighbor,
            byte[] bond_type,
            byte[] bond_stereo,
            byte[] elname,
            short num_bonds,
            byte[] num_iso_H,
            short isotopic_mass,
            byte radical,
            byte charge) {

        this.x = x;
        this.y = y;
        this.z = z;
        this.neighbor = neighbor;
        this.bond_type = bond_type;
        this.bond_stereo = bond_stereo;
        this.elname = elname;
        this.num_bonds = num_bonds;
        this.num_iso_H = num_iso_H;
        this.isotopic_mass = isotopic_mass;
        this.radical = radical;
        this.charge = charge;
    }

    public Atom() {

    }

    public double x = 0;
    public double y = 0;
    public double z = 0;
    public short[] neighbor = new short[20];
    public byte[] bond_type = new byte[20];
    public byte[] bond_stereo = new byte[20];
    public byte[] elname = new byte[6];
    public short num_bonds = 0;
    public byte[] num_iso_H = new byte[4];
    public short isotopic_mass = 0;
    public byte radical = 0;
    public byte charge = 0;

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(
                "x", "y", "z",
                "neighbor",
                "bond_type",
                "bond_stereo",
                "elname",
                "num_bonds",
                "num_iso_H",
                "isotopic_mass",
                "radical",
                "charge"
        );
    }
}
