package beldetia.checkers.runner;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.fixers.StructureFixer;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Interface of Structure Checker Runners.
 */
@PublicApi
public interface CheckerRunner {

    /**
     * Configures the checker by the provided {@link ConfigurationReader}.
     */
    public void setConfigurationReader(ConfigurationReader configurationReader);

    /**
     * Runs checkers asynchronously in a background thread. This method needs a
     * {@link PropertyChangeListener} registered on the "checking" property to collect
     * the results {@link #addPropertyChangeListener(java.beans.PropertyChangeListener) }.
     */
    public void check();

    /**
     * Runs as the Runnable implementations like the one defined in a progress 
     * bar. Waits until all checkers finished before returning.
     *
     * @return {@code List<StructureCheckerResult>}
     */
    public List<StructureCheckerResult> checkAndWait();

    /**
     * Cancels the checking at the next checker.
     */
    public void cancel();

    /**
     * Returns true, if checking is still in progress.
     * Returns false in these cases: 
     * <br/> If a checker finds doodle in the molecule.
     * <br/> If the check is canceled.
     * <br/> If the check is finished - running through all the selected 
     * checkers.
     *
     * @return {boolean}
     */
    public boolean isChecking();

    /**
     * Return the current running checker meaning its index in the checker list.
     *
     * @return {int}
     */
    public int getCurrent();

    /**
     * Return the name of the current running checker.
     *
     * @return String
     */
    public String getCurrentCheckerName();

    /**
     * Returns the quantity of checkers.
     *
     * @return {@code int}
     */
    public int getProgessLength();

    /**
     * Return the result list of the CheckerRunner
     *
     * @return List<StructureCheckerResult>
     */
    public List<StructureCheckerResult> getResultList();

    /**
     * Returns the list of fixers for the provided result.
     *
     * @param result
     * @return List[StructureFixer]
     */
    public List<StructureFixer> getFixers(StructureCheckerResult result);

    /**
     * Runs fixers on the molecule.
     */
    public boolean fix();

    /**
     * Runs the fixers against one single error result.
     *
     * @param result
     * @return
     */
    public boolean fix(StructureCheckerResult result);

    /**
     * Sets the molecule on which the fix() and check() will be executed.
     *
     * @param molecule
     */
    public void setMolecule(Molecule molecule);

    /**
     * Adds a {@link PropertyChangeListener}.
     *
     * @param changeListener
     */
    public void addPropertyChangeListener(PropertyChangeListener changeListener);

    /**
     * Adds possibility to register a event which occurs after checking.
     *
     * @param propertyName
     * @param listener
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    /**
     * Returns the current checker configuration.
     *
     * @return
     */
    public List<StructureChecker> getCheckerConfiguration();

    /**
     * Ignore configuration errors.
     *
     * @param ignore
     */
    public void setIgnoreConfigurationErrors(boolean ignore);
}
