package beldetia.sss.screen;

/**
 * Similarity measures of fingerprints.
 */
public final class Similarity {

    private Similarity() {
    }

    /**
     * The Tanimoto coefficient of two fingerprints of the same length: the number of bits set in
     * both divided by the number of bits set in either. Two empty fingerprints count as equal (1).
     */
    public static double getTanimoto(byte[] fp1, byte[] fp2) {
        int common = 0;
        int union = 0;
        for (int i = 0; i < fp1.length; i++) {
            common += Integer.bitCount((fp1[i] & fp2[i]) & 0xff);
            union += Integer.bitCount((fp1[i] | fp2[i]) & 0xff);
        }
        return union == 0 ? 1 : (double) common / union;
    }
}
