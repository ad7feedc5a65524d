/*
 * Trains the logP model from atomic contributions. Each molecule is read with its logP property,
 * passed through a LogPTrainingPreProcessor whose pH the trainer can set, and added to the
 * superclass's data. A built-in training set can be loaded once, and fitted parameters are saved
 * under the logp tag.
 */
package beldetia.calculations.training.logp;

import beldetia.calculations.training.AtomicContributionBasedTrainer;
import beldetia.calculations.training.DescriptorMatrix;
import beldetia.calculations.training.FittingAlgorithm;
import beldetia.calculations.training.SVDTrainingResult;
import beldetia.calculations.training.TrainerUtils;
import beldetia.calculations.training.TrainingModel;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.InputStream;

public class LogPTrainer extends AtomicContributionBasedTrainer {

    /**
     * Set only after the built-in set has loaded fully, so a failed load can be tried again.
     */
    private boolean primerDataAdded = false;

    @SafeVarargs
    public LogPTrainer(final FittingAlgorithm<SVDTrainingResult> algorithm,
            final DescriptorMatrix descriptorProvider,
            final TrainingModel<Molecule>... models) {
        super(algorithm, descriptorProvider, models);
        setPreprocessor(new LogPTrainingPreProcessor());
    }

    @Override
    public void add(final Molecule data, final String name) {
        // A property value that Double.parseDouble rejects is reported as
        // IllegalArgumentException, and the original exception is not kept.
        try {
            final String logp = MPropHandler.getPropertyString(data, name);
            add(data, Double.parseDouble(logp));
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Invalid logP value");
        }
    }

    /**
     * Relies on the LogPTrainingPreProcessor installed by the constructor; a different
     * preprocessor set later would make this cast fail.
     */
    public void setPH(final double pH) {
        ((LogPTrainingPreProcessor) getPreprocessor()).setPh(pH);
    }

    /**
     * Returns true only on the call that loads the set. Later calls return false, and so does a
     * failed load; after a failure, molecules read before it stay added.
     */
    public boolean addPrimerData() {
        boolean result = !primerDataAdded;
        if (!primerDataAdded) {
            MolImporter mi = null;
            try {
                final InputStream is = getClass().getResourceAsStream(
                        "/beldetia/calculations/builtInLogPTrainingSet");
                mi = new MolImporter(DesEncrypter.decrypt(is, "DECRYPTION_KEY_PLACEHOLDER"));
                Molecule mol;
                while ((mol = mi.read()) != null) {
                    add(mol, "logP");
                }
                primerDataAdded = true;
            } catch (Exception e) {
                return result = false;
            } finally {
                if (mi != null) {
                    try {
                        mi.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return result;
    }

    public void saveResults(final String src) throws IOException {
        TrainerUtils.saveParameters("logp", src, this);
    }

}
