package com.beldetia.search.transformation.transformers;

import beldetia.struc.Molecule;

import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.transformation.AromatizationDataProvider;
import com.beldetia.search.transformation.AtomIndexMapper;
import com.beldetia.search.transformation.TransformationException;
import com.beldetia.search.transformation.Transformer;
import com.beldetia.search.transformation.util.ArrayIntMapper;
import com.beldetia.search.transformation.util.IntMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs transformers one after the other; nested chains are flattened. The index maps of the
 * steps are composed.
 */
public class ChainedTransformer implements Transformer, AromatizationDataProvider {

    /** A chain that changes nothing. */
    public static final ChainedTransformer EMPTY_TRANSFORMER = new ChainedTransformer();

    private final List<Transformer> transformers = new ArrayList<>();

    public ChainedTransformer(Transformer... transformers) {
        this(Arrays.asList(transformers));
    }

    public ChainedTransformer(List<Transformer> transformers) {
        for (Transformer t : transformers) {
            if (t instanceof ChainedTransformer ct) {
                this.transformers.addAll(ct.transformers);
            } else if (t != null) {
                this.transformers.add(t);
            }
        }
    }

    /**
     * @return the aromatization of the last aromatizing step, or NONE
     */
    @Override
    public AromatizationMethod getAromatizationMethod() {
        AromatizationMethod method = AromatizationMethod.NONE;
        for (Transformer t : transformers) {
            if (t instanceof AromatizationDataProvider adp && adp.getAromatizationMethod() != AromatizationMethod.NONE) {
                method = adp.getAromatizationMethod();
            }
        }
        return method;
    }

    /**
     * @return whether the chain holds nothing but identities and aromatizers that do not aromatize
     */
    public boolean isEmptyAromatizer() {
        for (Transformer t : transformers) {
            if (!(t == Aromatizer.NONE || t instanceof IdentityTransformer)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public AtomIndexMapper transform(Molecule mol) throws TransformationException {
        int n = mol.getAtomCount();
        int[] oldToNew = identity(n);
        int[] newToOld = identity(n);
        for (Transformer t : transformers) {
            AtomIndexMapper step = t.transform(mol);
            int[] fwd = step.getOldToNew().getMap();
            int[] bwd = step.getNewToOld().getMap();
            for (int i = 0; i < oldToNew.length; i++) {
                oldToNew[i] = oldToNew[i] < 0 || oldToNew[i] >= fwd.length ? -1 : fwd[oldToNew[i]];
            }
            int[] composed = new int[bwd.length];
            for (int i = 0; i < bwd.length; i++) {
                composed[i] = bwd[i] < 0 || bwd[i] >= newToOld.length ? -1 : newToOld[bwd[i]];
            }
            newToOld = composed;
        }
        IntMapper fwdMapper = new ArrayIntMapper(oldToNew);
        IntMapper bwdMapper = new ArrayIntMapper(newToOld);
        return new AtomIndexMapper() {
            @Override
            public IntMapper getOldToNew() {
                return fwdMapper;
            }

            @Override
            public IntMapper getNewToOld() {
                return bwdMapper;
            }
        };
    }

    private static int[] identity(int n) {
        int[] map = new int[n];
        for (int i = 0; i < n; i++) {
            map[i] = i;
        }
        return map;
    }
}
