/*
 * Chooses how isotopic hydrogens are written. In DT mode, each hydrogen with a non-zero mass
 * number whose symbol is neither D nor T gets the special-symbol preference set to true. In 2H3H
 * mode, each such hydrogen currently shown as D or T gets the preference set to false. Only atoms
 * whose preference is changed are recorded, so a second run in the same mode records nothing. The
 * type comes from the "type" key or from the flag keys "DT" and "2H3H".
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

@StandardizerActionInfo(
    name = "Set Hydrogen Isotope Symbol",
    description = "Sets the atom symbols to use for hydrogen isotopes",
    actionStringToken = "sethydrogenisotopesymbol",
    iconPath = "/beldetia/standardizer/actions/icons/clear_isotopes24.png",
    editorClassName = "beldetia.standardizer.actions.editors.SetHydrogenIsotopeSymbolActionEditor",
    xmlToken = "SetHydrogenIsotopeSymbol",
    helpText = "Sets to use D/T or 2H/3H atom symbols for hydrogen isotopes"
)
@PublicApi
public final class SetHydrogenIsotopeSymbolAction extends AbstractStandardizerAction {

    public static final String TYPE_KEY = "type";

    /**
     * parse accepts "DT" or "2H3H" in any case, the same names that toString writes, and returns
     * null for any other string.
     */
    public enum Type {

        ISOTOPE_DT,
        ISOTOPE_2H3H;

        @Override
        public String toString() {
            switch (this) {
                case ISOTOPE_DT: {
                    return "DT";
                }
                case ISOTOPE_2H3H: {
                    return "2H3H";
                }
            }
            return null;
        }

        public static Type parse(String type) {
            if ("DT".equalsIgnoreCase(type)) {
                return ISOTOPE_DT;
            }
            if ("2H3H".equalsIgnoreCase(type)) {
                return ISOTOPE_2H3H;
            }
            return null;
        }
    }

    @Persistent(alias = "Type")
    private Type type = Type.ISOTOPE_DT;

    /**
     * The "type" key is read first, then the flag keys override it in order, so when both "DT" and
     * "2H3H" are present the result is ISOTOPE_2H3H. An unparsable type marks the action invalid,
     * and a later flag key does not make it valid again.
     */
    public SetHydrogenIsotopeSymbolAction(Map<String, String> params) {
        super(params);
        if (params != null) {
            if (params.containsKey(TYPE_KEY)) {
                type = Type.parse(params.get(TYPE_KEY));
                if (type == null) {
                    setValid(false);
                }
            }
            if (params.containsKey("DT")) {
                setType(Type.ISOTOPE_DT);
            }
            if (params.containsKey("2H3H")) {
                setType(Type.ISOTOPE_2H3H);
            }
        }
    }

    /**
     * Accepts null without a check; a null type matches neither branch in standardize1, so no atom
     * is changed.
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
        Changes changes = new Changes(molecule);
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            // Atom is isotope of hydrogen?
            if (atom.getAtno() == 1 && atom.getMassno() != 0) {
                // A hydrogen that already shows D or T is skipped in this mode, and only atoms
                // whose preference is actually set are recorded.
                if (type == Type.ISOTOPE_DT && !atom.getSymbol().equals("D") && !atom.getSymbol().equals("T")) {
                    atom.setSpecIsotopeSymbolPreferred(true);
                    changes.addAtom(atom, false);
                } else if (type == Type.ISOTOPE_2H3H && (atom.getSymbol().equals("D") || atom.getSymbol().equals("T"))) {
                    atom.setSpecIsotopeSymbolPreferred(false);
                    changes.addAtom(atom, false);
                }
            }
        }
        return changes;
    }

    @Override
    public SetHydrogenIsotopeSymbolAction clone() throws CloneNotSupportedException {
        SetHydrogenIsotopeSymbolAction clone = (SetHydrogenIsotopeSymbolAction) super.clone();
        // The type is an enum constant, so copying the reference is enough.
        clone.type = getType();
        return clone;
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder(super.toString());
        result.append("[");
        result.append(TYPE_KEY).append("=");
        // Prints the short name "DT" or "2H3H", or "null" when no type is set.
        result.append(type);
        result.append("]");
        return result.toString();
    }
}
