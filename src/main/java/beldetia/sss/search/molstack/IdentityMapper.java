/*
 * Passes atom indices through unchanged; the size and rearrange operations are unsupported and
 * throw UnsupportedOperationException.
 */
package beldetia.sss.search.molstack;

class IdentityMapper implements MolStackMapper {

    @Override
    public int getIndex(int atomIndex) {
        return atomIndex;
    }

    @Override
    public int[] getIndexes(int[] atomIndexes) {
        // Builds a new array, so callers can change the result without touching their input.
        int[] result = new int[atomIndexes.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = getIndex(atomIndexes[i]);
        }
        return result;
    }

    @Override
    public int[] rearrange(int[] array, int missingValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSourceLayerSize() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTargetLayerSize() {
        throw new UnsupportedOperationException();
    }
}
