package com.beldetia.webservices.response;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * CIP stereo descriptors of a molecule, one list per stereo kind, in the order they were added.
 */
public class CIPResponse {

    private List<AtomStereoInfo> tetraHedral = new ArrayList<>();

    private List<DoubleBondStereoInfo> doubleBond = new ArrayList<>();

    private List<AtropStereoInfo> atrop = new ArrayList<>();

    public void addTetraHedralElement(CIPValue stereoValue, int atomIndex) {
        tetraHedral.add(new AtomStereoInfo(stereoValue, atomIndex));
    }

    public void addDoubleBond(DoubleBondStereoEnum doubleBondStereo, Molecule mol, MolBond bond) {
        doubleBond.add(new DoubleBondStereoInfo(bond, mol, doubleBondStereo));
    }

    public void addAtropElement(AtropStereoEnum atropStereo, Molecule mol, MolBond bond) {
        atrop.add(new AtropStereoInfo(bond, mol, atropStereo));
    }

    public List<AtomStereoInfo> getTetraHedral() {
        return tetraHedral;
    }

    public void setTetraHedral(List<AtomStereoInfo> tetraHedral) {
        this.tetraHedral = tetraHedral;
    }

    public List<DoubleBondStereoInfo> getDoubleBond() {
        return doubleBond;
    }

    public void setDoubleBond(List<DoubleBondStereoInfo> doubleBond) {
        this.doubleBond = doubleBond;
    }

    public List<AtropStereoInfo> getAtrop() {
        return atrop;
    }

    public void setAtrop(List<AtropStereoInfo> atrop) {
        this.atrop = atrop;
    }
}
