/*
 * Turns the CIP descriptors computed for a molecule into response entries, with one method per
 * descriptor type; each method scans the same collection and skips the other types. Library
 * indexes are turned into ids through the supplied mappers. Each match is also written back as a
 * string property on the atom or bond, so the molecule is changed in place. The three add methods
 * are independent of each other and can run in any order.
 */
package com.beldetia.marvin.service.cipstereo;

import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.StereoActivePart;

import com.beldetia.marvin.service.util.uid.AtomUIdToIndexMapper;
import com.beldetia.marvin.service.util.uid.BondUIdToIndexMapper;

import java.util.Collection;

public class CIPStereoUtil {

    /**
     * Uses only the first stereo-active part of each tetrahedral descriptor. Its atom index is
     * both mapped to the response id and used to tag that atom with the "chirality" property.
     */
    public static void addTetrahedralInfos(AtomUIdToIndexMapper atomUIdToIndexMapper, Molecule mol, Collection<CIPStereoDescriptorIface> stereoInfo, CipStereoResponse response) {
        for (CIPStereoDescriptorIface descriptor : stereoInfo) {
            if (descriptor.getType() == CIPStereoDescriptorIface.CIPType.TETRAHEDRAL) {
                CIPStereoDescriptorIface.CIPValue stereoValue = descriptor.getStereoValue();
                StereoActivePart stereoActivePart = descriptor.getStereoActiveParts()[0];
                int stereoActiveAtomIdx = stereoActivePart.getStereoActiveAtom();
                String atomId = atomUIdToIndexMapper.idxToUId(mol, stereoActiveAtomIdx);
                response.addTetraHedralElement(stereoValue, atomId);
                mol.getAtom(stereoActiveAtomIdx).putProperty("chirality", stereoValue.toString());
            }
        }
    }

    /**
     * Requires a descriptor with at least two stereo-active parts and looks up the bond joining
     * the atoms of the first two parts.
     */
    public static MolBond getBond(Molecule mol, CIPStereoDescriptorIface cipsd) {
        MolAtom atom1 = mol.getAtom(cipsd.getStereoActiveParts()[0].getStereoActiveAtom());
        MolAtom atom2 = mol.getAtom(cipsd.getStereoActiveParts()[1].getStereoActiveAtom());
        return atom1.getBondTo(atom2);
    }

    /**
     * Descriptors whose value has no DoubleBondStereoEnum mapping are skipped entirely: they get
     * no response entry and no property.
     */
    public static void addDoubleBondInfos(
            AtomUIdToIndexMapper atomUIdToIndexMapper,
            BondUIdToIndexMapper bondUIdToIndexMapper,
            Molecule mol,
            Collection<CIPStereoDescriptorIface> stereoInfo,
            CipStereoResponse response) {
        for (CIPStereoDescriptorIface cipsd : stereoInfo) {
            if (cipsd.getType() == CIPStereoDescriptorIface.CIPType.CISTRANS) {
                MolBond bond = getBond(mol, cipsd);
                DoubleBondStereoEnum doubleBondStereo = DoubleBondStereoEnum.forCisTransValue(cipsd.getStereoValue());
                if (doubleBondStereo != null) {
                    // Atom ids come from the bond's own atom1/atom2 order, not from the
                    // descriptor's part order, so they follow how the bond is stored.
                    int atom1Index = mol.indexOf(bond.getAtom1());
                    int atom2Index = mol.indexOf(bond.getAtom2());
                    int bondIndex = mol.indexOf(bond);
                    response.addDoubleBond(
                            doubleBondStereo,
                            atomUIdToIndexMapper.idxToUId(mol, atom1Index),
                            atomUIdToIndexMapper.idxToUId(mol, atom2Index),
                            bondUIdToIndexMapper.idxToUId(mol, bondIndex));
                    bond.putProperty("cistrans", doubleBondStereo.toString());
                }
            }
        }
    }

    /**
     * Mirrors addDoubleBondInfos for ATROP descriptors. forAtropValue returns null for values that
     * are not atropisomeric, and such descriptors are skipped.
     */
    public static void addAtropInfos(
            AtomUIdToIndexMapper atomUIdToIndexMapper,
            BondUIdToIndexMapper bondUIdToIndexMapper,
            Molecule mol,
            Collection<CIPStereoDescriptorIface> stereoInfo,
            CipStereoResponse response) {
        for (CIPStereoDescriptorIface cipsd : stereoInfo) {
            if (cipsd.getType() == CIPStereoDescriptorIface.CIPType.ATROP) {
                MolBond bond = getBond(mol, cipsd);
                AtropStereoEnum atropStereo = AtropStereoEnum.forAtropValue(cipsd.getStereoValue());
                if (atropStereo != null) {
                    int atom1Index = mol.indexOf(bond.getAtom1());
                    int atom2Index = mol.indexOf(bond.getAtom2());
                    int bondIndex = mol.indexOf(bond);
                    response.addAtropElement(
                            atropStereo,
                            atomUIdToIndexMapper.idxToUId(mol, atom1Index),
                            atomUIdToIndexMapper.idxToUId(mol, atom2Index),
                            bondUIdToIndexMapper.idxToUId(mol, bondIndex));
                    // Stores the label text, such as "M/P" for M_OR_P, rather than the constant
                    // name.
                    bond.putProperty("atrop", atropStereo.toString());
                }
            }
        }
    }
}
