package beldetia.checkers;

import beldetia.checkers.result.ConvertConstants;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * Skeletal implementation of the {@link StructureChecker} interface. The names, messages, icon and
 * severity come from the {@link CheckerInfo} annotation of the subclass through a
 * {@link StructureCheckerDescriptor}; subclasses implement only {@link #check1(Molecule)}.
 */
@PublicApi
public abstract class AbstractStructureChecker implements StructureChecker, Cloneable {

    /**
     * The error type reported by the results of this checker.
     */
    protected StructureCheckerErrorType errorType;

    /**
     * Notifies listeners of property changes; subclasses fire their own settings through it.
     */
    protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Built from the runtime class, so the subclass's own CheckerInfo annotation is read.
     */
    private StructureCheckerDescriptor descriptor = new StructureCheckerDescriptor(getClass());

    /**
     * Creates a checker reporting the given error type.
     *
     * @param errorType the error type of the results
     */
    protected AbstractStructureChecker(StructureCheckerErrorType errorType) {
        this.errorType = errorType;
    }

    /**
     * Checks the molecule; the actual work is done by {@link #check1(Molecule)}.
     *
     * @param molecule the molecule to be checked
     * @return the result, or null if no error was found
     * @throws NullPointerException if molecule is null
     */
    @Override
    public StructureCheckerResult check(Molecule molecule) throws NullPointerException {
        if (molecule == null) {
            throw new NullPointerException("Molecule must not be null");
        }
        Map<MolAtom, MolAtom> atomMap = new HashMap<>();
        Map<MolBond, MolBond> bondMap = new HashMap<>();
        Molecule expanded = expandMolecule(molecule, atomMap, bondMap);
        StructureCheckerResult result = check1(expanded);
        if (result != null) {
            convertResult(molecule, expanded, result, atomMap, bondMap);
        }
        return result;
    }

    /**
     * Returns the molecule that {@link #check1(Molecule)} checks. By default it is the molecule
     * itself; a checker working on another form fills the maps from the atoms and bonds of that
     * form to those of the original.
     *
     * @param molecule the molecule to be checked
     * @param atomMap atom of the returned molecule to atom of the original
     * @param bondMap bond of the returned molecule to bond of the original
     * @return the molecule to check
     */
    protected Molecule expandMolecule(Molecule molecule, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        return molecule;
    }

    /**
     * Points the result at the original molecule when the check ran on another one.
     *
     * @param originalMolecule the molecule given to {@link #check(Molecule)}
     * @param expandedMolecule the molecule returned by {@link #expandMolecule}
     * @param result the result of the check
     * @param atomMap atom of the expanded molecule to atom of the original
     * @param bondMap bond of the expanded molecule to bond of the original
     */
    protected void convertResult(Molecule originalMolecule, Molecule expandedMolecule, StructureCheckerResult result,
                                 Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        if (originalMolecule != expandedMolecule) {
            Map<String, Map<?, ?>> data = new HashMap<>();
            data.put(ConvertConstants.ATOM_ATOM_MAP, atomMap);
            data.put(ConvertConstants.BOND_BOND_MAP, bondMap);
            result.convert(originalMolecule, data);
        }
    }

    /**
     * Checks the not null molecule.
     *
     * @param molecule the molecule to be checked
     * @return the result, or null if no error was found
     */
    protected abstract StructureCheckerResult check1(Molecule molecule);

    /**
     * Returns the message for the given number of errors: the no error, one error or more errors
     * message, the last two preceded by the count.
     *
     * @param errorCount number of errors found
     * @return the message
     */
    protected String getErrorDescription(int errorCount) {
        if (errorCount == 0) {
            return getDescriptor().getNoErrorMessage();
        }
        return errorCount + " " + (errorCount == 1
                ? getDescriptor().getOneErrorMessage() : getDescriptor().getMoreErrorMessage());
    }

    @Override
    public String getName() {
        return descriptor.getName();
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public void setName(String name) {
        descriptor.setName(name);
    }

    @Override
    public String getLocalMenuName() {
        return descriptor.getLocalMenuName();
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public void setLocalMenuName(String localMenuName) {
        descriptor.setLocalMenuName(localMenuName);
    }

    @Override
    public String getHelpText() {
        return descriptor.getHelpText();
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public void setHelpText(String helpText) {
        descriptor.setHelpText(helpText);
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public void setNoErrorMessage(String noErrorMessage) {
        descriptor.setNoErrorMessage(noErrorMessage);
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public void setOneErrorMessage(String oneErrorMessage) {
        descriptor.setOneErrorMessage(oneErrorMessage);
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public void setMoreErrorMessage(String moreErrorMessage) {
        descriptor.setMoreErrorMessage(moreErrorMessage);
    }

    @Override
    public Icon getIcon() {
        return descriptor.getIcon();
    }

    /**
     * The icon is taken from the descriptor's icon path; this setter has no effect.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public void setIcon(Icon icon) {
    }

    @Override
    public StructureCheckerErrorType getErrorType() {
        return errorType;
    }

    /**
     * Only external checkers have an error code.
     *
     * @return null
     */
    @Override
    public String getErrorCode() {
        return null;
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public String getEditorClassName() {
        return descriptor.getEditorClassName();
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public void setDescription(String description) {
        descriptor.setDescription(description);
    }

    @Override
    public String getDescription() {
        return descriptor.getDescription();
    }

    /**
     * Returns a copy made by {@link #clone()}.
     */
    @Override
    public StructureChecker cloneItem() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Shallow copy with its own descriptor and listener support.
     */
    @Override
    public AbstractStructureChecker clone() throws CloneNotSupportedException {
        AbstractStructureChecker clone = (AbstractStructureChecker) super.clone();
        clone.descriptor = descriptor.clone();
        clone.propertyChangeSupport = new PropertyChangeSupport(clone);
        return clone;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public StructureCheckerDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void removePropertyChangeListener(String name, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(name, listener);
    }

    @Override
    public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(name, listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Checkers are equal when they are of the same class with equal descriptors.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AbstractStructureChecker other = (AbstractStructureChecker) obj;
        return errorType == other.errorType && descriptor.equals(other.descriptor);
    }

    @Override
    public int hashCode() {
        return 31 * getClass().getName().hashCode() + descriptor.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + descriptor + "]";
    }
}
