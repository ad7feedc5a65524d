package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

/**
 * Standardizer action that runs the molecule's aromatization with the model chosen by the
 * persisted type, which defaults to the general model.
 */
@StandardizerActionInfo(
    name = "Aromatize",
    description = "Aromatizes the molecule",
    actionStringToken = "aromatize",
    iconPath = "/beldetia/standardizer/actions/icons/aromatize24.png",
    editorClassName = "beldetia.standardizer.actions.editors.AromatizeActionEditor",
    xmlToken = "Aromatize",
    helpText = "Converts to aromatic form",
    license = "no license"
    )
@PublicApi
public final class AromatizeAction extends AbstractStandardizerAction {

    /**
     * Parameter key whose value is parsed by Type.parse; an unrecognized value marks the action
     * invalid.
     */
    public static final String TYPE_KEY  = "type";    

    /**
     * The aromatization types
     */
    public enum Type {

        /** Basic aromatization. */
        BASIC(1),
        /** General (Daylight) model. */
        GENERAL(2),
        /** Loose aromatization. */
        LOOSE(3);

        /**
         * Numeric model code paired with each constant: 1, 2 or 3.
         */
        private final int code;

        Type(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            switch (this) {
                case BASIC:
                    return "basic";
                case GENERAL:
                    return "general";
                case LOOSE:
                    return "loose";
                default:
                    return null;
            }
        }

        /**
         * Case-insensitive. "basic", "beldetia" and "1" map to BASIC, "loose" to LOOSE, "general"
         * and "daylight" to GENERAL. Anything else, including null, returns null.
         */
        public static Type parse(String type) {
            if ("basic".equalsIgnoreCase(type) || "beldetia".equalsIgnoreCase(type) || "1".equalsIgnoreCase(type)) {
                return BASIC;
            }
            if ("loose".equalsIgnoreCase(type)) {
                return LOOSE;
            }
            if ("general".equalsIgnoreCase(type) || "daylight".equalsIgnoreCase(type)) {
                return GENERAL;
            }
            return null;
        }
    }
    /**
     * The type of aromatization.
     */
    @Persistent(alias = "Type")
    private Type type = Type.GENERAL;

    /**
     * Creates an aromatization standardizer action
     * 
     * @param params the action parameters
     */
    public AromatizeAction(Map<String, String> params) {
        super(params);

        // With no parameters the default GENERAL type stays in place.
        if (params == null) {
            return;
        }
        if (params.containsKey(TYPE_KEY)) {
            type = Type.parse(params.get(TYPE_KEY));
            // An unparsable type leaves the field null and the action invalid. standardize1 would
            // then fail when it switches on the null type.
            if (type == null) {
                setValid(false);
            }
        }
        // Flag keys are checked after the type key and override it. If both loose and basic flags
        // are present, basic wins because it is applied last.
        if (params.containsKey("l") || params.containsKey("loose")) {
            setType(Type.LOOSE);
        }
        if (params.containsKey("b") || params.containsKey("basic")) {
            setType(Type.BASIC);
        }
    }

    /**
     * Sets the type of aromatization.
     * 
     * @param type the type of aromatization
     */
    public void setType(Type type) {
        Type old = this.type;
        this.type = type;
        support.firePropertyChange(TYPE_KEY, old, this.type);
    }

    /**
     * Gets the previously set type of aromatization.
     * 
     * @return the type of aromatization.
     */
    public Type getType() {
        return this.type;
    }

    /**
     * Aromatizes the input molecule.
     * 
     * @param molecule the molecule to standardize. Should not be <tt>null</tt>.
     * @return the changes on the input molecule.
     * @see AbstractStandardizerAction#standardize(Molecule)
     */
    @Override
    protected Changes standardize1(Molecule molecule) {

        // The literal codes passed here match Type.getCode for each constant.
        switch (this.type) {
            case BASIC:
                molecule.aromatize(1);
                break;
            case GENERAL:
                molecule.aromatize(2);
                break;
            case LOOSE:
                molecule.aromatize(3);
                break;
            default:
                // do nothing
        }

        //changes on molecule cant be distincted        
        return null;
    }

    /**
     * @see Object#clone()
     */
    @Override
    public AromatizeAction clone() throws CloneNotSupportedException {
        // Type is an immutable enum constant, so sharing it between clone and original is enough.
        AromatizeAction clone = (AromatizeAction) super.clone();
        clone.type = getType();
        return clone;
    }

    /**
     * @see AbstractStandardizerAction#toString()
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(super.toString());

        result.append("[");

        result.append("type=");
        result.append(this.type);

        result.append("]");

        return result.toString();
    }
}
