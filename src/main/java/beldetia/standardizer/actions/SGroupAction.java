/*
 * Contracts, expands or ungroups a molecule's S-groups according to the selected Type. A
 * comma-separated exclude list can name S-group subscripts to leave out. With no exclude list,
 * each mode makes a single call on the whole molecule. With an exclude list, each mode sets the
 * molecule's GUI-contracted flag, walks S-groups that have no parent and recurses into their
 * children, then restores the flag to its earlier value. standardize1 stores a fresh Changes in a
 * field, and the ungroup branch fills that field with the atoms it touches.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.Expandable;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * @deprecated This action is deprecated and subject to removal.
 */
@StandardizerActionInfo(
    name = "S-group Standardization",
    description = "S-group standardization",
    actionStringToken = "sgroups",
    xmlToken = "Sgroups",
    helpText = "S-group standardization"
)
@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
public final class SGroupAction extends AbstractStandardizerAction {
    
    public static final String TYPE_KEY = "type";
    public static final String ACT_KEY = "act";
    public static final String EXCLUDE_KEY = "exclude";
    
    /**
     * toString and parse are inverse names: parse accepts "Contract", "Expand" or "Ungroup" in any
     * case and returns null for any other string, including null.
     */
    public enum Type {
        
        CONTRACT,
        EXPAND,
        UNGROUP;
        
        @Override
        public String toString() {
            switch (this) {
                case CONTRACT: {
                    return "Contract";
                }
                case EXPAND: {
                    return "Expand";
                }
                case UNGROUP: {
                    return "Ungroup";
                }
                default: {
                    return "";
                }
            }
        }
        
        public static Type parse(String type) {
            if ("Contract".equalsIgnoreCase(type)) {
                return CONTRACT;
            }
            if ("Expand".equalsIgnoreCase(type)) {
                return EXPAND;
            }
            if ("Ungroup".equalsIgnoreCase(type)) {
                return UNGROUP;
            }
            return null;
        }
    }

    /**
     * CONTRACT is the default when the parameters name no type.
     */
    @Persistent(alias = "Act")
    private Type type = Type.CONTRACT;

    @Persistent(alias = "Exclude")
    private String excludeString;

    /**
     * Built from excludeString by the constructor. It stays null when the key is absent or blank,
     * and null selects the whole-molecule branch of each mode.
     */
    private List<String> exclude;

    /**
     * Replaced on every standardize1 call; ungroupSgroups writes the touched atoms into it.
     */
    private Changes changes;

    /**
     * Later keys override earlier ones: "act" overrides "type", then the flag keys "contract",
     * "expand" and "ungroup" apply in that order. For example, type=Expand together with an
     * ungroup key ends as UNGROUP. An unparsable type marks the action invalid; a later flag key
     * sets a type again, but the action stays invalid.
     */
    public SGroupAction(Map<String, String> params) {
        super(params);
        if (params != null) {
            if (params.containsKey(TYPE_KEY)) {
                type = Type.parse(params.get(TYPE_KEY));
                if (type == null) {
                    setValid(false);
                }
            }
            if (params.containsKey(ACT_KEY)) {
                type = Type.parse(params.get(ACT_KEY));
                if (type == null) {
                    setValid(false);
                }
            }
            if (params.containsKey(EXCLUDE_KEY)) {
                excludeString = params.get(EXCLUDE_KEY);
                if (excludeString != null && !excludeString.trim().isEmpty()) {
                    exclude = new ArrayList<>();
                    // Each name is trimmed, so "A, B" yields "A" and "B". "A,,B" also yields an
                    // empty entry between them.
                    String[] sgroupNames = excludeString.split(",");
                    for (int j = 0; j < sgroupNames.length; j++) {
                        exclude.add(sgroupNames[j].trim());
                    }
                }
            }
            if (params.containsKey("contract")) {
                setType(Type.CONTRACT);
            }
            if (params.containsKey("expand")) {
                setType(Type.EXPAND);
            }
            if (params.containsKey("ungroup")) {
                setType(Type.UNGROUP);
            }
        }
    }

    /**
     * Accepts null without a check and reports the change under TYPE_KEY.
     */
    public void setType(Type type) {
        Type old = this.type;
        this.type = type;
        support.firePropertyChange(TYPE_KEY, old, type);
    }

    public Type getType() {
        return type;
    }

    public String getExcludeString() {
        return excludeString;
    }

    @Override
    protected Changes standardize1(Molecule molecule) {
        changes = new Changes(molecule);
        switch (type) {
            case CONTRACT: {
                contractSgroups(molecule, exclude);
                break;
            }
            case EXPAND: {
                expandSgroups(molecule, exclude);
                break;
            }
            case UNGROUP: {
                ungroupSgroups(molecule, exclude);
                break;
            }
        }
        return changes;
    }

    /**
     * S-groups are visited from the last index to the first, and only top-level ones start a
     * recursion.
     */
    private static void contractSgroups(Molecule mol, List<String> sgroupsToExclude) {
        if (sgroupsToExclude == null) {
            mol.contractSgroups();
        } else {
            // The molecule's current contracted state is saved here and restored after the loop,
            // so the temporary true setting does not outlast the call.
            boolean isGUIContracted = mol.hasContractedSgroup();
            mol.setGUIContracted(true);
            for (int i = mol.getSgroupCount() - 1; i >= 0; i--) {
                Sgroup sgroup = mol.getSgroup(i);
                if (sgroup.getParentSgroup() == null) {
                    contractSgroupsRecursively(sgroup, sgroupsToExclude);
                }
            }
            mol.setGUIContracted(isGUIContracted);
        }
    }

    /**
     * A non-expandable S-group is skipped together with all of its children.
     */
    private static void contractSgroupsRecursively(Sgroup sgroup, List<String> sgroupsToExclude) {
        if (!(sgroup instanceof Expandable)) {
            return;
        }
        // A collapsed parent is expanded first so that its children can be processed, and the
        // value of expanded records its starting state.
        if (sgroup.getChildSgroupCount() != 0) {
            boolean expanded = ((Expandable) sgroup).isExpanded();
            if (!expanded) {
                ((Expandable) sgroup).expand(4);
            }
            for (int i = 0; i < sgroup.getChildSgroupCount(); i++) {
                Sgroup child = sgroup.getChildSgroup(i);
                contractSgroupsRecursively(child, sgroupsToExclude);
            }
            // In effect, a parent is contracted unless it is excluded and was expanded at the
            // start. An excluded parent that started collapsed is collapsed again, and an excluded
            // parent that started expanded stays expanded.
            if (!sgroupsToExclude.contains(sgroup.getSubscript()) || (sgroupsToExclude.contains(sgroup.getSubscript()) && !expanded)) {
                ((Expandable) sgroup).contract(4);
            }
        } else {
            // A leaf is contracted only when it is not excluded and is currently expanded.
            if (!sgroupsToExclude.contains(sgroup.getSubscript()) && ((Expandable) sgroup).isExpanded()) {
                ((Expandable) sgroup).contract(4);
            }
        }
    }

    private static void expandSgroups(Molecule mol, List<String> sgroupsToExclude) {
        if (sgroupsToExclude == null) {
            mol.expandSgroups();
        } else {
            boolean isGUIContracted = mol.hasContractedSgroup();
            mol.setGUIContracted(true);
            for (int i = mol.getSgroupCount() - 1; i >= 0; i--) {
                Sgroup sgroup = mol.getSgroup(i);
                if (sgroup.getParentSgroup() == null) {
                    expandSgroupsRecursively(sgroup, sgroupsToExclude);
                }
            }
            mol.setGUIContracted(isGUIContracted);
        }
    }

    /**
     * Mirrors contractSgroupsRecursively: a parent ends expanded unless it started collapsed and
     * is excluded, in which case it is collapsed again.
     */
    private static void expandSgroupsRecursively(Sgroup sgroup, List<String> sgroupsToExclude) {
        if (!(sgroup instanceof Expandable)) {
            return;
        }
        if (sgroup.getChildSgroupCount() != 0) {
            boolean expanded = ((Expandable) sgroup).isExpanded();
            if (!expanded) {
                ((Expandable) sgroup).expand(4);
            }
            for (int i = 0; i < sgroup.getChildSgroupCount(); i++) {
                Sgroup child = sgroup.getChildSgroup(i);
                expandSgroupsRecursively(child, sgroupsToExclude);
            }
            if (!expanded && sgroupsToExclude.contains(sgroup.getSubscript())) {
                ((Expandable) sgroup).contract(4);
            }
        } else {
            // A leaf is expanded only when it is not excluded and is currently collapsed.
            if (!sgroupsToExclude.contains(sgroup.getSubscript()) && !((Expandable) sgroup).isExpanded()) {
                ((Expandable) sgroup).expand(4);
            }
        }
    }

    /**
     * Without an exclude list, the atoms of the filtered S-groups and the atoms connected to them
     * are recorded as added. Then S-groups of the superatom, amino acid and multiple types are
     * ungrouped in one call.
     */
    private void ungroupSgroups(Molecule mol, List<String> sgroupsToExclude) {
        if (sgroupsToExclude == null) {
            Sgroup[] sgroups = SgroupUtil.filterSgroups(mol.getSgroupArray(), 0, 1);
            MolAtom[] atomsInSgroups = SgroupUtil.getAtomsInSgroups(sgroups);
            changes.addAllAtoms(Arrays.asList(atomsInSgroups));
            changes.addAllAtoms(Arrays.asList(SgroupUtil.getConnectedAtoms(mol, atomsInSgroups)));
            mol.ungroupSgroups(EnumSet.of(SgroupType.SUPERATOM, SgroupType.AMINOACID, SgroupType.MULTIPLE));
        } else {
            boolean isGUIContracted = mol.hasContractedSgroup();
            mol.setGUIContracted(true);
            // The array is taken before any ungrouping, so the loop works through a fixed list.
            // The null check skips empty slots.
            Sgroup[] sgroups = mol.getSgroupArray();
            
            MolAtom[] atomsInSgroups = SgroupUtil.getAtomsInSgroups(sgroups);
            // With an exclude list, the atoms of every S-group and the atoms connected to them are
            // recorded as modified. This happens before ungrouping, whether or not the S-group is
            // later excluded.
            changes.modifyAllAtoms(Arrays.asList(atomsInSgroups));
            changes.modifyAllAtoms(Arrays.asList(SgroupUtil.getConnectedAtoms(mol, atomsInSgroups)));
            
            for (int i = 0; i < sgroups.length; i++) {
                Sgroup sgroup = sgroups[i];
                if (sgroup != null && sgroup.getParentSgroup() == null) {
                    ungroupSgroupsRecursively(mol, sgroup, sgroupsToExclude);
                }
            }
            mol.setGUIContracted(isGUIContracted);
        }
    }

    /**
     * An S-group that is not excluded is removed with ungroupSgroup. An excluded one is kept and,
     * if it is expandable, returned to its starting contracted or expanded state.
     */
    private static void ungroupSgroupsRecursively(Molecule mol, Sgroup sgroup, List<String> sgroupsToExclude) {
        if (sgroup.getChildSgroupCount() != 0) {
            if (sgroup instanceof Expandable) {
                boolean expanded = ((Expandable) sgroup).isExpanded();
                if (!expanded) {
                    ((Expandable) sgroup).expand(4);
                }
                for (int i = 0; i < sgroup.getChildSgroupCount(); i++) {
                    Sgroup child = sgroup.getChildSgroup(i);
                    ungroupSgroupsRecursively(mol, child, sgroupsToExclude);
                }
                // An excluded expandable parent that was expanded only for the recursion is
                // contracted again.
                if (sgroupsToExclude.contains(sgroup.getSubscript())) {
                    if (!expanded) {
                        ((Expandable) sgroup).contract(4);
                    }
                } else {
                    mol.ungroupSgroup(sgroup, 0);
                }
            } else {
                // The children are copied before the parent may be ungrouped, so the recursion
                // still visits the parent's children afterward.
                Sgroup[] sgroups = new Sgroup[sgroup.getChildSgroupCount()];
                for (int i = 0; i < sgroup.getChildSgroupCount(); i++) {
                    sgroups[i] = sgroup.getChildSgroup(i);
                }
                if (!sgroupsToExclude.contains(sgroup.getSubscript())) {
                    mol.ungroupSgroup(sgroup, 0);
                }
                for (int i = 0; i < sgroups.length; i++) {
                    ungroupSgroupsRecursively(mol, sgroups[i], sgroupsToExclude);
                }
            }
        } else {
            // A leaf is ungrouped unless its subscript is excluded; being expandable makes no
            // difference here.
            if (!sgroupsToExclude.contains(sgroup.getSubscript())) {
                mol.ungroupSgroup(sgroup, 0);
            }
        }
    }

    @Override
    public SGroupAction clone() throws CloneNotSupportedException {
        // The exclude list is copied into a new list so that the two actions do not share one
        // list; the changes field is copied as super.clone leaves it.
        SGroupAction clone = (SGroupAction) super.clone();
        clone.type = getType();
        clone.excludeString = excludeString;
        if (exclude != null) {
            clone.exclude = new ArrayList<>(exclude);
        }
        return clone;
    }
    
    /**
     * Writes the raw exclude string, which prints "null" when none was given, and the type's
     * display name.
     */
    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder(super.toString());
        result.append("[");
        result.append(EXCLUDE_KEY).append("=");
        result.append(excludeString);
        result.append(",");
        result.append(TYPE_KEY).append("=");
        result.append(type);
        result.append("]");
        return result.toString();
    }
}
