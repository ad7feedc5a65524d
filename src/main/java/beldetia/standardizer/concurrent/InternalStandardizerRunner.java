package beldetia.standardizer.concurrent;

import beldetia.formats.MolImporter;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.standardizer.util.MolImporterUtil;

import com.beldetia.util.concurrent.Processor;

import java.util.Iterator;

/**
 * <p>A runner for parallel standardization of structures read by {@code MolImporter} objects.
 * This runner class handles exceptions thrown during standardization.
 * The molecules read are supplied to a {@code Processor} that standardizes
 * them on multiple threads.</p>
 *
 * @see com.beldetia.util.concurrent.Processor
 */
public class InternalStandardizerRunner {
	
	private final Processor<NumberedStandardizerResult> processor;
	
	/**
	 * Every worker receives the same configuration object; each worker clones it, so workers do
	 * not share action state.
	 */
	private InternalStandardizerRunner(MolImporter[] molImporterArray, StandardizerConfiguration stdConfiguration, int threadCount, String reportPropertyName, boolean saveChangeList) {
		if (threadCount < 1) {
			throw new IllegalArgumentException("Thread count must be at least one.");
		}
		InternalStandardizerWorker[] workers = new InternalStandardizerWorker[threadCount];
		for(int i=0;i<threadCount;i++) {
			workers[i] = new InternalStandardizerWorker(stdConfiguration, reportPropertyName, saveChangeList);
		}
		// All importers are read through one combined iterator, and the processor distributes its
		// items across the workers.
		this.processor = Processor.of(MolImporterUtil.iterator(molImporterArray), workers);
	}
	
	/**
	 * Creates the standardizer with the given configuration and starts the conversion processes.
	 * 
	 * @param molImporterArray array of MolImporters
	 * @param stdConfiguration standardizer configuration
	 * @param threadCount thread count
	 * @param reportPropertyName property name where to save the standardizing report
	 * @param saveChangeList whether to store the list of changes
	 * @return iterator object to receive the resulting standardized molecules
	 */
	public static Iterator<NumberedStandardizerResult> resultIterator(MolImporter[] molImporterArray, StandardizerConfiguration stdConfiguration, int threadCount, String reportPropertyName, boolean saveChangeList) {
		// The processor is itself the iterator of results, so the runner instance is needed only
		// for construction. Throws IllegalArgumentException when threadCount is below one.
		return new InternalStandardizerRunner(molImporterArray, stdConfiguration, threadCount, reportPropertyName, saveChangeList).processor;
	}

}
