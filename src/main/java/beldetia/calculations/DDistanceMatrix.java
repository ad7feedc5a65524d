/*
 * Stores a symmetric distance table as a packed lower triangle, so only pairs with i > j take
 * space and the diagonal reads as zero.
 */
package beldetia.calculations;

class DDistanceMatrix {

    private final double[] values;
    private final int len;



    DDistanceMatrix(int len) {
        this.len=len;
        values = new double[len*(len-1)/2];
    }

    public void setDistance(int i, int j, double value) {
        if (i!=0 && i > j) {
            // Pair (i, j) with i > j sits at index i(i-1)/2 + j, so (3,1) lands at 3+1 = 4. A call
            // with i == j stores nothing.
            values[i*(i-1)/2 + j] = value;
        } else if (j!=0 && i < j) {
            setDistance(j, i, value);
        }
    }

    public double getDistance(int i, int j) {
        if (i==j) {
            return 0.;
        } else if (i > j) {
            return values[i*(i-1)/2+j];
        } else {
            return getDistance(j, i);
        }
    }

    public int length() {
        return len;
    }

    public double getMaxDistance() {
        double m=0.;
        for (int i=0; i<values.length; i++) {
            if (m<values[i]) {
                m=values[i];
            }
        }
        return m;
    }

    public int[] getMaxDistancePos() {
        double max=0;
        int pos1=0, pos2=0;

        for (int i=1; i<len; i++) {
            for (int j=0; j<i; j++) {
                // The strict comparison keeps the first pair found on ties, and {0,0} is returned
                // when no distance is positive.
                if (max<getDistance(i,j)) {
                    max=getDistance(i,j);
                    pos1=i;
                    pos2=j;
                }
            }
        }
        return new int[]{pos1,pos2};
    }
}
