package beldetia.standardizer.actions;

import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.Expandable;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Contracts S-groups of the molecule.
 */
@StandardizerActionInfo(
    name = "Contract S-groups",
    description = "Contracts S-groups of the molecule",
    actionStringToken = "contractsgroups",
    iconPath = "/beldetia/standardizer/actions/icons/contract_group24.png",
    editorClassName = "beldetia.standardizer.actions.editors.SgroupsActionEditor",
    xmlToken = "ContractSgroups",
    tags = "Group",
    helpText = "Contracts S-groups of the molecule")
@PublicApi
public class ContractSgroupsAction extends AbstractSgroupAction {

    /**
     * Comma-separated S-group names read by parseGroupNames. Groups with these subscripts are kept
     * uncontracted.
     */
    @Persistent(alias="Exclude")
    protected String excludeString;

    /**
     * Constructor.
     *
     * @param params Parameters.
     */
    public ContractSgroupsAction(Map<String, String> params) {
        super(params);
    }

    /**
     * Contracts S-groups of the molecule.
     *
     * @param molecule Molecule to act on.
     * @return Changes.
     */
    @Override
    protected Changes standardize1(Molecule molecule) {
        changes = new Changes(molecule);
        List<String> groupsToExclude = parseGroupNames(this.excludeString);
        contractSgroups(molecule, groupsToExclude, changes);
        return changes;
    }

    private static void contractSgroups(Molecule mol, List<String> sgroupsToExclude, Changes changes) {
        if (mol.getSgroupCount() == 0) {
            return;
        }
        if (null == sgroupsToExclude) {
            sgroupsToExclude = new ArrayList<>();
        }
        // The GUI-contracted state is forced on while contracting and then restored to its earlier
        // value.
        final boolean isGUIContracted = mol.hasContractedSgroup();
        mol.setGUIContracted(true);
        // Only top-level S-groups are started here; their children are reached by recursion.
        for (int i = mol.getSgroupCount() - 1; i >= 0; i--) {
            Sgroup sgroup = mol.getSgroup(i);
            if (null == sgroup.getParentSgroup()) {
                contractSgroupsRecursively(sgroup, sgroupsToExclude, changes);
            }
        }
        mol.setGUIContracted(isGUIContracted);
    }

    /**
     * Contracts the S-group by inverse traversing: it expands it if needed, contracts all
     * children first, then contracts the S-group itself.
     *
     * @param sgroup       S-group processed.
     * @param sgroupsToExclude Subscripts of the S-groups are excluded from the contraction.
     * @param changes      the changes to the molecule
     */
    private static void contractSgroupsRecursively(Sgroup sgroup, List<String> sgroupsToExclude, Changes changes) {
        // Non-expandable S-groups are skipped together with all their descendants.
        if (!(sgroup instanceof Expandable)) {
            return;
        }
        if (sgroup.getChildSgroupCount() == 0) {
            if (!sgroupsToExclude.contains(sgroup.getSubscript()) && ((Expandable) sgroup).isExpanded()) {
                ((Expandable) sgroup).contract(4);
                changes.modifyAllAtoms(Arrays.asList(sgroup.getAtomArray()));
            }
        } else {
            // A collapsed parent is expanded first so its children can be processed.
            boolean expanded = ((Expandable) sgroup).isExpanded();
            if (!expanded) {
                ((Expandable) sgroup).expand(4);
            }
            for (int i = 0; i < sgroup.getChildSgroupCount(); i++) {
                Sgroup child = sgroup.getChildSgroup(i);
                contractSgroupsRecursively(child, sgroupsToExclude, changes);
            }
            // An excluded parent is contracted again only if it was collapsed on entry, which
            // restores its original state.
            if (!sgroupsToExclude.contains(sgroup.getSubscript()) ||
                    (sgroupsToExclude.contains(sgroup.getSubscript()) && !expanded)) {
                ((Expandable) sgroup).contract(4);
                changes.modifyAllAtoms(Arrays.asList(sgroup.getAtomArray()));
            }
        }
    }

    /**
     * Sets the exclude string.
     *
     * @param excludeString excludeString to set
     */
    @Override
    public void setExcludeString(String excludeString) {
        this.excludeString = excludeString;
    }

    /**
     * Gets the exclude string.
     *
     * @return the exclude string
     */
    @Override
    public String getExcludeString() {
        return this.excludeString;
    }

}
