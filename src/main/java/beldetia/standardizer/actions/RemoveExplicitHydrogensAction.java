/*
 * Converts a molecule's explicit hydrogen atoms to implicit ones and reports which hydrogens
 * disappeared. Thirteen boolean options are filled from a parameter map in the constructor or
 * through the setters, and are persisted under their aliases. standardize1 folds the options into
 * one bit mask for Hydrogenize.convertExplicitHToImplicit. It compares the hydrogens present
 * before and after that call, and records the removed ones in a Changes object.
 */
package beldetia.standardizer.actions;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This action removes explicit hydrogen atoms from the structure.
 *
 */
@StandardizerActionInfo(name = "Remove Explicit Hydrogens",
        description = "Removes explicit hydrogens from the molecule",
        actionStringToken = "removeexplicith,dehydrogenize,implh",
        editorClassName = "beldetia.standardizer.actions.editors.RemoveExplicitHydrogensActionEditor",
        iconPath = "/beldetia/standardizer/actions/icons/dehydrogenize24.png",
        xmlToken = "RemoveExplicitH,Dehydrogenize,ImplH",
        helpText = "Removes explicit hydrogens the molecule",
        license = "no license")
@PublicApi
public final class RemoveExplicitHydrogensAction extends AbstractStandardizerAction {
    /**
     * The constructor turns an option on for any value that is not this string, ignoring case, so
     * "yes", "1" or an empty value all count as true.
     */
    private static final String FALSE_VALUE = "false";
    /**
     * Each key serves as both the persistence alias of its field and the property name fired by
     * its setter, so changing one of these strings changes both.
     */
    public static final String PROPERTY_KEY_LONELY = "Lonely";
    public static final String PROPERTY_KEY_CHARGED = "Charged";
    public static final String PROPERTY_KEY_MAPPED = "Mapped";
    public static final String PROPERTY_KEY_ISOTOPIC = "Isotopic";
    public static final String PROPERTY_KEY_RADICAL = "Radical";
    public static final String PROPERTY_KEY_WEDGED = "Wedged";
    public static final String PROPERTY_KEY_H_CONNECTED = "Hconnected";
    public static final String PROPERTY_KEY_METAL_CONNECTED = "Metalconnected";
    public static final String PROPERTY_KEY_POLYMER_END_GROUP = "Polymerendgroup";
    public static final String PROPERTY_KEY_SGROUP_END = "Sgroupend";
    public static final String PROPERTY_KEY_SGROUP = "Sgroup";
    public static final String PROPERTY_KEY_VALENCE_ERROR = "Valenceerror";
    public static final String PROPERTY_KEY_BRIDGEHEAD = "Bridgehead";
    /**
     * Every option starts false except metalconnected, so an action built from an empty or null
     * map still sends one bit to the conversion.
     */
    @Persistent(alias = PROPERTY_KEY_LONELY)
    private boolean lonely = false;
    @Persistent(alias = PROPERTY_KEY_CHARGED)
    private boolean charged = false;
    @Persistent(alias = PROPERTY_KEY_MAPPED)
    private boolean mapped = false;
    @Persistent(alias = PROPERTY_KEY_ISOTOPIC)
    private boolean isotopic = false;
    @Persistent(alias = PROPERTY_KEY_RADICAL)
    private boolean radical = false;
    @Persistent(alias = PROPERTY_KEY_WEDGED)
    private boolean wedged = false;
    @Persistent(alias = PROPERTY_KEY_H_CONNECTED)
    private boolean hconnected = false;
    /**
     * This is the only option that defaults to true, and the only one the parameter map can switch
     * off.
     */
    @Persistent(alias = PROPERTY_KEY_METAL_CONNECTED)
    private boolean metalconnected = true;
    @Persistent(alias = PROPERTY_KEY_POLYMER_END_GROUP)
    private boolean polymerendgroup = false;
    @Persistent(alias = PROPERTY_KEY_SGROUP_END)
    private boolean sgroupend = false;
    @Persistent(alias = PROPERTY_KEY_SGROUP)
    private boolean sgroup = false;
    @Persistent(alias = PROPERTY_KEY_VALENCE_ERROR)
    private boolean valenceerror = false;
    @Persistent(alias = PROPERTY_KEY_BRIDGEHEAD)
    private boolean bridgehead = false;

    /**
     * Keys are read in lower case and are distinct from the capitalised aliases above. A null map
     * or an absent key leaves the field default. For example, "lonely"→"yes" sets lonely, while
     * "lonely"→"FALSE" leaves it false. A key mapped to a null value also enables the option,
     * because "false".equalsIgnoreCase(null) is false.
     */
    public RemoveExplicitHydrogensAction(Map<String, String> params) {
        super(params);
        if (params != null) {
            if (params.containsKey("lonely") && !FALSE_VALUE.equalsIgnoreCase(params.get("lonely"))) {
                lonely = true;
            }
            if (params.containsKey("isotopic") && !FALSE_VALUE.equalsIgnoreCase(params.get("isotopic"))) {
                isotopic = true;
            }
            if (params.containsKey("charged") && !FALSE_VALUE.equalsIgnoreCase(params.get("charged"))) {
                charged = true;
            }
            if (params.containsKey("radical") && !FALSE_VALUE.equalsIgnoreCase(params.get("radical"))) {
                radical = true;
            }
            if (params.containsKey("mapped") && !FALSE_VALUE.equalsIgnoreCase(params.get("mapped"))) {
                mapped = true;
            }
            if (params.containsKey("wedged") && !FALSE_VALUE.equalsIgnoreCase(params.get("wedged"))) {
                wedged = true;
            }
            if (params.containsKey("hconnected") && !FALSE_VALUE.equalsIgnoreCase(params.get("hconnected"))) {
                hconnected = true;
            }
            // Unlike the other keys, this one goes through Boolean.parseBoolean, so only "true" in
            // any case keeps it on. "yes", an empty string or a null value all set it to false.
            if (params.containsKey("metalconnected")) {
                metalconnected = Boolean.parseBoolean(params.get("metalconnected"));
            }
            if (params.containsKey("polymerendgroup") && !FALSE_VALUE.equalsIgnoreCase(params.get("polymerendgroup"))) {
                polymerendgroup = true;
            }
            if (params.containsKey("sgroupend") && !FALSE_VALUE.equalsIgnoreCase(params.get("sgroupend"))) {
                sgroupend = true;
            }
            if (params.containsKey("valenceerror") && !FALSE_VALUE.equalsIgnoreCase(params.get("valenceerror"))) {
                valenceerror = true;
            }
            if (params.containsKey("sgroup") && !FALSE_VALUE.equalsIgnoreCase(params.get("sgroup"))) {
                sgroup = true;
            }
            if (params.containsKey("bridgehead") && !FALSE_VALUE.equalsIgnoreCase(params.get("bridgehead"))) {
                bridgehead = true;
            }
        }
    }

    @Override
    protected Changes standardize1(Molecule molecule) {
        Changes changes = new Changes(molecule);
        // The hydrogens are captured before conversion, because afterwards the ones that were
        // removed can no longer be found in the molecule.
        List<MolAtom> hydrogens = new ArrayList<>();
        for (MolAtom atom : molecule.getAtomArray()) {
            if (1 == atom.getAtno()) {
                hydrogens.add(atom);
            }
        }
        // option bits passed to Hydrogenize.convertExplicitHToImplicit
        int flags = 0;
        // Each enabled option ORs in its own bit, so the order of these ifs does not affect the
        // mask. For example, lonely and isotopic on, with metalconnected left at its default,
        // gives 1 | 2 | 0x8000 = 0x8003.
        if (lonely) {
            flags |= 1;
        }
        if (isotopic) {
            flags |= 2;
        }
        if (charged) {
            flags |= 4;
        }
        if (radical) {
            flags |= 8;
        }
        if (wedged) {
            flags |= 0x20;
        }
        if (mapped) {
            flags |= 0x10;
        }
        if (hconnected) {
            flags |= 0x40;
        }
        if (metalconnected) {
            flags |= 0x8000;
        }
        if (polymerendgroup) {
            flags |= 0x100;
        }
        if (valenceerror) {
            flags |= 0x400;
        }
        if (sgroup) {
            flags |= 0x800;
        }
        if (bridgehead) {
            flags |= 0x1000;
        }
        if (sgroupend) {
            flags |= 0x200;
        }
        // The conversion edits the molecule in place, and the hydrogens it decides to keep stay in
        // the atom array.
        Hydrogenize.convertExplicitHToImplicit(molecule, flags);
        // Hydrogens still present after conversion are dropped from the list, leaving only those
        // the conversion took out. For example, 5 hydrogens before and 2 after leaves 3 in the
        // list.
        for (MolAtom atom : molecule.getAtomArray()) {
            if (1 == atom.getAtno()) {
                hydrogens.remove(atom);
            }
        }
        // Only the hydrogens that actually vanished are reported, so kept ones never show up as
        // removed.
        changes.removeAllAtoms(hydrogens);
        return changes;
    }

    @Override
    public RemoveExplicitHydrogensAction clone() throws CloneNotSupportedException {
        // All thirteen options are copied so the clone converts with the same mask as this action.
        RemoveExplicitHydrogensAction clone = (RemoveExplicitHydrogensAction) super.clone();
        clone.lonely = this.lonely;
        clone.isotopic = this.isotopic;
        clone.charged = this.charged;
        clone.mapped = this.mapped;
        clone.radical = this.radical;
        clone.wedged = this.wedged;
        clone.hconnected = this.hconnected;
        clone.metalconnected = this.metalconnected;
        clone.polymerendgroup = this.polymerendgroup;
        clone.sgroupend = this.sgroupend;
        clone.sgroup = this.sgroup;
        clone.valenceerror = this.valenceerror;
        clone.bridgehead = this.bridgehead;
        return clone;
    }

    public boolean isLonely() {
        return lonely;
    }

    /**
     * Every setter keeps the previous value, assigns the new one, then fires a property change
     * under the matching key. Listeners therefore see the old and new values after the field has
     * already changed.
     */
    public void setLonely(boolean lonely) {
        boolean old = this.lonely;
        this.lonely = lonely;
        support.firePropertyChange(PROPERTY_KEY_LONELY, old, lonely);
    }

    public boolean isCharged() {
        return charged;
    }

    public void setCharged(boolean charged) {
        boolean old = this.charged;
        this.charged = charged;
        support.firePropertyChange(PROPERTY_KEY_CHARGED, old, charged);
    }

    public boolean isMapped() {
        return mapped;
    }

    public void setMapped(boolean mapped) {
        boolean old = this.mapped;
        this.mapped = mapped;
        support.firePropertyChange(PROPERTY_KEY_MAPPED, old, mapped);
    }

    public boolean isIsotopic() {
        return isotopic;
    }

    public void setIsotopic(boolean isotopic) {
        boolean old = this.isotopic;
        this.isotopic = isotopic;
        support.firePropertyChange(PROPERTY_KEY_ISOTOPIC, old, isotopic);
    }

    public boolean isRadical() {
        return radical;
    }

    public void setRadical(boolean radical) {
        boolean old = this.radical;
        this.radical = radical;
        support.firePropertyChange(PROPERTY_KEY_RADICAL, old, radical);
    }

    public boolean isWedged() {
        return wedged;
    }

    public void setWedged(boolean wedged) {
        boolean old = this.wedged;
        this.wedged = wedged;
        support.firePropertyChange(PROPERTY_KEY_WEDGED, old, wedged);
    }

    public boolean isHconnected() {
        return hconnected;
    }

    public void setHconnected(boolean hconnected) {
        boolean old = this.hconnected;
        this.hconnected = hconnected;
        support.firePropertyChange(PROPERTY_KEY_H_CONNECTED, old, hconnected);
    }

    public boolean isMetalconnected() {
        return metalconnected;
    }

    public void setMetalconnected(boolean metalconnected) {
        boolean old = this.metalconnected;
        this.metalconnected = metalconnected;
        support.firePropertyChange(PROPERTY_KEY_METAL_CONNECTED, old, metalconnected);
    }

    public boolean isPolymerendgroup() {
        return polymerendgroup;
    }

    public void setPolymerendgroup(boolean polymerendgroup) {
        boolean old = this.polymerendgroup;
        this.polymerendgroup = polymerendgroup;
        support.firePropertyChange(PROPERTY_KEY_POLYMER_END_GROUP, old, polymerendgroup);
    }

    public boolean isSgroupend() {
        return sgroupend;
    }

    public void setSgroupend(boolean sgroupend) {
        boolean old = this.sgroupend;
        this.sgroupend = sgroupend;
        support.firePropertyChange(PROPERTY_KEY_SGROUP_END, old, sgroupend);
    }

    public boolean isSgroup() {
        return this.sgroup;
    }

    public void setSgroup(boolean sgroup) {
        boolean old = this.sgroup;
        this.sgroup = sgroup;
        support.firePropertyChange(PROPERTY_KEY_SGROUP, old, sgroup);
    }

    public boolean isValenceerror() {
        return valenceerror;
    }

    public void setValenceerror(boolean valenceerror) {
        boolean old = this.valenceerror;
        this.valenceerror = valenceerror;
        support.firePropertyChange(PROPERTY_KEY_VALENCE_ERROR, old, valenceerror);
    }

    public boolean isBridgehead() {
        return bridgehead;
    }

    public void setBridgehead(boolean bridgehead) {
        boolean old = this.bridgehead;
        this.bridgehead = bridgehead;
        support.firePropertyChange(PROPERTY_KEY_BRIDGEHEAD, old, bridgehead);
    }
    
    @Override
    public String toString() {
        // The options are appended after the superclass text in a fixed order, for example
        // "[lonely=false,isotopic=false,...,bridgehead=false]".
        StringBuilder result = new StringBuilder(super.toString());

        result.append("[lonely=");
        result.append(lonely);
        result.append(",isotopic=");
        result.append(isotopic);
        result.append(",charged=");
        result.append(charged);
        result.append(",mapped=");
        result.append(mapped);
        result.append(",radical=");
        result.append(radical);
        result.append(",wedged=");
        result.append(wedged);
        result.append(",hconnected=");
        result.append(hconnected);
        result.append(",metalconnected=");
        result.append(metalconnected);
        result.append(",polymerendgroup=");
        result.append(polymerendgroup);
        result.append(",sgroupend=");
        result.append(sgroupend);
        result.append(",sgroup=");
        result.append(sgroup);
        result.append(",valenceerror=");
        result.append(valenceerror);
        result.append(",bridgehead=");
        result.append(bridgehead);
        result.append("]");
        return result.toString();
    }
}
