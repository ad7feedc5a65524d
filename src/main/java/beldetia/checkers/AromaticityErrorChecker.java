package beldetia.checkers;

import beldetia.checkers.result.AromaticityCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.MulticenterSgroup;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This checker detects incorrect aromatic systems. The detection uses the following
 * method:
 * <ol>
 * <li>All aromatic bonds are dearomatized; bonds that remain aromatic are reported,</li>
 * <li>then the aromatization is called again with the selected method,</li>
 * <li>and if the result differs from the original molecule, the originally aromatic bonds whose type
 * changed are reported as well.</li>
 * </ol>
 *
 */
@CheckerInfo(
    name = "Aromaticity Error Checker",
    localMenuName = "Aromaticity Error",
    description = "Detects incorrect aromaticities",
    noErrorMessage = "No aromaticity error found",
    oneErrorMessage = "invalid aromatic bond found",
    moreErrorMessage = "invalid aromatic bonds found",
    severity = CheckerSeverity.ERROR,
    actionStringToken = "aromaticity,aromaticityerror",
    editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.AromaticityErrorCheckerEditor",
    helpText = "Checker detects:"
    + "<table><tr><td>&loz; General</td><td>&loz; Basic</td><td>&loz; Loose</td></tr></table>"
    + "aromatic system that cannot be dearomatized, or rearomatizing with the given method does not reproduce the "
    + "initial molecule"
)
@PublicApi
public class AromaticityErrorChecker extends AbstractStructureChecker {

     /**
     * Property name for the <code>type</code> property.
     */
    public static final String PROPERTY_KEY_TYPE = "type";

    /**
     * Property name for the <code>aromType</code> property.
     */
    public static final String PROPERTY_KEY_AROM_TYPE = "aromType";

    /**
     * The type of the aromatization method.
     */
    private int type;

    /**
     * Persisted under the key "type", so the stored value is the method name rather than the
     * number.
     */
    @Persistent(alias = "type")
    private String aromType;

    /**
     * Constructs a new instance. The property <code>type</code> is initialized with the general
     * aromatization method (2).
     */
    public AromaticityErrorChecker() {
        super(StructureCheckerErrorType.AROMATICITY);
        this.type = 2;
        this.aromType = "general";
    }

    /**
     * Constructs a new instance with properties given in the passed <code>params</code>.
     *
     * @param params Parameter settings for the checker
     */
    public AromaticityErrorChecker(final Map<String, String> params) {
        super(StructureCheckerErrorType.AROMATICITY);
        // A missing or unknown "type" value falls back to general (2), but aromType keeps the raw
        // value, possibly null.
        aromType = params.get("type");
        if ("basic".equals(aromType)) {
            this.type = 1;
        } else if ("loose".equals(aromType)) {
            this.type = 3;
        } else {
            this.type = 2;
        }
    }

    /**
     * Executes check and returns found errors.
     *
     * @param mol the original molecule
     * @return check result
     */
    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        // Work on a clone so dearomatize and aromatize never modify the checked molecule.
        Molecule testMol = mol.clone();
        List<Integer> bondsToCheck = new ArrayList<Integer>();
        List<Integer> bondsToSkip = new ArrayList<Integer>();
        for (int i = 0; i < testMol.getBondCount(); i++) {
            // bond type 4: aromatic
            if (testMol.getBond(i).getType() == MolBond.AROMATIC) {
                // Aromatic bonds inside a multicenter group whose central atom has a coordinate
                // bond are excluded from both reporting passes.
                if (notPartOfConnectedMulticenter(testMol, testMol.getBond(i))) {
                    bondsToCheck.add(i);
                } else {
                    bondsToSkip.add(i);
                }
            }
        }

        // dearomatize mol
        testMol.dearomatize();

        List<MolBond> bonds = new ArrayList<MolBond>();
        // all aromatic bonds remaining after dearomatization is part of an incorrect aromatic system
        for (int i = 0; i < testMol.getBondCount(); i++) {
            if (!bondsToSkip.contains(i) && testMol.getBond(i).getType() == MolBond.AROMATIC) {
                // Reported bonds come from mol, not the clone, so the result points at the
                // caller's structure.
                bonds.add(mol.getBond(i));
            }
        }
        // aromatize
        testMol.aromatize(type);
        // if not aromatized properly, then some of the originally aromatic bonds are aliphatic now
        Molecule original = mol.clone();
        int[] grinvTest = new int[testMol.getAtomCount()];
        int[] grinvOriginal = new int[original.getAtomCount()];
        testMol.getGrinv(grinvTest);
        original.getGrinv(grinvOriginal);
        // Graph invariants compare topology and bond orders, so a mismatch means rearomatization
        // did not reproduce the input; only then are per-bond types compared.
        if (!Arrays.equals(grinvTest, grinvOriginal) || testMol.getGrinvCC() != original.getGrinvCC()) {
            for (int i = 0; i < testMol.getBondArray().length; i++) {
                // Bonds are matched by index, which holds because both clones keep the bond order
                // of mol.
                if (!bondsToSkip.contains(i) && bondsToCheck.contains(i)
                        && testMol.getBond(i).getType() != original.getBond(i).getType()) {
                    bonds.add(mol.getBond(i));
                }
            }
        }
        // Null signals no error; otherwise atoms are empty and only bonds are reported.
        return bonds.isEmpty() ? null
                : new AromaticityCheckerResult(
                      this, new ArrayList<MolAtom>(),  bonds, mol, getErrorDescription(bonds.size()),
                      type, getName(), getLocalMenuName(), getHelpText(), getIcon()
                  );
    }
    
    /**
     * Checks, if an aromatic bond is not covered by a multicenter sgroup whose central atom has a
     * coordinate bond. Aromatic bonds of such groups are not checked.
     * 
     * @param mol test molecule
     * @param bond aromatic bond to check
     * @return true, if no such multicenter sgroup covers the bond; false, otherwise
     */
    private static boolean notPartOfConnectedMulticenter(Molecule mol, MolBond bond) {
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            if (mol.getSgroup(i) instanceof MulticenterSgroup) {
                MulticenterSgroup group = (MulticenterSgroup) mol.getSgroup(i);
                // Both ends of the bond must be among the group atoms for the group to cover it.
                if (Arrays.asList(group.getAtomArray()).contains(bond.getAtom1()) && Arrays.asList(group.getAtomArray()).contains(bond.getAtom2())) {
                    for (int j = 0; j < group.getCentralAtom().getBondCount(); j++) {
                        // bond type 9: coordinate
                        if (group.getCentralAtom().getBond(j).getType() == MolBond.COORDINATION) {
                            // One coordinate bond on the central atom is enough to exclude the
                            // bond.
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast is only reached when the superclass equality holds, which is assumed to ensure
        // matching classes.
        return this.type == ((AromaticityErrorChecker) obj).type;
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals, which compares only type beyond the superclass.
        return super.hashCode() + 31 * this.type;
    }

    /**
     * Returns the aromaticity type.
     *
     * @return the type
     * @see #setType(int)
     */
    public int getType() {
        return this.type;
    }

    /**
     * Sets the aromaticity type. The property <code>type</code> is used as the <code>aromMethod</code> parameter of
     * the <code>Molecule.aromatize()</code> method.<br />
     * Expected parameters are:<br /><code>1 (basic), 2 (general), 3 (loose)</code>
     *
     * @param type the type to set
     * @see #getType()
     * @see Molecule#aromatize(int)
     */
    public void setType(int type) {
        final int oldValue = this.type;
        this.type = type;
        // Any value other than 1 or 3 is labelled general, though type keeps the value as given.
        switch (type) {
            case 1:
                this.aromType = "basic";
                break;
            case 3:
                this.aromType = "loose";
                break;
            default:
                this.aromType = "general";
                break;
        }
        // Listeners are notified after both fields are updated.
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_TYPE, oldValue, type);
    }

    public String getAromType() {
        return aromType;
    }
}
