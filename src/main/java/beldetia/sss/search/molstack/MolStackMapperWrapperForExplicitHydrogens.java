package beldetia.sss.search.molstack;

import beldetia.common.util.IntVector;

/**
 * Maps the target entries of a hit through a {@link MolStackMapper}, including the entries that
 * stand for an implicit hydrogen of a target atom: -k for atom k, {@code Integer.MIN_VALUE} for
 * atom 0. The special hit values {@code Integer.MIN_VALUE + 1} to {@code Integer.MIN_VALUE + 7}
 * are kept as they are.
 */
public class MolStackMapperWrapperForExplicitHydrogens {

    private final MolStackMapper mapper;

    public MolStackMapperWrapperForExplicitHydrogens(MolStackMapper mapper) {
        this.mapper = mapper;
    }

    /**
     * @param targetIndexes the target entries of one query atom
     * @return the mapped entries; entries that cannot be mapped are dropped
     */
    public IntVector getIdx(int[] targetIndexes) {
        IntVector result = new IntVector(targetIndexes.length);
        for (int v : targetIndexes) {
            if (v >= 0) {
                int mapped = mapper.getIndex(v);
                if (mapped >= 0) {
                    result.add(mapped);
                }
            } else if (v > Integer.MIN_VALUE && v <= Integer.MIN_VALUE + 7) {
                result.add(v);
            } else {
                int heavy = v == Integer.MIN_VALUE ? 0 : -v;
                int mapped = mapper.getIndex(heavy);
                if (mapped >= 0) {
                    result.add(mapped == 0 ? Integer.MIN_VALUE : -mapped);
                }
            }
        }
        return result;
    }
}
