package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;

/**
 * Placeholder checker that carries only an error message. It never reports a problem and always
 * claims to be invalid and unavailable.
 */
@PublicApi
public final class InvalidChecker implements StructureChecker {

    /**
     * The descriptor is built from this class, and the constructor then overwrites its description
     * and names.
     */
    private final StructureCheckerDescriptor descriptor = new StructureCheckerDescriptor(getClass());
    private final String errorMessage;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    /**
     * The message becomes the description, and both the name and the menu name are fixed to
     * "Invalid Checker".
     */
    public InvalidChecker(String errorMessage) {
        this.errorMessage = errorMessage;
        getDescriptor().setDescription(errorMessage);
        getDescriptor().setName("Invalid Checker");
        getDescriptor().setLocalMenuName("Invalid Checker");
    }

    @Override
    public StructureCheckerResult check(Molecule molecule) throws NullPointerException {
        return null;
    }

    /**
     * @return the checker name.
     */
    @Override
    public String getName() {
        return descriptor.getName();
    }

    /**
     * Sets the name for this checker.
     *
     * @param name the name of the checker
     * @deprecated Scheduled for removal.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public void setName(String name) {
        descriptor.setName(name);
    }

    /**
     * @return the localized name of the checker.
     */
    @Override
    public String getLocalMenuName() {
        return descriptor.getLocalMenuName();
    }

    /**
     * Sets the localized name for this checker.
     *
     * @param localMenuName the localized name of the checker
     * @deprecated Scheduled for removal.
     */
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

    /**
     * Sets the help text for this checker.
     *
     * @param helpText the help text
     * @deprecated Scheduled for removal.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public void setHelpText(String helpText) {
        descriptor.setHelpText(helpText);
    }

    /**
     * Sets the message for a molecule that has no errors.
     *
     * @param noError message to set
     * @deprecated Scheduled for removal.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public void setNoErrorMessage(String noError) {
        descriptor.setNoErrorMessage(noError);
    }

    /**
     * Sets the message for a molecule with one error.
     *
     * @param oneError message to set
     * @deprecated Scheduled for removal.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public void setOneErrorMessage(String oneError) {
        descriptor.setOneErrorMessage(oneError);
    }

    /**
     * Sets the message for a molecule with multiple errors.
     *
     * @param moreError message to set
     * @deprecated Scheduled for removal.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public void setMoreErrorMessage(String moreError) {
        descriptor.setMoreErrorMessage(moreError);
    }

    /**
     * @return the icon for the checker, may be null.
     */
    @Override
    public Icon getIcon() {
        return descriptor.getIcon();
    }

    /**
     * Does not change the icon of this checker.
     *
     * @param icon ignored
     * @deprecated Scheduled for removal.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public void setIcon(Icon icon) {
        descriptor.getIcon();
    }

    /**
     * Returns the type of error identified by the current {@link StructureChecker}.
     *
     * @return null, as this checker identifies no error.
     */
    @Override
    public StructureCheckerErrorType getErrorType() {
        // Returns null rather than an error type, so callers must handle a checker with no type.
        return null;
    }

    /**
     * Returns the specific error identified by the current {@link StructureChecker}.
     * <b>Only </b> external checkers should return error code otherwise it needs to return null for not external checkers.
     *
     * @return null, as this is not an external checker
     */
    @Override
    public String getErrorCode() {
        return null;
    }

    /**
     * Returns the class name of the editor component used for the current checker.
     *
     * @deprecated Scheduled for removal.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public String getEditorClassName() {
        return getDescriptor().getEditorClassName();
    }

    /**
     * Sets the description of this checker.
     *
     * @param description the description
     * @deprecated Scheduled for removal.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public void setDescription(String description) {
        getDescriptor().setDescription(description);
    }

    @Override
    public String getDescription() {
        return getDescriptor().getDescription();
    }

    @Override
    public StructureChecker cloneItem() {
        // The copy is rebuilt from the message alone. Changes made through the setters are not
        // carried over.
        return new InvalidChecker(errorMessage);
    }

    /**
     * Reports whether the checker is valid.
     *
     * @return always false
     */
    @Override
    public boolean isValid() {
        return false;
    }

    /**
     * Reports whether the checker can be used.
     *
     * @return always false
     */
    @Override
    public boolean isAvailable() {
        return false;
    }

    /**
     * Returns with the descriptor of the current checker instance.
     *
     * @return the checker's descriptor
     */
    @Override
    public StructureCheckerDescriptor getDescriptor() {
        return descriptor;
    }
    //
    // Property Change Listener
    //

    /**
     * @param propertyName the name of the property that we don't want to listen any more
     * @param listener     the listener object that we don't want to listen any more
     */
    @Override
    public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        // Listeners are kept in this object's own support instance. No setter here fires events.
        support.removePropertyChangeListener(propertyName, listener);

    }

    /**
     * @param propertyName the name of the property that we want to listen to
     * @param listener     the listener object which we want to obtain the PropertyChange method calls
     */
    @Override
    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        support.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * @param listener the listener object that we don't want to listen any more since it is a global listener
     * @see #addPropertyChangeListener
     */
    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    /**
     * @param listener the listener object which we want to obtain the PropertyChange method calls since it is a global
     *                 listener
     */
    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    /**
     * The message given at construction. The description starts out as this message but can be
     * changed separately.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

}
