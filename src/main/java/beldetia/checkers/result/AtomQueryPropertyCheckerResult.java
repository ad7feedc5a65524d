package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

import javax.swing.Icon;

/**
 * Error type is always ATOM_QUERY_PROPERTY, and the error count is the number of atoms, 0 when
 * atoms is null.
 */
@PublicApi
public class AtomQueryPropertyCheckerResult extends DefaultStructureCheckerResult {
    /**
     * Entries have the form 'atomIndex-propertyIndex', for example "3-1". Must not be null,
     * because equals and hashCode dereference it.
     */
    private final List<String> properties;

    /**
     * 
     * @param source source checker
     * @param atoms list of affected atoms
     * @param molecule the affected molecule
     * @param description error location info (optional)
     * @param properties list of indicated suspicious properties in the format
     * 'atomIndex-propertyIndex'
     * @param name checker name
     * @param localMenuName checker name to display in the gui
     * @param helpText checker description
     * @param icon default checker image
     */
    public AtomQueryPropertyCheckerResult(StructureChecker source, List<MolAtom> atoms, Molecule molecule, String description,
            List<String> properties, String name, String localMenuName, String helpText, Icon icon) {
        super(source, atoms, null, StructureCheckerErrorType.ATOM_QUERY_PROPERTY, molecule, description, name, localMenuName,
                helpText, icon, atoms == null ? 0 : atoms.size());
        this.properties = properties;
    }

    /**
     * Returns list of indicated suspicious (query) properties in the
     * {@link #getAtoms()} in the format 'atomIndex-propertyIndex'. Similar to
     * {@link #getAtoms()} the affected atom index is based on the used
     * {@link Molecule} object. A property index is based on the appearence of
     * the property, or similar to
     * {@link MolAtom#isotopeQueryValueEnabled()}, {@link MolAtom#substNo} and
     * {@link MolAtom#atomMap}.
     */
    public List<String> getProperties() {
        return properties;
    }

    @Override
    public boolean equals(Object obj) {
        // The conditional binds looser than &&: super must be equal and obj must be this type
        // before the property lists are compared.
        return super.equals(obj) && obj instanceof AtomQueryPropertyCheckerResult
                ? properties.equals(((AtomQueryPropertyCheckerResult) obj).properties) : false;
    }

    @Override
    public int hashCode() {
        // Adds the property hash to the parent hash, matching the extra check in equals.
        return super.hashCode() + 31 * properties.hashCode();
    }
}
