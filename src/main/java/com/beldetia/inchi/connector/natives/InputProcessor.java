/*
 * Builds the JNA InputStruct that the native InChI routines take from the StructureDTO given at
 * construction. translateInput fills one contiguous block of native atoms with coordinates,
 * element name, charge, radical, hydrogen counts, isotopic mass and per-atom neighbor, bond type
 * and bond stereo arrays. It then builds an optional contiguous block of 0D stereo entries, and
 * passes both blocks by their first element together with their counts. The byte codes written
 * here are the ones ResultProcessor reads back.
 */
package com.beldetia.inchi.connector.natives;

import com.beldetia.inchi.connector.AtomDTO;
import com.beldetia.inchi.connector.BondDTO;
import com.beldetia.inchi.connector.BondType;
import com.beldetia.inchi.connector.StereoInfoDTO;
import com.beldetia.inchi.connector.StereoType;
import com.beldetia.inchi.connector.StructureDTO;
import com.beldetia.inchi.connector.natives.types.inchi.Atom;
import com.beldetia.inchi.connector.natives.types.inchi.InputStruct;
import com.beldetia.inchi.connector.natives.types.inchi.Stereo0D;
import com.sun.jna.Native;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

final class InputProcessor {

    private StructureDTO input;

    InputProcessor(final StructureDTO input) {
        this.input = input;
    }

    /**
     * atoms[0] and stereo0Ds[0] give JNA the start of each contiguous block that toArray
     * allocated, and the counts are cast to short. Without stereo info the stereo pointer is null
     * and its count is zero.
     */
    public InputStruct translateInput(final String options) {
        Atom[] atoms = (Atom[]) new Atom().toArray(input.getAtoms().size());
        translateAtoms(atoms);
        Stereo0D[] stereo0Ds = new Stereo0D[0];
        stereo0Ds = translateStereoInfo(stereo0Ds);
        if (input.getStereoInfos().isEmpty()) {
            return new InputStruct(atoms[0], null, options, (short)atoms.length, (short)0);
        } else {
            return new InputStruct(atoms[0], stereo0Ds[0], options, (short)atoms.length, (short)input.getStereoInfos().size());
        }
    }

    private void translateAtoms(final Atom[] atoms) {
        for (int i=0; i< input.getAtoms().size(); i++) {
            AtomDTO atom = input.getAtoms().get(i);
            // The native slot is picked by the DTO's own index, not by the loop position, so atom
            // indices are expected to run from 0 to size-1 without gaps.
            Atom nativeAtom = atoms[atom.getIndex()];
            nativeAtom.x = atom.getX();
            nativeAtom.y = atom.getY();
            nativeAtom.z = atom.getZ();

            // Each bond is collected from both of its ends, and bonds and neighbors keep matching
            // order, which translateConnectivity needs to pair them by position.
            List<BondDTO> bonds = bondsOf(atom);
            List<Short> neighbors = oppositeAtomIndeces(bonds, atom);
            nativeAtom.num_bonds = (short) neighbors.size();
            // The arrays have a fixed 20 entries; only the first num_bonds slots are filled and
            // the rest stay zero.
            short[] nativeNeighbors = new short[20];
            byte[] nativeBondTypes =  new byte[20];
            byte[] nativeBondStereo = new byte[20];
            translateConnectivity(atom, bonds, neighbors, nativeNeighbors, nativeBondTypes, nativeBondStereo);

            nativeAtom.neighbor = nativeNeighbors;
            nativeAtom.bond_type = nativeBondTypes;
            nativeAtom.bond_stereo = nativeBondStereo;

            nativeAtom.elname = new byte[6];
            // Native.toByteArray appends a NUL, and at most 6 bytes are copied, so for "Cl" the
            // buffer holds C, l, NUL and then zeros.
            byte[] elementNameBytes = Native.toByteArray(atom.getElement());
            for (int b=0; b<Math.min(elementNameBytes.length, 6); b++) { nativeAtom.elname[b] = elementNameBytes[b]; }
            nativeAtom.charge = (byte) atom.getCharge();
            nativeAtom.radical = (byte) atom.getRadical();
            nativeAtom.num_iso_H = atom.getHydrogenCounts();
            nativeAtom.isotopic_mass = atom.getIsotopicMass();
        }
    }

    private List<Short> oppositeAtomIndeces(final List<BondDTO> bonds, final AtomDTO atom) {
        return bonds.stream().map(x -> getOpposingAtom(x, atom)).map(x -> (short)x.getIndex()).collect(Collectors.toList());
    }

    private AtomDTO getOpposingAtom(final BondDTO bond, final AtomDTO atom) {
        return bond.getStart().equals(atom) ? bond.getEnd() : bond.getStart();
    }

    private List<BondDTO> bondsOf(final AtomDTO atom) {
        return input.getBonds().stream().filter(x -> isEndPoint(x, atom)).collect(Collectors.toList());
    }

    private boolean isEndPoint(final BondDTO bond, final AtomDTO atom) {
        return bond.getStart().equals(atom) || bond.getEnd().equals(atom);
    }

    private void translateConnectivity(final AtomDTO atom, final List<BondDTO> bonds, final List<Short> neighbors, final short[] nativeNeighbors, final byte[] nativeBondTypes, final byte[] nativeBondStereo) {
        for (int j=0; j<neighbors.size(); j++) {
            nativeNeighbors[j] = neighbors.get(j);
            BondType type = bonds.get(j).getType();
            // The first four BondType constants become codes 1 to 4 by ordinal, which
            // ResultProcessor reads as SINGLE, DOUBLE, TRIPLE and ALTERN; any later constant is
            // sent as 1.
            if (type.ordinal() < 4) {
                nativeBondTypes[j] = (byte)(type.ordinal() + 1);
            } else {
                nativeBondTypes[j] = (byte)1;
            }

            if (type == BondType.UP) { nativeBondStereo[j] = 1;}
            else if (type == BondType.DOWN) {nativeBondStereo[j] = 6;}
            else if (type == BondType.UP_OR_DOWN) {nativeBondStereo[j] = 4;}
            else { nativeBondStereo[j] = 0;}

            // The stereo code is negated on the atom that is not the bond's start: a DOWN bond
            // from atom 3 to atom 5 gives 6 on atom 3 and -6 on atom 5.
            if (bonds.get(j).getStart().getIndex() != atom.getIndex()) {
                nativeBondStereo[j] *= (byte) -1;
            }
        }
    }

    private Stereo0D[] translateStereoInfo(final Stereo0D[] stereo0Ds) {
        if (!input.getStereoInfos().isEmpty()) {
            Stereo0D[] retDs = (Stereo0D[]) new Stereo0D().toArray(input.getStereoInfos().size());
            for (int i = 0; i< input.getStereoInfos().size(); i++) {
                StereoInfoDTO stereoInfoDTO = input.getStereoInfos().get(i);
                // central_atom defaults to -1, meaning none, and parity and type are written as
                // enum ordinals.
                retDs[i].central_atom = -1;
                Optional<AtomDTO> centralAtomDTO = stereoInfoDTO.getCentralAtom();
                if (centralAtomDTO.isPresent()) { retDs[i].central_atom = (short)centralAtomDTO.get().getIndex(); }
                retDs[i].parity = (byte)stereoInfoDTO.getParity().ordinal();
                retDs[i].type = (byte)stereoInfoDTO.getType().ordinal();
                retDs[i].neighbor = new short[4];
                List<AtomDTO> neighbors = stereoInfoDTO.getNeighbors();
                // A tetrahedral entry with three neighbors gets the central atom inserted at
                // position 0 of the getNeighbors list, which fills all four slots.
                if (neighbors.size() == 3 && stereoInfoDTO.getType() == StereoType.TETRAHEDRAL) {
                    neighbors.add(0, centralAtomDTO.get());
                }
                for (int n=0; n<neighbors.size();n++) {
                    retDs[i].neighbor[n] = (short)neighbors.get(n).getIndex();
                }
            }
            return retDs;
        }
        return stereo0Ds;
    }
}
