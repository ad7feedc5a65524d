/*
 * Expands the expandable S-groups of a molecule, starting at each top-level group and walking down
 * through its children, and skips groups whose subscript appears in the exclude list parsed from
 * excludeString. A parent with children is expanded first so its children can be handled. An
 * excluded parent that started contracted is contracted again afterwards. Atoms of leaf groups
 * this action expands, and of excluded parents it re-contracts, go into the changes record that
 * standardize1 creates.
 */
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
 * Expands S-groups of the input molecule.
 */
@StandardizerActionInfo(
		name = "Expand S-groups",
		description = "Expands S-groups of the molecule",
		actionStringToken = "expandsgroups",
		iconPath = "/beldetia/standardizer/actions/icons/expand_group24.png",
		editorClassName = "beldetia.standardizer.actions.editors.SgroupsActionEditor",
		xmlToken = "ExpandSgroups",
		tags = "Group",
		helpText = "Expands S-groups of the molecule"
)
@PublicApi
public class ExpandSgroupsAction extends AbstractSgroupAction {

	@Persistent(alias = "Exclude")
	protected String excludeString;

	/**
	 * Creates an expand s-group action object.
	 *
	 * @param params Configuration parameters are supplied within a map.
	 */
	public ExpandSgroupsAction(Map<String, String> params) {
		super(params);
	}

	@Override
	protected Changes standardize1(final Molecule molecule) {
		changes = new Changes(molecule);
		expandSgroups(molecule, parseGroupNames(excludeString), changes);
		return changes;
	}

	private static void expandSgroups(Molecule mol, List<String> sgroupsToExclude, Changes changes) {
		if (mol.getSgroupCount() == 0) {
			return;
		}
		// A null list is treated as empty, so no group is excluded.
		if (sgroupsToExclude == null) {
			sgroupsToExclude = new ArrayList<String>();
		}
		// The GUI-contracted flag is forced to true for the walk and then set back to whether the
		// molecule had a contracted group before it.
		boolean isGUIContracted = mol.hasContractedSgroup();
		mol.setGUIContracted(true);
		// Only groups without a parent start a walk, from the last index down; nested groups are
		// reached through their parents.
		for (int i = mol.getSgroupCount() - 1; i >= 0; --i) {
			Sgroup sgroup = mol.getSgroup(i);
			if (sgroup.getParentSgroup() == null) {
				expandSgroupsRecursively(sgroup, sgroupsToExclude, changes);
			}
		}
		mol.setGUIContracted(isGUIContracted);
	}

	private static void expandSgroupsRecursively(Sgroup sgroup, List<String> sgroupsToExclude, Changes changes) {
		if (!(sgroup instanceof Expandable)) {
			return;
		}
		if (sgroup.getChildSgroupCount() != 0) {
			boolean expanded = ((Expandable) sgroup).isExpanded();
			if (!expanded) {
				((Expandable) sgroup).expand(4);
			}
			for (int i = 0; i < sgroup.getChildSgroupCount(); ++i) {
				Sgroup child = sgroup.getChildSgroup(i);
				expandSgroupsRecursively(child, sgroupsToExclude, changes);
			}
			// Only a parent that this call expanded is contracted again; an excluded parent that
			// was already expanded stays expanded. Expanding a non-excluded parent is not recorded
			// in changes.
			if (!expanded && sgroupsToExclude.contains(sgroup.getSubscript())) {
				// excluded parent: contract it again after its children were processed
				changes.modifyAllAtoms(Arrays.asList(sgroup.getAtomArray()));
				((Expandable) sgroup).contract(4);
			}
		} else {
			// A leaf is expanded only if it is not excluded and not already expanded, and only
			// then are its atoms recorded.
			if (!sgroupsToExclude.contains(sgroup.getSubscript()) && !((Expandable) sgroup).isExpanded()) {
				changes.modifyAllAtoms(Arrays.asList(sgroup.getAtomArray()));
				((Expandable) sgroup).expand(4);
			}
		}
	}

	@Override
	public void setExcludeString(final String excludeString) {
		this.excludeString = excludeString;
	}

	@Override
	public String getExcludeString() {
		return excludeString;
	}

}
