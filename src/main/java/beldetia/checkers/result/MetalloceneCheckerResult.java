/*
 * Holds the error result for a metallocene check: on top of the base result data it keeps the
 * five-atom rings and the metal atoms involved. Both lists are stored as given, and `convert`
 * rebuilds them through the atom map passed in, so they point at atoms of the converted molecule.
 * `equals` and `hashCode` cover both lists on top of the base class state.
 */
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * Stores the result of error metallocene: the five membered rings and the 
 * metal atoms are set.
 *
 */
@PublicApi
public class MetalloceneCheckerResult extends DefaultStructureCheckerResult {
    
    /**
     * Each inner list is one ring in atom order; list order and atom order are both significant to
     * equals.
     */
    private List<List<MolAtom>> fiveLongRings;
    private List<MolAtom> metalAtoms;

    /**
     * @deprecated Use 
     *             {@link #MetalloceneCheckerResult(StructureChecker, List, List, StructureCheckerErrorType, Molecule, 
     *                      String, String, String, String, Icon, List, List, int)} instead provide the number of errors.
     */            
    @Deprecated
    public MetalloceneCheckerResult(StructureChecker source, List<MolAtom> atoms, 
                                    List<MolBond> bonds, StructureCheckerErrorType errorType,
                                    Molecule molecule, String description, String name, 
                                    String localMenuName, String helpText, Icon icon,
                                    List<List<MolAtom>> fiveLongRings, List<MolAtom> metalAtom) {
        // Fixes the error count at 1 and passes everything else to the full constructor unchanged.
        this(source, atoms, bonds, errorType, molecule, description, name, localMenuName, helpText, 
                 icon, fiveLongRings, metalAtom, 1);
    }
    
    public MetalloceneCheckerResult(StructureChecker source, List<MolAtom> atoms,
                                    List<MolBond> bonds, StructureCheckerErrorType errorType,
                                    Molecule molecule, String description, String name,
                                    String localMenuName, String helpText, Icon icon,
                                    List<List<MolAtom>> fiveLongRings, List<MolAtom> metalAtom,
                                    int errorCount) {
        super(source, atoms, bonds, errorType, molecule, description, name, 
                 localMenuName, helpText, icon, errorCount);
        // Both lists are assigned by reference with no copy, so later changes made by the caller
        // show through the getters and affect equals and hashCode.
        this.fiveLongRings = fiveLongRings;
        this.metalAtoms = metalAtom;
    }

    /**
     * The rings found containing a metal.
     */
    public List<List<MolAtom>> getFiveLongRings() {
        return fiveLongRings;
    }

    public void setFiveLongRings(List<List<MolAtom>> fiveLongRings) {
        this.fiveLongRings = fiveLongRings;
    }

    /**
     * The metal atoms in different rings.
     */
    public List<MolAtom> getMetalAtoms() {
        return metalAtoms;
    }

    public void setMetalAtoms(List<MolAtom> metalAtoms) {
        this.metalAtoms = metalAtoms;
    }

   
    @Override
    public void convert(Molecule molecule, Map<String, Map<?, ?>> convertData) {
        // The base class converts its own state first; this method then remaps only the two lists
        // it adds.
        super.convert(molecule, convertData);
        @SuppressWarnings("unchecked")
        Map<MolAtom, MolAtom> atomAtomMap = (Map<MolAtom, MolAtom>) convertData.get("atomAtomMap");
        // New lists are built instead of editing in place, so a list the caller still holds keeps
        // the old atoms; ring order and atom order are kept, so ring 2 holding a, b, c, d, e
        // becomes ring 2 holding map(a) through map(e).
        List<List<MolAtom>> fiveLongRings = new ArrayList<List<MolAtom>>();
        for (List<MolAtom> ring : this.getFiveLongRings()) {
            List<MolAtom> newRing = new ArrayList<MolAtom>();
            for (MolAtom molAtom : ring) {
                newRing.add(atomAtomMap.get(molAtom));
            }
            fiveLongRings.add(newRing);
        }
        this.setFiveLongRings(fiveLongRings);
        List<MolAtom> metalAtoms = new ArrayList<MolAtom>();
        // Metal atoms are remapped one by one, each keeping its position in the list.
        for (MolAtom atom : this.getMetalAtoms()) {
            metalAtoms.add(atomAtomMap.get(atom));
        }
        this.setMetalAtoms(metalAtoms);
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        // Folds both lists into the base hash with multiplier 31, matching the fields compared in
        // equals, so equal results hash alike; a null list adds 0.
        int result = super.hashCode();
        result = prime * result + ((fiveLongRings == null) ? 0 : fiveLongRings.hashCode());
        result = prime * result + ((metalAtoms == null) ? 0 : metalAtoms.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (!super.equals(obj)) { return false; }
        // The exact class comparison means an instance of a subclass never equals a
        // MetalloceneCheckerResult, even with identical lists.
        if (getClass() != obj.getClass()) { return false; }
        MetalloceneCheckerResult other = (MetalloceneCheckerResult) obj;
        // Lists compare element by element in order, so the same rings listed in a different order
        // make two results unequal.
        if (fiveLongRings == null) {
            if (other.fiveLongRings != null) { return false; }
        } else if (!fiveLongRings.equals(other.fiveLongRings)) { return false; }
        if (metalAtoms == null) {
            if (other.metalAtoms != null) { return false; }
        } else if (!metalAtoms.equals(other.metalAtoms)) { return false; }
        return true;
    }
    
}
