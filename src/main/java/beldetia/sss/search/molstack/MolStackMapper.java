package beldetia.sss.search.molstack;

public interface MolStackMapper {

    /**
     * Used to map source and target atom indices to connect two layers of {@link MolStack}.
     */
    int getIndex(int atomIndex);

    /**
     * Entries that cannot be mapped come back as -1.
     */
    int[] getIndexes(int[] atomIndexes);

    /**
     * Returns an array of target layer size filled with missingValue where no source atom maps.
     */
    int[] rearrange(int[] array, int missingValue);

    int getSourceLayerSize();

    int getTargetLayerSize();

}
