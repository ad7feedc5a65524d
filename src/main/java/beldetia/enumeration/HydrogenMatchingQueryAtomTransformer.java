/*
 * Rewrites a molecule so that terminal hydrogen-matching query atoms and certain atom lists become
 * R-atoms, each with an R-group holding a hydrogen member and a non-hydrogen member; the result is
 * wrapped in an EnumeratedMol. transform() builds a fresh instance per call, so the working
 * RgMolecule and the R-group counter never carry over between molecules. transformMol visits each
 * atom that has exactly one bond. It creates the RgMolecule lazily, picks an unused R-group id,
 * adds members cloned from the atom, and only then clears the atom into an R-atom.
 */
package beldetia.enumeration;

import beldetia.common.util.ArrayTools;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.Set;

/**
 * Transforms terminal hydrogen matching query atoms (<code>AH</code>, <code>QH</code>, <code>MH</code>,
 * <code>XH</code>), atom lists containing hydrogen and not-lists without hydrogen to R-atoms, and adds
 * the hydrogen and the non-hydrogen alternatives as members of the corresponding R-group.
 * An atom list with a single element is changed to an ordinary atom.
 */
public class HydrogenMatchingQueryAtomTransformer {

    private static final Set<String> TRANSFORMED_QUERY_ATOMS = Set.of("AH", "QH", "MH", "XH");
    
    private final Molecule origMol;
    /**
     * Stays null until a rewrite or an RgMolecule input requires it; whenever it is set,
     * transformMol returns it instead of the input.
     */
    private RgMolecule enumMol;
    private int nextRgIndex;
    
    private HydrogenMatchingQueryAtomTransformer(Molecule origMol) {
        this.origMol = origMol;
        this.enumMol = null;
        this.nextRgIndex = 0;
    }

    public static EnumeratedMol transform(Molecule molecule) {
        return new EnumeratedMol(new HydrogenMatchingQueryAtomTransformer(molecule).transformMol(molecule));
    }

    private Molecule transformMol(Molecule origMol) {

        //an RgMolecule input is cloned before iterating its atoms
        Molecule iteratedMol = getIteratedMol();
        
        for (MolAtom origAtom : iteratedMol.atoms()) {
            if (origAtom.getBondCount() != 1) {
                continue;
            }
            int atno = origAtom.getAtno();
            if (atno == 136) {
                String alias = origAtom.getAliasstr();
                if (TRANSFORMED_QUERY_ATOMS.contains(alias)) {
                    
                    createEnumMolByCloningIfNeeded();
                    setNextFreeRGroupIndex();

                    //adding a hydrogen atom
                    enumMol.addRgroup(nextRgIndex, createGroup(createAtomByCloning(origAtom, 1)));

                    //adding the fragment without hydrogen
                    enumMol.addRgroup(nextRgIndex, createGroup(createAtomWithoutH(origAtom)));
                    
                    // Clearing must come after both members were cloned from this atom; otherwise
                    // the R-group would receive copies of the emptied atom.
                    changeOrigAtomToRgroup(origAtom);
                }
            } else if (atno == 128) {
                int[] list = origAtom.getList();
                // A one-element list is rewritten in place without creating the RgMolecule, so for
                // a plain Molecule input this changes the input itself.
                if(list.length == 1) {                   
                    //change atlist to ordinary atom
                    origAtom.setAtno(list[0]);
                    origAtom.setList(null);
                } else if(list.length >= 2) {
                    int indexOfHydrogen = ArrayTools.indexOf(list, 1);
                    if(indexOfHydrogen != -1) {
                        //atom list containing hydrogen
                        
                        createEnumMolByCloningIfNeeded();
                        setNextFreeRGroupIndex();
                        enumMol.addRgroup(nextRgIndex, createGroup(createAtomByCloning(origAtom, 1)));
                                
                        // The other element is found by position: for {1, 6} the hydrogen sits at
                        // index 0, so 1 - 0 selects list[1] = 6, and for {6, 1} it selects
                        // list[0]. Longer lists keep every non-hydrogen element in one list atom.
                        if(list.length == 2) {
                            //the other list element becomes an ordinary atom in the R-group
                            int otherAtno = list[1 - indexOfHydrogen];
                            enumMol.addRgroup(nextRgIndex, createGroup(createAtomByCloning(origAtom, otherAtno)));
                        } else {
                            int[] listWithoutH = ArrayTools.remove(list, indexOfHydrogen);
                            enumMol.addRgroup(nextRgIndex, createGroup(createListAtom(origAtom, 128, listWithoutH)));                        
                        }
                        
                        changeOrigAtomToRgroup(origAtom);
                    }
                }
            } else if(atno == 129) {
                int[] list = origAtom.getList();
                int indexOfHydrogen = ArrayTools.indexOf(list, 1);
                // Only a list without hydrogen is rewritten; its second member is the same kind of
                // list with 1 inserted, placed next to a plain hydrogen member.
                if(indexOfHydrogen == -1) {
                    createEnumMolByCloningIfNeeded();
                    setNextFreeRGroupIndex();
                    enumMol.addRgroup(nextRgIndex, createGroup(createAtomByCloning(origAtom, 1)));
                    
                    int[] listWithHydrogen = ArrayTools.insert(list, 0, 1);
                    enumMol.addRgroup(nextRgIndex, createGroup(createListAtom(origAtom, 129, listWithHydrogen)));
                    
                    changeOrigAtomToRgroup(origAtom);
                }
            }
        }
        
        // A plain Molecule input that needed no R-group comes back as the same object, while an
        // RgMolecule input always yields the clone made by getIteratedMol.
        return enumMol != null ? enumMol : origMol;
    }

    private void changeOrigAtomToRgroup(MolAtom origAtom) {
        origAtom.clear();
        origAtom.setAtno(134);
        origAtom.setRgroup(nextRgIndex);
        origAtom.setList(null);
    }

    private Molecule getIteratedMol() {
        Molecule iteratedMol;
        // For an RgMolecule input, the clone is made before the loop and iterated, so every change
        // lands in the clone; a plain Molecule is iterated directly.
        if(origMol instanceof RgMolecule) {
            createEnumMolByCloningIfNeeded();
            iteratedMol = enumMol;
        } else {
            iteratedMol = origMol;
        }
        return iteratedMol;
    }

    /**
     * Increments first, then recurses whenever the value equals a defined R-group id or the
     * R-group of any atom. With ids 1 and 2 in use and the counter at 0, it tries 1, then 2, and
     * settles on 3; the ids chosen in one call therefore strictly increase.
     */
    private void setNextFreeRGroupIndex() {
        nextRgIndex++;
        int n = enumMol.getRgroupCount();
        for (int i = 0; i < n; i++) {
            if (nextRgIndex == enumMol.getRgroupId(i)) {
                setNextFreeRGroupIndex();
            }
        }
        
        /*
         * Check the current R-atoms
         */
        int n1 = enumMol.getGraphUnion().getAtomCount();
        for (int i = 0; i < n1; i++) {
            int r = enumMol.getAtom(i).getRgroup();
            if (nextRgIndex == r) {
                setNextFreeRGroupIndex();
            }
        }
        
    }

    /**
     * Creates the working RgMolecule at most once: an RgMolecule input is cloned, and any other
     * molecule is passed to the RgMolecule constructor. It must run before setNextFreeRGroupIndex,
     * which reads enumMol.
     */
    private void createEnumMolByCloningIfNeeded() {
        if(enumMol == null) {
            if(origMol instanceof RgMolecule) {
                RgMolecule origRgMol = (RgMolecule) origMol;
                enumMol = origRgMol.clone();
            } else {
                enumMol = new RgMolecule(origMol);
            }
            
            /*
             * Copying the input format of the original molecule.
             */
            enumMol.setInputFormat(origMol.getInputFormat());
            
            /*
             * Preparing the molecule for the index map calculation of EnumeratedMol.
             */
            EnumeratedMol.prepareMolForIndexMapCalculation(enumMol);
        }
    }

    private static MolAtom createAtomWithoutH(MolAtom origAtom) {
        String alias = origAtom.getAliasstr();
        // AH and QH get their atno from getCorrespondingHeavyAtno, while MH and XH keep their atno
        // and only drop the trailing H from the alias, so "MH" becomes "M".
        if("AH".equals(alias) || "QH".equals(alias)) {
            return createAtomByCloning(origAtom, getCorrespondingHeavyAtno(alias));
        } else if("MH".equals(alias) || "XH".equals(alias)) {
            return createAtomByCloning(origAtom, alias.substring(0, 1));
        }
        
        throw new IllegalArgumentException("Not supported alias: " + alias);
    }

    private static MolAtom createAtomByCloning(MolAtom origAtom, int atno) {
        MolAtom clonedAtom = origAtom.clone();
        clonedAtom.setAtno(atno);
        clonedAtom.setAliasstr(null);
        clonedAtom.setList(null);
        
        changeHPropIfNeeded(origAtom, clonedAtom);
        
        return clonedAtom;
    }
    
    private static void changeHPropIfNeeded(MolAtom origAtom, MolAtom clonedAtom) {
        int qPropAsInt = origAtom.getQPropAsInt("H");
        if (qPropAsInt != -1) {
            clonedAtom.setQProp("H", qPropAsInt);
        }
    }

    private static MolAtom createAtomByCloning(MolAtom origAtom, String newAlias) {
        MolAtom clonedAtom = origAtom.clone();
        clonedAtom.setAliasstr(newAlias);
        return clonedAtom;
    }

    /**
     * Wraps one atom as a single-atom R-group member molecule and registers the attachment on that
     * atom through addRgroupAttachmentPoint(1, 1).
     */
    private static Molecule createGroup(MolAtom atom) {
        Molecule mol = new Molecule();
        mol.add(atom);
        atom.addRgroupAttachmentPoint(1, 1);
        return mol;
    }

    private static MolAtom createListAtom(MolAtom origAtom, int listType, int[] list) {
        MolAtom clonedAtom = origAtom.clone();
        clonedAtom.setAtno(listType);
        clonedAtom.setList(list);
        changeHPropIfNeeded(origAtom, clonedAtom);
        return clonedAtom;
    }

    private static int getCorrespondingHeavyAtno(String alias) {
        if("AH".equals(alias)) {
            return 131;
        } else if("QH".equals(alias)) {
            return 132;
        }
        
        throw new IllegalArgumentException("Unsupported alias string: " + alias);
    }
    
}
