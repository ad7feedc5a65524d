/*
 * Standardizes one molecule per call with its own BasicStandardizerRunner, which is built from a
 * cloned configuration. It keeps a pre-run clone as the original and returns the original, the
 * standardized molecule, the applied actions and optionally the change list, or an error result
 * when any exception is thrown.
 */
package beldetia.standardizer.concurrent;

import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.standardizer.runner.BasicStandardizerRunner;
import beldetia.struc.Molecule;

import com.beldetia.util.concurrent.Worker;

import java.util.List;

class StandardizerWorker extends Worker<Molecule, StandardizerResult> {

    private final BasicStandardizerRunner runner;

    private String reportPropertyName;
    private boolean saveChangeList =false;

    StandardizerWorker(StandardizerConfiguration stdConfiguration)
            throws IllegalArgumentException {
        runner = new BasicStandardizerRunner(stdConfiguration.cloneConfiguration());
    }

    StandardizerWorker(StandardizerConfiguration stdConfiguration, String reportPropertyName)
            throws IllegalArgumentException {
        this(stdConfiguration);
        if (reportPropertyName != null && !reportPropertyName.isEmpty()) {
            this.reportPropertyName = reportPropertyName;
        }
    }
    
    StandardizerWorker(StandardizerConfiguration stdConfiguration, String reportPropertyName, boolean saveChangeList)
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
    public StandardizerResult process(Molecule value) {
        StandardizerResult result = null;
        Molecule original = value;
        
        try {
            // The clone is inside the try block; if cloning throws, original is still the input
            // reference and goes into the error result.
            original = value.clone();
            runner.setMolecule(value);
            List<Changes> changeList = runner.standardizeAndWait();
            List<StandardizerAction> appliedActions = runner.getAppliedActions();
            result = (saveChangeList) ?
            		new StandardizerResult(original, value, changeList, appliedActions)
            		: new StandardizerResult(original, value, appliedActions);

            // The report is only written when a non-empty property name was given at construction.
            if (reportPropertyName != null && !reportPropertyName.isEmpty()) {
                value.setProperty(reportPropertyName, createReport(result));
            }
        } catch (Exception ex) {
            result = new StandardizerResult(original, ex);
        }

        return result;
    }
    
    /**
     * Writes one line per applied action: the descriptor name, followed by " (ID: x)" when the ID
     * is non-empty. For example, actions A and B, where B has ID "k", give "A\nB (ID: k)\n". An
     * empty action list gives "".
     */
    static String createReport(StandardizerResult result) {
        StringBuilder reportSb = new StringBuilder();
        for(StandardizerAction sa : result.getAppliedActions()) {
            reportSb.append(sa.getDescriptor().getName());
            if(sa.getID() != null && !sa.getID().isEmpty()) {
                reportSb.append(" (ID: ").append(sa.getID()).append(")");
            }
            reportSb.append("\n");
        }
        return reportSb.toString();
    }
}
