package beldetia.sss.search.pipeline;

import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.sss.search.molstack.MolStack;

import java.util.BitSet;

/**
 * Drops the hits that use an excluded target atom (see
 * {@link beldetia.sss.search.BaseMolSearch#setTarget(beldetia.struc.Molecule, int[])}).
 */
public class HitFilterElement extends AbstractDelegatorSearchElement {

    private final SearchSettings settings;

    private BitSet excludedTargetAtoms = new BitSet();

    public HitFilterElement(SearchSettings settings, BaseMolSearchPipelineElement delegate) {
        super(delegate);
        this.settings = settings;
    }

    @Override
    public void setTargetMolStack(MolStack targetMolStack) {
        excludedTargetAtoms = new BitSet();
        int[] excluded = targetMolStack.getExcludedOrigAtomIndices();
        if (excluded != null) {
            for (int i : excluded) {
                if (i >= 0) {
                    excludedTargetAtoms.set(i);
                }
            }
        }
        delegate.setTargetMolStack(targetMolStack);
    }

    @Override
    public SearchHit findNextHit() throws SearchException {
        SearchHit hit;
        do {
            hit = delegate.findNextHit();
        } while (hit != null && usesExcludedAtom(hit));
        return hit;
    }

    private boolean usesExcludedAtom(SearchHit hit) {
        if (excludedTargetAtoms.isEmpty() || settings.searchHitMode == SearchSettings.SearchHitMode.MATCHING
                || hit.getGroupHit() == null) {
            return false;
        }
        for (int[] targets : hit.getGroupHit()) {
            for (int t : targets) {
                if (t >= 0 && excludedTargetAtoms.get(t)) {
                    return true;
                }
            }
        }
        return false;
    }
}
