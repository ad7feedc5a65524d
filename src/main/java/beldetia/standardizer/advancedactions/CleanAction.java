/*
 * Deprecated standardizer action that cleans a molecule's coordinates in one of four ways, steered
 * by a type and a dimension. The constructor reads the parameter map in a fixed order: dimension
 * first, then type and templates, then shortcut flags whose setters can overwrite earlier choices.
 * Every setter calls validate, so the valid flag reflects the last call rather than every earlier
 * check. standardize1 resolves an undefined dimension per molecule, dispatches on the type, and
 * returns null or throws.
 */
package beldetia.standardizer.advancedactions;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolExporter;
import beldetia.sss.search.SearchException;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.util.config.ConfigTools;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.IOException;
import java.util.Map;

/**
 * This class is responsible for the cleaning action.
 */
@StandardizerActionInfo(description = "Cleans the molecule graph", name = "Clean", actionStringToken = "clean", xmlToken = "Clean", 
			helpText = "Cleans the molecule graph")
@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
public final class CleanAction extends AbstractStandardizerAction {
	public static enum Type {
		PARTIAL, FULL, TEMPLATEBASED, REMOVEZCOORDINATE;

		@Override
		public String toString() {
			String s = "";
			switch (this) {
			case PARTIAL:
				s = "Partial";
				break;
			case FULL:
				s = "Full";
				break;
			case TEMPLATEBASED:
				s = "TemplateBased";
				break;
			case REMOVEZCOORDINATE:
				s = "RemoveZCoordinate";
				break;
			}
			return s;
		}

		/**
		 * Matching ignores case, and any other string, including null, yields null, which the
		 * constructor then marks as invalid.
		 */
		public static Type parse(String type) {
			if ("full".equalsIgnoreCase(type))
				return FULL;
			else if ("partial".equalsIgnoreCase(type))
				return PARTIAL;
			else if ("removeZCoordinate".equalsIgnoreCase(type))
				return REMOVEZCOORDINATE;
			else if ("templatebased".equalsIgnoreCase(type))
				return TEMPLATEBASED;
			else
				return null;
		}
	}

	/**
	 * Both keys set the dimension; "dim" is read after "dimension", so it wins when both are
	 * given.
	 */
	public static final String DIM_KEY = "dim";
	public static final String DIMENSION_KEY = "dimension";
	public static final String TYPE_KEY = "type";
	public static final String TEMPLATE_FILE_KEY = "templatefile";
	public static final String PARTIAL_CLEAN_KEY = "partialcleanneeded";

	@Persistent(alias = "Type")
	private Type type;

	// -1 - undefined, 2 - 2D, 3 - 3D
	@Persistent(alias = "Dim")
	private int dimension;
	private Molecule[] templates;
	/**
	 * Built on the first template-based standardize1 call and reused for every later molecule.
	 */
	private TemplateBasedClean tbCleaner;
	private String workingDir;
	private String templateFile;

	/**
	 * Constructs a new <code>CleanAction</code> with the parameters from the Map. The keys will be converted to textual
	 * format.
	 * 
	 * @param params a Map object containing the parameters.
	 */
	public CleanAction(Map<String, String> params) {
		super(params);

		type = Type.PARTIAL;
		// -1 means undefined; standardize1 then takes the dimension of each molecule processed.
		dimension = -1;

		// A non-numeric value makes Integer.parseInt throw NumberFormatException, so construction
		// fails rather than marking the action invalid.
		if (params.containsKey(DIMENSION_KEY))
			dimension = Integer.parseInt(params.get(DIMENSION_KEY));
		if (params.containsKey(DIM_KEY))
			dimension = Integer.parseInt(params.get(DIM_KEY));

		// This and the other setValid(false) calls below can be overridden by a later setType or
		// setDimension, since validate recomputes the flag; for example "dim=4" plus "full" ends
		// valid with dimension 2.
		if (dimension != 2 && dimension != 3 && dimension != -1) setValid(false);

		if (params.containsKey("configPath")) {
			workingDir = params.get("configPath");
		}
		if (params.containsKey(TYPE_KEY)) {
			type = Type.parse(params.get(TYPE_KEY));
			if (type == null) {
				setValid(false);
			} else if (type == Type.TEMPLATEBASED) {
				String templates = params.get("templates");
				templateFile = params.get(TEMPLATE_FILE_KEY);

				// Must run after the dimension keys are read: it throws when dimension is 3 and
				// otherwise forces dimension to 2.
				initializeTemplates(templates, templateFile);

				if (this.templates == null || this.templates.length == 0) {
					setValid(false);
				}
			} else if (type == Type.PARTIAL && dimension == 3) {
				setValid(false);
			}
		}
		// The flags are checked in this order, so the last present one wins; "full" plus "tb"
		// yields TEMPLATEBASED in 2D, and "3" selects a full clean in 3D.
		if (params.containsKey("full")) {
			setType(Type.FULL);
			setDimension(2);
		}
		if (params.containsKey("3")) {
			setType(Type.FULL);
			setDimension(3);
		}
		if (params.containsKey("tb")) {
			setType(Type.TEMPLATEBASED);
			setDimension(2);
		}
		if (params.containsKey("removezcoordinate")) {
			setType(Type.REMOVEZCOORDINATE);
			setDimension(2);
		}

	}

	/**
	 * A templates string takes precedence over a file; with neither, the templates field keeps its
	 * previous value.
	 */
	private void initializeTemplates(String templates, String file) {
		if (dimension == 3) {
			setValid(false);
			throw new IllegalArgumentException("Template based clean is not available in 3D");
		}
		dimension = 2;
		if (templates != null) {
			this.templates = readCleanTemplatesFromString(templates);
		} else if (file != null) {
			this.templates = readCleanTemplatesFromFile(file);
		}
	}

	public void setType(Type type) {
		Type old = this.type;
		this.type = type;
		validate();
		support.firePropertyChange("type", old, type);
	}

	public Type getType() {
		return this.type;
	}

	public String getTemplateFile() {
		return templateFile;
	}

	/**
	 * Sets the <code>Dimension</code> of the action.
	 * 
	 * @param dimension the cleaned dimension, 2 or 3
	 */
	public void setDimension(int dimension) {
		int old = this.dimension;
		this.dimension = dimension;
		support.firePropertyChange("dimension", old, dimension);
		validate();
	}
	
	/**
	 * Valid means the dimension is -1, 2 or 3, the type is set, PARTIAL is not combined with 3,
	 * and TEMPLATEBASED has at least one template; FULL with -1 is valid, PARTIAL with 3 is not.
	 */
	private void validate() {
		setValid(
				(this.dimension == -1 || this.dimension == 2 || this.dimension ==3)
				&& this.type != null
				&& ((this.type != Type.PARTIAL) || (this.dimension != 3))
				&& (this.type != Type.TEMPLATEBASED || (templates != null && templates.length > 0))
			);
	}

	/**
	 * Returns the <code>Dimension</code> of the action.
	 * 
	 * @return dimension of the clean
	 */
	public int getDimension() {
		return this.dimension;
	}

	@Override
	protected Changes standardize1(Molecule molecule) {
		// A local copy keeps the field at -1, so a 3D molecule is cleaned in 3D and the next 2D
		// molecule in 2D.
		int dimension = this.dimension;
		if (dimension == -1) {
			// Each molecule is cleaned in its own dimension; dimension 0 falls back to 2.
			dimension = molecule.getDim();
			if (dimension == 0)
				dimension = 2;
		}
		switch (this.type) {
		case FULL:
			Cleaner.clean(molecule, dimension, null);
			break;
		case PARTIAL:
			// No coordinates change here; listeners are only told that a partial clean is needed.
			support.firePropertyChange(PARTIAL_CLEAN_KEY, false, true);
			break;
		case REMOVEZCOORDINATE:
			// Only z is zeroed; the molecule's dimension is left as it was.
			for (MolAtom atom : molecule.getAtomArray()) {
				atom.setZ(0);
			}
			break;
		case TEMPLATEBASED:
			if (tbCleaner == null) {
				tbCleaner = new TemplateBasedClean(templates);
			}
			try {
				// A null result from the template clean triggers a full 2D clean, but only for
				// molecules not already 2D.
				if (tbCleaner.clean(molecule) == null) {
					// just to '2D-ize' the molecule as well
					if (molecule.getDim() != 2) {
						Cleaner.clean(molecule, 2, null);
					}
				}
			} catch (SearchException e) {
				throw new IllegalArgumentException(e);
			}
			break;
		}
		return null;
	}

	private Molecule[] readCleanTemplatesFromFile(String file) {
		Molecule[] templates = null;
		try {
			// The "path" mode resolves the file against the configPath directory; a read failure
			// marks the action invalid and rethrows as IllegalArgumentException.
			templates = ConfigTools.getQueryMolecules(file, "path", workingDir);
		} catch (IOException e) {
			setValid(false);
			throw new IllegalArgumentException("Could not read template file", e);
		}
		return templates;
	}

	private Molecule[] readCleanTemplatesFromString(String mols) {
		Molecule[] templates = null;
		try {
			templates = ConfigTools.getQueryMolecules(mols, "string", null);
		} catch (IOException e) {
			setValid(false);
			throw new IllegalArgumentException("Could not read templates", e);
		}
		return templates;
	}

	@Override
	public CleanAction clone() throws CloneNotSupportedException {
		CleanAction clone = (CleanAction) super.clone();
		// The setters re-run validation and fire change events on the clone; each template
		// molecule is then copied with its own clone.
		clone.setType(getType());
		clone.setDimension(getDimension());
		clone.workingDir = workingDir;
		if (templates != null) {
			clone.templates = new Molecule[templates.length];
			for (int i = 0; i < templates.length; i++) {
				clone.templates[i] = templates[i].clone();
			}
		}
		return clone;
	}

	/**
	 * Sets the templates.
	 * 
	 * @param cleanTemplates cleanTemplates
	 */
	public void setTemplates(Molecule[] cleanTemplates) {
		templates = cleanTemplates;
		validate();
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(super.toString());
		result.append("[type=");
		result.append(type);
		result.append(", dimension=");
		result.append(dimension);
		result.append(", workingDir=");
		// A null working directory is printed as "DEFAULT".
		result.append(workingDir == null ? "DEFAULT" : workingDir);
		result.append(", template count=");
		result.append(templates == null ? 0 : templates.length);
		if (templates != null) {
			result.append(", templates=");
			for (Molecule template : templates) {
				try {
					result.append(MolExporter.exportToFormat(template, "cxsmarts"));
				} catch (IOException e) {
					// A template that cannot be exported as cxsmarts is left out of the string
					// after its stack trace is printed.
					e.printStackTrace();
				}
			}
		}
		result.append("]");
		return result.toString();
	}

	public Molecule[] getTemplates() {
		return templates;
	}
}
