/*
 * Copies CIP stereo descriptors into a CIPResponse and onto the molecule as string properties:
 * chirality on atoms, cistrans and atrop on bonds. Each add method scans the whole collection and
 * keeps only its own descriptor type, so one collection can be passed to all three.
 */
package com.beldetia.webservices.utils;

import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.StereoActivePart;

import com.beldetia.webservices.response.AtropStereoEnum;
import com.beldetia.webservices.response.CIPResponse;
import com.beldetia.webservices.response.DoubleBondStereoEnum;

import java.util.Collection;

public class CIPStereoUtil {

    public static void addTetrahedralInfos(
            Molecule mol,
            Collection<CIPStereoDescriptorIface> stereoInfo,
            CIPResponse response
    ) {
        for (CIPStereoDescriptorIface descriptor : stereoInfo) {
            if (descriptor.getType() == CIPStereoDescriptorIface.CIPType.TETRAHEDRAL) {
                CIPStereoDescriptorIface.CIPValue stereoValue = descriptor.getStereoValue();
                // A tetrahedral descriptor is read through its first stereo-active part only,
                // whose atom index locates the chiral atom.
                StereoActivePart stereoActivePart = descriptor.getStereoActiveParts()[0];
                int stereoActiveAtom = stereoActivePart.getStereoActiveAtom();
                response.addTetraHedralElement(stereoValue, stereoActiveAtom);
                mol.getAtom(stereoActiveAtom).putProperty("chirality", stereoValue.toString());
            }
        }
    }

    /**
     * Resolves a bond descriptor to the bond between the atoms of its first two stereo-active
     * parts; a descriptor with fewer parts throws ArrayIndexOutOfBoundsException.
     */
    public static MolBond getBond(Molecule mol, CIPStereoDescriptorIface cipsd) {
        MolAtom a1 = mol.getAtom(cipsd.getStereoActiveParts()[0].getStereoActiveAtom());
        MolAtom a2 = mol.getAtom(cipsd.getStereoActiveParts()[1].getStereoActiveAtom());
        return a1.getBondTo(a2);
    }

    public static void addDoubleBondInfos(
            Molecule mol,
            Collection<CIPStereoDescriptorIface> stereoInfo,
            CIPResponse response
    ) {
        for (CIPStereoDescriptorIface cipsd : stereoInfo) {
            if (cipsd.getType() == CIPStereoDescriptorIface.CIPType.CISTRANS) {
                MolBond bond = getBond(mol, cipsd);
                // A value with no matching enum constant comes back null and is skipped, leaving
                // both the response and the bond unchanged.
                DoubleBondStereoEnum doubleBondStereo = DoubleBondStereoEnum.forCisTransValue(cipsd.getStereoValue());
                if (doubleBondStereo != null) {
                    response.addDoubleBond(doubleBondStereo, mol, bond);
                    bond.putProperty("cistrans", doubleBondStereo.toString());
                }
            }
        }
    }

    public static void addAtropInfos(
            Molecule mol,
            Collection<CIPStereoDescriptorIface> stereoInfo,
            CIPResponse response
    ) {
        for (CIPStereoDescriptorIface cipsd : stereoInfo) {
            if (cipsd.getType() == CIPStereoDescriptorIface.CIPType.ATROP) {
                MolBond bond = getBond(mol, cipsd);
                // As with double bonds, an unmatched atrop value yields null and is skipped.
                AtropStereoEnum atropStereo = AtropStereoEnum.forAtropValue(cipsd.getStereoValue());
                if (atropStereo != null) {
                    response.addAtropElement(atropStereo, mol, bond);
                    bond.putProperty("atrop", atropStereo.toString());
                }
            }
        }
    }
}
