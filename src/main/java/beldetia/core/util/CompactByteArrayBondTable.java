package beldetia.core.util;

import java.util.Arrays;

/**
 * A bond table for small molecules: a full atomCount x atomCount byte matrix holding the
 * bond index for each atom pair, -1 where there is no bond. Bond indices must fit in a byte.
 */
final class CompactByteArrayBondTable extends BondTable {

    private static final long serialVersionUID = 1L;

    private byte[] data;

    CompactByteArrayBondTable(int atomCount) {
        super(atomCount);
        data = new byte[atomCount * atomCount];
        Arrays.fill(data, (byte) -1);
    }

    @Override
    public int getBondIndex(int i, int j) {
        return data[i * atomCount + j];
    }

    @Override
    public void setBondIndexInternal(int i, int j, int bondIndex) {
        data[i * atomCount + j] = (byte) bondIndex;
        data[j * atomCount + i] = (byte) bondIndex;
    }

    @Override
    public CompactByteArrayBondTable clone() {
        CompactByteArrayBondTable result = (CompactByteArrayBondTable) super.clone();
        result.data = data.clone();
        return result;
    }
}
