package beldetia.standardizer.runner;

import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.standardizer.configuration.reader.StandardizerConfigurationReader;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Standardizer action runners handle the running of the standardization of a single molecule.
 * 
 */
@PublicApi
public interface StandardizerActionRunner extends Cloneable {

    /**
     * Sets the given configuration reader to
     * {@link #setConfiguration(StandardizerConfiguration)}.
     * 
     * @param configurationReader
     *            a standardizer configuration reader
     */
    public void setConfigurationReader(StandardizerConfigurationReader configurationReader);

    /**
     * Standardizes the given molecule in a background thread.
     */
    public void standardize() throws IllegalArgumentException;

    /**
     * This method runs the standardization process in the current thread.
     * 
     * @return the change log
     */
    public List<Changes> standardizeAndWait() throws IllegalArgumentException;

    /**
     * Cancels the current standardization. The standardizer won't abort the current action but
     * cancel the next ones.
     */
    public void cancel();

    /**
     * Returns the running state of the standardizer.
     */
    public boolean isRunning();

    /**
     * Returns the index of the action that is running.
     * 
     * @see standardize()
     * @see cancel()
     */
    public int getCurrent();

    /**
     * Returns the descriptive name of the action that is currently running.
     * 
     * @return an action's name
     */
    public String getCurrentActionName();

    /**
     * Returns the number of the actions that will be running.
     * 
     * @see getCurrent()
     */
    public int getProgessLength();

    /**
     * Returns the changes made by the standardization.
     */
    public List<Changes> getChanges();

    /**
     * Sets the molecule to be processed.
     */
    public void setMolecule(Molecule molecule);

    /**
     * Property change listener for the all internal property changes of the
     * standardizer.
     * 
     * @param changeListener
     *            event listener
     */
    public void addPropertyChangeListener(PropertyChangeListener changeListener);

    /**
     * Property change listener for a specific internal property changes of the
     * standardizer.
     * 
     * @param propertyName
     *            event name
     * @param listener
     *            event listener
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    /**
     * Returns the standardizer configuration.
     * 
     * @see StandardizerConfiguration
     */
    public StandardizerConfiguration getConfiguration();

    /**
     * Sets the standardizer configuration.
     * 
     * @see StandardizerConfiguration
     */
    public void setConfiguration(StandardizerConfiguration configuration);

    /**
     * Returns the list of actions that changed the structure to be standardized. This call returns
     * all the actions whose changes are reported as modified.
     * 
     * @return list of standardizer actions that change the molecule structure
     * @see StandardizerAction
     */
    public List<StandardizerAction> getAppliedActions();

    /**
     * Sets a filter that specifies which action group to run and which not.
     * 
     * If the target group is set, then only actions that are inside the group and are enabled are
     * running, all others are ignored.
     * 
     * @param groupName
     *            the exact name of the action group
     */
    public void setTargetGroup(String groupName);

    /**
     * Sets multiple target groups.
     * 
     * @see setTargetGroup
     */
    public void setTargetGroups(String... groupName);

    /**
     * Sets the license environment for actions that require a separate license.
     */
    public void setLicenseEnvironment(final String environment);

    /**
     * Sets whether the runner should proceed and run the molecule even the configuration is invalid.
     * 
     * @param ignore
     *            true to ignore configuration errors
     */
    void setIgnoreConfigurationErrors(boolean ignore);

}
