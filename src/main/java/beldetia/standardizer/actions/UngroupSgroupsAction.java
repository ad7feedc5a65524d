/*
 * Removes S-groups from a molecule, either all superatom, amino acid and multiple groups in one
 * call, or group by group when an exclusion list or the only-expanded setting is active.
 * standardize1 stores a fresh Changes in the inherited changes field, and the helpers write the
 * affected atoms into it, so it must be set before they run. In the selective path each top-level
 * group is walked depth first: children are handled before their parent, and a contracted parent
 * is expanded while its children are visited. UngroupParams carries the molecule and settings down
 * the recursion, and UngroupParamsBuilder copies them for each child.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.Expandable;

import com.beldetia.common.annotations.PublicApi;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * This standardization action removes all amino acid, superatom and multiple
 * S-group from the input molecule.
 */
@StandardizerActionInfo(
        name = "Ungroup S-groups",
        description = "Ungroups S-groups of the molecule",
        iconPath = "/beldetia/standardizer/actions/icons/ungroup24.png",
        editorClassName = "beldetia.standardizer.actions.editors.UngroupSgroupEditor",
        actionStringToken = "ungroupsgroups",
        xmlToken = "UngroupSgroups",
        tags = "Group",
        helpText = "Ungroups S-groups of the molecule")

@PublicApi
public class UngroupSgroupsAction extends AbstractSgroupAction {

    private final static String ONLY_EXPANDED_KEY = "onlyexpanded";

    /**
     * Comma-free raw text of group names to keep; it is turned into a list by parseGroupNames.
     */
    @Persistent(alias = "Exclude")
    protected String excludeString;

    @Persistent(alias = "onlyExpanded")
    private boolean onlyExpanded = false;

    private final List<String> sgroupsToExclude;

    /**
     * Creates new instance of remove sgroup action.
     *
     * @param params The extra parameters of the action in key-data relation
     */
    public UngroupSgroupsAction(Map<String, String> params) {
        super(params);

        if (params != null) {
            // Field initializers run after super(), so onlyExpanded is already false here. Only a
            // case-insensitive "true" turns it on; a missing key or any other text leaves it
            // false.
            String onlyExpandedStr = params.get(ONLY_EXPANDED_KEY);
            onlyExpanded = onlyExpandedStr != null && "true".equalsIgnoreCase(onlyExpandedStr);
        }
        sgroupsToExclude = parseGroupNames(excludeString);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    protected Changes standardize1(Molecule molecule) {
        // Replaces the inherited changes field for this run; the ungroup helpers below write into
        // it.
        changes = new Changes(molecule);
        ungroupSgroups(molecule);
        return changes;
    }

    private void ungroupSgroups(Molecule mol) {
        Sgroup[] sgroups = SgroupUtil.filterSgroups(mol.getSgroupArray(), 0, 1);
        MolAtom[] atomsInSgroups = SgroupUtil.getAtomsInSgroups(sgroups);

        // The list is parsed again on each run instead of reusing the field, so a value set
        // through setExcludeString after construction takes effect.
        List<String> sgroupsToExclude = parseGroupNames(excludeString);
        // The bulk ungroup is used only when parsing gave no list and the only-expanded filter is
        // off; any exclusion list or the filter sends the work through the per-group path.
        if (sgroupsToExclude == null && !onlyExpanded) {
            ungroupEverySgroup(mol, atomsInSgroups);
        } else {
            ungroupCertainSgroup(mol, sgroups, atomsInSgroups, sgroupsToExclude);
        }
    }

    private void ungroupCertainSgroup(Molecule mol, Sgroup[] sgroups, MolAtom[] atomsInSgroups,
            List<String> sgroupsToExclude) {
        // The molecule's contracted state is saved, forced on while groups are processed, and
        // restored at the end.
        boolean isGUIContracted = mol.hasContractedSgroup();
        mol.setGUIContracted(true);
        // This path records the atoms as modified, while ungroupEverySgroup records them as added.
        changes.modifyAllAtoms(Arrays.asList(atomsInSgroups));
        changes.modifyAllAtoms(Arrays.asList(SgroupUtil.getConnectedAtoms(mol, atomsInSgroups)));
        for (int i = 0; i < sgroups.length; i++) {
            Sgroup sgroup = sgroups[i];
            // Null entries are skipped, and only root groups start a recursion; nested groups are
            // reached through their parents.
            if (sgroup != null && sgroup.getParentSgroup() == null) {
                UngroupParams params = UngroupParams.builder()
                        .withMol(mol)
                        .withSgroup(sgroup)
                        .withSgroupsToExclude(sgroupsToExclude)
                        .withOnlyExpanded(onlyExpanded)
                        .build();
                ungroupSgroupRecursively(params);
            }
        }
        mol.setGUIContracted(isGUIContracted);
    }

    private void ungroupEverySgroup(Molecule mol, MolAtom[] atomsInSgroups) {
        changes.addAllAtoms(Arrays.asList(atomsInSgroups));
        changes.addAllAtoms(Arrays.asList(SgroupUtil.getConnectedAtoms(mol, atomsInSgroups)));
        // This one call removes the three S-group types, with no exclusion or expansion check.
        mol.ungroupSgroups(EnumSet.of(SgroupType.SUPERATOM, SgroupType.AMINOACID, SgroupType.MULTIPLE));
    }

    /**
     * If it is set to true, than ungroup sgroups only if they are expanded.
     *
     * @param onlyExpanded
     */
    public void setOnlyExpanded(boolean onlyExpanded) {
        boolean old = this.onlyExpanded;
        this.onlyExpanded = onlyExpanded;
        // The property name matches the constructor's parameter key.
        support.firePropertyChange("onlyexpanded", old, onlyExpanded);
    }

    private static void ungroupSgroupRecursively(UngroupParams params) {
        if (params.sgroup.getChildSgroupCount() != 0) {
            ungroupChildren(params);
        }
        // Self comes after the children, so a parent is ungrouped only once its nested groups have
        // been handled.
        ungroupSelf(params);
    }

    private static void ungroupSelf(UngroupParams params) {
        // Only Expandable groups can be ungrouped here; other group types stay in the molecule.
        // Expansion is read after ungroupChildren has restored a forced parent. For example, a
        // contracted parent with onlyExpanded on is expanded, its children are visited, it is
        // contracted again, and then it is skipped.
        if (params.sgroup instanceof Expandable) {
            Expandable expandableGroup = ((Expandable) params.sgroup);
            ungroup(params, expandableGroup.isExpanded());
        }
    }

    private static void ungroupChildren(UngroupParams params) {
        boolean forcedExpandedNeeded = forceExpand(params.sgroup);

        for (int i = 0; i < params.sgroup.getChildSgroupCount(); i++) {
            Sgroup child = params.sgroup.getChildSgroup(i);
            // The child keeps the molecule, the exclusion list and the flag; only the group
            // changes.
            UngroupParams childParams = UngroupParams.builder(params)
                    .withSgroup(child)
                    .build();
            ungroupSgroupRecursively(childParams);
        }

        // The parent is contracted again only if forceExpand expanded it, so a parent that was
        // already expanded keeps its state.
        if (forcedExpandedNeeded) {
            ((Expandable) params.sgroup).contract(4);
        }
    }

    /**
     * Returns true only when this call did the expanding, which tells the caller to undo it.
     */
    private static boolean forceExpand(Sgroup sgroup) {
        if (!(sgroup instanceof Expandable)) {
            return false;
        }
        Expandable expandable = (Expandable) sgroup;
        if (expandable.isExpanded()) {
            return false;
        }
        expandable.expand(4);
        return true;
    }

    private static boolean ungroup(UngroupParams params, boolean expanded) {
        // Subscripts are matched with List.contains, which is exact and case-sensitive; an
        // excluded group stays regardless of its expansion.
        if (params.sgroupsToExclude != null && params.sgroupsToExclude.contains(params.sgroup.getSubscript())) {
            return false;
        }
        if (params.onlyExpanded && !expanded) {
            return false;
        }

        params.mol.ungroupSgroup(params.sgroup, 0);
        return true;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void setExcludeString(String excludeString) {
        // Unlike setOnlyExpanded, this stores the text without firing a property change.
        this.excludeString = excludeString;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public String getExcludeString() {
        return excludeString;

    }

    /**
     * If the value return true than ungroup only expanded Sgroup. Def val:
     * false.
     *
     * @return If it is true the S-groups which are contracted were not
     * ungrouped
     */
    public boolean isOnlyExpanded() {
        return onlyExpanded;

    }

    /**
     * Holds the settings for one recursion step; its fields are read directly by the static
     * helpers.
     */
    private static class UngroupParams {

        Molecule mol;
        Sgroup sgroup;
        List<String> sgroupsToExclude;
        boolean onlyExpanded = false;

        /**
         * A null source falls back to an empty builder instead of failing.
         */
        static UngroupParamsBuilder builder(UngroupParams ungroupParams) {
            if (ungroupParams == null) {
                return builder();
            }
            return new UngroupParamsBuilder(ungroupParams);
        }

        static UngroupParamsBuilder builder() {
            return new UngroupParamsBuilder();
        }

        UngroupParams(UngroupParamsBuilder ungroupParamsBuilder) {
            this.mol = ungroupParamsBuilder.mol;
            this.sgroup = ungroupParamsBuilder.sgroup;
            this.sgroupsToExclude = ungroupParamsBuilder.sgroupsToExclude;
            this.onlyExpanded = ungroupParamsBuilder.onlyExpanded;
        }
    }

    private static class UngroupParamsBuilder {

        Molecule mol;
        Sgroup sgroup;
        List<String> sgroupsToExclude;
        boolean onlyExpanded = false;

        UngroupParamsBuilder() {

        }

        /**
         * Copies every field, so a caller overrides only what it sets afterward.
         */
        UngroupParamsBuilder(UngroupParams ungroupParams) {
            this.mol = ungroupParams.mol;
            this.sgroup = ungroupParams.sgroup;
            this.sgroupsToExclude = ungroupParams.sgroupsToExclude;
            this.onlyExpanded = ungroupParams.onlyExpanded;
        }

        UngroupParams build() {
            return new UngroupParams(this);
        }

        UngroupParamsBuilder withMol(Molecule mol) {
            this.mol = mol;
            return this;
        }

        UngroupParamsBuilder withSgroup(Sgroup sgroup) {
            this.sgroup = sgroup;
            return this;
        }

        UngroupParamsBuilder withSgroupsToExclude(List<String> sgroupsToExclude) {
            this.sgroupsToExclude = sgroupsToExclude;
            return this;
        }

        UngroupParamsBuilder withOnlyExpanded(boolean onlyExpanded) {
            this.onlyExpanded = onlyExpanded;
            return this;
        }
    }
}
