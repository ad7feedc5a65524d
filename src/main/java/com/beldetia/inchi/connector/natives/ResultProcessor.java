/*
 * Rebuilds a StructureDTO from the native atom and 0D stereo arrays of either an InputStruct or an
 * OutputStruct. Both entry points turn the native pointers into Java arrays of the stated length
 * and pass them to one shared translation. That translation creates the atoms first, because bonds
 * and stereo entries name atoms by their position in that list. Bond codes mirror those
 * InputProcessor writes: order codes 1 to 4, and signed stereo codes whose sign gives the bond's
 * direction. A null struct or atom array yields an empty structure.
 */
package com.beldetia.inchi.connector.natives;

import com.beldetia.inchi.connector.AtomDTO;
import com.beldetia.inchi.connector.BondDTO;
import com.beldetia.inchi.connector.BondType;
import com.beldetia.inchi.connector.StereoInfoDTO;
import com.beldetia.inchi.connector.StereoParity;
import com.beldetia.inchi.connector.StereoType;
import com.beldetia.inchi.connector.StructureDTO;
import com.beldetia.inchi.connector.natives.types.inchi.Atom;
import com.beldetia.inchi.connector.natives.types.inchi.InputStruct;
import com.beldetia.inchi.connector.natives.types.inchi.OutputStruct;
import com.beldetia.inchi.connector.natives.types.inchi.Stereo0D;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

final class ResultProcessor {

    StructureDTO processResult(final InputStruct nativeOutput) {
        if (nativeOutput == null) return new StructureDTO(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        // toArray reads num_atoms consecutive structures starting at the atoms pointer.
        Atom[] nativeAtoms = (Atom[]) nativeOutput.atoms.toArray(nativeOutput.num_atoms);
        Stereo0D[] nativeStereo0D = null;
        // A null stereo pointer leaves the array null, which skips stereo translation.
        if (nativeOutput.stereo0D != null) {
            nativeStereo0D = (Stereo0D[]) nativeOutput.stereo0D.toArray(nativeOutput.num_stereo0D);
        }
        return processResult(nativeAtoms, nativeStereo0D);
    }

    StructureDTO processResult(final OutputStruct nativeOutput) {
        if (nativeOutput == null) return new StructureDTO(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        Atom[] nativeAtoms = (Atom[]) nativeOutput.atom.toArray(nativeOutput.num_atoms);
        Stereo0D[] nativeStereo0D = null;
        if (nativeOutput.stereo0D != null) {
            nativeStereo0D = (Stereo0D[]) nativeOutput.stereo0D.toArray(nativeOutput.num_stereo0D);
        }

        return processResult(nativeAtoms, nativeStereo0D);
    }

    private StructureDTO processResult(final Atom[] nativeAtoms, final Stereo0D[] nativeStereo0D) {
        List<AtomDTO> atoms = new ArrayList<>();
        List<BondDTO> bonds = new ArrayList<>();
        List<StereoInfoDTO> stereoInfos = new ArrayList<>();
        if (nativeAtoms == null) {
            return new StructureDTO(atoms, bonds, stereoInfos);
        }

        translateNativeResult(nativeAtoms, nativeStereo0D, stereoInfos, atoms, bonds);

        return new StructureDTO(atoms, bonds, stereoInfos);
    }

    private void translateNativeResult(final Atom[] nativeAtoms, final Stereo0D[] nativeStereo0D, final List<StereoInfoDTO> stereoInfos,
            final List<AtomDTO> atoms, final List<BondDTO> bonds) {
        translateNativeAtoms(nativeAtoms, atoms);
        translateNativeBonds(nativeAtoms, atoms, bonds);
        if (nativeStereo0D != null) {
            translateStereoInfo(nativeStereo0D, atoms, stereoInfos);
        }
    }

    private void translateStereoInfo(final Stereo0D[] nativeStereo0D, final List<AtomDTO> atoms,
            final List<StereoInfoDTO> stereoInfos) {
        for (Stereo0D stereo0D : nativeStereo0D) {
            AtomDTO centralAtom = null;
            // -1 marks an entry without a central atom, which stays null in the DTO.
            if (stereo0D.central_atom != -1) {
                centralAtom = atoms.get(stereo0D.central_atom);
            }
            Optional<StereoParity> parity = StereoParity.forValue(stereo0D.parity);
            Optional<StereoType> type = StereoType.forValue(stereo0D.type);

            List<AtomDTO> neighborAtoms = new ArrayList<>();
            // All four neighbor slots are resolved against the atom list.
            for (short atom : stereo0D.neighbor) {
                neighborAtoms.add(atoms.get(atom));
            }

            // Entries whose parity or type value has no enum constant are dropped.
            if (parity.isPresent() && type.isPresent()) {
                stereoInfos.add(new StereoInfoDTO(centralAtom, parity.get(), type.get(), neighborAtoms));
            }
        }
    }

    /**
     * A bond listed on both of its atoms is seen twice, and a negative stereo code swaps start and
     * end. Atom 0 with neighbor 1 and code 1, and atom 1 with neighbor 0 and code -1, both give an
     * UP bond from 0 to 1, and the contains check keeps one.
     */
    private void translateNativeBonds(final Atom[] nativeAtoms, final List<AtomDTO> atoms, final List<BondDTO> bonds) {
        for (int i = 0; i < nativeAtoms.length; i++) {
            for (int j = 0; j < nativeAtoms[i].num_bonds; j++) {
                AtomDTO start = atoms.get(i);
                AtomDTO end = atoms.get(nativeAtoms[i].neighbor[j]);
                // The order-based type is replaced by UP, DOWN or UP_OR_DOWN whenever the stereo
                // code is one of the known non-zero values.
                BondType bondType = translateBondType(nativeAtoms[i].bond_type[j]);
                byte bondStereoInfo = nativeAtoms[i].bond_stereo[j];
                Optional<BondType> stereoBondType = determineBondTypeByStereoInfo(bondStereoInfo);
                if (stereoBondType.isPresent()) {
                    bondType = stereoBondType.get();
                }
                if (bondStereoInfo < 0) {
                    AtomDTO newStart = end;
                    end = start;
                    start = newStart;
                }
                BondDTO bond = new BondDTO(start, end, bondType);
                if (!bonds.contains(bond)) {
                    bonds.add(bond);
                }
            }
        }
    }

    private void translateNativeAtoms(final Atom[] nativeAtoms, final List<AtomDTO> atoms) {
        for (int i = 0; i < nativeAtoms.length; i++) {
            // trim also strips the NUL padding of the 6-byte name, since NUL counts as whitespace
            // for trim.
            String element = new String(nativeAtoms[i].elname).trim();
            double x = nativeAtoms[i].x;
            double y = nativeAtoms[i].y;
            double z = nativeAtoms[i].z;
            short isotopicMass = nativeAtoms[i].isotopic_mass;
            short charge = (short) nativeAtoms[i].charge;
            short radical = (short) nativeAtoms[i].radical;
            byte[] hydrogenCounts = nativeAtoms[i].num_iso_H;
            // The atom's index is its array position, which is what the neighbor and central_atom
            // values refer to.
            atoms.add(new AtomDTO(i, x, y, z, element, isotopicMass, radical, charge, hydrogenCounts));
        }
    }

    /**
     * Unknown codes, including 0, fall back to SINGLE.
     */
    private BondType translateBondType(final byte nativeBondType) {
        switch (nativeBondType) {
        case 1:
            return BondType.SINGLE;
        case 2:
            return BondType.DOUBLE;
        case 3:
            return BondType.TRIPLE;
        case 4:
            return BondType.ALTERN;
        default:
            return BondType.SINGLE;
        }
    }

    /**
     * The sign is ignored here and only decides direction in translateNativeBonds; code 0 and
     * unknown codes give empty, which keeps the order-based type.
     */
    private Optional<BondType> determineBondTypeByStereoInfo(final byte bondStereoInfo) {
        BondType bondType;
        switch (bondStereoInfo) {
        case 1:
            bondType = BondType.UP;;
            break;
        case -1:
            bondType = BondType.UP;
            break;
        case 4:
            bondType = BondType.UP_OR_DOWN;
            break;
        case -4:
            bondType = BondType.UP_OR_DOWN;
            break;
        case 6:
            bondType = BondType.DOWN;
            break;
        case -6:
            bondType = BondType.DOWN;
            break;
        default:
            return Optional.empty();
        }
        return Optional.of(bondType);
    }
}
