/*
 * Reads molecules from one or more inputs, standardizes each with a configured Standardizer and
 * writes the results. The work is done either on the calling thread or through a concurrent
 * processor. Each work unit that processor creates holds its own copy of the Standardizer, takes
 * one molecule, optionally runs a preprocessor on it and standardizes it. The caller sets a
 * Standardizer and a MoleculeIterator, then calls standardize() repeatedly until it returns null;
 * the first call of a run resets the counters and starts the processor. When applied-task storing
 * is on, each work unit returns a result bundle (input clone, output, applied tasks, exception)
 * that standardize() unpacks, re-throwing a captured exception. The static main parses
 * command-line options, sets up logging and the Standardizer, and hands over to run, which writes
 * every result through a MolExporter and applies the chosen error policy.
 */
package beldetia.standardizer;

import beldetia.common.util.CLQ;
import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFileHandler;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.io.MRecordReader;
import beldetia.sss.search.MoleculePropertiesUtil;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.struc.Molecule;
import beldetia.util.concurrent.ConcurrentProcessor;
import beldetia.util.concurrent.InputProducer;
import beldetia.util.concurrent.WorkUnit;
import beldetia.util.concurrent.WorkUnitFactory;
import beldetia.util.concurrent.processors.ConcurrentProcessors;
import beldetia.util.concurrent.util.LogUtil;
import beldetia.util.config.ConfigTools;
import beldetia.util.iterator.MoleculeIterator;
import beldetia.util.iterator.MoleculeIteratorChain;
import beldetia.util.iterator.MoleculeIteratorFactory;
import beldetia.util.logging.CustomFormatter;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;
import com.beldetia.version.VersionInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A pull processor: after a run's input is exhausted standardize() returns null and clears the
 * initialized flag, so the next call builds and starts a new processor over the same iterator.
 */
@PublicApi
public class ConcurrentStandardizerProcessor {
    /**
     * Transforms the molecule by setting the coordinate dimension to 0.
     */
    public static final MolTransformer TRANSFORMER_SET_DIM_0 = new MolTransformer() {
        // Changes the given molecule in place and returns that same instance, so the molecule that
        // gets standardized is the caller's object, not a copy.
        public Molecule transform(Molecule mol) {
            mol.setDim(0);
            return mol;
        }
    };
    
    /**
     * Printed by run only when an exception escapes the processing loop; the process then exits
     * with status 1 after closing its streams.
     */
    private static final String CRITICAL_ERROR_MESSAGE = "ERROR: An error occurred during standardization, "+
                                                         "check the log for details. "+
                                                         "Use the --ignore-error option to ignore errors.";
    /**
     * Property set on the empty or original molecule written in place of one that failed; its
     * value is the innermost exception message.
     */
    private static final String STANDARDIZER_EXCEPTION_PROPERTY_NAME = "STANDARDIZER_EXCEPTION";
    private static final Logger logger = Logger.getLogger(ConcurrentStandardizerProcessor.class.getName());
    /**
     * Used to join the help-text lines, so the printed help uses the platform's line breaks.
     */
    private static final String lineSep = System.getProperty("line.separator");

    /**
     * First half of the help text; it stops in the middle of the "removestereocarebox" entry,
     * which is why the second half begins with a line separator.
     */
    private static final String helptext0 =
      "Standardizer "+VersionInfo.getVersion()+
      ", (C) 1999-"+VersionInfo.getBuildYear()+" Beldetia Ltd."+lineSep+
      "Molecule standardizer."+lineSep+
      "Usage:"+lineSep+
      "  standardize [input file(s)/string(s)] -c <config file/string> [options]"+lineSep+lineSep+
      "General options: "+lineSep+
      "  -h, --help                          this help message"+lineSep+      
      "  -g, --ignore-error                  continue with next molecule on error"+lineSep+      
      "      --empty-mol-on-error            write an empty molecule, and continue"+lineSep+
      "                                      with next molecule on error"+lineSep+      
      "      --unstandardized-mol-on-error   write the original molecule, and continue"+lineSep+
      "                                      with next molecule on error"+lineSep+lineSep+
      "Input options:"+lineSep+
      "  -c, --config <filepath|string>      configuration XML file"+lineSep+
      "                                      or action string,"+lineSep+
      "                                      actions separated by \"..\","+lineSep+
      "                                      valid actions are:"+lineSep+
      "                                      - reaction SMARTS"+lineSep+
      "                                      - \"aromatize\" (Daylight, general)"+lineSep+
      "                                      - \"aromatize:b\" (Beldetia, basic)"+lineSep+
      "                                      - \"aromatize:l\" (loose)"+lineSep+
      "                                      - \"dearomatize\""+lineSep+
      "                                      - \"addexplicitH\" (\"hydrogenize\")"+lineSep+
      "                                        (converts implicit H-s to explicit)"+lineSep+      
      "                                      - \"removeexplicitH[:lonely:isotope:"+lineSep+
      "                                        charged:radical:mapped:wedged:"+lineSep+
      "                                        hconnected:polymerendgroup:"+lineSep+
      "                                        bridgehead:sgroup:sgroupend:"+lineSep+
      "                                        valenceerror]\""+lineSep+
      "                                        (\"dehydrogenize\")"+lineSep+
      "                                        (converts explicit H-s to implicit,"+lineSep+
      "                                        except for lonely, isotope, charged,"+lineSep+
      "                                        radical, mapped, wedged, "+lineSep+
      "                                        hconnected, polymerendgroup, "+lineSep+
      "                                        bridgehead, sgroup, sgroupend, and"+lineSep+
      "                                        valenceerror H-s;"+lineSep+
      "                                        if some of these are specified in a"+lineSep+
      "                                        ':'-separated list, then the given"+lineSep+
      "                                        H types are also converted)"+lineSep+
      "                                      - \"clearisotopes\""+lineSep+
      "                                        (converts isotopes to non-isotopic form)"+lineSep+
      "                                      - \"neutralize\" (neutralize molecule)"+lineSep+
      "                                      - \"clean\" (partial clean in 2D)"+lineSep+
      "                                      - \"clean:full\" (full clean in 2D)"+lineSep+
      "                                      - \"clean:removezcoordinate\""+lineSep+
      "                                        (remove Z coordinate)"+lineSep+
      "                                      - \"clean:<template file>\""+lineSep+
      "                                        (template based clean in 2D)"+lineSep+
      "                                      - \"clean:3\" (clean in 3D)"+lineSep+
      "                                      - \"aliastogroup\" (converts pseudo"+lineSep+
      "                                        and alias atoms to groups)"+lineSep+
      "                                      - \"aliastoatom\" (converts pseudo and"+lineSep+
      "                                        alias atoms to normal atoms)"+lineSep+
      "                                      - \"keepone\" (largest atom count)"+lineSep+
      "                                      - \"keepone:mass\" (largest mass)"+lineSep+
      "                                      - \"keepone:heavy\" (largest heavy "+lineSep+
      "                                        atom count)"+lineSep+
      "                                      - \"removergroupdefinitions\""+lineSep+
      "                                        (remove R-group definitions)"+lineSep+
      "                                      - \"removeatomvalues\""+lineSep+
      "                                        (remove atom values)"+lineSep+
      "                                      - \"removeattacheddata\""+lineSep+
      "                                        (remove attached data)"+lineSep+
      "                                      - \"sgroups:contract\" (contract Sgroups)"+lineSep+
      "                                      - \"sgroups:expand\" (expand Sgroups)"+lineSep+
      "                                      - \"sgroups:ungroup\" (ungroup Sgroups)"+lineSep+
      "                                      - \"creategroup\" (creates groups from "+lineSep+
      "                                        abbreviated group definitions)"+lineSep+
      "                                      - \"clearstereo\" (chirality, double bond)"+lineSep+
      "                                      - \"clearstereo:chirality\" (chirality)"+lineSep+
      "                                      - \"clearstereo:doublebond\" (double bond)"+lineSep+
      "                                      - \"clearstereo:singleupordownbond\""+lineSep+
      "                                        (single up or down bond)"+lineSep+
      "                                      - \"absolutestereo:clear\""+lineSep+
      "                                        (clear absolute stereo flag)"+lineSep+
      "                                      - \"absolutestereo:set\""+lineSep+
      "                                        (set absolute stereo flag)"+lineSep+
      "                                      - \"converttoenhancedstereo:abs\""+lineSep+
      "                                        (converts to enhanced stereo, unlabeled"+lineSep+
      "                                         stereo atoms go into a new \"abs\" group)"+lineSep+
      "                                      - \"converttoenhancedstereo:and\""+lineSep+
      "                                        (converts to enhanced stereo, unlabeled"+lineSep+
      "                                         stereo atoms go into a new \"and\" group)"+lineSep+
      "                                      - \"converttoenhancedstereo:or\""+lineSep+
      "                                        (converts to enhanced stereo, unlabeled"+lineSep+
      "                                         stereo atoms go into a new \"or\" group)"+lineSep+
      "                                      - \"wedgeclean\""+lineSep+
      "                                        (rearranges stereo wedges according to"+lineSep+
      "                                        the IUPAC recommendations)"+lineSep+
      "                                      - \"convertdoublebonds:wiggly\""+lineSep+
      "                                        (converts double bonds with unspecified"+lineSep+
      "                                        CIS/TRANS stereo information to wiggly"+lineSep+
      "                                        representation)"+lineSep+
      "                                      - \"convertdoublebonds:crossed\""+lineSep+
      "                                        (converts double bonds with unspecified"+lineSep+
      "                                        CIS/TRANS stereo information to crossed"+lineSep+
      "                                        representation)"+lineSep+
      "                                      - \"removestereocarebox\"";

    private static final String helptext1 =
    		lineSep+
      "                                        (remove stereo search markers from"+lineSep+
      "                                         double bonds)"+lineSep+
      "                                      - \"tautomerize\""+lineSep+
      "                                        (take canonical tautomer form)"+lineSep+
      "                                      - \"mesomerize\""+lineSep+
      "                                        (take canonical mesomer form)"+lineSep+
      "                                      - \"mapreaction\""+lineSep+
      "                                        (add atom maps to reaction)"+lineSep+
      "                                      - \"map\""+lineSep+
      "                                        (add atom maps)"+lineSep+
      "                                      - \"unmap\""+lineSep+
      "                                        (remove atom maps)"+lineSep+lineSep+    
      "Output options:"+lineSep+
      "  -f, --format <format>               output file format (default: smiles)"+lineSep+
      "  -o, --output <filepath>             output file (default: standard output)"+lineSep+
      "  -e, --export-fields-to-smiles       export property fields to SMILES"+lineSep+
      "  -v, --verbose                       verbose output with time results"+lineSep+
      "      --log <filepath>                write log messages to file"+lineSep+
      "                                      default: write log to system error"+lineSep+     
      "      --loglevel <level>              sets the log level"+lineSep+
      "                                      levels: [severe|warning|info|off]"+lineSep+lineSep+
      "Examples:"+lineSep+
      "  standardize in.sdf -c \"keepone..aromatize..[O-][N+]=O>>O=N=O\""+lineSep+
      "  standardize in.sdf -c \"aromatize..clean:templates.sdf\""+lineSep+
      "  standardize in.sdf -c Standardizer.xml -f sdf -o o.sdf";
    
    /**
     * Printed by main when there are no arguments or when -h/--help is given.
     */
    private final static String helptext = helptext0 + helptext1;
    
    
    
    /**
     * Feeds the processor by pulling molecules directly from the iterator set on the enclosing
     * instance; hasNext and getNext are called by the processor, not by user code.
     */
    private class MolInputProducer implements InputProducer<Molecule> {

        private MoleculeIterator it;
        
        MolInputProducer(MoleculeIterator it) {
            this.it = it;
        }
        
        public boolean hasNext() throws InterruptedException, ExecutionException {
            return it.hasNext();
        }

        public Molecule getNext() throws InterruptedException, ExecutionException {
            return it.next();
        }
        
    }
    
    /**
     * Standardizes one molecule per call: the processor passes a molecule in through setInput and
     * then runs call(). The constructor copies the template Standardizer so that the applied task
     * indexes and IDs read after a run describe this unit's own work.
     */
    private class StandardizerWorkUnit implements WorkUnit {
        
        private Standardizer standardizer;        
        private Molecule mol;
        /**
         * Rebuilt on each call() when applied-task data is stored; it is the object handed back
         * through the processor.
         */
        private StandardizerResultData standardizerResultData;
        
        StandardizerWorkUnit(Standardizer standardizer) {
            this.standardizer = new Standardizer(standardizer);
        }

        /**
         * Adds to the enclosing processor's processedElementCount. In storing mode it runs whether
         * or not standardization failed; in plain mode it is skipped when an exception propagates.
         */
        private synchronized void incrementProcessedElementCount() {
            processedElementCount++;
        }
        
        /**
         * The cast holds because the only input source is MolInputProducer, which yields
         * Molecules.
         */
        public void setInput(Object obj) throws ExecutionException {
            this.mol = (Molecule) obj;
        }

        /**
         * Returns either a StandardizerResultData or the standardized Molecule, depending on
         * storeAppliedTaskData; standardize() casts the result by the same flag.
         */
        public Object call() throws Exception {

        	// Storing mode captures exceptions inside the result instead of throwing them, so the
        	// caller can still get the input molecule and applied tasks of a failed molecule;
        	// standardize() re-throws the stored exception.
        	if (storeAppliedTaskData) {
        		standardizerResultData = new StandardizerResultData();
        		// The clone is taken first because both preprocessing and standardization work on
        		// the molecule instance itself, and the original must survive for the
        		// unstandardized-on-error output.
        		standardizerResultData.setInputMolecule(mol.clone());
        		
        		try {
        			standardizerResultData.setStandardizedMolecule( standardize(preprocess(mol)) );
                } catch (Exception e) {
                	standardizerResultData.setException(e);
                }
            	
        		// Read from this unit's Standardizer copy after the attempt, including when it
        		// threw, so a failure still reports whatever tasks were applied before it.
        		standardizerResultData.setAppliedTaskIndexes(standardizer.getAppliedTaskIndexes());
        		standardizerResultData.setAppliedTaskIDs(standardizer.getAppliedTaskIDs());
        		incrementProcessedElementCount();
        		return standardizerResultData;
        	}
        	else {
                // In plain mode any exception leaves call() and reaches the caller through the
                // processor, where standardize() counts it and rethrows it.
                mol = standardize(preprocess(mol));
                incrementProcessedElementCount();
                return mol;
        	}
        }

        /**
         * Returns the same instance it passed in, so callers keep working with the molecule that
         * standardizer.standardize modified.
         */
        private Molecule standardize(Molecule mol) {
            standardizer.standardize(mol);
        	return mol;
        }
    }
    
    /**
     * Holds the template Standardizer; every work unit it creates copies it, so workers never
     * share one Standardizer instance.
     */
    private class StandardizerWorkUnitFactory implements WorkUnitFactory {
        Standardizer standardizer;
        
        StandardizerWorkUnitFactory(Standardizer standardizer) {
            this.standardizer = standardizer;
        }
        
        public WorkUnit createWorkUnit() throws Exception {
            return new StandardizerWorkUnit(standardizer);
        }
        
    }   
  
    /**
     * Outcome of one molecule in storing mode: after call(), standardizedMolecule is set when the
     * run succeeded and exception is set when preprocessing or standardization threw.
     */
    private class StandardizerResultData {
    	private Molecule standardizedMolecule;
    	private Molecule inputMolecule;
    	private int[] appliedTaskIndexes;
    	private String[] appliedTaskIDs;
    	
    	private Exception exception;
    	
    	Molecule getStandardizedMolecule() {
    		return standardizedMolecule;
    	}

    	void setStandardizedMolecule(Molecule standardizedMolecule) {
    		this.standardizedMolecule = standardizedMolecule;
    	}

    	Molecule getInputMolecule() {
    		return inputMolecule;
    	}

    	void setInputMolecule(Molecule inputMolecule) {
    		this.inputMolecule = inputMolecule;
    	}

    	int[] getAppliedTaskIndexes() {
    		return appliedTaskIndexes;
    	}

    	void setAppliedTaskIndexes(int[] appliedTaskIndexes) {
    		this.appliedTaskIndexes = appliedTaskIndexes;
    	}

    	String[] getAppliedTaskIDs() {
    		return appliedTaskIDs;
    	}

    	void setAppliedTaskIDs(String[] appliedTaskIDs) {
    		this.appliedTaskIDs = appliedTaskIDs;
    	}

		Exception getException() {
			return exception;
		}

		void setException(Exception exception) {
			this.exception = exception;
		}
    }
    
    private Standardizer standardizer;
    /**
     * Also read by getProgress for its progress estimate.
     */
    private MoleculeIterator molIterator;
    /**
     * Created and started by init; replaced on the next init after the initialized flag has been
     * cleared.
     */
    private ConcurrentProcessor cwup;
    private int workerThreadCount = 0;
    private MolTransformer preprocessor = null;
    /**
     * Cleared by setStandardizer, by setMoleculeIterator and by the end of input, so that the next
     * standardize() builds a new processor.
     */
    private boolean initialized = false;
    /**
     * The last result fetched by standardize(), failed ones included; it backs getInputMolecule,
     * getAppliedTaskIndexes and getAppliedTaskIDs.
     */
    private StandardizerResultData standardizerResultData = null;
    private boolean storeAppliedTaskData = false;
    /**
     * Written from worker threads through the work units; the other two counters are changed only
     * by the thread calling standardize().
     */
    private long processedElementCount;
    private long returnedElementCount;
    private long errorCount;
    
    /**
     * Applied inside the work units to each molecule before standardization; it may return the
     * same instance or a different one.
     */
    public interface MolTransformer {
        public Molecule transform(Molecule mol);
    }
    
    /**
     * Only marks the processor for rebuilding; the existing processor is not stopped here, and the
     * new Standardizer is used from the next standardize() call on.
     */
    public void setStandardizer(Standardizer standardizer) {     
        this.standardizer = standardizer;
        this.initialized = false;
    }
    
    public void setMoleculeIterator(MoleculeIterator it) {
        this.molIterator = it;
        this.initialized = false;
    }
    
    /**
     * Applies to the running processor immediately, if there is one, and is kept for processors
     * created later.
     */
    public void setWorkerThreadCount(int n) {
        this.workerThreadCount = n;
        if (cwup != null) {
            cwup.setWorkerThreadCount(n);
        }
    }
    
    /**
     * Does not reset initialized: work units read this field each time they run, so the change
     * reaches every molecule preprocessed after the call.
     */
    public void setPreprocessor(MolTransformer tr) {
        this.preprocessor = tr;
    }
    
    private Molecule preprocess(Molecule mol) {
        return preprocessor == null ? mol : preprocessor.transform(mol);
    }
    
    /**
     * Runs once per run: it resets the three counters, checks that both inputs are set, then
     * creates and starts the processor. A missing input or a start failure becomes an
     * IllegalArgumentException, and the flag stays false so the next call tries again.
     */
    private void init() {
        
        if (!initialized ) {
            processedElementCount = 0;
            returnedElementCount = 0;
            errorCount = 0;
            
            if (standardizer == null) {
                throw new IllegalArgumentException("Standardizer is not set.");
            }
            
            if (molIterator == null) {
                throw new IllegalArgumentException("Molecule iterator is not set.");
            }

            // The factory receives the Standardizer set at this moment; later setStandardizer
            // calls reach the work units only through a new init.
            cwup = ConcurrentProcessors.create(1,
                    new MolInputProducer(molIterator),
                    new StandardizerWorkUnitFactory(standardizer));
            
            cwup.setWorkerThreadCount(workerThreadCount);
            
            try {
                cwup.start();
            } catch (ExecutionException e) {
                throw new IllegalArgumentException("Starting concurrent executor threads failed"
                                                    +" or concurrent processing error.", e);
            }
            
            initialized  = true;
        }
    }
    
    /**
     * Returns the next result, or null once the processor has none left. A failure consumes its
     * result, adds one to errorCount and is thrown (checked exceptions wrapped in
     * RuntimeException), so the caller may call again to continue with the next molecule.
     */
    public Molecule standardize() {

        init();
        
        try {
            if (cwup.hasNext()) {
                if (storeAppliedTaskData) {
                	// Assigned before the stored exception is thrown, so getInputMolecule still
                	// returns the failed molecule's original; run relies on this for
                	// --unstandardized-mol-on-error.
                	standardizerResultData = (StandardizerResultData) cwup.getNext();
                	if (standardizerResultData.getException() != null)
                		throw standardizerResultData.getException();
                	incrementReturnedElementCount();
                	return standardizerResultData.getStandardizedMolecule();
                } else {
                	Molecule mol = (Molecule) cwup.getNext();
                	incrementReturnedElementCount();
                	return mol;
                }
            } else {
                // Clearing the flag here makes the next call start a new run with reset counters
                // instead of polling the finished processor.
                this.initialized = false;
                return null;
            }
        } catch (RuntimeException e) {
        	incrementErrorCount();
        	throw e;
        } catch (Exception e) {
        	incrementErrorCount();
            throw new RuntimeException(e);
        }
    }
    
    private void incrementReturnedElementCount() {
    	returnedElementCount++;
    }

    /**
     * Counts only successful results; failures go to errorCount instead.
     */
    private long getReturnedElementCount() {
    	return returnedElementCount;
    }

    private void incrementErrorCount() {
    	errorCount ++;
    }

    private long getErrorCount() {
    	return errorCount;
    }

    private synchronized long getProcessedElementCount() {
    	return processedElementCount;
    }

    /**
     * Returns processed part of the molecules as estimated progress.
     * @return percentage between 0 and 1
     */
    public double getProgress() {
        // Scales the iterator's read-progress estimate by the ratio of returned to processed
        // molecules, so results still waiting in the processor hold the value back. For example,
        // an estimate of 0.5 with 90 returned and 100 processed gives 0.45. Before any molecule
        // has been processed the divisor is 0, and double division then yields NaN rather than an
        // exception.
        return molIterator.estimateProgress()
		        		*
		        		getReturnedElementCount()
		        		/
		        		getProcessedElementCount();
    }

    /**
     * Read by work units when they build each result and by standardize() when it casts results,
     * so both sides agree only if the flag stays unchanged while a run is in progress.
     */
    public void setStoreAppliedTaskData(boolean storeAppliedTaskData) {
    	this.storeAppliedTaskData = storeAppliedTaskData;
    }

    /**
     * Works only when storing was on and at least one standardize() call has fetched a result;
     * before that the backing field is null.
     */
    public Molecule getInputMolecule() {
    	return standardizerResultData.getInputMolecule();
    }

    public int[] getAppliedTaskIndexes() {
    	return standardizerResultData.getAppliedTaskIndexes();
    }

    public String[] getAppliedTaskIDs() {
    	return standardizerResultData.getAppliedTaskIDs();
    }

    /**
     * Collects the property field names of the input files.
     * Files that can not be read are skipped if errors are ignored.
     * @throws IOException if a file can not be read and errors are not ignored
     * @throws MRecordParseException
     */
    private static String[] collectFields(MolImporter[] in, int maxRecords, boolean ignoreError) throws IOException, MRecordParseException {
        // Merges field names across all files into one list in first-seen order; a name found in
        // several files appears once.
        ArrayList<String> fieldsList = new ArrayList<String>();
        
        for (int i=0; i<in.length; i++) {
        	MolImporter importer = in[i];
        	String filename = importer.getFileName();
        	
            // Importers without a file name contribute no fields.
            if (filename != null) {
                Vector<String> fieldsVector = new Vector<String>();
                MRecordReader mrr;
                
				try {
					// Opens a separate stream on the file, so the importer's own reading position
					// is not used up; the reader is closed at once because only the collected
					// names are needed.
					mrr = MolFileHandler.collectFileInfo(new FileInputStream(filename), maxRecords, fieldsVector);
					mrr.close();
				} catch (IOException e) {
					if (ignoreError)
						continue;
					else
						throw e;
				}

                for (int j = 0; j < fieldsVector.size(); j++)
                {
                    // The linear contains check keeps first-seen order while dropping duplicates.
                    if (!fieldsList.contains(fieldsVector.elementAt(j)))
                    {
                        fieldsList.add(fieldsVector.elementAt(j));
                    }
                }
            }
        }
        
        String[] fields = new String[fieldsList.size()];
        fieldsList.toArray(fields);
        return fields;
    }
    
    /**
     * Builds one iterator chain over all importers and one exporter, then runs either the
     * concurrent or the sequential loop. The exporter and all importers are closed in finally
     * whatever happens; a fatal error ends the process with status 1 only after that.
     */
    private static void run(Standardizer standardizer, MolImporter[] importers,
                            PrintStream out, String format, boolean exportFieldsToSmiles,
                            boolean ignoreError, boolean emptyMolOnError, boolean unstandardizedMolOnError,
                            boolean verbose, boolean singleThread) throws Exception {

        long t0 = System.currentTimeMillis();
        MoleculeIteratorChain chain =
            new MoleculeIteratorChain(
                    MoleculeIteratorFactory.getMoleculeIterators(importers));

        String[] fields = null;
        // Field names are collected only when -e is given and the output format is one the
        // properties utility classes as Daylight; at most 500 records per file are scanned.
        if (exportFieldsToSmiles && MoleculePropertiesUtil.isDaylightFormat(format)) {
            fields = collectFields(importers,500, ignoreError);
        }
        
        // Writing
        MolExporter exporter = new MolExporter(out, format, false, fields);
        boolean cleanable = MFileFormatUtil.isOutputCleanable(format);
        // The final stereo fix is turned on only for output formats that report themselves as
        // cleanable.
        standardizer.setFinalStereoFix(cleanable);
        
        boolean failed = false;
        try {
            
        	// The processor's worker thread count is never set here, so it gets the field's
        	// initial value of 0.
        	if (!singleThread) {
        		ConcurrentStandardizerProcessor csp = new ConcurrentStandardizerProcessor();
        		
        		csp.setStandardizer(standardizer);
        		csp.setMoleculeIterator(chain);
        		// Applied-task storing is needed only to recover the original molecule after a
        		// failure, so it is tied to --unstandardized-mol-on-error.
        		csp.setStoreAppliedTaskData(unstandardizedMolOnError);
        		        		
                Molecule mol = null;
                do {
                    try {
            			mol = csp.standardize();
	        		} catch (Exception e) {
	                    // Any of the three error options keeps the loop running; without them the
	                    // exception goes to the outer handler, which aborts the whole run.
	                    if (ignoreError || emptyMolOnError || unstandardizedMolOnError) {
	                        if (emptyMolOnError || unstandardizedMolOnError) {
	                            // When both replacement options are given, the original molecule
	                            // wins over the empty one.
	                            Molecule outMol = unstandardizedMolOnError ? csp.getInputMolecule() : new Molecule();
	                            outMol.setProperty(STANDARDIZER_EXCEPTION_PROPERTY_NAME, LogUtil.getInnermostMessage(e));
	                            ConfigTools.writeMol(outMol, exporter, ignoreError);
	                        }
	                        // Returned plus error counts gives the failed result's position, since
	                        // standardize() has already counted this error: after 4 successes and
	                        // 1 earlier error, this failure is reported as No. 6.
	                        logger.log(Level.SEVERE,
	                                "Error at molecule No. "+(csp.getReturnedElementCount()+csp.getErrorCount())+": "+LogUtil.getInnermostMessage(e),
	                                e);
	                        // Continuing re-tests mol, so it is set to a placeholder that is never
	                        // written. Loop termination relies on standardize() eventually returning null.
	                        mol = new Molecule();
	                        continue;
	                    } else 
	                        throw e;
	                }
                    // A null result marks the end of input; every other result is written.
                    if (mol != null)
            		{
	                    ConfigTools.writeMol(mol, exporter,
	                            ignoreError || emptyMolOnError || unstandardizedMolOnError);
            		}
                } while (mol != null);
            	
            }  else {
    	        // Sequential path: each molecule is standardized in place on this thread with the
    	        // single configured Standardizer.
    	        Molecule mol = null;
    	        Molecule clone = null;
    	        int processedElementCount = 0;

    	        while (chain.hasNext())
	        	{
	                mol = chain.next();
	                // The copy is taken before standardization, which modifies the molecule
	                // itself, and only when the original may need to be written.
	                if (unstandardizedMolOnError)
	                	clone = mol.clone();
	
	                try {
	                	// Incremented before the attempt, so the error message gives the 1-based
	                	// position in the input: a failure on the third molecule reports No. 3.
	                	processedElementCount ++;
	                    standardizer.standardize(mol);
	                } catch (Exception e) {
	
	                    if (ignoreError || emptyMolOnError || unstandardizedMolOnError) {
	                        if (emptyMolOnError || unstandardizedMolOnError) {
	                            Molecule outMol = unstandardizedMolOnError ? clone : new Molecule();
	                            outMol.setProperty(STANDARDIZER_EXCEPTION_PROPERTY_NAME, LogUtil.getInnermostMessage(e));
	                            ConfigTools.writeMol(outMol, exporter,
	                            		ignoreError || emptyMolOnError || unstandardizedMolOnError);
	                        }
	                        logger.log(Level.SEVERE,
	                                "Error at molecule No. "+(processedElementCount)+": "+LogUtil.getInnermostMessage(e),
	                                e);
	                        // Skips writing the partly standardized molecule; only the
	                        // replacement, if any, has been written.
	                        continue;
	                      } else 
	                          throw e;
	                }
	                if (mol != null)
	        		{
	                    ConfigTools.writeMol(mol, exporter,
	                            ignoreError || emptyMolOnError || unstandardizedMolOnError);
	        	}
	        }

    	}

            // Timing is measured only when both loops finish without a fatal error.
            long t1 = System.currentTimeMillis();

            if (verbose)
            {
                System.err.println("\nTotal running time (ms): "+
                        (t1 - t0));
            }
            
        } catch (Exception e) {
            // Writer failures that are not ignored land here as well; the run is marked failed,
            // and the exit happens after cleanup.
            logger.log(Level.SEVERE, LogUtil.getInnermostMessage(e), e);
            System.err.println(CRITICAL_ERROR_MESSAGE);
            failed = true;
        } finally {
            try {
                // Each close has its own try, so one failing close does not stop the others from
                // running.
                exporter.close();
            } catch(Throwable t) {
                System.err.println("Error while closing "+exporter);
                if (logger.isLoggable(Level.SEVERE))
                    logger.log(Level.SEVERE, "Error while closing "+exporter, t);                
            }
            for (MolImporter importer : importers) {
                try {
                    importer.close();
                } catch(Throwable t) {
                    System.err.println("Error while closing "+importer);
                    if (logger.isLoggable(Level.SEVERE))
                        logger.log(Level.SEVERE, "Error while closing "+importer, t);                
                }
            }
        }
        // Exits only after the finally block has closed the exporter and importers.
        if (failed) {
            System.exit(1);
        }
    }

    /**
     * Command-line entry point: parses options, configures logging and the Standardizer, opens the
     * output, and delegates to run.
     */
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    @Deprecated(forRemoval = true)
    public static void main(String[] args) throws Exception {

        CLQ clq = new CLQ(args, null);
        
		// With no arguments or -h/--help only the help text is printed.
		if (args.length == 0
			|| clq.lookup("-h", "--help", "", 1, false, false) != null) {
			
			System.out.println(helptext);
			return;
		}

		// All log handlers configured below are attached to this package-level logger.
		Logger logger = Logger.getLogger("beldetia");

		CLQ.Parameter pVerbose =
			clq.lookup("-v", "--verbose", "", 1, false, false);
		
		boolean verbose = pVerbose != null;

		CLQ.Parameter pSingleThread =
				clq.lookup("-s", "--single-thread", "", 1, false, false);
			
        boolean singleThread = pSingleThread != null;

		CLQ.Parameter pGroups =
			clq.lookup("-u", "--active-groups", "", 2, false, false);

		// The value is split on commas, spaces and tabs and lower-cased, so "A,b c" becomes
		// ["a","b","c"]; a value with no tokens leaves groups null.
		String groupsStr = pGroups != null
			? pGroups.getString() : null;

		String[] groups = null;

		if (groupsStr != null) {
			StringTokenizer st = 
				new StringTokenizer(groupsStr, ", \t");

			int count = st.countTokens();

			if (count > 0) {
				groups = new String[count];

				for (int i=0; i < groups.length; ++i)
					groups[i] = st.nextToken().toLowerCase();
			}

		}

		CLQ.Parameter pConfig =
			clq.lookup("-c", "--config", "", 2, true, false);

		String config = pConfig.getString();
		boolean ignoreError = clq.lookup("-g", "--ignore-error", "", 1, false, false) != null;
		boolean emptyMolOnError = clq.lookup(null, "--empty-mol-on-error", "", 1, false, false) != null;
		boolean unstandardizedMolOnError = clq.lookup(null, "--unstandardized-mol-on-error", "", 1, false, false) != null;

		CLQ.Parameter pFormat =
			clq.lookup("-f", "--format", "", 2, false, false);

		// SMILES is used when no format is given.
		String format = pFormat == null ? "smiles" : pFormat.getString();

		CLQ.Parameter pExportFieldsToSmiles = 
			clq.lookup("-e", "--export-fields-to-smiles", "", 1, false, false);

		boolean exportFieldsToSmiles = pExportFieldsToSmiles != null;
		
        CLQ.Parameter pLogFileName =
            clq.lookup(null, "--log", "", 2, false, false);

        // --logfile is accepted as an alias of --log; --log takes precedence when both are given.
        pLogFileName = pLogFileName == null ? clq.lookup(null, "--logfile", "", 2, false, false) : pLogFileName;
        
        if (pLogFileName == null) {
        	// Turning off parent handlers keeps records from also reaching the root logger's
        	// handlers, so each message is printed once.
        	Handler handler = new ConsoleHandler();
            handler.setFormatter(new CustomFormatter());
            logger.addHandler(handler);
            logger.setUseParentHandlers(false);
        } else if (pLogFileName != null) {
            try {
                Handler handler =
                    new FileHandler(pLogFileName.getString());
                handler.setFormatter(new CustomFormatter());
                logger.addHandler(handler);
                logger.setUseParentHandlers(false);
                
                // The full command line is recorded only when logging to a file and only when
                // CONFIG records are enabled.
                if (logger.isLoggable(Level.CONFIG)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("standardize");
                    for (String arg : args) {
                    	sb.append(" " + arg);
                    }
                    logger.log(Level.CONFIG, sb.toString());
                }
            }
            catch(IOException e) {
                // A log file that cannot be created is only reported; no handler is added on this
                // path, so records still go to the parent handlers.
                System.err.println("Error creating log file: "+
                        pLogFileName.getString());
            }
        }

        CLQ.Parameter pLogLevel =
            clq.lookup(null, "--loglevel", "", 2, false, false);

        if (pLogLevel != null) { // log level to the given level
            try {
                // The value is upper-cased before parsing, so "warning" selects WARNING; a valid
                // level is applied to the package logger only, while an invalid one sets WARNING
                // on both loggers.
                logger.setLevel(Level.parse(pLogLevel.getString().toUpperCase()));
            } catch (IllegalArgumentException e) {
                // invalid log level, set to default level
                System.err.println("Invalid log level: " +
                        pLogLevel.getString().toUpperCase() +
                        ". Using level " + Level.WARNING + " instead.");
                logger.setLevel(Level.WARNING);                
                StandardizerLogger.getLogger().setLevel(Level.WARNING);
            }
        } else { // set to OFF
            // Without --loglevel, the standardizer's logger is silenced completely. The "beldetia"
            // logger keeps its current level.
            StandardizerLogger.getLogger().setLevel(Level.OFF);
        }
        
		//Standardize
		Standardizer standardizer = null;
		// The config argument is used as a file when such a file exists; otherwise it is parsed as
		// an action string such as "keepone..aromatize".
		File file = new File(config);

		try {
			if (file.exists()) {
				standardizer = new Standardizer(file);
			} else {
				standardizer = new Standardizer(config, 
					System.getProperty("user.dir"));
			}
		} catch (Exception e) {
			// A Standardizer that cannot be built ends the process before any input is opened.
			System.err.println("ERROR:\n"+e.getMessage());
			System.exit(1);
		}
        
        // An invalid single action means the string was neither a known action nor an existing
        // file, which is always fatal. With several actions the error list is fatal unless
        // --ignore-error is given, in which case it is only a warning.
        if (!standardizer.getConfiguration().isValid()) {
            if (standardizer.getConfiguration().getActionCount() == 1) {
                System.err.println("ERROR: Configuration can not be recognized: \""+
                                        config+"\"");
                System.err.println("Invalid action string, or file does not exist!");
                System.exit(1);
            } else {
                String errorMessage =
                    StandardizerConfiguration.createErrorMessage(standardizer.getConfiguration());
                
                if (!ignoreError) {
                    System.err.println("ERROR:");
                    System.err.println(errorMessage);
                    System.err.println("Use the --ignore-error option to ignore errors.");
                    System.exit(1);
                } else {
                    System.err.println("WARNING:");
                    System.err.println(errorMessage);
                }
            }
        }
        
        // The same flag that lets an invalid configuration through also makes the Standardizer
        // ignore configuration errors while running.
        standardizer.setIgnoreConfigurationErrors(ignoreError);
		standardizer.setActiveGroups(groups);
		
		CLQ.Parameter pOutput =
			clq.lookup("-o", "--output", "", 2, false, false);

		// Output goes to standard output unless -o is given; if the output file cannot be opened,
		// the exception leaves main before any input is read.
		PrintStream out = pOutput == null ?
			new PrintStream(new BufferedOutputStream(System.out)) :
			new PrintStream(new BufferedOutputStream(
			new FileOutputStream(pOutput.getString())));

		// The input importers are built from the remaining command-line arguments, which may be
		// files or molecule strings.
		MolImporter[] importers = ConfigTools.getTargetMolImporters(clq);

		run(standardizer, importers, out, format,
				exportFieldsToSmiles, ignoreError, emptyMolOnError,
				unstandardizedMolOnError, verbose, singleThread);
    }
    
}
