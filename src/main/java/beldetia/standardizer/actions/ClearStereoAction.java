package beldetia.standardizer.actions;

import beldetia.core.util.BondTable;
import beldetia.marvin.util.CleanUtil;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import com.beldetia.common.annotations.PublicApi;

import java.util.BitSet;
import java.util.Map;

/**
 * A standardizer action to clear the selected stereo informations from
 * the molecule.
 */
@StandardizerActionInfo(
    name = "Clear Stereo",
    description = "Clears stereo informations of the molecule",
    actionStringToken = "clearstereo",
    iconPath = "/beldetia/standardizer/actions/icons/clear_stereo24.png",
    editorClassName = "beldetia.standardizer.actions.editors.ClearStereoActionEditor",
    xmlToken = "ClearStereo",
    tags = "Stereo",
    helpText = "Clears stereo informations of the molecule")
@PublicApi
public final class ClearStereoAction extends AbstractStandardizerAction {

    /**
     * Value is "all" or any text containing one or more property names, matched
     * case-insensitively, e.g. "chirality,doublebond".
     */
    public static final String TYPE_KEY = "type";
    public static final String PROPERTY_KEY_CHIRALITY          = "Chirality";
    public static final String PROPERTY_KEY_DOUBLE_BOND        = "DoubleBond";
    public static final String PROPERTY_KEY_SINGLE_UP_OR_DOWN_BOND = "SingleUpOrDownBond";
    
    private static final String ALL_VALUE_STRING = "all";
    /**
     * The stereo options to clear.
     */
    @Persistent(alias="Type")  
    private StereoSetting type = new StereoSetting();

    /**
     * Creates a standardizer action that clears the stereo informations
     * from the molecule
     * 
     * @param params the action parameters
     */
    public ClearStereoAction(Map<String, String> params) {
        super(params);
        if (params == null) {
            return;
        }

        if (params.containsKey(TYPE_KEY)) {
            String typeString = params.get(TYPE_KEY);
            // Substring matching means a single value can enable several options at once, such as
            // "Chirality,SingleUpOrDownBond".
            if (typeString.equalsIgnoreCase(ALL_VALUE_STRING) ||
                    typeString.toLowerCase().contains(PROPERTY_KEY_CHIRALITY.toLowerCase())) {
                    setChirality(true);
            }
            if (typeString.equalsIgnoreCase(ALL_VALUE_STRING) ||
                    typeString.toLowerCase().contains(PROPERTY_KEY_DOUBLE_BOND.toLowerCase())) {
                    setDoubleBond(true);
            }
            if (typeString.equalsIgnoreCase(ALL_VALUE_STRING) ||
                    typeString.toLowerCase().contains(PROPERTY_KEY_SINGLE_UP_OR_DOWN_BOND.toLowerCase())) {
                    setSingleUpOrDownBond(true);
            }
        } else {
            // Without a type key, each option is read from a bare key given in lowercase or in its
            // capitalized form.
            boolean chiralityFlag = params.containsKey(PROPERTY_KEY_CHIRALITY.toLowerCase()) ||
                params.containsKey(PROPERTY_KEY_CHIRALITY);
            boolean doubleBondFlag = params.containsKey(PROPERTY_KEY_DOUBLE_BOND.toLowerCase()) ||
                params.containsKey(PROPERTY_KEY_DOUBLE_BOND);
            boolean singleupordownbondFlag = params.containsKey(PROPERTY_KEY_SINGLE_UP_OR_DOWN_BOND.toLowerCase()) ||
                params.containsKey(PROPERTY_KEY_SINGLE_UP_OR_DOWN_BOND);
            
            
            // With no flags at all, chirality and double bond stereo are both cleared by default.
            setChirality(true);
            setDoubleBond(true);

            if (chiralityFlag) {
                setChirality(chiralityFlag);
            } else if (doubleBondFlag || singleupordownbondFlag){
                setChirality(false);
            }
            
            if (doubleBondFlag) {
                setDoubleBond(doubleBondFlag);
            } else if (chiralityFlag || singleupordownbondFlag){
                setDoubleBond(false);
            }

            // The single up/down flag overrides the others: only that option stays enabled, even
            // if the chirality or double bond flags were also given.
            if (singleupordownbondFlag) {
                setSingleUpOrDownBond(singleupordownbondFlag);
                setChirality(false);
                setDoubleBond(false);
            }
        }
    }

    /**
     * Gets the type of stereo to clear.
     * 
     * @return Chirality, DoubleBond or SingleUpOrDownBond or a combination of them separated by ","
     */
    public String getType() {
        return type.toString();
    }

    /**
     * Sets a boolean value about clearing 
     * the stereo informations on tetrahedral atoms.
     * 
     * @param chirality a boolean value about clearing 
     * the stereo informations on tetrahedral atoms
     */
    public void setChirality(boolean chirality){
        boolean old = this.type.chirality;
        this.type.chirality = chirality;
        support.firePropertyChange(PROPERTY_KEY_CHIRALITY, old, this.type.chirality);
    }
    
    /**
     * Gets the previously set value.
     * 
     * @return the boolean value about tetrahedral stereo
     */
    public boolean isChirality() {
        return type.chirality;
    }
    
    /**
     * Sets a boolean value about clearing 
     * the stereo informations connected to double bonds.
     * 
     * @param doubleBond a boolean value about clearing stereo informations 
     * connected to double bonds
     */
    public void setDoubleBond(boolean doubleBond){
        boolean old = this.type.doubleBond;
        this.type.doubleBond = doubleBond;
        support.firePropertyChange(PROPERTY_KEY_DOUBLE_BOND, old, this.type.doubleBond);
    }
    
    /**
     * Gets the previously set value.
     * 
     * @return the boolean value about double bond stereo
     */
    public boolean isDoubleBond() {
        return type.doubleBond;
    }

    /**
     * Sets a boolean value about clearing 
     * the stereo informations of cis-trans single bonds.
     * 
     * @param singleUpOrDownBond a boolean value about clearing stereo informations 
     * connected to single up or down stereo bonds
     */
    public void setSingleUpOrDownBond(boolean singleUpOrDownBond){
        boolean old = this.type.singleUpOrDownBond;
        this.type.singleUpOrDownBond = singleUpOrDownBond;
        support.firePropertyChange(PROPERTY_KEY_SINGLE_UP_OR_DOWN_BOND, old, this.type.singleUpOrDownBond);
    }
    
    /**
     * Gets the previously set value.
     * 
     * @return the boolean value about cis-trans single bond stereo
     */
    public boolean isSingleUpOrDownBond() {
        return type.singleUpOrDownBond;
    }
    
    /**
     * Clears the stereo of the input molecule.
     * 
     * @param molecule the molecule to standardize. Should not be <tt>null</tt>.
     * @return the changes to the input molecule
     * @see AbstractStandardizerAction#standardize1(Molecule)
     */
    @Override
    protected Changes standardize1(Molecule molecule) {
        // A 3D molecule is switched to 0D before any clearing.
        if (molecule.getDim() == 3) {
            molecule.setDim(0);
        }
        Changes changes = new Changes(molecule);

        if (this.type.chirality) {
            clearTetrahedralStereo(molecule, changes);
        }
        if (this.type.doubleBond) {
            clearDoubleBondStereo(molecule, changes);
        }
        if (this.type.singleUpOrDownBond) {
             clearSingleUpOrDownBonds(molecule, changes);
        }
        return changes;
    }

    /**
     * Clears the tetrahedral atom stereo information.
     * 
     * @param mol the molecule to standardize. Should not be <tt>null</tt>. 
     * @param changes the changes to the molecule
     */
    private static void clearTetrahedralStereo(Molecule mol, Changes changes) {
        // clear parity information
        mol.setParity(new int[mol.getAtomCount()], false);

        // clear stereo groups
        MolAtom atom;
        for (int i = 0; i < mol.getAtomCount(); i++) {
            atom = mol.getAtom(i);
            if (atom.getStereoGroupType() != 0) {
                atom.setStereoGroupType(0);
                // Avoids recording the same atom twice when parity and stereo group changes
                // overlap.
                if (!changes.getModifiedAtoms().contains(atom)) {
                    changes.modifyAtom(atom, false);
                }
            }
        }
    }

    /**
     * Gets if an atom has connected double bond.
     * 
     * @param atom the atom to check
     * @return <tt>True</tt> if the atom has a connected double bond, <tt>False</tt> otherwise
     */
    private static boolean hasConnectedDoubleBond(final MolAtom atom) {
        for (int i = 0; i < atom.getBondCount(); i++) {
            if (atom.getBond(i).getType() == MolBond.DOUBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the no connected to double bond single bond stereo informations.
     * 
     * @param mol the molecule to standardize. Should not be <tt>null</tt>. 
     * @param changes the changes to the molecule
     */
    private static void clearSingleUpOrDownBonds(final Molecule mol, Changes changes) {
        MolBond bond;
        for (int i = 0; i < mol.getBondCount(); i++) {
            bond = mol.getBond(i);
            // Bond flag bits 0x30 (48) are tested here and cleared below. The bond is skipped when
            // its first atom carries a double bond.
            if ((bond.getType() == MolBond.SINGLE) &&
                    (bond.getFlags() & MolBond.STEREO1_MASK) == MolBond.WIGGLY &&
                    !hasConnectedDoubleBond(bond.getAtom1())) {
                if (!changes.getModifiedAtoms().contains(bond.getAtom1())) {
                    changes.modifyAtom(bond.getAtom1(), false);
                }
                if (!changes.getModifiedAtoms().contains(bond.getAtom2())) {
                    changes.modifyAtom(bond.getAtom2(), false);
                }
                bond.setFlags(0, MolBond.STEREO1_MASK);
            }
        }
    }

    /**
     * Clears double bond stereo information.
     * 
     * @param mol the molecule to standardize. Should not be <tt>null</tt>. 
     * @param changes the changes to the molecule
     */
    private static void clearDoubleBondStereo(Molecule mol, Changes changes) {
        boolean cleared = false;
        final BitSet ras = generateRingAtomSet(mol);
        int[][] ctab = mol.getCtab();
        BondTable btab = mol.getBondTable();

        MolBond bond;
        MolAtom atom1, atom2, ctAtom1, ctAtom4;
        int index1, index2;
        int stereo;

        // Only double bonds are considered. Each must be in a ring or pass canBeCT, and must have
        // both cis-trans reference atoms.
        for (int j = mol.getBondCount() - 1; j >= 0; j--) {
            bond = mol.getBond(j);

            if (bond.getType() != MolBond.DOUBLE) {
                continue;
            }

            atom1 = bond.getAtom1();
            atom2 = bond.getAtom2();
            index1 = mol.indexOf(atom1);
            index2 = mol.indexOf(atom2);

            if (!(ras.get(index1) || ras.get(index2) || mol.canBeCT(index1, index2))) {
                continue;
            }

            ctAtom1 = bond.getCTAtom1();
            ctAtom4 = bond.getCTAtom4();
            if (ctAtom1 == null || ctAtom4 == null) {
                continue;
            }

            stereo = mol.getStereo2(bond, ctAtom1, ctAtom4, true);

            // Bonds with defined stereo get flags 192. Ring double bonds whose partner atom could
            // be a cis-trans center are handled the same way below.
            if (stereo != 0) {

                    bond.setStereo2Flags(ctAtom1, ctAtom4, MolBond.CIS_TRANS);
                    if (!changes.getModifiedAtoms().contains(bond.getAtom1())) {
                        changes.modifyAtom(bond.getAtom1(), false);
                    }
                    if (!changes.getModifiedAtoms().contains(bond.getAtom2())) {
                        changes.modifyAtom(bond.getAtom2(), false);
                    }
                    cleared = true;
                    continue;
            }

            if (ras.get(index1) && canBeCTAtom(index2, atom2, ctab[index2], btab, index1, mol) ||
                    ras.get(index2) && canBeCTAtom(index1, atom1, ctab[index1], btab, index2, mol)) {     
                    bond.setStereo2Flags(ctAtom1, ctAtom4, MolBond.CIS_TRANS);
                    if (!changes.getModifiedAtoms().contains(bond.getAtom1())) {
                        changes.modifyAtom(bond.getAtom1(), false);
                    }
                    if (!changes.getModifiedAtoms().contains(bond.getAtom2())) {
                        changes.modifyAtom(bond.getAtom2(), false);
                    }           
                    cleared = true;                                        
            }            
        }
        // Wiggly rendering is applied only when something was cleared and the molecule has
        // coordinates.
        if (cleared && mol.getDim() != 0) {
            CleanUtil.setCTWigglyBond(mol);
        }
    }

    /**
     * Gets the ring atoms of the molecule.
     * 
     * @param m the molecule to process. Should not be <tt>null</tt>.
     * @return the BitSet which contains the ring atoms.
     */
    private static BitSet generateRingAtomSet(Molecule m) {
        // Marks every atom that appears in any SSSR ring. A molecule with no rings gives an empty
        // set.
        int[][] sssr = m.getSSSR();
        BitSet s = new BitSet(m.getAtomCount());
        int[] r;
        for (int i = sssr.length - 1; i >= 0; i--) {
            r = sssr[i];
            for (int j = r.length - 1; j >= 0; j--) {
                s.set(r[j]);
            }
        }
        return s;
    }

    /**
     * Checks if the atom can be a cis-trans center: its neighbours other than the
     * root are connected by single-like bonds and have different graph invariants.
     * 
     * @param atomIndex the atom's index
     * @param atom the atom to check
     * @param neighbors the neighbouring atoms of the input atom
     * @param bondTable the bond table of the molecule
     * @param excludedIndex the index of the root atom
     * @param graph the molecule or molecule graph to process
     * @return <tt>true</tt> if the atom can be a cis-trans center, <tt>false</tt> otherwise
     */
    private static boolean canBeCTAtom(int atomIndex, MolAtom atom, int[] neighbors,
                                       BondTable bondTable, int excludedIndex,
                                       MoleculeGraph graph) {
        int nSingles = 0;
        int i, j, neighbor;
        for (i = 0; i < neighbors.length; i++) {
            neighbor = neighbors[i];
            if (neighbor == excludedIndex) {
                continue;
            }
            int bondType = graph.getBond(bondTable.getBondIndex(atomIndex, neighbor)).getType();
            // Bond types 0, 1, 4 and 6 count as single-like. Any other bond to a non-root neighbor
            // rules the atom out.
            if (bondType == MolBond.ANY || bondType == MolBond.SINGLE || bondType == MolBond.AROMATIC ||
                    bondType == MolBond.SINGLE_OR_AROMATIC) {
                nSingles++;
                continue;
            }
            return false;
        }

        // If hydrogen count is one, the big substituent is hydrogen (not an explicit atom)
        if (nSingles == 1) {
            nSingles = 2;
        }

        if (nSingles == 2) {
            // both must be specified

            // invalidity check
            int[] invariants = new int[graph.getAtomCount()];
            graph.getGrinv(invariants);

            for (i = 1; i < neighbors.length; i++) {
                neighbor = neighbors[i];
                if (neighbor == excludedIndex) {
                    continue;
                }

                for (j = 0; j < i; j++) {
                    int earlier = neighbors[j];
                    if (earlier == excludedIndex) {
                        continue;
                    }
                    // Two non-root neighbors with equal graph invariants make the center
                    // degenerate, so the atom is rejected.
                    if (invariants[neighbors[i]] == invariants[neighbors[j]]) {
                        return false;
                    }
                } /* j */
            } /* i */
            return true;
        } /* if */
        return false;
    }
    
    /**
     * @see Object#clone()
     */
    @Override
    public ClearStereoAction clone() throws CloneNotSupportedException {
        ClearStereoAction clone = (ClearStereoAction) super.clone();
        // A fresh StereoSetting is created so the clone does not share the mutable flags with the
        // original.
        clone.type = new StereoSetting();
        clone.type.chirality = isChirality();
        clone.type.doubleBond = isDoubleBond();
        clone.type.singleUpOrDownBond = isSingleUpOrDownBond();
        return clone;
    }
    
    private static class StereoSetting {
        private boolean chirality = false;
        private boolean doubleBond = false;
        private boolean singleUpOrDownBond = false;

        
        @Override
        public String toString() {
            // Enabled option names joined by commas, e.g. "Chirality,DoubleBond". The result is
            // empty when no option is set.
            StringBuilder result = new StringBuilder();
            if (chirality == true) {
                result.append(PROPERTY_KEY_CHIRALITY);
            }
            if (doubleBond == true) {
                if (result.length() > 0) {
                    result.append(",");
                }
                result.append(PROPERTY_KEY_DOUBLE_BOND);
            }
            if (singleUpOrDownBond == true) {
                if (result.length() > 0) {
                    result.append(",");
                }
                result.append(PROPERTY_KEY_SINGLE_UP_OR_DOWN_BOND);
            }
            return result.toString();
        }
    }
    
    /**
     * @see AbstractStandardizerAction#toString()
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(super.toString());

        result.append("[");
        
        result.append(TYPE_KEY);
        result.append("=");
        result.append(this.type.toString());

        result.append("]");

        return result.toString();
    }
}
