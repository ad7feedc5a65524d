package beldetia.standardizer.actions;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.util.CleanUtil;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.standardizer.actions.changes.BondStereoChangeCollector;
import beldetia.struc.Molecule;
import beldetia.struc.stereo.EZConfiguration;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

/**
 * A standardizer action to change the presentation of cis-trans
 * double bond stereo information into crossed or wiggly form.
 */
@StandardizerActionInfo(
    name = "Convert Double Bonds",
    description = "Convert double bonds to wiggly bonds",
    actionStringToken = "convertdoublebonds",
    iconPath = "/beldetia/standardizer/actions/icons/convert_double_bonds24.png",
    editorClassName = "beldetia.standardizer.actions.editors.ConvertDoubleBondsActionEditor",
    xmlToken = "ConvertDoubleBonds",
    helpText = "Convert double bonds to wiggly bonds")
@PublicApi
public final class ConvertDoubleBondsAction extends AbstractStandardizerAction {

    public static final String TYPE_KEY = "type";
    
    /**
     * The type of double bond stereo
     */
    public enum Type {
        /**
         * Crossed format.
         */
        CROSSED,
        /**
         * Wiggly format.
         */
        WIGGLY;

        @Override
        public String toString() {
            switch (this) {
                case CROSSED:
                    return "Crossed";
                case WIGGLY:
                    return "Wiggly";
                default:
                    return null;
            }
        }

        public static Type parse(String type) {
            if ("crossed".equalsIgnoreCase(type)) {
                return CROSSED;
            }
            if ("wiggly".equalsIgnoreCase(type)) {
                return WIGGLY;
            }
            return null;
        }
    }
    /**
     * The type of known E-Z stereo of double bond
     */
    @Persistent(alias="Type")
    private Type type = Type.CROSSED;

    /**
     * Creates a standardizer action that converts cis-trans double bond stereo informations
     * of the molecule into crossed or wiggly bond format
     * 
     * @param params the action parameters
     */
    public ConvertDoubleBondsAction(Map<String, String> params) {
        super(params);

        if (params == null) {
            return;
        }
        if (params.containsKey(TYPE_KEY)) {
            type = Type.parse(params.get(TYPE_KEY));
            if (type == null) {
                setValid(false);
            }
        }
        if (params.containsKey("wiggly")) {
            setType(Type.WIGGLY);
        }
        if (params.containsKey("crossed")) {
            setType(Type.CROSSED);
        }
    }

    /**
     * Sets the type of E-Z stereo definition of double bond.
     * 
     * @param type the type of E-Z stereo of double bond
     */
    public void setType(Type type) {
        Type old = this.type;
        this.type = type;
        support.firePropertyChange(TYPE_KEY, old, this.type);
    }

    /**
     * Gets the previously set E-Z stereo of double bond.
     * 
     * @return the type of known E-Z stereo of double bond.
     */
    public Type getType() {
        return this.type;
    }

    /**
     * Converts cis-trans double bond stereo informations
     * of the input molecule into crossed or wiggly bond format.
     * 
     * @param molecule the molecule to standardize. Should not be <tt>null</tt>.
     * @return the changes to the input molecule
     * @see AbstractStandardizerAction#standardize1(Molecule)
     */
    @Override
    protected Changes standardize1(Molecule molecule) {
        // The graph invariant from before cleaning lets the code detect whether the clean step
        // changed the molecule.
        long invariant = molecule.getGrinvCC();

        // Only 0D molecules that contain E/Z double bonds are cleaned to 2D, so the bonds gain a
        // drawable form.
        if (molecule.getDim() == 0 && hasDoubleCisOrTransBond(molecule)) {
            Cleaner.clean(molecule, 2, null);
        }

        boolean modified = invariant != molecule.getGrinvCC();
        Changes changes = new Changes(molecule);
        
        switch (this.type) {
            case CROSSED:
                // The crossed or wiggly conversion is called whether or not the clean step
                // has changed the molecule.
                modified = CleanUtil.setCTCrossedBond(molecule) || modified;
                changes.setModified(modified);
                break;
            case WIGGLY:
                modified = CleanUtil.setCTWigglyBond(molecule) || modified;
                changes.setModified(modified);
                break;
            default:
        }      
        // Atom changes from the stereo conversion are gathered after the switch.
        new BondStereoChangeCollector().collect(molecule, changes);
        return changes;
    }

    /**
     * Gets if the molecule has any E-Z cis or trans double bond.
     * 
     * @param molecule molecule to query.
     *
     * @return <tt>true</tt> if the molecule has any E-Z cis or trans
     *         double bond, <tt>false</tt> otherwise.
     */
    private static boolean hasDoubleCisOrTransBond(Molecule molecule) {
        for (int i = 0; i < molecule.getBondCount(); i++) {
            // Matches bonds whose stereo is E_OR_Z.
            if (molecule.getEZStereo(molecule.getBond(i)) == EZConfiguration.E_OR_Z) {
                return true;
            }
        }// Next bond i
        return false;
    }
    
    /**
     * @see Object#clone()
     */
    @Override
    public ConvertDoubleBondsAction clone() throws CloneNotSupportedException {
        ConvertDoubleBondsAction clone = (ConvertDoubleBondsAction) super.clone();
        clone.type = getType();
        return clone;
    }
    
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(super.toString());

        result.append("[");

        result.append(TYPE_KEY);
        result.append("=");
        result.append(this.type);

        result.append("]");

        return result.toString();
    }
}
