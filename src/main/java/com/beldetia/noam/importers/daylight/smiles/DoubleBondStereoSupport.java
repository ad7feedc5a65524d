package com.beldetia.noam.importers.daylight.smiles;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.stereo.Configuration;
import com.beldetia.noam.model.stereo.DoubleBondStereo;
import com.beldetia.noam.model.stereo.StereoChemistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Collects bond directions per atom while a SMILES string is read, then turns them into cis/trans
 * stereo for double bonds.
 */
final class DoubleBondStereoSupport {

    /**
     * Provides information about the orientation of the last parsed bond.
     */
    enum Direction {
        NORTH_WEST, NORTH_EAST, SOUTH_EAST, SOUTH_WEST
    }

    /**
     * Holds information about the "wavers".
     */
    private Map<String,Direction> wavingAtoms = new HashMap<>();

    /**
     * Direction to be assigned to the next added waving atom.
     */
    private Direction nextAtomDirection = null;

    public DoubleBondStereoSupport() {

    }

    public void resetNextAtomDirection() {
        nextAtomDirection = null;
    }

    public void setNextAtomDirection(Direction nextAtomDirection) {
        this.nextAtomDirection = nextAtomDirection;
    }
    
    /**
     * Does nothing when no direction is pending, so only atoms after a directional bond are
     * recorded; a repeated id overwrites the earlier direction.
     */
    void addWavingAtom(String referenceId) {

        if (nextAtomDirection != null) {
            wavingAtoms.put(referenceId, nextAtomDirection);
        }
    }

    void addWavingAtom(String referenceId, Direction direction) {
        wavingAtoms.put(referenceId, direction);
    }

    /**
     * Appends a DoubleBondStereo object to the supplied Stereochemistry object
     * if the Molecule contains any.
     */
    void processDoubleBondStereo(StereoChemistry subject, Molecule molecule) {

        for (Bond bond : molecule.getBonds()) {

            Atom start = bond.getStart();
            Atom end = bond.getEnd();

            // A double bond is stereo-active only when both of its own atoms have a recorded
            // direction.
            if (isStereoActiveDoubleBond(bond)) {

                Optional<Atom> startLigand = getActiveLigandForDoubleBondStereo(molecule, start, end);
                Optional<Atom> endLigand = getActiveLigandForDoubleBondStereo(molecule, end, start);

                Configuration ctState = calculateCisTransState(start, end);
                
                // orElseThrow throws NoSuchElementException when either end has no neighbour with
                // a recorded direction.
                DoubleBondStereo doubleBondStereo = new DoubleBondStereo(bond, 
                                                                        startLigand.orElseThrow(), 
                                                                        endLigand.orElseThrow(), 
                                                                        ctState);
                subject.add(doubleBondStereo);
            }
        }
    }

    /**
     * Determines if a double bond has stereochemistry.
     */
    private boolean isStereoActiveDoubleBond(Bond bond) {

        return bond.getType() == BondType.DOUBLE && wavingAtoms.containsKey(bond.getStart().getReferenceId()) 
                && wavingAtoms.containsKey(bond.getEnd().getReferenceId());
    }

    /**
     * If the double bond has stereochemistry this method finds the first
     * active ligand (a neighbouring waving atom) around the atom.
     *
     * @param molecule The molecule under consideration.
     * @param doubleBondAtom One of the atoms of the stereo active double bond
     * @param otherAtom The other atom of that double bond, which is no ligand
     */
    private Optional<Atom> getActiveLigandForDoubleBondStereo(Molecule molecule, Atom doubleBondAtom, Atom otherAtom){
        // Only the first matching neighbour is used, in the order the molecule returns neighbours.
        return molecule.getNeighboursOf(doubleBondAtom).stream().filter(x-> wavingAtoms.containsKey(x.getReferenceId())
                && x != otherAtom).findFirst();
    }

    private Configuration calculateCisTransState(Atom start, Atom end) {
        
        // CIS is the default; it is kept when both directions point the same way vertically or a
        // direction is missing.
        Configuration ctState = Configuration.CIS;
        
        Direction startDirection = wavingAtoms.get(start.getReferenceId());
        Direction endDirection = wavingAtoms.get(end.getReferenceId());

        // One side pointing north and the other south, for example NORTH_EAST with SOUTH_WEST,
        // means TRANS; east/west never affects the result.
        if ((startDirection == Direction.NORTH_EAST || startDirection == Direction.NORTH_WEST) 
                && (endDirection == Direction.SOUTH_EAST || endDirection == Direction.SOUTH_WEST)) {
            ctState = Configuration.TRANS;
        }
        
        if ((endDirection == Direction.NORTH_EAST || endDirection == Direction.NORTH_WEST) 
                && (startDirection == Direction.SOUTH_EAST || startDirection == Direction.SOUTH_WEST)) {
            ctState = Configuration.TRANS;
        }

        return ctState;
    }
}
