/*
 * Records each S-group's expansion state, expands all S-groups of the wrapped molecule, and later
 * restores the recorded states. expandSgroup must run before collapseSgroups, since until then the
 * recorded count is zero and collapsing does nothing.
 */
package beldetia.hitdisplay.pipeline;

import beldetia.marvin.util.CleanUtil;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

/**
 * Could set the status of the SGroup to Expand and collapse it in case of temporal using needed
 */
public class SgroupExpander {
    private final Molecule molecule;
    private int sgCount;
    private int[] sgStates;

    public SgroupExpander(Molecule molecule) {
        this.molecule = molecule;
    }

    public final void expandSgroup() {
        sgCount = molecule.getSgroupCount();
        sgStates = new int[sgCount];
        for (int sgIndex = 0; sgIndex < sgCount; sgIndex++) {
            // Saved per index so collapseSgroups can restore it, which needs the S-group indices
            // to be unchanged in between.
            sgStates[sgIndex] = molecule.getSgroup(sgIndex).getXState();
        }
        molecule.expandSgroups();
    }

    public final void collapseSgroups() {
        for (int sgIndex = 0; sgIndex < sgCount; sgIndex++) {
            Sgroup sgroup = molecule.getSgroup(sgIndex);
            sgroup.setXState(2);
            sgroup.setXState(sgStates[sgIndex]);
        }
    }

    public void arrangeComponents() {
        CleanUtil.arrangeComponents(molecule);
    }
}
