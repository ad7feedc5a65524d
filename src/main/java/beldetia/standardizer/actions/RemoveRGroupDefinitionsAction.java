/*
 * Replaces an R-group molecule's whole content with just its root structure, which drops the
 * R-group definitions. Other molecules, and R-group molecules with no R-groups, are left
 * unchanged, and standardize1 always returns null.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.Map;

/**
 * This action removes R-group definitions from the molecule.
 * 
 */
@StandardizerActionInfo(
        name = "Remove R-group Definitions",
        description = " Remove R-group definitions of the molecule",
        actionStringToken = "removergroupdefinitions",
        iconPath = "/beldetia/standardizer/actions/icons/remove_r_groups24.png",
        xmlToken = "RemoveRGroupDefinitions",
        tags = "Group",
        helpText = " Removes R-group definitions from the molecule")
@PublicApi
public final class RemoveRGroupDefinitionsAction extends AbstractStandardizerAction {
    public RemoveRGroupDefinitionsAction(Map<String, String> params) {
        super(params);
    }

    @Override
    protected Changes standardize1(Molecule mol) {
        performKeepRoot(mol);
        return null;
    }
    
    /**
     * Removes R-group definitions from the molecule.
     * @param mol Input molecule.
     */
    private void performKeepRoot(Molecule mol) {
        // Only an RgMolecule that has at least one R-group is changed.
        if (!(mol instanceof RgMolecule)) {
            return;
        }
        RgMolecule rgmol = (RgMolecule) mol;
        if (rgmol.getRgroupCount() == 0) {
            return;
        }
        Molecule root = rgmol.getRoot();
        // The root is fused into a fresh graph first. What is fused back after removeAll is then
        // this separate copy, not the root object held by rgmol.
        MoleculeGraph tmp = root.newInstance();
        tmp.fuse(root);
        rgmol.removeAll();
        rgmol.fuse(tmp);
    }
}
