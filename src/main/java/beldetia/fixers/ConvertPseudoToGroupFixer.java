package beldetia.fixers;

import beldetia.calculations.clean.Cleaner;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.StructureCheckerHelper;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

import com.beldetia.common.annotations.PublicApi;

/**
 * It converts pseudo atoms to sgroups if there is an abbreviated group
 * with the same alias in the used database of {@link beldetia.checkers.StructureCheckerHelper#getDefaultAbbrevGroups() }
 * method. It can be used to fix {@link StructureCheckerErrorType#PSEUDO} errors.
 * 
 * @see #fix(beldetia.checkers.result.StructureCheckerResult) 
 */
@Fixes(StructureCheckerErrorType.PSEUDO)
@FixerInfo(name = "Convert Pseudo Atom to Group",
           description = "Converts pseudo atoms to abbreviated groups.",
           actionStringToken = "pseudotogroup",
           priority = 75)
@PublicApi
public class ConvertPseudoToGroupFixer extends AbstractStructureFixer{

    /**
     * Loaded lazily on the first fix and reused by later calls on this instance.
     */
    private AbbrevGroupStorage abbrevGroups;

    @Override
    public boolean fix(StructureCheckerResult result) {  
        if (abbrevGroups == null) {
            // We get the abbrev group database first.
            abbrevGroups = StructureCheckerHelper.getDefaultAbbrevGroups();
        }

        Molecule mol = result.getMolecule();
        
        // Process backward to find abbreviated groups, because when abbreviated 
        // group is added to mol the extra atoms also have the same aliasstr.
        for(int atomIdx = mol.getAtomCount() - 1; atomIdx >= 0; atomIdx--) {
            // Iterating from the end keeps lower indexes valid while atoms are removed and keeps
            // newly added group atoms out of this pass.
            MolAtom atom = mol.getAtom(atomIdx);

            if (atom.isPseudo() && atom.getBondCount() == 1 && // Only pseudo atoms with a single bond are handled.
                    atom.getAliasstr() != null && 
                    abbrevGroups.getAbbrevGroup(atom.getAliasstr()) != null) {
                // A clone is used so the stored group is not changed by cleaning, contracting or
                // being added to the molecule.
                Molecule abbrevGroupMol = abbrevGroups.getAbbrevGroup(atom.getAliasstr()).clone();

                // Checks the dimension of the abbreviated group.
                if (mol.getDim() != 0 && abbrevGroupMol.getDim() != mol.getDim()) {
                    // Cleans the abbrev group if it does not match dimension of the original molecule.
                    Cleaner.clean(abbrevGroupMol, mol.getDim(), null);
                }
                
                abbrevGroupMol.contractSgroups();
                // So it will be drawn contracted, because contractSgroups() does not set it when superatom is missing.
                abbrevGroupMol.setGUIContracted(true);
                // Assumes the contracted group's first atom is the SgroupAtom; the cast fails
                // otherwise.
                SgroupAtom sgroupAtom = (SgroupAtom)abbrevGroupMol.getAtom(0);

                // Adds sgroup atom to the molecule.
                mol.add(sgroupAtom);
                // Adds new bond between the sgroup atom and the (only) ligand of the abbreviated group atom.
                // Instead of moving bonds in AtomBlock we add new bond with same flags and then delete the old bond,
                // because the AtomBlock did not contain the correct coordinates.
                MolBond oldBond = atom.getBond(0);
                mol.add(oldBond.getAtom1() == atom
                        ? new MolBond(sgroupAtom, atom.getLigand(0), oldBond.getFlags())
                        : new MolBond(atom.getLigand(0), sgroupAtom, oldBond.getFlags()));
                // Moves the SgroupAtom to the location of the pseudo atom.
                sgroupAtom.setLocation(atom.getLocation());
                // Finally deletes the old atom and its bond.
                mol.removeBond(atom.getBond(0));
                // The bond is removed before the atom, after the new bond is in place, so the
                // ligand stays connected.
                mol.removeAtom(atom);
            }
        }
        
        // Always reports success, also when no pseudo atom was converted.
        return true;
    }
}
