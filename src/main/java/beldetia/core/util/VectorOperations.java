package beldetia.core.util;

class VectorOperations {
	
	/**
	 * @return the dot product of a with a
	 */
	static double dot(double[] a){
		double dot = 0;
		// Equals the squared length of a; 0 for an empty array.
		for (int i = 0; i < a.length; i++) {
			dot +=  a[i]*a[i];
		}
		return dot;
	}
	/**
	 *	@param v a vector
	 *	@return length of the vector
	 */
	static double vectLen(double[] v) {
		return Math.sqrt(dot(v));
	}

    /**
     * @return the dot product of a with b
     */
    static double dot(double[] a, double[] b){
        int l1 = a.length;
        int l2 = b.length;

        double dot = 0;
        // Only the common prefix counts, so (1,2,3)·(4,5) is 4+10 = 14.
        l1 = Math.min( l1, l2);

		for (int i = 0; i < l1; i++) {
			dot +=  a[i]*b[i];
		}
		return dot;
	}

    /**
     * Calculates a+=b over the shorter of the two vectors (remaining
     * coordinates are left unchanged)
     */
    static void plusWriteBackToa(double[] a, double[] b){
        // in case of different dimensions, only dim(vmin) coordinate is considered

        int l1 = a.length;
        int l2 = b.length;

        // Loops over the shorter length; when lengths are equal b is picked, which has the same
        // length.
        double[] vmin = (l1 < l2) ? a : b;
		for (int i = 0; i < vmin.length; i++) {
			a[i] +=  b[i];
		}

	}

    /**
     * return the difference a-b (as new vector);
     * @return result a vector with the maximum dimension of the two vectors
     */
    static double[] minus(double[] a, double[] b){
        int l1 = a.length;
        int l2 = b.length;


        // On equal lengths vmin is b and vmax is a, and the copy below has zero length.
        double[] vmin = (l1 < l2) ? a : b;
        double[] vmax = (vmin == a) ? b : a;
        double[] result = new double[vmax.length];

		for (int i = 0; i < vmin.length; i++) {
			result[i] =  a[i]-b[i];
		}
        // set remaining coordinates
        if( vmax == a){
            // Coordinates beyond b's length are treated as b being 0 there: (1,2,3)-(1,1) gives
            // (0,1,3).
            System.arraycopy(vmax, vmin.length, result, vmin.length, vmax.length-vmin.length);
        }else{
            // vmax is b
            for(int i=vmin.length; i<vmax.length;i++){
                // result[i] = 0 - vmax[i]
                result[i] = - vmax[i];
            }
        }
		return result;
	}


    /**
     * scalar multiplication, b[i] = sc*a[i];
     * @param b if not null it is overwritten with (sc*a) and returned
     */   
    static double[] scale(double[] a, double sc, double[] b){

        // A null b gets a's length; a shorter b only receives its own length of results and longer
        // b keeps its extra values.
        if(b==null) b = new double[a.length];
        int len = Math.min(a.length, b.length);
        for(int i=0;i<len;i++){
            b[i] = sc*a[i]; 
        }

        return b;
    }

}
