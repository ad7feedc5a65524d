/*
 * Flags a molecule's absolute stereo on or off as a standardizer step configured from a parameter
 * map. The constructor turns string parameters into a Type, standardize1 reads that Type for each
 * molecule, and the public setter reports changes to property listeners.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.Map;

/**
 * Sets or removes absolute stereo from molecules.
 * @deprecated It will be removed.
 */
@StandardizerActionInfo(name = "Absolute Stereo", description = "Sets or removes absolute stereo of the molecule", actionStringToken = "absolutestereo",
xmlToken = "AbsoluteStereo",
helpText = "Sets or removes absolute stereo of the molecule")
@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
@PublicApi
public final class AbsoluteStereoAction extends AbstractStandardizerAction {

    public static final String ACT_KEY = "act";
    public static final String TYPE_KEY = "type";

    public static enum Type {

        ADD, CLEAR;

        /**
         * ADD prints as "Set", one of the words parse accepts for ADD, so the printed form parses
         * back to the same value.
         */
        @Override
        public String toString() {
            if (this == CLEAR) {
                return "Clear";
            } else {
                return "Set";
            }
        }

        /**
         * Matching ignores case: "clear" or "remove" give CLEAR, "add" or "set" give ADD, and any
         * other text, null included, gives null.
         */
        public static Type parse(String type) {
            if ("clear".equalsIgnoreCase(type) || "remove".equalsIgnoreCase(type)) {
                return CLEAR;
            } else if ("add".equalsIgnoreCase(type) || "set".equalsIgnoreCase(type)) {
                return ADD;
            }
            return null;
        }
    }
    @Persistent(alias = "Act")
    private Type type = Type.ADD;

    /**
     * Keys are read in a fixed order and each later match overwrites the earlier one: type, then
     * act, then a bare clear key, then a bare set key. For {type=clear, set=} the result is ADD,
     * because the set key is checked last.
     */
    public AbsoluteStereoAction(Map<String, String> params) {
        super(params);
        if (params != null) {
            if (params.containsKey(TYPE_KEY)) {
                String typeString = params.get(TYPE_KEY);
                setType(typeString);
            }
            if (params.containsKey(ACT_KEY)) {
                String typeString = params.get(ACT_KEY);
                setType(typeString);
            }
            if (params.containsKey("clear")) {
                setType(Type.CLEAR);
            }
            if (params.containsKey("set")) {
                setType(Type.ADD);
            }
        }
    }

    /**
     * Unlike the public setter, this fires no property change event; an unrecognised string leaves
     * type null and marks the action invalid.
     */
    private void setType(String typeString) {
        type = Type.parse(typeString);
        if (type == null) {
            setValid(false);
        }
    }

    /**
     * Listeners receive the change under the key "type", with the old and new values.
     */
    public void setType(Type type) {
        Type old = this.type;
        this.type = type;
        support.firePropertyChange(TYPE_KEY, old, type);
    }

    public Type getType() {
        return type;
    }

    @Override
    protected Changes standardize1(Molecule molecule) {
        switch (type) {
            case CLEAR:
                molecule.setAbsStereo(false);
                break;
            // ADD turns the flag on only for molecules that
            // SetAbsoluteStereoAction.isAbsoluteStereoRelevant accepts and clears it for all
            // others, so ADD can still leave the flag off.
            case ADD:
                if (SetAbsoluteStereoAction.isAbsoluteStereoRelevant(molecule)) {
                    molecule.setAbsStereo(true);
                } else {
                    molecule.setAbsStereo(false);
                }
                break;
        }
        // The flag is changed in place on the molecule, and no change record is returned.
        return null;
    }

    @Override
    public AbsoluteStereoAction clone() throws CloneNotSupportedException {
        AbsoluteStereoAction clone = (AbsoluteStereoAction) super.clone();
        clone.type = getType();
        return clone;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(super.toString());
        result.append("[");
        result.append(TYPE_KEY);
        result.append("=");
        result.append(type);
        result.append("]");
        return result.toString();
    }
}
