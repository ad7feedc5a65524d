package beldetia.standardizer.actions;

import beldetia.calculations.EnhStereoConverter;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.standardizer.actions.changes.DescriptorBasedChangeDetectorUtil;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converts to enhanced stereo. <BR>
 * 
 * Property keys:
 * <ul>
 * <li>"defaultnonabsstereogroup" (optional) <BR>
 *     Valid values: {@link ConvertToEnhancedStereoAction#AND}, {@link ConvertToEnhancedStereoAction#OR}</BR>
 * <li>"absstereo" (optional) <BR>
 *     Valid values: <code>true</code>, <code>false</code></BR>
 *     Effective if "enforceabsstereo" is <code>false</code>.
 * <li>"enforceabsstereo" (optional) <BR>
 *     Valid values: <code>true</code>, <code>false</code></BR>
 * </ul>
 */
@StandardizerActionInfo(
                name = "Convert to Enhanced Stereo",
                description = "Converts to enhanced stereo",
                actionStringToken = "converttoenhancedstereo",
                iconPath = "/beldetia/standardizer/actions/icons/convert_to_enhanced_stereo24.png",
		editorClassName = "beldetia.standardizer.actions.editors.ConvertToEnhancedStereoActionEditor",
                xmlToken = "ConvertToEnhancedStereo",
                tags = "Stereo",
		helpText = "Converts to enhanced stereo")
@PublicApi
public final class ConvertToEnhancedStereoAction extends AbstractStandardizerAction {

	public static final String AND = "and";
	public static final String OR = "or";

	public static final String PROPERTY_KEY_STEREO_GROUP = "defaultnonabsstereogroup";
	public static final String PROPERTY_KEY_TYPE = "type"; // alias for PROPERTY_KEY_STEREO_GROUP
	public static final String PROPERTY_KEY_ABSOLUTE = "absolute"; // alias for PROPERTY_KEY_ABSSTEREO
	public static final String PROPERTY_KEY_ABSSTEREO = "absstereo";
	public static final String PROPERTY_KEY_ENFORCE_ABS = "enforceabsstereo";

	@Persistent(alias = "DefaultNonAbsStereoGroup")
	private String type = AND; //and, or (non-abs)
	@Persistent(alias = "AbsStereo")
	private boolean absStereo = false;
	@Persistent(alias = "EnforceAbsStereo")
	private boolean enforceAbsStereo = false;

	/**
	 * Creates an enhanced stereo converter action object.
	 * @param params Configuration parameters are supplied within a map.
         */
	public ConvertToEnhancedStereoAction(Map<String, String> params) {
		super(params);

		if (params != null) {
			// Either spelling of the absolute flag turns it on; a false or missing value leaves
			// the default, so the flag can only be set here, never cleared.
			if (anyBooleanPropertyTrue(params, PROPERTY_KEY_ABSOLUTE, PROPERTY_KEY_ABSSTEREO)) {
				absStereo = true;
			}
			if (anyBooleanPropertyTrue(params, PROPERTY_KEY_ENFORCE_ABS)) {
				enforceAbsStereo = true;
			}
			// Later checks override earlier ones: "type" is applied first, then
			// "defaultnonabsstereogroup", then a bare "and" key, then a bare "or" key, so "or"
			// wins if several are present.
			if (params.containsKey(PROPERTY_KEY_TYPE)) {
				setType(params.get(PROPERTY_KEY_TYPE));
			}
			if (params.containsKey(PROPERTY_KEY_STEREO_GROUP)) {
				setType(params.get(PROPERTY_KEY_STEREO_GROUP));
			}
			// Only the presence of the key counts, not its value, so "and=0" still selects AND.
			if (params.containsKey(AND)) { //not and=1
				setType(AND);
			}
			if (params.containsKey(OR)) {
				setType(OR);
			}
		}
	}

	/**
	 * Sets the type. Valid values are: {@link #AND}, {@link #OR}.
         */
	public void setType(final String type) {
		// An unknown value marks the action invalid and keeps the previous type; a null argument
		// throws NullPointerException.
		if (!type.equals(AND) && !type.equals(OR)) {
			setValid(false);
		} else {
			String old = this.type;
			this.type = type;
			this.support.firePropertyChange(PROPERTY_KEY_TYPE, old, type);
		}
	}
        
	public String getType() {
		return type;
	}

	/**
	 * If true the legacy absolute conversion is used,
	 * else the non-abs groups are used.
	 * Effective only if {@link #setEnforceAbsStereo(boolean)}
	 * is <code>false</code>.
         */
	public void setAbsStereo(boolean absStereo) {
		boolean old = this.absStereo;
		this.absStereo = absStereo;
		this.support.firePropertyChange(PROPERTY_KEY_ABSOLUTE, old, absStereo);
	}
		
	public boolean isAbsStereo() {
		return absStereo;
	}

	/**
	 * If true the stereo is converted to absolute.
	 */
	public boolean isEnforceAbsStereo() {
		return this.enforceAbsStereo;
	}

	/**
	 * If true the stereo is converted to absolute.
	 */
	public void setEnforceAbsStereo(boolean enforceAbsStereo) {
		boolean old = this.enforceAbsStereo;
		this.enforceAbsStereo = enforceAbsStereo;
		// Fires under the "absolute" property name, the same one setAbsStereo uses, so listeners
		// cannot tell the two apart.
		this.support.firePropertyChange(PROPERTY_KEY_ABSOLUTE, old, enforceAbsStereo);
	}

	@Override
	protected Changes standardize1(final Molecule molecule) {
		return DescriptorBasedChangeDetectorUtil.executeAction(
			molecule,
			m -> {
				// Precedence: enforcing absolute wins, then legacy absolute (set on the molecule
				// or by the flag), then the configured non-absolute group type.
				if (enforceAbsStereo) {
					EnhStereoConverter.convertToAbs(molecule);
				} else if (molecule.isAbsStereo() || absStereo) {
					EnhStereoConverter.convertAbsLegacy(molecule, true);
				} else if (type.equals(AND)) {
					EnhStereoConverter.convert(molecule, 3); // AND group
				} else if (type.equals(OR)) {
					EnhStereoConverter.convert(molecule, 2); // OR group
				}
			},
			m -> getStereoGroupCounts(m)
		);
	}

	/**
	 * Fingerprint used to detect a change: atom counts in ABS, AND and OR groups, always in that
	 * order.
	 */
	private List<Long> getStereoGroupCounts(Molecule molecule) {
		List<Long> counts = new ArrayList<>();

		counts.add(getGroupCount(molecule, 1)); // ABS group

		counts.add(getGroupCount(molecule, 3)); // AND group
		counts.add(getGroupCount(molecule, 2)); // OR group

		return counts;
	}

	private long getGroupCount(Molecule molecule, int stereoGroupType) {
		return molecule.atoms().stream().filter(a -> a.getStereoGroupType() == stereoGroupType).count();
	}

	@Override
	public ConvertToEnhancedStereoAction clone() throws CloneNotSupportedException {
		// enforceAbsStereo is not reassigned here and keeps whatever the superclass clone copied.
		ConvertToEnhancedStereoAction clone = (ConvertToEnhancedStereoAction) super.clone();
		clone.type = getType();
		clone.absStereo = isAbsStereo();
		return clone;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(super.toString());
		result.append("[type=");
		result.append(this.type);
		result.append(",absoluteLegacy=");
		result.append(this.absStereo);
		result.append("]");
		return result.toString();
	}
}
