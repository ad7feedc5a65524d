package com.beldetia.marvin.service.structurechecker;

import beldetia.struc.MolBond;

import com.beldetia.marvin.service.util.MolAtomWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the "uid" property of atoms and bonds into lists in the same order as the input, so index
 * i in the output belongs to element i.
 */
public class UniqueIdByMoleculeIndexMapper {
    private static final String UID_PROPERTY_NAME = "uid";

    /**
     * Maps all atoms of a molecule to their unique ID. If the UID property is not set, the atom is mapped to the string
     * "null".
     *
     * @return the list of the atoms' unique ID
     */
    public List<String> mapAtoms(List<MolAtomWrapper> atoms) {
        List<String> atomMap = new ArrayList<>();

        for (MolAtomWrapper atom : atoms) {
            Object property = atom.getProperty(UID_PROPERTY_NAME);
            if (property != null) {
                atomMap.add(property.toString());
            } else {
                // The literal string "null" keeps the list aligned with the atoms, so positions
                // never shift when an atom has no uid.
                atomMap.add("null");
            }
        }

        return atomMap;
    }

    /**
     * Maps all bonds of a molecule to their unique ID. If the UID property is not set, the bond is mapped to the string
     * "null".
     *
     * @return the list of the bonds' unique ID
     */
    public List<String> mapBonds(List<MolBond> bonds) {
        List<String> bondMap = new ArrayList<>();

        for (MolBond bond : bonds) {
            Object property = bond.getProperty(UID_PROPERTY_NAME);
            if (property != null) {
                bondMap.add(property.toString());
            } else {
                // Same placeholder as for atoms, so the bond list stays the same length and order
                // as its input.
                bondMap.add("null");
            }
        }

        return bondMap;
    }
}
