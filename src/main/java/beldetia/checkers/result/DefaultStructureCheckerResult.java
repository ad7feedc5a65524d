/*
 * Holds the outcome of one structure check: the source checker, the affected atoms and bonds, the
 * molecule, display texts, an icon, the error type and an error count. The constructors differ in
 * where the count and texts come from: given directly, derived from list sizes with a minimum of
 * one, or read from the source checker's descriptor. Atoms, bonds and molecule can be replaced
 * later through the setters or through convert, which remaps the atoms and bonds onto another
 * molecule. Because equals and hashCode read every field, such changes alter both.
 */
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerDescriptor;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.Icon;

/**
 * A class describing the result of a {@link StructureChecker}.
 */
@PublicApi
public class DefaultStructureCheckerResult implements StructureCheckerResult {
    private final StructureChecker source;
    /**
     * Not final, because setAtoms and convert replace it. The constructors store the caller's list
     * itself and put an empty list in place of null.
     */
    private List<MolAtom> atoms;
    private List<MolBond> bonds;
    private final StructureCheckerErrorType errorType;
    /**
     * Every constructor requires it to be non-null, but setMolecule accepts any value.
     */
    private Molecule molecule;
    private final String description;
    private final String name;
    private final String localMenuName;
    private final String helpText;
    private final Icon icon;

    /**
     * Fixed at construction; convert and the setters never recompute it.
     */
    private final int errorCount;

    /**
     * Creates a result.
     *
     * @param source          The source checker.
     * @param atoms           The affected atoms. Can be {@code null}.
     * @param bonds           The affected bonds. Can be {@code null}.
     * @param errorType       The error type.
     * @param molecule        The molecule.
     * @param description     Error location info.
     * @param name            The checker name.
     * @param localMenuName   The checker name for GUI menu item.
     * @param helpText        The checker description.
     * @param icon            The icon.
     * @param errorCount      The error count.
     */
    public DefaultStructureCheckerResult(StructureChecker source, List<MolAtom> atoms, List<MolBond> bonds, StructureCheckerErrorType errorType, Molecule molecule, String description, String name, String localMenuName, String helpText, Icon icon, int errorCount) {
        // Checked before any field is set, so a null molecule fails at once with
        // IllegalArgumentException.
        if (molecule == null) {
            throw new IllegalArgumentException("Molecule can not be null");
        }
        this.source = source;
        this.atoms = atoms == null ? new ArrayList<>() : atoms;
        this.bonds = bonds == null ? new ArrayList<>() : bonds;
        // A null error type is stored as NO_ERROR, which the deprecated constructor below also
        // relies on when it derives the count.
        this.errorType = errorType == null ? StructureCheckerErrorType.NO_ERROR : errorType;
        this.molecule = molecule;
        this.description = description;
        this.name = name;
        this.localMenuName = localMenuName;
        this.helpText = helpText;
        this.icon = icon;
        this.errorCount = errorCount;
    }

    /**
     * @deprecated use {@link DefaultStructureCheckerResult#DefaultStructureCheckerResult(StructureChecker, List, List, StructureCheckerErrorType, Molecule, String, String, String, String, Icon, int)}.
     */
    @Deprecated
    public DefaultStructureCheckerResult(StructureChecker source, List<MolAtom> atoms, List<MolBond> bonds, StructureCheckerErrorType errorType, Molecule molecule, String description, String name, String localMenuName, String helpText, Icon icon) {
        if (molecule == null) {
            throw new IllegalArgumentException("Molecule can not be null");
        }
        this.source = source;
        this.atoms = atoms == null ? new ArrayList<>() : atoms;
        this.bonds = bonds == null ? new ArrayList<>() : bonds;
        this.errorType = errorType == null ? StructureCheckerErrorType.NO_ERROR : errorType;
        this.molecule = molecule;
        this.description = description;
        this.name = name;
        this.localMenuName = localMenuName;
        this.helpText = helpText;
        this.icon = icon;

        int atomCount = atoms == null ? 0 : atoms.size();
        int bondCount = bonds == null ? 0 : bonds.size();

        // NO_ERROR always gives 0; otherwise the count is atoms plus bonds but at least 1. For
        // example, 2 atoms and 1 bond give 3, and an error with no atoms or bonds gives 1.
        this.errorCount = this.errorType == StructureCheckerErrorType.NO_ERROR ? 0 : Math.max((atomCount + bondCount), 1);
    }

    /**
     * Creates a result.
     *
     * @param source          The source checker.
     * @param atoms           The affected atoms. Can be {@code null}.
     * @param bonds           The affected bonds. Can be {@code null}.
     * @param molecule        The molecule.
     */
    public DefaultStructureCheckerResult(StructureChecker source, List<MolAtom> atoms, List<MolBond> bonds, Molecule molecule) {
        if (molecule == null) {
            throw new IllegalArgumentException("Molecule can not be null");
        }
        // Counts atoms plus bonds before the lists are replaced, with a null list counting as
        // zero; this count also selects the description text below.
        int errorCount = 0;
        if (atoms != null) {
            errorCount += atoms.size();
        }
        if (bonds != null) {
            errorCount += bonds.size();
        }

        this.source = source;
        this.atoms = atoms == null ? new ArrayList<>() : atoms;
        this.bonds = bonds == null ? new ArrayList<>() : bonds;
        // Every descriptive value is read from source, so a null source throws
        // NullPointerException here.
        this.errorType = source.getErrorType() == null ? StructureCheckerErrorType.NO_ERROR : source.getErrorType();
        this.molecule = molecule;
        this.name = source.getDescriptor().getName();
        // For example, a count of 3 gives "3 " followed by the descriptor's more-errors message.
        this.description = getErrorDescription(source.getDescriptor(), errorCount);
        this.helpText = source.getDescriptor().getHelpText();
        this.icon = source.getDescriptor().getIcon();
        this.localMenuName = source.getDescriptor().getLocalMenuName();
        this.errorCount = errorCount;
    }

    @Override
    public StructureChecker getSource() {
        return source;
    }

    @Override
    public String getHelpText() {
        return helpText;
    }

    @Override
    public String getLocalMenuName() {
        return localMenuName;
    }

    @Override
    public List<MolAtom> getAtoms() {
        return atoms;
    }

    @Override
    public List<MolBond> getBonds() {
        return bonds;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Molecule getMolecule() {
        return molecule;
    }

    @Override
    public StructureCheckerErrorType getErrorType() {
        return errorType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    public int getErrorCount() {
        return errorCount;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, each null as 0, so results that are equal
        // hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((atoms == null) ? 0 : atoms.hashCode());
        result = prime * result + ((bonds == null) ? 0 : bonds.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((errorType == null) ? 0 : errorType.hashCode());
        result = prime * result + ((helpText == null) ? 0 : helpText.hashCode());
        result = prime * result + ((icon == null) ? 0 : icon.hashCode());
        result = prime * result + ((localMenuName == null) ? 0 : localMenuName.hashCode());
        result = prime * result + ((molecule == null) ? 0 : molecule.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((source == null) ? 0 : source.hashCode());
        result = prime * result + errorCount;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Accepts any subclass instance; the subclasses in these files call this first and then
        // compare their own data.
        if (obj instanceof DefaultStructureCheckerResult) {
            DefaultStructureCheckerResult other = (DefaultStructureCheckerResult)obj;
            // The enum error types are compared by identity. All other fields, including the atom
            // and bond lists element by element, are compared with Objects.equals, so null values
            // are allowed.
            return Objects.equals(this.atoms, other.atoms)
                    && Objects.equals(this.bonds, other.bonds)
                    && Objects.equals(this.description, other.description)
                    && this.errorType == other.errorType
                    && Objects.equals(this.helpText, other.helpText)
                    && Objects.equals(this.icon, other.icon)
                    && Objects.equals(this.localMenuName, other.localMenuName)
                    && Objects.equals(this.molecule, other.molecule)
                    && Objects.equals(this.name, other.name)
                    && Objects.equals(this.source, other.source)
                    && this.errorCount == other.errorCount;
        }
        return false;
    }

    @Override
    public String toString() {
        return "DefaultStructureCheckerResult [atoms=" + atoms + ", bonds=" + bonds + ", description=" + description
                + ", errorType=" + errorType + ", helpText=" + helpText + ", icon=" + icon + ", localMenuName=" + localMenuName
                + ", molecule=" + molecule + ", name=" + name + ", source=" + source + ", errorCount=" + errorCount + "]";
    }

    @Override
    public void setAtoms(List<MolAtom> atoms) {
        // Stores the list as given, including null, which the null checks in hashCode and equals
        // allow for.
        this.atoms = atoms;
    }

    @Override
    public void setBonds(List<MolBond> bonds) {
        this.bonds = bonds;
    }

    @Override
    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void convert(Molecule converted, Map<String, Map<?, ?>> data) {
        // The molecule is swapped before the lists are remapped. data must hold maps under
        // ATOM_ATOM_MAP and BOND_BOND_MAP whenever there are atoms or bonds, or the lookups below
        // throw NullPointerException.
        setMolecule(converted);
        Map<MolAtom, MolAtom> atomAtomMap = (Map<MolAtom, MolAtom>) data.get(ConvertConstants.ATOM_ATOM_MAP);
        Map<MolBond, MolBond> bondBondMap = (Map<MolBond, MolBond>) data.get(ConvertConstants.BOND_BOND_MAP);
        List<MolAtom> atomList = new ArrayList<>();
        List<MolBond> bondList = new ArrayList<>();
        // Keeps list order and size; an atom missing from the map becomes a null entry instead of
        // being dropped.
        for (MolAtom molAtom : getAtoms()) {
            atomList.add(atomAtomMap.get(molAtom));
        }
        for (MolBond molBond : getBonds()) {
            bondList.add(bondBondMap.get(molBond));
        }
        // Description and error count stay as they were, since only the references change.
        setAtoms(atomList);
        setBonds(bondList);
    }

    /**
     * Zero selects the no-error message alone; one and higher counts put the count and a space
     * before the message, for example 1 gives "1 " plus the one-error message. A negative count
     * falls to the default branch.
     */
    protected static String getErrorDescription(StructureCheckerDescriptor descriptor, int errorCount) {
        switch (errorCount) {
            case 0:
                return descriptor.getNoErrorMessage();
            case 1:
                return "1 " + descriptor.getOneErrorMessage();
            default:
                return errorCount + " " + descriptor.getMoreErrorMessage();
        }
    }
}
