/*
 * Collects the settings for a MolJoin through chained setters and creates it only when host, guest
 * and view transformation are set.
 */
package com.beldetia.marvin.editor.molecule.fusion;

import beldetia.struc.CTransform3D;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.util.Objects;

public class MolJoinBuilder {

    private MoleculeGraph hostMolecule;
    private MoleculeGraph guestMolecule;
    /**
     * Defaults to 0.0 when its setter is never called, as does mergeDistance.
     */
    private double stickDistance;
    private double mergeDistance;
    /**
     * May stay null; createMolJoin does not check it.
     */
    private MolAtom rotationCenter;
    private CTransform3D viewTranformation;
    private int options = 0;

    /**
     * Package-private; callers obtain an instance from MolJoin.builder().
     */
    MolJoinBuilder() {
    }

    public MolJoinBuilder setHostMolecule(MoleculeGraph hostMolecule) {
        this.hostMolecule = hostMolecule;
        return this;
    }

    public MolJoinBuilder setGuestMolecule(MoleculeGraph guestMolecule) {
        this.guestMolecule = guestMolecule;
        return this;
    }

    public MolJoinBuilder setStickDistance(double stickDistance) {
        this.stickDistance = stickDistance;
        return this;
    }

    public MolJoinBuilder setMergeDistance(double mergeDistance) {
        this.mergeDistance = mergeDistance;
        return this;
    }

    public MolJoinBuilder setRotationCenter(MolAtom rotationCenter) {
        this.rotationCenter = rotationCenter;
        return this;
    }

    public MolJoinBuilder setViewTranformation(CTransform3D viewTranformation) {
        this.viewTranformation = viewTranformation;
        return this;
    }

    public MolJoinBuilder setOptions(int options) {
        this.options = options;
        return this;
    }

    /**
     * Throws NullPointerException with the given message for the first missing of host, guest and
     * view transformation; setter calls made afterwards do not change a MolJoin already created.
     */
    public MolJoin createMolJoin() {
        Objects.requireNonNull(hostMolecule, "'hostMolecule' cant be null!");
        Objects.requireNonNull(guestMolecule, "'guestMolecule' cant be null!");
        Objects.requireNonNull(viewTranformation, "'viewTranformation' cant be null!");
        return new MolJoin(hostMolecule, guestMolecule, stickDistance, mergeDistance, rotationCenter, viewTranformation, options);
    }
}
