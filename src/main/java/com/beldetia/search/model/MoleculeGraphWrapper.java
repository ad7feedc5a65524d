package com.beldetia.search.model;

import beldetia.sss.search.DoubleBondStereoDataContainer;
import beldetia.struc.AtomProperty;
import beldetia.struc.BondPropertyType;
import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Parity;

import com.beldetia.search.model.stereo.DoubleBondStereoConfiguration;
import com.beldetia.search.stereo.DoubleBondStereo;
import com.beldetia.search.stereo.StereoSearchUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * A wrapper for {@link Molecule} objects for accessing graph properties.
 * This class is implemented in a way that it allows to make changes to
 * the underlying molecule until the first accessing of graph properties.
 */
public class MoleculeGraphWrapper implements ChemicalStructure {
    private final Molecule mol;

    // This class caches data as late as possible, because graph attributes
    // may change during the construction of a wrapper. So
    // it collects/stores only the numbers of nodes and connections, and
    // neighbor indexes.  Then if some other help data is needed
    // caching it is up to the implementer of the using code.
    private int[][] neighbors;
    /**
     * Sized from the atom count at construction and resized in getConnectionIndexes when the atom
     * count has changed since.
     */
    private int[][] connectionIndexes;
    private static final BondType[] BOND_TYPES = BondType.values();
    private List<DoubleBondStereoConfiguration> allStereoConfigurations;
    private List<DoubleBondStereoConfiguration> markedStereoConfigurations;

    /**
     * Constructs an instance of this class, wrapping the specified
     * {@link Molecule}.
     *
     * @param mol the {@link Molecule} to wrap, must not be null
     */
    public MoleculeGraphWrapper(Molecule mol) {
        Objects.requireNonNull(mol);
        this.mol = mol;
        this.connectionIndexes = new int[mol.getAtomCount()][];
    }

    /**
     * @return count of atoms
     */
    @Override
    public int getNodeCount() {
        return mol.getAtomCount();
    }

    @Override
    public int getTotalNodeCount() {
        return mol.getGraphUnion().getAtomCount();
    }

    /**
     * @return count of bonds
     */
    public int getConnectionCount() {
        return mol.getBondCount();
    }

    /**
     * @return the bond type of the bond.
     */
    public BondType getBondType(int bondIndex) {
        // Relies on the bond type integer being the ordinal of the matching BondType constant; a
        // type outside that range throws an ArrayIndexOutOfBoundsException.
        return BOND_TYPES[mol.getBond(bondIndex).getType()];
    }

    /** @return the neighbors of the specified node */
    public int[] getNeighbors(int nodeIndex) {
        // The connection table is fetched on first use and then kept, so bonds changed after this
        // call are not seen here.
        if (this.neighbors == null) {
            this.neighbors = mol.getCtab();
        }
        return this.neighbors[nodeIndex];
    }

    /** @return the bond (connection) index between the two specified nodes, -1 if none */
    public int getConnectionBetween(int node1, int node2) {
        MolBond bond = mol.getAtom(node1).getBondTo(mol.getAtom(node2));
        // getBondTo returns null when the atoms are not bonded, which is reported as -1.
        return bond == null ? -1 : mol.indexOf(bond);
    }

    /** @return the cached int[] containing the indexes of bonds incident on the atom, in arbitrary order */
    public int [] getConnectionIndexes(int nodeIndex) {
        // Entries are filled per atom on first request and then reused; a null entry means not
        // computed yet.
        if (this.connectionIndexes.length != mol.getAtomCount()) {
            this.connectionIndexes = new int[mol.getAtomCount()][];
        }
        int[] result = this.connectionIndexes[nodeIndex];
        if (result == null) {
            MolBond[] bonds = mol.getAtom(nodeIndex).getBondArray();
            result = new int[bonds.length];
            for (int i = 0; i < result.length; ++i) {
                result[i] = mol.indexOf(bonds[i]);
            }
            this.connectionIndexes[nodeIndex] = result;
        }
        return result;
    }

    /** @return the index of the the first atom of the specified bond */
    public int getEndPoint1(int connectionIndex) {
        MolBond bond = mol.getBond(connectionIndex);
        return mol.indexOf(bond.getAtom1());
    }

    /** @return the index of the the second atom of the specified bond */
    public int getEndPoint2(int bondNdx) {
        MolBond bond = mol.getBond(bondNdx);
        return mol.indexOf(bond.getAtom2());
    }

    public AtomProperty.Radical getRadical(int atomIndex) {
        return mol.getAtom(atomIndex).getRadicalValue();
    }

    public int getCharge(int atomIndex) {
        return mol.getAtom(atomIndex).getCharge();
    }

    public int getIsotope(int atomIndex) {
        return mol.getAtom(atomIndex).getMassno();
    }

    /** @return global parity of the node */
    @Override
    public Parity getGlobalParity(int atomIndex) {
        final int parityType = mol.getParityType(atomIndex);

        // Parity type 0 means the atom has no parity, so NO_PARITY is returned without reading the
        // parity value.
        return parityType == 0
            ? Parity.NO_PARITY
            : Parity.parity(parityType, mol.getParity(atomIndex));
    }

    /** @return local parity of the node */
    public Parity getLocalParity(int atomIndex) {
        final int parityType = mol.getParityType(atomIndex);

        if (parityType == 0) {
            return Parity.NO_PARITY;
        }

        final int localParity = mol.getLocalParity(atomIndex);
        final int correctedLocalParity = correctWigglyParity(
            localParity, mol.getAtom(atomIndex));

        return Parity.parity(parityType, correctedLocalParity);
    }

    public BondPropertyType.DoubleBondStereo getLocalDoubleBondStereo(
            int bondIndex, int ligand1Index, int ligand2Index
    ) {
        return BondPropertyType.DoubleBondStereo.forInt(
                mol.getStereo2(
                        mol.getBond(bondIndex),
                        mol.getAtom(ligand1Index),
                        mol.getAtom(ligand2Index)
                )
        );
    }

    // An unspecified local parity without atom stereo is reported as parity 4
    private static int correctWigglyParity(int localParity, MolAtom atom) {
        // Only local parity 3 is rewritten: it becomes 4 when the atom has no atom stereo, and
        // otherwise stays 3.
        if (localParity == 3)
            return StereoSearchUtils.getAtomStereo(atom, localParity) == 0
                ? 4
                : localParity;
        return localParity;
    }

    /**
     * Returns the underlying {@link Molecule}.
     *
     * @return the underlying {@link Molecule}
     */
    @Override
    public Molecule asMolecule() {
        return mol;
    }

    @Override
    public void setInputFormat(String string) {
        this.mol.setInputFormat(string);
    }

    @Override
    public String getInputFormat() {
        return mol.getInputFormat();
    }

    @Override
    public int getAtomicNumber(int atomInd) {
        return mol.getAtomicNumber(mol.getAtom(atomInd));
    }

    @Override
    public int getStereo2(
        int ligand0Ind, int pillar0Ind,
        int pillar1Ind, int ligand1Ind,
        boolean checkGraphInvariants
    ) {
        // Passes null to getStereo2 when the two pillars are not bonded.
        MolBond doubleBond = mol.getAtom(pillar0Ind)
            .getBondTo(mol.getAtom(pillar1Ind));

        return mol.getStereo2(
            doubleBond,
            mol.getAtom(ligand0Ind),
            mol.getAtom(ligand1Ind),
            checkGraphInvariants
        );
    }

    @Override
    public int getBondCount(int atomInd) {
        MolAtom atom = mol.getAtom(atomInd);
        return atom.getBondCount();
    }

    public int getImplicitHCount(int atomInd) {
        return mol.getAtom(atomInd).getImplicitHcount();
    }

    @Override
    public boolean canRepresent(Feature feature) {
        // Only these three features are supported; every other feature falls through to false.
        switch (feature) {
            case GENERIC_TAUTOMER:
            case MARKUSH:
            case SUPERATOM_SGROUP:
                return true;
        }
        return false;
    }

    @Override
    public List<DoubleBondStereoConfiguration> getAllDoubleBondStereoConfigurations() {
        // Computed once and cached, so changes to the molecule after the first call are not
        // reflected.
        if (allStereoConfigurations == null) {
            allStereoConfigurations = collectDoubleBondStereoConfiguration(bond -> true);
        }
        return allStereoConfigurations;
    }

    @Override
    public List<DoubleBondStereoConfiguration> getMarkedDoubleBondStereoConfigurations() {
        if (markedStereoConfigurations == null) {
            markedStereoConfigurations = collectDoubleBondStereoConfiguration(MarkedDoubleBondFilter.INSTANCE);
        }
        return markedStereoConfigurations;
    }

    private List<DoubleBondStereoConfiguration> collectDoubleBondStereoConfiguration(Predicate<MolBond> doubleBondFilter) {

        List<DoubleBondStereoConfiguration> resultBuilder = new ArrayList<>();

        for (MolBond bond : mol.getBondArray()) {

            // Only bonds of type 2 are examined as double bonds.
            if (bond.getType() == MolBond.DOUBLE) {

                MolAtom pillar1 = bond.getAtom1();
                MolAtom pillar2 = bond.getAtom2();

                for (MolAtom ligand1 : pillar1.ligands()) {

                    // Skips the other pillar, so only real substituents are treated as ligands.
                    if (ligand1 == pillar2) {
                        continue;
                    }

                    for (MolAtom ligand2 : pillar2.ligands()) {

                        // The filter tests the bond, not the ligand pair, so a rejected bond
                        // yields no entries at all.
                        if(ligand2 == pillar1 || !doubleBondFilter.test(bond)) {
                            continue;
                        }

                        // One entry is produced per ligand pair: a double bond with two ligands on
                        // each side can give up to four configurations.
                        DoubleBondStereo cisTransType = DoubleBondStereo.fromStereoConstants(
                            DoubleBondStereoDataContainer.getStereo(
                                mol, bond, ligand1, ligand2, false
                            )
                        );

                        //TODO: atom indexes are stored as they came from the molecule
                        // review again needs for other type of index (mol builder?)
                        if (cisTransType != DoubleBondStereo.NONE) {
                            resultBuilder.add(new DoubleBondStereoConfiguration(
                                mol.indexOf(ligand1),
                                mol.indexOf(pillar1),
                                mol.indexOf(pillar2),
                                mol.indexOf(ligand2),
                                cisTransType,
                                this
                            ));
                        }
                    }
                }
            }
        }
        // Returned read-only because the same cached list is handed to every caller.
        return Collections.unmodifiableList(resultBuilder);
    }

    private static class MarkedDoubleBondFilter implements Predicate<MolBond> {
        public static final MarkedDoubleBondFilter INSTANCE = new MarkedDoubleBondFilter();

        @Override
        public boolean test(MolBond bond) {
            // A bond is marked when flag bit 0x200 (512) is set.
            return (bond.getFlags() & MolBond.STEREO_CARE) == MolBond.STEREO_CARE;
        }
    }

    /**
     * Wraps the given {@link Molecule} as a {@link ChemicalStructure}.
     *
     * @param target the {@link Molecule} to wrap
     * @return the wrapped {@link Molecule} as a {@link ChemicalStructure}
     */
    public static ChemicalStructure wrapMol(Molecule target) {
        // Passes null through instead of throwing, unlike the constructor.
        return target == null ? null : new MoleculeGraphWrapper(target);
    }
}
