package beldetia.standardizer.concurrent;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.MolExportException;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;
import com.beldetia.util.concurrent.CloseableIterator;
import com.beldetia.util.concurrent.Processor;

import java.io.IOException;
import java.util.Iterator;

/**
 * <p>This class provide a runner for parallel standardization, which uses a {@code Processor}.</p>
 * 
 */
@PublicApi
public class StandardizerRunner {

    /**
     * The processor is both the result iterator and the closeable resource that releases the
     * worker threads.
     */
    private final Processor<StandardizerResult> processor;
    
    /** Possible handling policies for errors occurring during standardization */
    public enum ErrorHandlingPolicy {
        HALT,
        SKIP,
        EMPTY_MOLECULE,
        ORIGINAL_MOLECULE
    }

    private StandardizerRunner(Iterator<Molecule> iterator, StandardizerConfiguration stdConfiguration, int threadCount, String reportPropertyName, boolean saveChangeList) {
        // Throws IllegalArgumentException when threadCount is below one.
        if (threadCount < 1) {
            throw new IllegalArgumentException("Thread count must be at least one.");
        }

        StandardizerWorker[] workers = new StandardizerWorker[threadCount];
        for (int i = 0; i < threadCount; i++) {
            // Each worker clones the configuration, so one configuration object can be handed to
            // all of them.
            workers[i] = new StandardizerWorker(stdConfiguration, reportPropertyName, saveChangeList);
        }

        this.processor = Processor.of(iterator, workers);
    }

    /**
     * 
     * Creates a closeable iterator for processing standardized molecules
     * 
     * @param iterator           Input molecule iterator
     * @param stdConfiguration   The Standardizer configuration
     * @param threadCount        The thread count which will be used
     * @param errorPolicy        Error handling policy
     * @param reportPropertyName Property name where to save the standardizing report.
     * @return CloseableIterator which allow resource releasing
     */
    public static CloseableIterator<Molecule> closeableIterator(
            Iterator<Molecule> iterator,
            StandardizerConfiguration stdConfiguration,
            int threadCount,
            ErrorHandlingPolicy errorPolicy,
            String reportPropertyName) {

        // Change lists are not saved here, because this iterator only returns molecules.
        final CloseableIterator<StandardizerResult> resultIterator = closeableResultIterator(iterator, stdConfiguration, threadCount, reportPropertyName, false);
        return new CloseableIterator<Molecule>() {
            StandardizerResult next = null;

            @Override
            public boolean hasNext() {
                // A result is buffered so that hasNext can be called repeatedly without consuming
                // anything. A null result from the processor ends the iteration.
                if (next != null) {
                    return true;
                } else if (resultIterator.hasNext()) {
                    next = resultIterator.next();
                }
                return next != null;
            }

            @Override
            public Molecule next() {
                Molecule resultMol = null;

                try {
                    // Calling next without a prior hasNext passes null into evaluate, and that
                    // failure is rethrown as IllegalArgumentException. With the SKIP policy a
                    // failed molecule comes back as null rather than being left out.
                    resultMol = evaluate(errorPolicy, next);
                } catch (Exception ex) {
                    // HALT ends up here, with the standardization error kept as the cause.
                    throw new IllegalArgumentException("Standardization failed for the input structure!", ex);
                }

                next = null; // Needed for the hasNext() function
                return resultMol;
            }

            @Override
            public void close() {
                resultIterator.close();
            }
        };
    }

    
    /**
     * Creates an iterator for processing standardized molecules
     * 
     * @deprecated subject to removal on 2025 July 01. Please use closeableIterator with implementation of JChem CloseableIterator.
     * 
     * @param iterator           Input molecule iterator
     * @param stdConfiguration   The Standardizer configuration
     * @param threadCount        The thread count which will be used
     * @param errorPolicy        Error handling policy
     * @param reportPropertyName Property name where to save the standardizing report.
     * @return iterator object to receive the resulting molecules
     */
    @Deprecated
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static Iterator<Molecule> iterator(
            Iterator<Molecule> iterator,
            StandardizerConfiguration stdConfiguration,
            int threadCount,
            ErrorHandlingPolicy errorPolicy,
            String reportPropertyName) {

        final Iterator<StandardizerResult> resultIterator =
                resultIterator(iterator, stdConfiguration, threadCount, reportPropertyName, false);
        return new Iterator<Molecule>() {
            StandardizerResult next = null;
            
            @Override
            public boolean hasNext() {
                if (next != null) {
                    return true;
                } else if (resultIterator.hasNext()) {
                	next = resultIterator.next();
                }
                return next != null;
            }
            
            @Override
            public Molecule next() {
                Molecule resultMol = null;

                try {
                	resultMol = evaluate(errorPolicy, next);
                } catch (Exception ex) {
                	throw new IllegalArgumentException("Standardization failed for the input structure!", ex);
                }

            	next = null; // Needed for the hasNext() function
                return resultMol;
            }

            @Override
            public void remove() {
            }
        };
    }

    public static CloseableIterator<StandardizerResult> closeableResultIterator(
            Iterator<Molecule> iterator,
            StandardizerConfiguration stdConfiguration,
            int threadCount,
            String reportPropertyName) {

        // This overload saves change lists, which getChangeMap and the atom maps require.
        return closeableResultIterator(iterator, stdConfiguration, threadCount, reportPropertyName, true);
    }

    /**
     * Creates an iterator for processing standardized molecules
     * 
     * @deprecated subject to removal on 2025 July 01. Please use closeableResultIterator with implementation of JChem CloseableIterator.
     * 
     * @param iterator           Input molecule iterator
     * @param stdConfiguration   The Standardizer configuration
     * @param threadCount        The thread count which will be used
     * @param reportPropertyName Property name where to save the standardizing report.
     * @return iterator object to receive the resulting standardized molecules
     */
    @Deprecated
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static Iterator<StandardizerResult> resultIterator(
            Iterator<Molecule> iterator,
            StandardizerConfiguration stdConfiguration,
            int threadCount,
            String reportPropertyName) {

        return resultIterator(iterator, stdConfiguration, threadCount, reportPropertyName, true);
    }

    public static CloseableIterator<StandardizerResult> closeableResultIterator(
            Iterator<Molecule> iterator,
            StandardizerConfiguration stdConfiguration,
            int threadCount,
            String reportPropertyName,
            boolean saveChangeList) {

        return new StandardizerRunner(iterator, stdConfiguration, threadCount, reportPropertyName, saveChangeList).processor;
    }

    /**
     * 
     * @param iterator           Input molecule iterator
     * @param stdConfiguration   The Standardizer configuration
     * @param threadCount        The thread count which will be used
     * @param reportPropertyName Property name where to save the standardizing report.
     * @param saveChangeList     Whether to store the list of changes happened during standardization
     * 
     *
     * @deprecated subject to removal on 2025 July 01. Please use closeableResultIterator with implementation of JChem CloseableIterator.
     */
    @Deprecated
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static Iterator<StandardizerResult> resultIterator(
            Iterator<Molecule> iterator,
            StandardizerConfiguration stdConfiguration,
            int threadCount,
            String reportPropertyName,
            boolean saveChangeList) {

        return new StandardizerRunner(iterator, stdConfiguration, threadCount, reportPropertyName, saveChangeList).processor;
    }


    /**
     * 
     * @param importer           Input molecule source
     * @param exporter           Output molecule exporter
     * @param stdConfiguration   The Standardizer configuration
     * @param threadCount        The thread count which will be used
     * @param errorPolicy        Error handling policy
     * @param reportPropertyName Property name where to save the standardizing report.
     * @throws MolExportException
     * @throws IOException
     */
    public static void standardize(
            MolImporter importer,
            MolExporter exporter,
            StandardizerConfiguration stdConfiguration,
            int threadCount,
            ErrorHandlingPolicy errorPolicy,
            String reportPropertyName) throws MolExportException, IOException {

        // try-with-resources closes the worker pool even when writing fails or HALT throws.
        try (CloseableIterator<Molecule> iterator =
                closeableIterator(importer.iterator(), stdConfiguration, threadCount, errorPolicy, reportPropertyName)) {
            while (iterator.hasNext()) {
                // With SKIP, next returns null for failed molecules, and those are not written.
                Molecule mol = iterator.next();
                if (mol != null) {
                    exporter.write(mol);
                }
            }
        }
    }



    /**
     * Successful results are returned unchanged; the policy is consulted only for failed results.
     */
    protected static Molecule evaluate(ErrorHandlingPolicy errorPolicy, StandardizerResult stdResult)
            throws Exception {
        if (!stdResult.isExceptionOccurred()) {
            return stdResult.getStandardized();
        }
        Molecule resultMol = null;
        //errors
        switch (errorPolicy) {
            case EMPTY_MOLECULE:
                resultMol = new Molecule();
                break;
            case ORIGINAL_MOLECULE:
                resultMol = stdResult.getOriginal();
                break;
            case HALT:
                // Throws the stored exception itself rather than wrapping it.
                throw stdResult.getOccurredException();
            // SKIP and any unknown policy return null.
            case SKIP:
            default:
                //skip molecule that occurred error.
        }
        return resultMol;
    }
}
