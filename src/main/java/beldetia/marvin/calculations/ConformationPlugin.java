package beldetia.marvin.calculations;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculator.CalculatorTag;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.modelling.mm.Dreiding;
import beldetia.marvin.modelling.mm.ForceField;
import beldetia.marvin.modelling.mm.mmff94.MMFF94;
import beldetia.marvin.modelling.newmd.MD;
import beldetia.marvin.modelling.newmd.MDException;
import beldetia.marvin.modelling.newmd.MDSettings;
import beldetia.marvin.modelling.struc.ConformationMatch;
import beldetia.marvin.modelling.util.Canceller;
import beldetia.marvin.modelling.util.StructureStream;
import beldetia.marvin.modelling.util.StructureStreamAdapter;
import beldetia.marvin.modelling.util.TimeoutCancellerImpl;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.PluginMDocSource;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 *
 * Forcefield based structure generation.
 */
public class ConformationPlugin extends CalculatorPlugin implements Callable<Object> {

    /**
     * This is the only result type advertised through getResultTypes(), although getResult also
     * accepts other type names.
     */
    private final Object[] types = { "structures" };

    /**
     * Holds the molecule to generate structures from.
     */
    private Molecule mol = null;

    /**
     * The allowed energy window.
     */
    private double energyWindow = 5.0;

    /**
     * The lowest energy of the given molecule.
     */
    private double lowestEnergy = Double.POSITIVE_INFINITY;

    /**
     * Base diversity limit. In automatic mode the count limit
     * is scaled with matchLimit / baseMatchLimit.
     */
    private final double baseMatchLimit = 1.0;
    // in automatic mode this value is the multiplyer of the baseMatchlimit.

    /**
     * Diversity limit.
     */
    private double matchLimit = baseMatchLimit;

    /**
     * Buffers the step count limit for the MD process.
     */
    private int countLimit = 100;

    /**
     * Parameterless use flag. If true, a better count limit is
     * calculated from the molecule's properties.
     */
    private boolean automatic = false;

    /**
     * Shows if the count limit is overwritten manually.
     */
    private boolean setCount = false;

    /**
     * The forcefield to calculate energy from.
     */
    private ForceField ff = null;

    /**
     * The name of the forcefield.
     */
    private String ffNAme = "mmff94";

    /**
     * The structure source.
     */
    private StructureStream ss = null;

    /**
     * The resulting conformations.
     */
    private Molecule[] conformations = null;

    /**
     * The number of resulting conformations.
     */
    private int conformationCount = 0;

    /**
     * Structure source generator object.
     */
    private ConformationMatch cm = null;

    /**
     * Flag to optimize conformations or not,
     * leading to conformer or conformation mode.
     */
    private boolean opt = false;

    /**
     * Raw use flag. If true, the diversity limit is scaled down
     * when it is set.
     */
    private boolean raw = false;

    /**
     * TRUE if conformation input mis molIn (given to FF), else FALSE.
     */
    private boolean hasConformations = false;
    // Flag for no time limit.
    private boolean noTimeLimit = false;
    // Input for ensemble to be checked (filename or even filepath)

    private String conformationInput = null;

    /**
     * Helper to cancel the process.
     */
    private Canceller canceller = null;

    /**
     * The maximum number of conformations set for ConformationMatch object.
     */
    private int maxNumberOfConformations = Integer.MAX_VALUE;

    /**
     * The time limit for the process.
     */
    private long timeLimit = 120000;// 2 minutes by default

    /**
     * The level of verbosity of the process.
     */
    private int verboseLevel = 0;
    /**
     * Turns on or off selective cooling.
     */
    private boolean coolinternals = true;
    /**
     * Turns on or off use of natural bond lengths.
     */
    private boolean naturals = true;
    /**
     * Temperature of thermostat.
     */
    private double temperature = 1500;

    private double timestep = 1.5;

    private int termostat = 2;

    /**
     * Outputstream to write conf.log.
     */
    private FileWriter log = null;

    /**
     * Time stamp to meausere execution time.
     */
    private long startTimeStamp = 0;

    // The modelling object
    private MD md = null;

    /**
     * Returns the name of the plugin.
     */
    public String getProductName() {
        // This is the display name of the plugin.
        return "Conformation Plugin Group";
    }

    /**
     * Enters the input molecule.
     */
    protected void setInputMolecule(Molecule mol) throws PluginException {
        setMol(mol);
    }

    /**
     * Verifies if the input molecule is correct or not for plugin run.
     *
     * @param mol2Check
     *            the molecule to verify for plugin run.
     * @return a boolean indicating if we can safely use the given molecule or not.
     *         <code>true</code> if we can, <code>false</code> otherwise.
     */
    public boolean ConformationPluginMolCheck(Molecule mol2Check) {
        if (mol2Check == null) {
            if (getLog() != null) {
                try {
                    getLog().write("Input molecule is null.");
                    getLog().flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            System.err.println("Input molecule is null.");
            return false;
        } else if (mol2Check != null && mol2Check.getFragCount(0) > 1 && ffNAme.equalsIgnoreCase("cxn")) {// If it is a multi fragment molecule and we use cxn ff
            if (getLog() != null) {
                try {
                    getLog().write("Multifragment molecule is not handled by CXN forcefield.\n");
                    getLog().flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            System.err.println("Multifragment molecule is not handled by CXN forcefield.");
            return false;
        } else if (mol2Check.getAtomCount() < 2) {
            if (getLog() != null) {
                try {
                    getLog().write("Single atom molecule is not valid for conformation search.");
                    getLog().flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            System.err.println("Single atom molecule is not valid for conformation search.");
            return false;
        }
        return true;
    }

    /**
     * Executes the plugin.
     */
    public boolean run() throws PluginException {
        checkLicense();
        // Null, single-atom and multi-fragment molecules under CXN are rejected here, with the
        // reason sent to the log and to stderr.
        if (!ConformationPluginMolCheck(this.mol) == true) {
            return false;
        } else if (mol != null && mol.getFragCount(0) > 1 && "mmff94".equals(ffNAme) != true) {// If it is a multi fragment molecule and we do not use mmff94
            throw new PluginException("Conformation plugin (Dreiding) works only for single fragment molecules.");
        } else {
            MDSettings mdsettings = new MDSettings();
            if ("mmff94".equals(ffNAme)) {
                mdsettings.setForceFieldType(MDSettings.FF_MMFF94);
            } else if (ffNAme.equalsIgnoreCase("cxn")) {
                mdsettings.setForceFieldType(MDSettings.FF_DREIDING);
            }
            mdsettings.setNaturals(this.isNaturals());
            mdsettings.setCoolInternals(this.isCoolinternals());
            mdsettings.setStepSize(this.getTimestep());
            mdsettings.setTemperature(this.getTemperature());
            mdsettings.setThermostatTimeConstant(10.0);
            mdsettings.setCoolInternals(this.coolinternals);
            mdsettings.setNaturals(this.naturals);
            // The modelling object
            this.md = null;
            // The MD object is built from the settings and the prepared molecule. If construction
            // throws MDException, md stays null and run() returns false.
            try {
                this.md = new MD(mdsettings, this.mol);//It would be nice to get a null pointer for a wrong forcefield creation.
            } catch (MDException e2) {
                if (this.md == null) {
                    return false;
                }
            }
            md.setVerbose(this.getVerboseLevel());
            try {
                if (getLog() != null) {
                    getLog().write("ConformationPlugin entered for molecule " + this.mol.getName() + "\n");
                    getLog().write("Configuration for this run is:\n"); //Verbose
                    getLog().write("ForceField:\t" + this.ffNAme + "\n");
                    getLog().write("Temperature:\t" + this.getTemperature() + "\n");
                    getLog().flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                String ts = "";
                switch (mdsettings.getThermostat()) {
                case 0:
                    ts = "None";
                    break;
                case 1:
                    ts = "Forced";
                    break;
                case 2:
                    ts = "Nose-Hoover";
                    break;
                default:
                    break;
                }
                String cl = "";
                if (this.isAutomatic()) {
                    cl = "Automatic";
                } else {
                    cl = " " + this.getCountlimit();
                }
                if (getLog() != null) {
                    getLog().write("Thermostat:\t" + ts + "\nTimestep:" + mdsettings.getStepSize() + "\nSelective cooling:\t" + mdsettings.isCoolInternals() + "\nNatural inernals:\t" + mdsettings.isNaturals() + "\nTime limit:\t" + this.getTimeLimit() + "\nMD step count limit:\t" + cl
                            + "\nEnergy window:\t" + this.getEnergyWindow() + "\nConformer optimization:\t" + this.isOpt() + "\nDiversity limit:\t" + this.getMatchLimit() + "\nMax. number of conformations:" + this.getMaxNumberOfConformations() + "\n");
                    getLog().flush();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // If the MD object's own canceller already fired, the run stops before any matching
            // starts.
            if (md.getCanceller() != null && md.getCanceller().isCancelled()) {
                if (getLog() != null) {
                    try {
                        getLog().write("Run cancelled");
                        getLog().flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            // The MD object becomes the structure source. That is why the null check on ss below
            // always passes on this path.
            setStructureStream(md);

            if (isAutomatic()){
                // Automatic mode never runs fewer than ten MD steps per atom. A 25-atom molecule
                // gets at least 250 steps, however low the count limit was set.
                this.setCountlimit(Math.max(getCountLimit(), mol.getAtomCount() * 10)); //This is the generalisation part. No MD is going to run less than the number of atoms times 10 steps.
            }
            // The force field object follows ffNAme unless one was set directly. Names other than
            // "mmff94" fall back to Dreiding.
            if (this.ff == null) {
                if (ffNAme.equals("mmff94")) {
                    this.setFf(new MMFF94());
                } else {
                    this.setFf(new Dreiding());
                }
            }
            // A structure source must exist before ConformationMatch is built from it.
            if (this.ss == null) {
                throw new PluginException("Structure source (like MD) is not given for ConformationPlugin.");
            }
            if (this.mol == null && this.conformationInput == null) {
                throw new PluginException("Input molecule is not given for ConformationPlugin.");
            }

            // Create the ConformationMatch object that generates the conformations.
            try {
                // A conformation input file, when given, replaces MD as the structure source. The
                // input molecule is still passed as the reference.
                if (getConformationInput() != null) {
                    this.cm = new ConformationMatch(new StructureStreamAdapter(getConformationInputIterator()), this.mol);

                } else {
                    this.cm = new ConformationMatch(ss, this.mol);

                }
            } catch (Exception e) {
                e.printStackTrace();
                if (getLog() != null) {
                    try {
                        getLog().write("Interrupt caught:\n" + e.getMessage() + "\n");
                        getLog().flush();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                return false; //Cancelled run.
            }

            cm.setFf(this.getFf());
            // The timeout canceller is made fresh and reset on every run, so earlier runs do not
            // use up its time. With no time limit, whatever canceller was set before is kept.
            if (!noTimeLimit) { // With infinite time limit we do not create a custom/ inner cancelled.
                Canceller canceller = new TimeoutCancellerImpl(this.getTimeLimit());
                canceller.reset();
                this.setCanceller(canceller);
            }

            if (this.getVerboseLevel() > 0) {

            }
            cm.setHasConformations(this.hasConformations);
            if (this.getVerboseLevel() > 0) {
                System.err.println("Forcefield is: " + this.ffNAme);
                if (this.getFf() != null) {
                    System.err.println("Forcefield class is: " + this.ff.getClass().getName());
                }

                System.err.println("Energy window: " + this.energyWindow);
                if (this.isOpt()) {
                    System.err.println("Conformations will be optimized, conformer mode.");
                } else {
                    System.err.println("Conformations won't be optimized, conformation mode.");
                }

                if (this.automatic) {
                    System.err.println("Count limit will be set automatically.");
                } else {
                    System.err.println("Maximum count limit is: " + this.getCountlimit());
                }

                System.err.println("Maximum number of conformations is " + this.getMaxNumberOfConformations());
            }
            if (this.getFf() == null) {
                if ("mmff94".equals(ffNAme)) {
                    this.setFf(new MMFF94());
                } else {
                    this.setFf(new Dreiding());
                }
            }
            cm.setVerboseLevel(this.getVerboseLevel());
            cm.setFf(this.getFf());
            cm.setEnergyWindow(this.getEnergyWindow());
            cm.setOpt(this.isOpt());
            cm.setHasConformations(this.hasConformations);
            cm.setAutomatic(this.automatic);
            // This is set twice, and the second call below uses the same field, so both calls pass
            // the same canceller.
            cm.setCanceller(getCanceller());
            cm.setMaxNumberOfConformations(this.maxNumberOfConformations);
            cm.setRaw(this.isRaw());
            cm.setCanceller(this.canceller);

            if (this.automatic) {
                // In automatic mode the step limit is scaled by matchLimit / baseMatchLimit. With
                // a count limit of 300, matchLimit 0.5 and base 1.0, this gives 150. In raw mode
                // matchLimit is already scaled down, so the base is scaled the same way.
                long limit = Math.round(this.getCountlimit() * (this.matchLimit / (isRaw() ? baseMatchLimit * 5e-4 : baseMatchLimit))); // See matchLimit's definition.

                cm.setCountLimit(limit);
            } else {
                cm.setCountLimit(this.getCountlimit());
            }

            cm.setMatchLimit(this.getMatchLimit());
            // Run the generator.
            if (getCanceller() != null && getCanceller().isCancelled()) {
                return false;
            } else {
                if (getLog() != null) {
                    try {
                        startTimeStamp = System.currentTimeMillis();
                        getLog().write("TimeStamp for starting conformation selection:" + "\t" + startTimeStamp + "\n");
                        getLog().flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // This call blocks until generation ends or the canceller fires. A cancelled run
                // still collects whatever conformations were found.
                cm.run();
                if (getLog() != null) {
                    try {
                        getLog().write("TimeStamp for finishing conformation selection:" + "\t" + System.currentTimeMillis() + "\n");
                        getLog().write("Number of MD steps for this run:" + "\t" + this.md.getCount() + "\n");
                        getLog().flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Get the resulting conformations.
            this.conformations = cm.getConformations();
            if (getCanceller() != null && getCanceller().isCancelled()) {
                System.err.println("Run cancelled.");
                if (getLog() != null) {
                    try {
                        getLog().write("Run cancelled" + "\n");
                        getLog().flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // An empty or null result counts as failure. conformations stays null or empty, so the
            // next getConformations() call runs again.
            if (this.conformations == null || this.conformations.length < 1) {
                System.err.println("There are no available conformations.");
                return false;
            }
            if (conformations != null && getLog() != null) {
                try {
                    getLog().write("Lowest relative energy is: " + (cm.getLowestEnergy() - cm.getStartingEnergy()) + "\n");
                    getLog().write("Run finished, # of conformations is " + this.conformations.length + "\n");
                    getLog().flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

    /**
     * A file that is unreadable or in an unknown format gives an empty iterator instead of an
     * exception. The match then sees no input structures.
     */
    private Iterator<Molecule> getConformationInputIterator() {
        try {
            return new MolImporter(conformationInput).getMoleculeIterator();
        } catch (Exception e) {} //Just ignore exceptions
        return Collections.emptyIterator();
    }

    /**
     * Returns the molecule to generate structures from.
     */
    public Molecule getMol() {
        return mol;
    }

    /**
     * Sets the molecule to generate structures from.
     *
     * @param mol
     *            the molecule to use set
     */
    public void setMol(Molecule mol) {
        // The caller's molecule is cloned, so adding hydrogens and 3D cleaning below do not change
        // the input. A null argument throws here.
        this.mol = mol.clone(); // With this we get a decoupled molecule

        Hydrogenize.convertImplicitHToExplicit(this.mol);
        // The MD run needs 3D coordinates, so 0D or 2D input is first cleaned to three dimensions.
        if (this.mol.getDim() < 3){
            Cleaner.clean(this.mol, 3);
        }

        // When no count limit was set by hand, it becomes ten steps per atom. The atom count comes
        // from the caller's molecule, before hydrogens are made explicit, so it can be lower than
        // the count run() uses later.
        if (!isSetCount()){
            setCountlimit(mol.getAtomCount() * 10);
        }
        // Setting a new molecule drops any earlier results, so getConformations() will run the
        // generation again.
        conformations = null;
    }

    /**
     * Returns the allowed energy window.
     *
     * @return the energyWindow
     */
    public double getEnergyWindow() {
        return energyWindow;
    }

    /**
     * Sets the energy window.
     *
     * @param energyWindow
     *            the energyWindow to set
     */
    public void setEnergyWindow(double energyWindow) {
        this.energyWindow = energyWindow;
    }

    /**
     * @return the lowestEnergy
     */
    public double getLowestEnergy() {
        return lowestEnergy;
    }

    /**
     * @param lowestEnergy
     *            the lowestEnergy to set
     */
    public void setLowestEnergy(double lowestEnergy) {
        this.lowestEnergy = lowestEnergy;
    }

    /**
     * @return the countLimit
     */
    public int getCountlimit() {
        return countLimit;
    }

    /**
     * Sets the maximum number of generation rounds.
     *
     * @param countlimit
     *            the countLimit to set
     */
    public void setCountlimit(int countlimit) {
        this.countLimit = countlimit;
    }

    /**
     * @return the automatic
     */
    public boolean isAutomatic() {
        return automatic;
    }

    /**
     * @param automatic
     *            the automatic to set
     */
    public void setAutomatic(boolean automatic) {
        this.automatic = automatic;
    }

    /**
     * @return the ff
     */
    public ForceField getFf() {
        return ff;
    }

    /**
     * @param ff
     *            The ff to set.
     */
    public void setFf(ForceField ff) {
        this.ff = ff;
    }

    /**
     * Sets the force filed to <em>ffName</em> name.
     *
     * @param ffName
     *            the name to set
     */
    public void setFf(String ffName) {
        this.ffNAme = ffName;
    }

    /**
     * @return the ss
     */
    public StructureStream getStructueStream() {
        return ss;
    }

    /**
     * @param ss
     *            the ss to set (if already set)
     */
    public void setStructureStream(StructureStream ss) {
        this.ss = ss;
    }

    /**
     * Gets the generated conformations. If there are no generated conformations yet,
     * run() is called to generate them.
     *
     * @throws PluginException
     *             is unsuccessful generation.
     * @return the conformations
     */
    public Molecule[] getConformations() throws PluginException {
        // Results are made lazily. A failed run leaves this null, so every later call runs the
        // whole generation again.
        if ( this.conformations == null ) {
            run(); // Let's generate some structures.
        }
        return this.conformations;
    }

    /**
     * Gets the number of the generated conformations. If there are no
     * generated conformations yet, the structure generation will run. If
     * it not was possible to generate conformations, <code>0</code> will be returned.
     *
     * @throws PluginException
     *             in unsuccessful generation.
     * @return the Conformation count
     */
    public int getConformationCount() throws PluginException {
        // getConformations() is called twice. After a failed run, each call retries generation.
        if (getConformations()==null) {
            return 0;
        } else {
            // ResultIterator reads this cached count, so the iterator only sees results once this
            // method has run.
            this.conformationCount = getConformations().length;
            return this.conformationCount;
        }
    }

    /**
     * @param matchLimit
     *            the diversity limit to set
     */
    public void setMatchLimit(double matchLimit) {
        this.matchLimit = matchLimit;
        if ( isRaw() ) {
            // In raw mode the diversity limit is scaled down at set time, for example 0.5 becomes
            // 2.5e-4. The result depends on raw being set before this call, which is the order
            // setParameters uses.
            this.matchLimit *= 5e-4;
        }
    }

    /**
     * Get the diversity limit.
     *
     * @return the diversity limit.
     */
    public double getMatchLimit() {
        return matchLimit;
    }

    /**
     * Returns the generated structure.s
     *
     * @throws PluginException
     *             if generation failed.
     * @return an array
     *         of the resulting molecules.
     */
    public Molecule[] getResultMolecules() throws PluginException {
        return getConformations();
    }

    /**
     * The call() method for multi threaded execution.
     *
     * @return the plugin return value.
     *         Instance of Boolean means successful plugin run.
     * @throws PluginException
     *             in unsuccessful plugin run.
     */
    @Override
    public Object call() throws Exception {
        return run();
    }

    /**
     * @param opt
     *            sent as <code>false</code>
     *            disables or <code>true</code>
     *            enables optimization mode.
     */
    public void setOpt(boolean opt) {
        this.opt = opt;
    }

    /**
     * @return the opt
     */
    public boolean isOpt() {
        return opt;
    }

    /**
     * @param conformationInput
     *            the conformationInput to set
     */
    public void setConformationInput(String conformationInput) {
        this.conformationInput = conformationInput;
    }

    /**
     * @return the conformationInput
     */
    public String getConformationInput() {
        return this.conformationInput;
    }

    /**
     * Sets the
     * <code>Canceller</code>
     * used to cancel the running
     * <code>MDThread</code>
     *
     * @param canceller
     *            <code>Canceller</code> used to cancel the running <code>MDThread</code>.
     */
    public void setCanceller(Canceller canceller) {
        this.canceller = canceller;
    }

    /**
     * Returns the
     * <code>Canceller</code>
     * used to cancel the running
     * <code>MDThread</code>
     *
     * @return The <code>Canceller</code> used to cancel the running <code>MDThread</code>.
     */
    public Canceller getCanceller() {
        return canceller;
    }

    /**
     * Sets the maximum number of conformations set for ConformationMatch object.
     *
     * @param maxNumberOfConformations
     *            the max number of conformations
     */
    public void setMaxNumberOfConformations(int maxNumberOfConformations) {
        this.maxNumberOfConformations = maxNumberOfConformations;
        // A live ConformationMatch is updated as well, so the new limit also reaches a match that
        // already exists.
        if ( this.cm != null ) {
            cm.setMaxNumberOfConformations(maxNumberOfConformations);
        }
    }

    /**
     * Returns the maximum number of conformations set for ConformationMatch
     * object.
     *
     * @return the max number of conformations
     */
    public int getMaxNumberOfConformations() {
        return this.maxNumberOfConformations;
    }

    /**
     * Sets the time limit for the process.
     *
     * @param timeLimit
     *            the time limit in seconds
     */
    public void setTimeLimit(long timeLimit) {
        // Seconds are converted to milliseconds here, so the default of 120 from setParameters
        // becomes 120000 ms. Both -1 and -1000 are treated as "no limit", whether the caller
        // passed -1 seconds or an already converted value.
        this.timeLimit = timeLimit * 1000;
        if ( timeLimit == -1l || timeLimit == -1000l ) {
            // Half of Long.MAX_VALUE stands for no limit, which leaves headroom for adding it to a
            // current timestamp without overflowing. noTimeLimit also makes run() skip creating
            // its own timeout canceller.
            this.timeLimit = Long.MAX_VALUE / 2;
            this.noTimeLimit = true;
        }
    }

    /**
     * Returns the time limit for the process.
     *
     * @return the time limit in milliseconds
     */
    public long getTimeLimit() {
        return this.timeLimit;
    }

    /**
     * @return the raw
     */
    public boolean isRaw() {
        return raw;
    }

    /**
     * @param raw
     *            <br>
     *            <code>false</code> for normal use of ConformationGenerator,
     *            <br>
     *            <code>true</code> for producing conformations faster for calculator use.
     */
    public void setRaw(boolean raw) {
        this.raw = raw;
    }

    /**
     * @return the coolinternals
     */
    public boolean isCoolinternals() {
        return coolinternals;
    }

    /**
     * @param coolinternals
     *            the coolinternals to set
     */
    public void setCoolinternals(boolean coolinternals) {
        this.coolinternals = coolinternals;
    }

    /**
     * Returns the level of verbosity of the process.
     *
     * @return the level of verbosity of the process
     */
    public int getVerboseLevel() {
        return this.verboseLevel;
    }

    /**
     * Sets the level of verbosity of the process.
     *
     * @param verboseLevel
     *            the level to use (0 for silent)
     */
    public void setVerboseLevel(int verboseLevel) {
        this.verboseLevel = verboseLevel;
    }

    /**
     * @return the naturals
     */
    public boolean isNaturals() {
        return naturals;
    }

    /**
     * @param naturals
     *            the naturals to set
     */
    public void setNaturals(boolean naturals) {
        this.naturals = naturals;
    }

    /**
     * @return the countLimit
     */
    public int getCountLimit() {
        return countLimit;
    }

    /**
     * @param countLimit
     *            the countLimit to set
     */
    public void setCountLimit(int countLimit) {

        this.countLimit = countLimit;
    }

    /**
     * @return the temperature
     */
    public double getTemperature() {
        return temperature;
    }

    /**
     * @param temperature
     *            the temperature to set
     */
    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    /**
     * @return the timestep
     */
    public double getTimestep() {
        return timestep;
    }

    /**
     * @param timestep
     *            the timestep to set
     */
    public void setTimestep(double timestep) {
        this.timestep = timestep;
    }

    /**
     * @return the termostat
     */
    public int getTermostat() {
        return termostat;
    }

    /**
     * @param termostat
     *            the termostat to set
     */
    public void setTermostat(int termostat) {
        this.termostat = termostat;
    }

    /**
     * Returns the search log outputstream.
     *
     * @return the log.
     */
    public FileWriter getLog() {
        return log;
    }

    /**
     * Sets the search log outputstream.
     *
     * @param logName
     *            Name of the logfile to create.
     */
    public void setLog(String logName) {
        try {
            this.log = new FileWriter(logName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the setCount
     */
    public boolean isSetCount() {
        return setCount;
    }

    /**
     * @param setCount
     *            the setCount to set
     */
    public void setSetCount(boolean setCount) {

        this.setCount = setCount;
    }

    public Object getResult(Object type, int index) throws PluginException {
        String typestr = type.toString();
        if ( typestr.equalsIgnoreCase("structure") ) {
            // An index outside the range throws ArrayIndexOutOfBoundsException. After a failed
            // run, the null array throws NullPointerException.
            return getConformations()[index];
        } else if ( typestr.equalsIgnoreCase("structures") ) {
            return getStructures();
        } else if ( typestr.equalsIgnoreCase("count") ) {
            return Integer.valueOf(getConformationCount());
        } else if ( typestr.equalsIgnoreCase("hasvalidconformer") ) {
            return Boolean.valueOf(hasValidConformer());
        } else {
            throw new PluginException("Unknown type: " + type);
        }
    }

    private String hasValidConformer() {
        return null;
    }

    private String getStructureCount() {
        return null;
    }

    private Object getStructures() {
        return null;
    }

    public Object[] getResultTypes() {
        return this.types;
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        // raw, temperature, timestep, timelimit, forcefield, conformation optimization, diversity, prehydrogenize, saveconfdesc, log
        setRaw(params.getProperty("raw", "true").equalsIgnoreCase("true"));
        setTemperature(Double.parseDouble(params.getProperty("temperature", "1500")));
        setTimestep(Double.parseDouble(params.getProperty("timestep", "1.5")));
        // The value is read in seconds. Passing -1 turns the limit off.
        setTimeLimit(Long.parseLong(params.getProperty("timelimit", "120")));
        setFf(params.getProperty("forcefield", "mmff94"));
        // Optimization is on for any value of 0 or more. The default of -1 leaves it off.
        setOpt(Integer.parseInt(params.getProperty("optimization", "-1"))>-1);
        if ("false".equals(params.getProperty("prehydrogenize", "true"))){
            System.err.println("Forcefield based modeling with no hydrogens is not implemented yet.");
        }
        if ("true".equals(params.getProperty("saveconfdesc", "false"))){
            System.err.println("Saving conformations as conformer descriptor is not implemented yet.");
        }
        setMatchLimit(Double.parseDouble(params.getProperty("diversity", "0.5")));
        // This always opens a log file, "confp.log" by default, which overwrites any earlier file
        // of that name.
        setLog(params.getProperty("log", "confp.log"));
        // Automatic mode is the default here, even though the field itself starts as false.
        if (params.getProperty("auto","true").equalsIgnoreCase("true")){
            setAutomatic(true);
        }else {
            setAutomatic(false);
        }
        setCoolinternals(true);
        setNaturals(true);
        setMaxNumberOfConformations(Integer.parseInt(params.getProperty("maxconformations", "400")));
        // Only the exact text "Infinity" turns the energy window off. Other values are parsed as
        // numbers.
        if ("Infinity".equals(params.getProperty("energywindow", "Infinity"))){
            setEnergyWindow(Double.POSITIVE_INFINITY);
        }else {
            setEnergyWindow(Double.parseDouble(params.getProperty("energywindow", "5.0")));
        }
        setVerboseLevel(Integer.parseInt(params.getProperty("verbose", "0")));

    }

    public int getResultDomain(Object type) {
        // This plugin reports result domain 4 for every type.
        return 4;
    }

    @Override
    public int getResultCount(Object type) {
        String typestr = type.toString();
        if ( typestr.equalsIgnoreCase("structures") ) {
            try {
                // Any failure during the lazy run is reported as zero results instead of being
                // thrown.
                System.err.println("ConformationPlugin called. " + getConformationCount());
                return getConformationCount();
            } catch (Exception e) {
                return 0;
            }
        } else {
            return super.getResultCount(type);
        }
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public Object getResult(Object type, String arg) throws PluginException {
        String typestr = type.toString();
        if ( typestr.equalsIgnoreCase("structure") ) {
            // The argument is parsed as a conformation index. Text that is not a number throws
            // NumberFormatException.
            return getConformations()[Integer.parseInt(arg)];
        } else if ( typestr.equalsIgnoreCase("structures") ) {
            return getStructures();
        } else if ( typestr.equalsIgnoreCase("count") ) {
            return Integer.valueOf(getConformationCount());
        } else if ( typestr.equalsIgnoreCase("hasvalidconformer") ) {
            return Boolean.valueOf(hasValidConformer());
        } else {
            throw new PluginException("Unknown type: " + type);
        }
    }

    /*
     * Returns a PluginMDocSource iterating over the resulting conformations.
     */
    public PluginMDocSource getResultSource() throws PluginException {
        // The count is computed before the iterator is used, which sets conformationCount for
        // ResultIterator.
        return new PluginMDocSource(new ResultIterator(), this.getConformationCount());
    }

    public int getResultDomain() {
        return 4;
    }

    public int getResultCount() {
        try {
            return this.getConformationCount();
        } catch (PluginException e) {

            return 0;
        }

    }

    public Object getResult(int index) throws PluginException {
        // This method returns a Molecule
        return this.getConformations()[index];
    }

    public String getResultAsString(int index, Object result) throws PluginException {
        System.err.println("ConformationPlugin called.");
        String typestr = result.toString();
        if ( typestr.equalsIgnoreCase("structure") ) {
            // Each conformation is exported in SDF format.
            return MolExporter.toFormat(this.getConformations()[index], "sdf");
        } else if ( typestr.equalsIgnoreCase("count") ) {
            return "" + this.getConformationCount();
        } else {
            throw new PluginException("Unknown type: " + result);
        }
    }

    private class ResultIterator implements Iterator<MDocument> {

        private int currentCount = 0;

        /**
         * This is bounded by the cached conformationCount, not by the array length.
         */
        @Override
        public boolean hasNext() {
            return currentCount < conformationCount;
        }

        @Override
        public MDocument next() {
            // Once the results are exhausted this returns null instead of throwing
            // NoSuchElementException.
            return hasNext() ? CalculatorPlugin.getDocument(conformations[currentCount++]) : null;
        }

        /**
         * Removal is not supported.
         *
         * @throws UnsupportedOperationException
         *             always.
         */
        @Override
        public void remove() throws UnsupportedOperationException {
            throw new UnsupportedOperationException("Element removal is not supported.");
        }

    }

    /**
     * @return the ffNAme
     */
    public String getFfNAme() {
        return ffNAme;
    }

    /**
     * @return the cm
     */
    public ConformationMatch getCm() {
        return cm;
    }

    public Set<CalculatorTag> tags() {
        return CalculatorTag.CONFORMATION.asSet();
    }
}
