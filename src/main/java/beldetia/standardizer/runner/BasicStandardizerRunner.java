package beldetia.standardizer.runner;

import beldetia.license.LicenseThread;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.actions.InvalidStandardizerAction;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.standardizer.configuration.reader.StandardizerConfigurationReader;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * The default standardizer action runner implementation that handles the
 * threading and the cancelling of the standardization process.
 * <p>
 * <b>Note:</b> The runner has an internal state that stores the running
 * status, the current action index and other parameters during the
 * standardization process. Therefore the clients should clone the runner for
 * each molecule that need to be standardized instead of calling
 * {@link #setMolecule(Molecule)} on a single instance.
 * 
 */
@PublicApi
public class BasicStandardizerRunner implements StandardizerActionRunner {

    /** The molecule that the runner standardizes. */
    protected Molecule molecule;
    /** Configuration of standardizer actions. */
    private StandardizerConfiguration configuration;
    /** The cancelled state of standardizer. */
    private boolean canceled = true;
    /** Current action step of the standardizer */
    private int index = 0;
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /** Actions that changed the runnable molecules structure. */
    private List<StandardizerAction> appliedActions = new ArrayList<StandardizerAction>();
    /** The background thread for the execution of standardizer. */
    protected Thread backgroundThread = null;
    /** The set of action groups to run. */
    private String[] groupNames;
    /** Records all the changes made after running the standardizer. */
    private List<Changes> changeList;

    /** Set to true to ignore configuration errors. */
    private boolean ignoreConfigurationErrors = false;
    /** The strategy that runs the standardization process. */
    private Runnable strategy = initializeStrategy();
    /** Actions of the target groups. */
    private List<StandardizerAction> cachedActions;

    /**
     * Creates a new runner with the given configuration.
     * 
     * @param configurationReader
     *            the configuration reader
     */
    public BasicStandardizerRunner(final StandardizerConfigurationReader configurationReader) {
        setConfigurationReader(configurationReader);
    }

    /**
     * Creates a new runner with the given configuration.
     * 
     * @param configuration
     *            the configuration
     */
    public BasicStandardizerRunner(final StandardizerConfiguration configuration) {
        setConfiguration(configuration);
    }

    /**
     * This is the basic strategy that will simply iterate through all the
     * actions and run each action on the molecule.
     * 
     * @return the runnable that runs the strategy
     */
    private Runnable initializeStrategy() {
        return new Runnable() {
            @Override
            public void run() {
                standardize(getMolecule());
            }

            private void standardize(final Molecule mol) {
                // Actions are fetched again on every run, so group or configuration changes since
                // construction take effect.
                cachedActions = configuration.getActions(groupNames);
                appliedActions.clear();
                final List<MolAtom> changedAtoms = new ArrayList<MolAtom>();
                // Reset before the loop so a runner cancelled earlier, or freshly built with
                // canceled true, can run again.
                setCanceled(false);
                setIndex(0);
                // A fresh list each run; a list returned by an earlier run is not cleared.
                changeList = new ArrayList<Changes>();
                while (isRunning()) {
                    final StandardizerAction action = cachedActions.get(getIndex());
                    if (action.isActive()) {
                        Changes changes;
                        // The invalid state is checked before the action runs, so an invalid
                        // action never modifies the molecule.
                        if (action instanceof InvalidStandardizerAction) {
                            if (!ignoreConfigurationErrors) {
                                throw new IllegalArgumentException(
                                        ((InvalidStandardizerAction) action).getErrorMessage());
                            }
                        } else if (!action.isValid()) {
                            if (!ignoreConfigurationErrors) {
                                throw new IllegalArgumentException(
                                        "The action "
                                                + (action.getID() == null ? "at index " + (getIndex() + 1) : action
                                                        .getID()) + " has invalid parameters!");

                            }
                        } else if ((changes = action.standardize(mol)) != null) {
                            // Only modified results count as applied, but every non-null change
                            // record is logged.
                            if (changes.isModified()) {
                                appliedActions.add(action);
                            }
                            changedAtoms.addAll(changes.getCleanRelevantAtoms());
                            changeList.add(changes);
                        }
                    }
                    setIndex(getIndex() + 1);
                }
                // Fired only on normal completion or cancel; an exception from an invalid action
                // skips it.
                getChangeSupport().firePropertyChange("running", true, false);
            }
        };
    }

    /** {@inheritDoc} */
    @Override
    public void setConfigurationReader(final StandardizerConfigurationReader configurationReader) {
        setConfiguration(configurationReader.getConfiguration());
    }

    /** {@inheritDoc} */
    @Override
    public void setMolecule(final Molecule molecule) {
        this.molecule = molecule;
    }

    /**
     * This method runs all the standardizer actions in a background thread.
     * 
     * @throws IllegalArgumentException
     *             if the configurations are invalid and
     *             {@link #setIgnoreConfigurationErrors} is not set to true
     */
    @Override
    public void standardize() throws IllegalArgumentException {
        // Waits for the previous background run so two runs never share the index and change list;
        // interruption is swallowed and a new run starts anyway.
        if (backgroundThread != null) {
            try {
                backgroundThread.join();
            } catch (final InterruptedException e) {
                // ignored
            }
        }
        // Exceptions from invalid actions are thrown in the background thread, not to the caller
        // of this method.
        backgroundThread = new LicenseThread(getStrategy());
        backgroundThread.start();
    }

    /**
     * This method stops the execution of standardizer actions after the current
     * action has prepared the molecule for the next action.
     */
    @Override
    public void cancel() {
        setCanceled(true);
    }

    /**
     * Returns the current index of the standardizer. The value is undefined if
     * the process was cancelled.
     * 
     * @return index
     */
    @Override
    public int getCurrent() {
        return getIndex();
    }

    /**
     * Returns the descriptive name of the action that is currently running.
     * 
     * @return an action's name
     */
    @Override
    public String getCurrentActionName() {
        // Fails with an index error once the run has finished, since the index then equals the
        // action count.
        return cachedActions.get(getIndex()).getDescriptor().getName();
    }

    /**
     * Returns the sequence length of the standardization running.
     * 
     * @see getCurrent()
     * @return steps count
     */
    @Override
    public int getProgessLength() {
        return cachedActions.size();
    }

    /**
     * Returns the running state of the standardizer.
     *
     * @return <code>true</code> if the standardizer is in the middle of the
     *         standardization process and it is not cancelled, <br>
     *         <code>false</code> otherwise.
     */
    @Override
    public boolean isRunning() {
        // Also false before any run starts, because canceled starts as true.
        return !isCanceled() && getIndex() < cachedActions.size();
    }

    /**
     * Property change listener for the all internal property changes of the
     * standardizer.
     * 
     * @param changeListener
     *            event listener
     */
    @Override
    public void addPropertyChangeListener(final PropertyChangeListener changeListener) {
        getChangeSupport().addPropertyChangeListener(changeListener);
    }

    /**
     * Property change listener for a specific internal property changes of the
     * standardizer.
     * 
     * @param propertyName
     *            event name
     * @param listener
     *            event listener
     */
    @Override
    public void addPropertyChangeListener(final String propertyName,
            final PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Runs the standardization of the molecule and waits until the process is
     * finished.
     * 
     * @return the change log
     * @throws IllegalArgumentException
     *             if the configurations are invalid and
     *             {@link #setIgnoreConfigurationErrors} is not set to true
     */
    @Override
    public List<Changes> standardizeAndWait() throws IllegalArgumentException {
        // Runs in the calling thread, so configuration exceptions reach the caller directly.
        getStrategy().run();
        return changeList;
    }

    protected Runnable getStrategy() {
        return strategy;
    }

    protected void setCanceled(final boolean canceled) {
        this.canceled = canceled;
    }

    protected boolean isCanceled() {
        return canceled;
    }

    protected void setIndex(final int index) {
        this.index = index;
    }

    protected int getIndex() {
        return index;
    }

    @Override
    public void setConfiguration(final StandardizerConfiguration configuration) {
        this.configuration = configuration;
        // Called from the constructors, where groupNames is still null, so the configuration
        // decides what a null group set means.
        cachedActions = configuration.getActions(groupNames);
    }

    public Molecule getMolecule() {
        return molecule;
    }

    protected void setChangeSupport(final PropertyChangeSupport changeSupport) {
        this.changeSupport = changeSupport;
    }

    protected PropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    /**
     * Returns the loaded standardizer configuration.
     * 
     * @return loaded the configuration
     * @see StandardizerConfiguration
     */
    @Override
    public StandardizerConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns the list of actions that changed the structure to be
     * standardized. This call returns all the actions whose changes are
     * reported as modified.
     * 
     * @return list of standardizer actions that change the molecule structure
     * @see StandardizerAction
     */
    @Override
    public List<StandardizerAction> getAppliedActions() {
        return new ArrayList<StandardizerAction>(appliedActions);
    }

    /** {@inheritDoc} */
    @Override
    public void setTargetGroup(final String groupName) {
        this.groupNames = new String[1];
        groupNames[0] = groupName;
        cachedActions = configuration.getActions(groupNames);
    }

    /** {@inheritDoc} */
    @Override
    public void setTargetGroups(final String... groupNames) {
        this.groupNames = groupNames;
        cachedActions = configuration.getActions(groupNames);
    }

    /**
     * Returns the name of the active action group.
     */
    public String[] getTargetGroups() {
        return groupNames;
    }

    /**
     * Clones the runner with a cloned configuration, a new change support and
     * an empty list of applied actions. The molecule is shared with the
     * original runner.
     * 
     */
    @Override
    public BasicStandardizerRunner clone() throws CloneNotSupportedException {
        // The shallow copy shares every field; the steps below replace the state that must not be
        // shared with the original.
        final BasicStandardizerRunner clone = (BasicStandardizerRunner) super.clone();
        // The strategy is an inner class bound to its runner, so a copied one would keep running
        // the original.
        clone.strategy = clone.initializeStrategy();
        clone.setConfiguration(configuration.cloneConfiguration());
        clone.changeSupport = new PropertyChangeSupport(clone);
        clone.appliedActions = new ArrayList<StandardizerAction>();
        // Rebuilds the cached actions from the cloned configuration; the group array itself is
        // shared.
        clone.setTargetGroups(groupNames);
        clone.setIgnoreConfigurationErrors(ignoreConfigurationErrors);
        return clone;
    }

    @Override
    public void setLicenseEnvironment(final String environment) {
        if (configuration != null) {
            // Every action of the configuration is updated, not only those of the target groups.
            for (final StandardizerAction action : configuration.getActions()) {
                action.setLicenseEnvironment(environment);
            }
        }
    }

    /**
     * Returns the changes made after running the actions to the molecule.
     */
    @Override
    public List<Changes> getChanges() {
        return changeList;
    }

    /**
     * Sets whether the actions running should continue even if the
     * configuration is invalid.
     * 
     * @param ignore
     *            true to ignore configuration errors
     */
    @Override
    public void setIgnoreConfigurationErrors(final boolean ignore) {
        this.ignoreConfigurationErrors = ignore;
    }

}
