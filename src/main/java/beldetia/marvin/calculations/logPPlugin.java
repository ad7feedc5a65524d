package beldetia.marvin.calculations;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculations.training.SVDTrainingResult;
import beldetia.calculations.training.TrainerUtils;
import beldetia.calculations.training.logp.LogPPredictor;
import beldetia.calculations.training.logp.LogPPredictorImpl;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * logP is calculated for neutral and ionic species by the {@link LogPPredictorImpl} class.
 * The available methods for the calculation are the following:
 * <ul>
 *   <li><strong>BeldeTia</strong>: the BeldeTia-specific algorithm.</li>
 *   <li><strong>KLOP method</strong>: the Klopman algorithm.</li>
 *   <li><strong>PHYSPROP</strong>: the physprop algorithm.</li>
 *   <li><strong>Weighted</strong>: linearly combination of the above methods form the final logP value.</li>
 *   <li><strong>Weighted with user-defined method</strong>: if the user defines his/her own training for logP,
 *   then it is added to the combination to calculate the final logP value.</li>
 *   <li><strong>User-defined method</strong>: logP is predicted with user-trained parameters.</li>
 * </ul>
 * <p>User-defined training parameters can be loaded with {@link #setTraining(String)}
 * or {@link #setTrainingResults(InputStream)}.</p>
 * <p>
 *   Predicting logP values at specific pH:
 * </p>
 * <pre>
 *   logPPlugin logpPlugin = new logPPlugin();
 *
 *   logpPlugin.setMolecule(molecule);
 *   logpPlugin.setCloridIonConcentration(0.15);
 *   logpPlugin.setNaKIonConcentration(0.15);
 *   logpPlugin.setPh(7.4);
 *   logpPlugin.run();
 *   return logpPlugin.getlogPTrue();
 * </pre>
 */
@PublicApi
@HasSpecialLicenseRule
public class logPPlugin extends CalculatorPlugin {

	/**
	 * One of the possible parameters of the
	 * {@link #setlogPMethod(int)} method.<br>
	 * The BeldeTia-specific algorithm.
	 *
	 * @deprecated
	 * @see LogPMethod#BELDETIA
	 */
	@Deprecated(forRemoval = true)
	@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public static final int METHOD_VG = 1;

	/**
	 * One of the possible parameters of the
	 * {@link #setlogPMethod(int)} method.<br>
	 * The KLOP algorithm.
	 *
	 * @deprecated
	 * @see LogPMethod#KLOPMAN
	 */
	@Deprecated(forRemoval = true)
	@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public static final int METHOD_KLOP = 2;

	/**
	 * One of the possible parameters of the
	 * {@link #setlogPMethod(int)} method.<br>
	 * The physprop algorithm.
	 *
	 * @deprecated
	 * @see LogPMethod#PHYSPROP
	 */
	@Deprecated(forRemoval = true)
	@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public static final int METHOD_PHYS = 3;

	/**
	 * One of the possible parameters of the
	 * {@link #setlogPMethod(int)} method.<br>
	 * The user defined training.
	 *
	 * @deprecated
	 * @see LogPMethod#USER_DEFINED
	 */
	@Deprecated(forRemoval = true)
	@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public static final int METHOD_USER_DEFINED = 4;

	/**
	 * One of the possible parameters of the
	 * {@link #setlogPMethod(int)} method.<br>
	 * Linear combination of the above methods to form the final logP value.
	 *
	 * @deprecated
	 * @see LogPMethod#CONSENSUS
	 */
	@Deprecated(forRemoval = true)
	@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public static final int METHOD_WEIGHTED = 5;

	/**
	 * The default cation and anion concentrations.
	 */
	private static final double DEF_ANION = 0.1;
	private static final double DEF_KATION = 0.1;

	/**
	 * Disregard structural increments below this threshold in the output.
	 */
	private static final double STRUCTURAL_INCREMENT_DISPLAY_LIMIT = 0.001;

	/**
	 * Training IDs starting with this prefix will be treated as logP trainings.
	 */
	static final String LOGP_TRAINING_ID_PREFIX = "logp:";

	/**
	 * This calculator supports the next properties.
	 */
	private static final String[] TYPE_RANGE = {
		"logP", "logPTrue",
		"logPMicro", "logPNonionic", "logDpI", "increments", "inch",
		"structuralincrement"
	};

	// result and user defined types
	private Object[] types	= { "logPTrue" };
	private Object[] utypes	= { "logPTrue" };

	// the predictor; its results are arrays of {logP, err}
	private LogPPredictorImpl logPPredictor = null;

	// structure data
	private Molecule mol = null;

	// inch property
	private boolean inch = false;

	/** the logP value microdissociated form */
	private double[] logPMicro	= { Double.NaN , Double.NaN};

	/** the logP value for the intrinsically uncharged state */
	private double[] logPNonionic = { Double.NaN , Double.NaN};

	/** the logD at pI point */
	private double[] logDpI	= { Double.NaN , Double.NaN};

	/** the logP value at certain pH */
	private double[] logPTrue	= { Double.NaN , Double.NaN};

	/** if there are no ionizable points in the molecule, then having result split between several fields make no sense */
	private double[] logPSingle	= { Double.NaN , Double.NaN};

	/** the logP algorithm used **/
	private LogPMethod method;

	/** true when the lipophilicity calculators should use the major tautomeric for as calculator's base molecule **/
	private boolean considerTautomerization = false;

	private double[] atomicIncrements;

	/** whether the standard errors of the results are requested **/
	private boolean needError = false;

	/** True if pH is set by the user. */
	private boolean pHSet = false;

	/**
	 * The constructor of the logP calculator
	 */
	public logPPlugin() {
		logPPredictor = new LogPPredictorImpl();
	}

	@Override
	public String getProductName() {
		return "Partitioning Plugin Group";
	}

	@Override
	public void setParameters(Properties params) throws PluginException {
		// method
		String method = params.getProperty("method", "consensus").toLowerCase();
		LogPMethod method1;
		switch (method) {
		case "vg":
		case "beldetia":
			method1 = LogPMethod.BELDETIA;
			break;
		case "klop":
			method1 = LogPMethod.KLOPMAN;
			break;
		case "phys":
			method1 = LogPMethod.PHYSPROP;
			break;
		case "user":
			method1 = LogPMethod.USER_DEFINED;
			break;
		case "weighted":
		case "consensus":
			method1 = LogPMethod.CONSENSUS;
			break;
		default:
			throw new PluginException("No such method: " + method);
		}
		// This call resets the method weights to the defaults for the method, so explicit weights
		// must be applied after it or they would be overwritten.
		setlogPMethod(method1);

		// error
		if (params.getProperty("error") != null) {
			needError = params.getProperty("error").equalsIgnoreCase("true");
		}

		// Weights
		boolean hasUserDefinedMethodWeight = false;
		// Only the literal "weighted" method name reads the four separate weight keys, and all
		// four must be present. "consensus" ignores them and keeps the weights of 1, 1, 1 and 0
		// set above.
		if (params.getProperty("method") != null && params.getProperty("method").equalsIgnoreCase("weighted")) {
			if (params.getProperty("wvg") != null && params.getProperty("wklop") != null &&
					params.getProperty("wphys") != null && params.getProperty("wuser") != null) {
				try {
					double wVG = Double.parseDouble(params.getProperty("wvg"));
					double wKLOP = Double.parseDouble(params.getProperty("wklop"));
					double wPHYS = Double.parseDouble(params.getProperty("wphys"));
					double wUSER = Double.parseDouble(params.getProperty("wuser"));
					// The training requirement is keyed to a nonzero user weight; a weight of 0
					// means no training ID is needed.
					hasUserDefinedMethodWeight = wUSER != 0;
					logPPredictor.setWeightOfMethods(wVG, wKLOP, wPHYS, wUSER);
				} catch (NumberFormatException nfe) {
					throw new PluginException("Incorrect method weights.");
				}
			}
		}
		// The "weights" key is applied after the per-method keys, so it overrides them. It must
		// hold exactly four colon-separated numbers in the order VG:KLOP:PHYS:USER, for example
		// "1:1:1:0.5".
		if (params.getProperty("weights") != null && params.getProperty("weights").length() > 0) {
			String weightsString = params.getProperty("weights");
			String[] weights = weightsString.split(":");
			if (weights.length != 4) {
				throw new PluginException("Incorrect method weights: " + weightsString);
			} else {
				try {
					double wVG = Double.parseDouble(weights[0]);
					double wKLOP = Double.parseDouble(weights[1]);
					double wPHYS = Double.parseDouble(weights[2]);
					double wUSER = Double.parseDouble(weights[3]);
					hasUserDefinedMethodWeight = wUSER != 0;
					logPPredictor.setWeightOfMethods(wVG, wKLOP, wPHYS, wUSER);
				} catch (NumberFormatException nfe) {
					throw new PluginException("Incorrect method weights: " + weightsString);
				}
			}
		}

		// A training is loaded only when the user-defined method is actually used, either alone or
		// as a nonzero weight in consensus. A missing "trainingid" then fails in setTraining.
		if (this.method == LogPMethod.USER_DEFINED
				|| (this.method == LogPMethod.CONSENSUS
				&& hasUserDefinedMethodWeight)) {
			setTraining(params.getProperty("trainingid"));
		}

		// halogen ions
		double anion = DEF_ANION;
		String astr = params.getProperty("anion");
		if (astr != null && astr.length() > 0) {
			// A malformed concentration throws NumberFormatException here; unlike pH and weights,
			// it is not wrapped in a PluginException.
			anion = Double.parseDouble(astr);
		}
		double kation = DEF_KATION;
		String kstr = params.getProperty("kation");
		if (kstr != null && kstr.length() > 0) {
			kation = Double.parseDouble(kstr);
		}

		// user defined types
		String chtypes = params.getProperty("type");
		setUserTypes(chtypes);

		// inch
		inch = "true".equalsIgnoreCase(params.getProperty("inch"))
				|| "true".equalsIgnoreCase(params.getProperty("implh"));

		// precision
		String pr = params.getProperty("precision");
		setDoublePrecision(pr);

		this.setCloridIonConcentration(anion);
		this.setNaKIonConcentration(kation);

		this.setConsiderTautomerization("true".equalsIgnoreCase(params.getProperty("considertautomerization")) || "true".equalsIgnoreCase(params.getProperty("majortautomer")));

		// Lookup is case-sensitive, so "pH" is tried first and "ph" is the fallback. An empty
		// value counts as not set and leaves pHSet false.
		String pHString = params.getProperty("pH");
		if(pHString == null || pHString.isEmpty())
			pHString = params.getProperty("ph");

		if (pHString != null && pHString.length() > 0) {
			try {
				double pH = Double.parseDouble(pHString);
				logPPredictor.setPH(pH);
				pHSet = true;
			} catch (NumberFormatException e) {
				throw new PluginException("Cannot recognize pH " + pHString + " as number.");
			}
		}

	}

	/**
	 * Sets the pH parameter of this calculator.
	 *
	 * @param pH Defines the pH level of the calculations.
	 */
	public void setPh(double pH) {
		logPPredictor.setPH(pH);
		pHSet = true;
	}

	/**
	 * Sets the cloride ion concentration parameter of this calculator.
	 * @see #setNaKIonConcentration(double)
	 * @param c a value between 0 and 0.25.
	 */
	public void setCloridIonConcentration(double c) {
		logPPredictor.setCloridIonConcentration(c);
	}

	/**
	 * Sets the natrium ion concentration parameter of this calculator.
	 * @see #setCloridIonConcentration(double)
	 * @param c a value between 0 and 0.25
	 */
	public void setNaKIonConcentration(double c) {
		logPPredictor.setNaKIonConcentration(c);
	}

	/**
	 * When the <code>considerTautomerization</code> parameter is set,
	 * the canonical tautomeric form of the molecule is used
	 * as a basis for the lipophilicity calculations.
	 * @param considerTautomerization a switch for tautomer generation and standardization.
	 */
	public void setConsiderTautomerization(boolean considerTautomerization) {
		this.considerTautomerization = considerTautomerization;
	}

	/**
	 * Sets the majorTautomerAsParam parameter.
	 *
	 * @param takeMajorTautomericForm The major tautomeric form of the structure
	 * is used as a basis during calculations if <code>true</code>.
	 * @deprecated use {@link #setConsiderTautomerization} instead
	 */
	@Deprecated(forRemoval = true)
	@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public void setTakeMajorTatomericForm(boolean takeMajorTautomericForm) {
		setConsiderTautomerization(takeMajorTautomericForm);
	}

	@Override
	protected final Molecule createModifiedInputMolecule(Molecule mol) throws PluginException {
		// The canonical tautomer, rather than the input, becomes the calculation base. It is
		// standardized here because it replaces the molecule that would otherwise be standardized.
		if(considerTautomerization) {
			// replace the input by its standardized canonical tautomer
			TautomerizationPlugin tplugin = new TautomerizationPlugin();
			tplugin.setMolecule(mol);
			tplugin.setTakeCanonicalForm(true);
			tplugin.setTakePartialNeutralization(true);
			tplugin.setNormalTautomerGenerationMode(true);
			tplugin.run();
			Molecule canonicalTautomericForm = tplugin.getStructure(0);
			standardize(canonicalTautomericForm);
			return canonicalTautomericForm;
		} else {
			return mol;
		}
	}

	/**
	 * Sets user types of logP results.
	 *
	 * @param chtypes a String, ',' separated results list.
	 * @throws PluginException
	 */
	public void setUserTypes(String chtypes) throws PluginException {
		if (chtypes != null) {
			StringTokenizer st = new StringTokenizer(chtypes, ",");
			// A non-null string replaces the previous user types completely. An empty string
			// yields an empty array, so no result types are produced; null keeps the previous
			// types.
			utypes = new Object[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				checkType(token, TYPE_RANGE);
				utypes[i++] = token;
			}
		}
	}

	@Override
	public void checkMolecule(Molecule mol) throws PluginException {
		super.checkMolecule(mol);
		if (mol.isReaction()) {
			throw new PluginException("Calculation is not defined for reactions.");
		}
		if(isRgrouped(mol)) {
			throw new PluginException("Calculation is not defined for molecules with R-groups.");
		}
	}

	@Override
	protected void setInputMolecule(Molecule mol) throws PluginException {
		this.mol = mol;
	}

	/**
	 * Specifies the algorithm used by the calculation and sets the
	 * corresponding method weights.
	 *
	 * @param method the logP method
	 */
	public void setlogPMethod(LogPMethod method) {
		this.method = method;
		// Selecting a method always overwrites any previously set weights. Consensus gives the
		// user training a weight of 0.
		switch (method) {
		case BELDETIA:
			logPPredictor.setWeightOfMethods(1, 0, 0, 0);
			break;
		case KLOPMAN:
			logPPredictor.setWeightOfMethods(0, 1, 0, 0);
			break;
		case PHYSPROP:
			logPPredictor.setWeightOfMethods(0, 0, 1, 0);
			break;
		case CONSENSUS:
			logPPredictor.setWeightOfMethods(1, 1, 1, 0);
			break;
		case USER_DEFINED:
			logPPredictor.setWeightOfMethods(0, 0, 0, 1);
			break;
		}

	}

	/**
	 * Specifies the algorithm (method) type used by the calculation.
	 *
	 * @param method The possible values:
	 * <ul>
	 *   <li>{@link #METHOD_WEIGHTED}: linearly combination of all methods form the final logP value (default).</li>
	 *   <li>{@link #METHOD_VG}:       BeldeTia-specific algorithm</li>
	 *   <li>{@link #METHOD_KLOP}:     KLOP algorithm</li>
	 *   <li>{@link #METHOD_PHYS}:     Physprop algorithm</li>
	 *   <li>{@link #METHOD_USER_DEFINED}: user defined training</li>
	 * </ul>
	 *
	 * @deprecated
	 * @see #setlogPMethod(LogPMethod)
	 */
	@Deprecated(forRemoval = true)
	@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public void setlogPMethod(int method) {
		switch (method) {
		case METHOD_VG:
			setlogPMethod(LogPMethod.BELDETIA);
			break;
		case METHOD_KLOP:
			setlogPMethod(LogPMethod.KLOPMAN);
			break;
		case METHOD_PHYS:
			setlogPMethod(LogPMethod.PHYSPROP);
			break;
		case METHOD_USER_DEFINED:
			setlogPMethod(LogPMethod.USER_DEFINED);
			break;
		// Any unknown int falls back to consensus instead of failing.
		default:
			setlogPMethod(LogPMethod.CONSENSUS);
			break;
		}
	}

	/**
	 * With this method the user can set the weight of the included methods in the
	 * final logP value.
	 * <pre>logP = wVG*logPBeldeTia + wKLOP*logPKLOP + wPHYS*logPPHYSPROP + wUSER*logPUSER</pre>
	 * By default the following weights are set:
	 * <pre>logP = logPBeldeTia + logPKLOP + logPPHYSPROP + 0*logPUSER</pre>
	 *
	 * @param wVG   the weight of the BeldeTia algorithm
	 * @param wKLOP the weight of the method of KLOP algorithm
	 * @param wPHYS the weight of the method of physprop algorithm
	 * @param wUSER the weight of the method of user defined training algorithm
	 *
	 * @deprecated
	 * @see #setlogPMethod(LogPMethod)
	 */
	@Deprecated(forRemoval = true)
	@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public void setWeightOfMethods(double wVG, double wKLOP, double wPHYS, double wUSER) {
		logPPredictor.setWeightOfMethods(wVG, wKLOP, wPHYS, wUSER);
	}

	/**
	 * Returns the IDs of the logP training parameters, that are accessible from
	 * the {@link TrainerUtils} for the calculations.
	 *
	 * @return the IDs of the logP training parameters
	 */
	public static String[] getTrainingIds() {
		String[] allTrainingIds = TrainerUtils.getTrainingIds();
		List<String> logPTrainingIds = new ArrayList<>();
		for (String trainingId : allTrainingIds) {
			if (trainingId.startsWith(LOGP_TRAINING_ID_PREFIX)) {
				// The prefix is stripped from the returned IDs; setTraining accepts the IDs with
				// or without it.
				logPTrainingIds.add(trainingId.substring(LOGP_TRAINING_ID_PREFIX.length()));
			}
		}

		String[] trainingIds = new String[logPTrainingIds.size()];
		logPTrainingIds.toArray(trainingIds);
		return trainingIds;
	}

	/**
	 * Loads the trained parameters by the training ID.
	 *
	 * @param trainingId the ID of the training, with or without the logP prefix.
	 * @see #setTrainingResults(InputStream)
	 * @throws PluginException if the ID is not set or loading parameter file was not successful.
	 */
	public void setTraining(String trainingId) throws PluginException {
		if (trainingId == null || trainingId.isEmpty()) {
			throw new PluginException("Training ID is not set.");
		}
		String trainingIdWithPrefix = trainingId;
		// The "logp:" prefix is added only when it is missing, so "x" and "logp:x" load the same
		// training.
		if (!trainingId.startsWith(LOGP_TRAINING_ID_PREFIX)) {
			trainingIdWithPrefix = LOGP_TRAINING_ID_PREFIX + trainingId;
		}

		try {
			setTrainingResults(TrainerUtils.loadParameters(trainingIdWithPrefix));
		} catch (IOException e) {
			throw new PluginException("Cannot load parameter file for training '" + trainingId + "'.", e);
		}
	}

	/**
	 * Loads the trained parameters from a stream.
	 *
	 * @param trainingResultStream the stream of the trained parameter file.
	 * @see #setTraining(String)
	 * @throws PluginException if loading parameter file was not successful.
	 */
	public void setTrainingResults(InputStream trainingResultStream) throws PluginException {
	try {
			setTrainingResults(TrainerUtils.loadParameters(trainingResultStream));
		} catch (IOException e) {
			throw new PluginException("Cannot load training parameters from stream .", e);
		}
	}

	/**
	 * Passes the training parameters to the predictor.
	 * @param trainingResult the training parameters
	 */
	private void setTrainingResults(SVDTrainingResult trainingResult) {
		logPPredictor.setTrainingResults(trainingResult);
	}

	@Override
	public boolean run() throws PluginException {
		checkLicense();
		// All results are reset to NaN before prediction, so a type that is not requested in this
		// run never shows a stale value from an earlier molecule.
		atomicIncrements = null;
		logPMicro = new double[] {Double.NaN , Double.NaN};
		logPNonionic = new double[] {Double.NaN , Double.NaN};
		logDpI = new double[] {Double.NaN , Double.NaN};
		logPTrue = new double[] {Double.NaN , Double.NaN};
		logPSingle = new double[] {Double.NaN , Double.NaN};

		// Each requested type reruns the predictor with its own method type. The method type is
		// left at whatever the last type set, which getAtomlogPIncrement saves and restores around
		// its own call.
		for (int i = 0; i < utypes.length; i++) {
			String typestr = utypes[i].toString();
			if (typestr.equalsIgnoreCase("logP")) {
				logPPredictor.setLogPMethod(LogPPredictor.MethodType.NEUTRAL);
				logPNonionic = logPPredictor.predictWithError(mol);
				logPPredictor.setLogPMethod(LogPPredictor.MethodType.AMPHOTER);
				// The full "logP" type runs NEUTRAL, AMPHOTER and IONIC in turn and then merges
				// them; each predictWithError call uses whatever method type was set just before
				// it, so the set/predict pairs must stay in this order.
				logDpI = logPPredictor.predictWithError(mol);
				logPPredictor.setLogPMethod(LogPPredictor.MethodType.IONIC);
				logPMicro = logPPredictor.predictWithError(mol);
				// logPSingle holds a value only when every non-NaN result among micro, nonionic
				// and pI agrees once formatted; otherwise it is NaN and the three values are
				// reported separately.
				logPSingle = getSingleValue(logPMicro, logPNonionic, logDpI);
			} else if (typestr.equalsIgnoreCase("logPNonionic")) {
				logPPredictor.setLogPMethod(LogPPredictor.MethodType.NEUTRAL);
				logPNonionic = logPPredictor.predictWithError(mol);
			} else if (typestr.equalsIgnoreCase("logDpI")) {
				logPPredictor.setLogPMethod(LogPPredictor.MethodType.AMPHOTER);
				logDpI = logPPredictor.predictWithError(mol);
			} else if (typestr.equalsIgnoreCase("logPTrue")) {
				logPPredictor.setLogPMethod(LogPPredictor.MethodType.TRUE);
				logPTrue = logPPredictor.predictWithError(mol);
			} else {
				logPPredictor.setLogPMethod(LogPPredictor.MethodType.IONIC);
				logPMicro = logPPredictor.predictWithError(mol);
			}
		}
		//Vector of possible types
		Vector<String> typeList = new Vector<>();
		for (int i = 0; i < utypes.length; i++) {
			String typestr = utypes[i].toString();
			if (typestr.equalsIgnoreCase("logP")) {
				if(!Double.isNaN(logPSingle[0]))
					typeList.addElement("logP");
				else {
					// logPMicro is listed only when it differs, as displayed, from logPNonionic,
					// so the same number is not shown twice.
					if (!Double.isNaN(logPMicro[0]) && !format(logPMicro[0]).equals(format(logPNonionic[0])))
						typeList.addElement("logPMicro");
					if (!Double.isNaN(logPNonionic[0])) {
						typeList.addElement("logPNonionic");
					}
					if (!Double.isNaN(logDpI[0])) {
						typeList.addElement("logDpI");
					}
				}
			} else {
				typeList.addElement(utypes[i].toString());
			}
		}
		types = new Object[typeList.size()];
		for (int i = 0; i < types.length; i++) {
			types[i] = typeList.elementAt(i);
		}
		return logPPredictor.isValid();
	}

	@Override
	public String getErrorMessage() {
		if (!logPPredictor.isValid()) {
			return "Inconsistent molecular structure.";
		}

		return "";
	}


	/**
	 * Warns if the cation or/and anion concentration is not between 0 and 0.25.
	 * @return a warning message, or an empty string
	 */
	public String getWarningMessage(){
		// An empty string means the concentrations are in range; the check itself is done by the
		// predictor.
		return logPPredictor.isValidElectrolyteConcentrations() ? "" : "Cation and anion concentrations should be between 0.0 and 0.25";
	}

	private double[] getSingleValue(double[] x1, double[] x2, double[] x3) {
		return new double[] {getSingleValue(x1[0],x2[0],x3[0]), getSingleValue(x1[1],x2[1],x3[1])};
	}

	/**
	 * Values are compared after format(), so two results that differ only beyond the display
	 * precision count as equal. NaN inputs are ignored: with 2.301, NaN and 2.304 at two decimals,
	 * both non-NaN values format as "2.30" and 2.301 is returned. If any two non-NaN values
	 * differ, the result is NaN; if all three are NaN, x3 (NaN) is returned.
	 */
	private double getSingleValue(double x1, double x2, double x3) {
		String str1 = Double.isNaN(x1)?null:format(x1);
		String str2 = Double.isNaN(x2)?null:format(x2);
		String str3 = Double.isNaN(x3)?null:format(x3);

		if(str1!=null)
			if(str2!=null)
				if(str3!=null)
					return str1.equals(str2) && str1.equals(str3) ? x1 : Double.NaN;
				else
					return str1.equals(str2) ? x1 : Double.NaN;
			else
				if(str3!=null)
					return str1.equals(str3) ? x1 : Double.NaN;
				else
					return x1;
		else
			if(str2!=null)
				if(str3!=null)
					return str2.equals(str3) ? x2 : Double.NaN;
				else
					return x2;
			else
				return x3;
	}

	/**
	 * This function can be called only after the plugin is run.
	 * @return logP of ionic species
	 */
	public double getlogPMicro() {
		return logPMicro[0];
	}

	/**
	 * This function can be called only after the plugin is run.
	 * @return logP of nonionic species
	 */
	public double getlogPNonionic() {
		return logPNonionic[0];
	}

	/**
	 * This function can be called only after the plugin is run.
	 * @return logD at pI
	 */
	public double getlogDpI() {
		return logDpI[0];
	}

	/**
	 * This function can be called only after the plugin is run.
	 * @return logP at the given pH
	 */
	public double getlogPTrue() {
		return logPTrue[0];
	}

	/**
	 * Calculates the atomic logP increment of an atom that belongs to the sketched molecule
	 * with respect to the structures that passed to the plugin via {@link #setMolecule(Molecule mol)} method signature(s).
	 * @param index the index of the atom within the combined force field input molecule.
	 * @return the atomic logP increment for the predefined neutralized form.
	 */
	public double getAtomlogPIncrement(int index) {
		if (atomicIncrements == null) {
			// The increments are computed lazily with the IONIC method type and cached until the
			// next run(). The predictor's previous method type is restored afterwards so later
			// predictions are unaffected.
			LogPPredictor.MethodType previousMethod = logPPredictor.getLogPMethod();
			logPPredictor.setLogPMethod(LogPPredictor.MethodType.IONIC);
			atomicIncrements = logPPredictor.predictAtomicIncrements(mol);
			logPPredictor.setLogPMethod(previousMethod);
		}
		int idx = getAtomIndex(index);
		// getAtomIndex may return -1, or an index past the increment array, for atoms that are not
		// in the calculated molecule; such atoms get NaN, which is shown as an empty label.
		if(idx != -1 && idx < this.atomicIncrements.length)
			return atomicIncrements[idx];
		else
			return Double.NaN;
	}

	/**
	 * Calculates the atomic logP increment of an atom that belongs to the sketched molecule
	 * with respect to the structures that passed to the plugin via {@link #setMolecule(Molecule mol)} method signature(s).
	 * @param index the index of the atom within the combined force field input molecule.
	 * @return the atomic logP increment for the predefined neutralized form.
	 * @deprecated use {@link #getAtomlogPIncrement(int) getAtomlogPIncrement()} instead.
	 */
	@Deprecated(forRemoval = true)
	@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
	public double getAtomlogPHIncrement(int index) {
		return getAtomlogPIncrement(index);
	}

	/**
	 * Calculates the structural logP increment of the molecule
	 * that passed to the plugin via {@link #setMolecule(Molecule mol)} method signature(s).
	 * @return the structural logP increment
	 */
	public double getStructurallogPIncrement() {
		// This predicts anew on each call, with no caching; index 0 is the value, and the error is
		// discarded.
		return logPPredictor.predictStructuralIncrement(mol)[0];
	}

	public Object[] getResultTypes() {
		return types;
	}

	public Object[] getUserTypes() {
		return utypes;
	}

	public String getTypeString(Object type) {
		String typestr = type.toString();
		if (typestr.equalsIgnoreCase("logPMicro"))
			return "logP of ionic species";
		if (typestr.equalsIgnoreCase("logPNonionic"))
			return "logP of nonionic species";
		if (typestr.equalsIgnoreCase("logDpI"))
			return "logD at pI";
		if (typestr.equalsIgnoreCase("logPTrue"))
			return pHSet ? "logP of major-ms" : "logP";
		if (typestr.equalsIgnoreCase("structuralincrement"))
			return "Structural increment";
		return typestr;
	}

	public int getResultDomain(Object type) {
		String typestr = type.toString().toLowerCase();

		// 2: molecular result, 1: atomic result
		if (typestr.startsWith("log") || typestr.equals("structuralincrement")) {
			return 2;
		} else {
			return 1;
		}
	}

	@Override
	public int getResultCount(Object type) {
		String typestr = type.toString().toLowerCase();

		if (typestr.startsWith("log") || typestr.equals("structuralincrement")) {
			return 1;
		} else {
			return getAtomCount();
		}
	}

	@Override
	public Object getResult(Object type, int index) throws PluginException {
		return getResult(type, index, 0);
	}

	@Override
	public double getStandardError(Object type, int index) {
		return getResult(type, index, 1);
	}

	private double getResult(Object type, int index, int resultIndex) {

		String typestr = type.toString();

		if (typestr.equalsIgnoreCase("increments")) {
			// Atomic and structural increments have no standard error, so index 1 always yields
			// NaN.
			return resultIndex == 0 ? getAtomlogPIncrement(index) : Double.NaN;
		} else if (typestr.equalsIgnoreCase("inch") || typestr.equalsIgnoreCase("implh")) {
			return resultIndex == 0 ? getAtomlogPIncrement(index) : Double.NaN;
		} else if (typestr.equalsIgnoreCase("structuralincrement")) {
			return resultIndex == 0 ? getStructurallogPIncrement() : Double.NaN;
		} else if (typestr.equalsIgnoreCase("logPNonionic")) {
			return logPNonionic[resultIndex];
		} else if (typestr.equalsIgnoreCase("logDpI")) {
			return logDpI[resultIndex];
		} else if (typestr.equalsIgnoreCase("logPTrue")) {
			return logPTrue[resultIndex];
		} else if (typestr.equalsIgnoreCase("logP")) {
			return logPSingle[resultIndex];
		} else {
			// "logPMicro" and any other unmatched type fall through to the ionic result.
			return logPMicro[resultIndex];
		}
	}

	@Override
	public String getResultAsString(Object type, int index, Object result) throws PluginException {
		String typestr = type.toString();
		if (!(result instanceof Double)) {
			throw new PluginException("Result is not a Double object: " + result);
		}

		double x = (Double) result;

		// For "inch"/"implh", a zero increment is shown as an empty string, the same as NaN. For
		// every other type, zero is printed and only NaN becomes empty.
		if ((x != 0 && !Double.isNaN(x)) || (!typestr.equalsIgnoreCase("inch") && !typestr.equalsIgnoreCase("implh"))) {
			if (Double.isNaN(x)) {
				// signal that there is no valid result
				return "";
			}
			return format(x);
		} else {
			return "";
		}
	}

	@Override
	public Molecule getResultMolecule() throws PluginException {
		Molecule mol = getDisplayMolecule();
		for (int t = 0; t < types.length; t++) {
			Object type = types[t];
			if (getResultDomain(type) == 1) {
				// Atom labels are filled from the last atom to the first; each atom gets its own
				// label, so the order does not change the result.
				for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
					Object result = getResult(type, i);
					String label = getResultAsString(type, i, result);
					mol.getAtom(i).setExtraLabel(label);
				}
			} else {
				Object result = getResult(type, 0);
				final double error = getStandardError(type, 0);
				// A standard error is appended as " ± err" only when it is not NaN.
				final String errorString = Double.isNaN(error) ? "" : " \u00B1 " + format(error);
				mol.setProperty(type.toString(), getResultAsString(type, 0, result) + errorString);
			}
		}
		// When increments are shown, the structural increment is added as a property only when its
		// magnitude exceeds 0.001. This also triggers a fresh structural prediction.
		if(Arrays.asList(types).contains("increments") && Math.abs(this.getStructurallogPIncrement()) > STRUCTURAL_INCREMENT_DISPLAY_LIMIT) {
			mol.setProperty(
					getTypeString("structuralincrement"),
					getResultAsString("structuralincrement", 0,
							getResult("structuralincrement", 0)));
		}

		if (keepHydrogens) {
			restoreExplicitHydrogens(mol);
		}

		return mol;
	}

	@Override
	public void standardize(Molecule mol) {
		mol.ungroupSgroups();
		// The explicit hydrogens are made implicit before the ionic groups are standardized and
		// aromaticity is recomputed. The mask value is passed to Hydrogenize unchanged.
		Hydrogenize.convertExplicitHToImplicit(mol, 49151);

		standardizeIonicGroups(mol);

		// recompute aromaticity
		mol.dearomatize();
		mol.aromatize(1);
		CleanUtil.setCTWigglyBond(mol);
	}


	/**
	 * An internal method.
	 * @return whether the standard errors of the results are requested
	 */
	public boolean needError() {
		return needError;
	}

}
