package beldetia.standardizer;

import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.beans.PropertyChangeListener;

/**
 * The runner applies actions through this interface and reads getDescriptor, isValid, isAvailable
 * and isActive to decide which of them take part in standardization.
 */
@PublicApi
public interface StandardizerAction {

    /**
     * The returned descriptor should depend on the current state of the
     * Standardizer. Useful to create such descriptor that holds information
     * from inside the Standardizer. Recommended to use
     * {@link StandardizerActionDescriptor.StandardizerActionDescriptorBuilder}
     * to create the expected {@link StandardizerActionDescriptor}.
     *
     * Providing valid StandardizerActionDescriptor is required for
     * StandardizerAction in order to obtaining Standardizer level information
     * that requires standardize method run on them for validation.
     *
     * @return the view.
     */
    StandardizerActionDescriptor getDescriptor();

    /**
     * Main method of the component. Standardizes the molecule
     *
     * @param mol the molecule to be standardized
     * @return the {@link Changes} object
     *
     * @throws IllegalArgumentException
     */
    Changes standardize(Molecule mol) throws IllegalArgumentException;

    /**
     * To be used for determining the usability of the component. It is
     * recommended to implement this according to the Descriptor generated in
     * {@link #getDescriptor()} method.
     *
     * Returning with true is recommended to prevent to disable the
     * corresponding StandardizerAction based on external information.
     *
     * @return true if there is no error in case of applying this StandardizerAction.
     */
    boolean isValid();

    /**
     * To be used to determine the whether the action can be used at all or not.
     *
     * @return true when action can be used. Returning with true is recommended
     * to prevent to disable the corresponding StandardizerAction based on
     * external information.
     *
     * @see StandardizerActionDescriptor#getState()
     */
    boolean isAvailable();

    /**
     * To be used to check if this action should be used or not in the context of
     * the current Standardizer.
     *
     * @return true if action is explicitly enabled.
     */
    boolean isActive();

    /**
     * To be used to set if this action should be used or not in the context of
     * the current Standardizer.
     *
     * @param active set true when action should be enable for use.
     */
    void setActive(boolean active);

    /**
     * Method to create a copy of a StandardizerAction object
     *
     * @return a new instance with identical parameters
     */
    StandardizerAction cloneItem();

    /**
     * Return the name of the action.
     *
     * @return the name of the tranformation
     */
    String getID();

    /**
     * Remove Property Change listener with the prtopertyName.
     *
     * @param propertyName
     * @param listener
     */
    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

    /**
     * Adds Property change listener with the given propertyName.
     *
     * @param propertyName
     * @param listener
     */
    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    /**
     * Removes Property Change listener
     *
     * @param listener
     */
    void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Adds Property change listener
     *
     * @param listener
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Provide environment for License check.
     *
     * @param env
     */
    void setLicenseEnvironment(String env);
}
