/*
 * Reduces a multi-fragment structure by choosing one connected fragment and then either deleting
 * it or keeping only it. Two enums configure the action: Method picks smallest versus largest and
 * remove versus keep, and Measurement picks the size measure. Both come from the parameter map or
 * the setters. standardize1 splits a reaction into its agents, reactants and products and handles
 * each one separately. For a plain molecule it scores every fragment with getMolMeasure, picks the
 * extreme one, and edits the container in place.
 */
package beldetia.standardizer.actions;

import beldetia.core.calculations.ElementalAnalysisCalc;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import beldetia.struc.SelectionMolecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;
import java.util.Map;

/**
  * This action removes fragments from the structure.
  * 
  */
@StandardizerActionInfo(name = "Remove Fragment",
        description = "Removes fragments from the molecule",
        actionStringToken = "removefragment,removal,keepone",
        iconPath = "/beldetia/standardizer/actions/icons/remove_fragment24.png",
        editorClassName = "beldetia.standardizer.actions.editors.RemoveFragmentActionEditor",
        xmlToken = "RemoveFragment,Removal",
        helpText = "Removes fragments of the molecule")
@PublicApi
public final class RemoveFragmentAction extends AbstractStandardizerAction {
    /**
     * This string is both the parameter key read by the constructor and the property name fired by
     * setMeasure.
     */
    public static final String MEASUREMENT_KEY = "measure";
    
    /**
     * Enumeration for measurement types on fragments.
     *
     */
    public static enum Measurement {

        /**
         * toString gives camelCase names, which parse accepts again because it ignores case, so
         * "heavyAtomCount" round-trips to HEAVYATOMCOUNT.
         */
        ATOMCOUNT, MOLMASS, HEAVYATOMCOUNT;
        
        @Override
        public String toString() {
            switch (this) {
            case ATOMCOUNT:
                return "atomCount";
            case HEAVYATOMCOUNT:
                return "heavyAtomCount";
            case MOLMASS:
                return "molMass";
            default:
                return "";
            }
        }
        
        /**
         * Returns a measure type enum from a given string.
         *
         * @param type Type string.
         * @return Type enum.
         */
        public static Measurement parse(final String type) {
            // Matching ignores case, and any unrecognised string or null yields null, which the
            // constructor treats as an invalid setting.
            if ("molmass".equalsIgnoreCase(type)) {
                return MOLMASS;
            }
            if ("atomcount".equalsIgnoreCase(type)) {
                return ATOMCOUNT;
            }
            if ("heavyatomcount".equalsIgnoreCase(type)) {
                return HEAVYATOMCOUNT;
            }
            return null;
        }
        
    }

    /**
     * Enumeration for action methods of the action.
     *
     */
    public static enum Method {

        /**
         * The four values answer two questions that standardize1 checks separately: whether to
         * look for the smallest or the largest fragment, and whether to remove that fragment or
         * keep only it.
         */
        KEEPLARGEST, REMOVESMALLEST, REMOVELARGEST, KEEPSMALLEST;
        
        @Override
        public String toString() {
            switch (this) {
            case KEEPLARGEST:
                return "keepLargest";
            case KEEPSMALLEST:
                return "keepSmallest";
            case REMOVELARGEST:
                return "removeLargest";
            case REMOVESMALLEST:
                return "removeSmallest";
            default:
                return "";
            }
        }
        
        /**
         * Returns action method enum for a given string.
         *
         * @param method Method type.
         * @return Method type enum.
         */
        public static Method parse(final String method) {
            if ("keeplargest".equalsIgnoreCase(method)) {
                return KEEPLARGEST;
            }
            if ("keepsmallest".equalsIgnoreCase(method)) {
                return KEEPSMALLEST;
            }
            if ("removelargest".equalsIgnoreCase(method)) {
                return REMOVELARGEST;
            }
            if ("removesmallest".equalsIgnoreCase(method)) {
                return REMOVESMALLEST;
            }
            return null;
        }
        
    }
    
    /**
     * By default the action keeps the fragment with the most atoms.
     */
    @Persistent(alias = "Method")
    private Method method = Method.KEEPLARGEST;
    
    public static final String METHOD_KEY = "method";

    @Persistent(alias = "Measure")
    private Measurement measure = Measurement.ATOMCOUNT;

    /**
     * The "measure" and "method" keys are parsed first. Then the mere presence of "mass" or
     * "heavy" overrides the measure, whatever their values are. With both present, "heavy" wins
     * because it is applied last. A failed parse leaves the field null and marks the action
     * invalid.
     */
    public RemoveFragmentAction(Map<String, String> params) {
        super(params);
        if (params != null) {
            if (params.containsKey(MEASUREMENT_KEY)) {
                measure = Measurement.parse(params.get(MEASUREMENT_KEY));
                // The null is kept in the field. Only the validity flag records the bad input.
                if (measure == null) {
                    setValid(false);
                }
            }
            if (params.containsKey(METHOD_KEY)) {
                method = Method.parse(params.get(METHOD_KEY));
                if (method == null) {
                    setValid(false);
                }
            }
            if (params.containsKey("mass")) {
                // This goes through the setter, so a property change fires during construction,
                // unlike the direct assignments above.
                setMeasure(Measurement.MOLMASS);
            }
            if (params.containsKey("heavy")) {
                setMeasure(Measurement.HEAVYATOMCOUNT);
            }
        }
    }
    
    @Override
    protected List<Molecule> getComponents(Molecule container) {
        return null;
    }
    
    /**
     * Set method enum for this action.
     * 
     * @param method
     *            Method of type enum.
     */
    public void setMethod(Method method) {
        // Listeners receive the previous and new method under METHOD_KEY after the field has
        // already changed.
        Method old = this.method;
        this.method = method;
        support.firePropertyChange(METHOD_KEY, old, method);
    }
    
    /**
     * Set measure enum for this action.
     * 
     * @param measurement
     *            Measure of type enum.
     */
    public void setMeasure(Measurement measurement) {
        Measurement old = this.measure;
        this.measure = measurement;
        support.firePropertyChange(MEASUREMENT_KEY, old, measurement);
    }
    
    public Method getMethod() {
        return this.method;
    }

    public Measurement getMeasure() {
        return measure;
    }

    @Override
    protected Changes standardize1(Molecule container) {
        // For a reaction, every agent, reactant and product is processed separately. Fragments are
        // therefore only compared within one component, never across the reaction.
        RxnMolecule rx = RxnMolecule.getReaction(container);
        if (rx != null) {
            for (Molecule component : rx.getAgents()) {
                standardize1(component);
            }
            for (Molecule component : rx.getReactants()) {
                standardize1(component); 
            }
            for (Molecule component : rx.getProducts()) {
                standardize1(component);
            }
            return null;
        }
        
        // fragments are determined by connectivity (fragment type 2)
        if (container.getFragCount(2) <= 1) {
            // With one fragment or none there is nothing to choose between, so the structure is
            // left unchanged.
            return null;
        }
        
        MoleculeGraph[] frags = container.findFrags(SelectionMolecule.class, 2);
        double dObj = 0;
        int nObj = 0;
        // The first fragment starts as the current choice, so nObj begins at 0 and is replaced
        // only by a strictly better score.
        dObj = getMolMeasure(frags[0], measure);
        
        boolean selectSmallest = method == Method.REMOVESMALLEST
                || method == Method.KEEPSMALLEST;

        // The comparisons are strict, so ties keep the earliest fragment. For example, atom counts
        // [3, 5, 5] under KEEPLARGEST select index 1, and under REMOVESMALLEST they select index
        // 0.
        for (int i = 1; i < frags.length; i++) {
            double currentMeasure = getMolMeasure(frags[i], measure);
            if (selectSmallest && currentMeasure < dObj || !selectSmallest
                    && currentMeasure > dObj) {
                dObj = currentMeasure;
                nObj = i;
            }
        }

        boolean removeFragment = method == Method.REMOVESMALLEST
                || method == Method.REMOVELARGEST;
        if (removeFragment) {
            // Atoms are removed through the fragment graph's own atoms, walking from its last
            // index downward.
            for (int i = frags[nObj].getAtomCount() - 1; i >= 0; i--) {
                container.removeAtom(frags[nObj].getAtom(i));
            }
        } else {
            // The fragment id of the chosen fragment's first atom identifies the fragment to keep,
            // and every atom whose id differs is deleted.
            int[] fragids = container.getFragIds(2);
            MolAtom node = frags[nObj].getAtom(0);
            int fragid = fragids[container.indexOf(node)];
            // The loop runs backwards so that removing atom i does not shift the indices of atoms
            // not yet visited.
            for (int i = fragids.length - 1; i >= 0; i--) {
                if (fragids[i] != fragid) {
                    container.removeAtom(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns the score used to rank fragments. Atom counts come from an ElementalAnalysisCalc
     * bound to the fragment, and mass comes from the graph itself.
     */
    private double getMolMeasure(MoleculeGraph mol, Measurement measure) {
        double dObj;
        switch (measure) {
        case ATOMCOUNT: {
            ElementalAnalysisCalc analyzer = new ElementalAnalysisCalc();
            analyzer.setMolecule(mol);
            dObj = analyzer.atomCount();
            break;
        }
        case HEAVYATOMCOUNT: {
            ElementalAnalysisCalc analyzer = new ElementalAnalysisCalc();
            analyzer.setMolecule(mol);
            // The heavy count is the total minus atomCount(1). For example, a total of 10 with 4
            // from atomCount(1) scores 6.
            dObj = analyzer.atomCount() - analyzer.atomCount(1);
            break;
        }
        case MOLMASS:
            dObj = mol.getMass();
            break;
        default:
            dObj = 0;
            break;
        }
        return dObj;
    }
    
    @Override
    public RemoveFragmentAction clone() throws CloneNotSupportedException {
        RemoveFragmentAction clone = (RemoveFragmentAction) super.clone();
        // Both enum settings are copied so the clone selects and edits fragments the same way.
        clone.measure = this.measure;
        clone.method = this.method;
        return clone;
    }
    
    @Override
    public String toString() {
        // The enums print through their camelCase toString, for example
        // "[method=keepLargest,measure=atomCount]".
        StringBuilder result = new StringBuilder(super.toString());
        result.append("[method=");
        result.append(method);
        result.append(",measure=");
        result.append(measure);
        result.append("]");
        return result.toString();
    }
}
