/*
 * Standardizes one numbered importer item per call and returns a numbered result. Each worker owns
 * a BasicStandardizerRunner, and InternalStandardizerRunner creates one worker per thread. Before
 * the runner changes the molecule, process keeps a clone of it as the original. It then wraps the
 * original, the standardized molecule, the applied actions and, optionally, the change list,
 * together with the item number. Reader failures and standardization exceptions become error
 * results that carry the same number.
 */
package beldetia.standardizer.concurrent;

import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.standardizer.runner.BasicStandardizerRunner;
import beldetia.standardizer.util.MolImporterUtil;
import beldetia.struc.Molecule;

import com.beldetia.util.concurrent.Worker;

import java.util.List;

class InternalStandardizerWorker extends Worker<MolImporterUtil.MolImporterItem, NumberedStandardizerResult> {

    private final BasicStandardizerRunner runner;

    private String reportPropertyName;
    
    private boolean saveChangeList = false;

    InternalStandardizerWorker(StandardizerConfiguration stdConfiguration)
            throws IllegalArgumentException {
        // The runner is built from cloneConfiguration() rather than from the configuration object
        // that is passed to every worker.
        runner = new BasicStandardizerRunner(stdConfiguration.cloneConfiguration());
    }

    InternalStandardizerWorker(StandardizerConfiguration stdConfiguration, String reportPropertyName)
            throws IllegalArgumentException {
        this(stdConfiguration);
        // A null or empty name leaves the field null, which turns off the report step in process.
        if (reportPropertyName != null && !reportPropertyName.isEmpty()) {
            this.reportPropertyName = reportPropertyName;
        }
    }
    
    InternalStandardizerWorker(StandardizerConfiguration stdConfiguration, String reportPropertyName, boolean saveChangeList)
            throws IllegalArgumentException {
        this(stdConfiguration, reportPropertyName);
        this.saveChangeList = saveChangeList;
    }
    
    public StandardizerConfiguration getConfiguration() {
        if (runner != null) {
            return runner.getConfiguration();
        }

        return null;
    }

    @Override
    public NumberedStandardizerResult process(MolImporterUtil.MolImporterItem lii) {
    	// A null item produces a null result rather than an error result.
    	if (lii == null) {
    		return null;
    	}
        NumberedStandardizerResult result = null;
        Molecule mol = lii.getMolecule();
        // The clone is taken before the runner runs, so the result holds the input state alongside
        // the standardized mol.
        final Molecule original = mol == null ? null : mol.clone();

        // An item with no molecule but with a reader exception becomes an error result with a null
        // original and the item's number.
        if (mol == null && lii.getException() != null) { // reader exception
            result = new NumberedStandardizerResult(null, lii.getException(), lii.getNumber());
            return result;
        }
        try {
            runner.setMolecule(mol);
            List<Changes> changeList = runner.standardizeAndWait();
            List<StandardizerAction> appliedActions = runner.getAppliedActions();
            
            // The change list is kept only when saveChangeList is set.
            result = (saveChangeList) ?
            		new NumberedStandardizerResult(original, mol, changeList, appliedActions, lii.getNumber())
            		: new NumberedStandardizerResult(original, mol, appliedActions, lii.getNumber());

            if (reportPropertyName != null && !reportPropertyName.isEmpty()) {
                // The report lists the applied actions, one per line, and is stored as a property
                // on the standardized molecule.
                mol.setProperty(reportPropertyName, StandardizerWorker.createReport(result));
            }
        } catch (Exception ex) {
            // Any failure, including one while writing the report, replaces the result with an
            // error result that keeps the clone and the item number.
            result = new NumberedStandardizerResult(original, ex, lii.getNumber());
        }

        return result;
    }
}
