package beldetia.calculations;

import beldetia.marvin.modelling.linalg.GradientOptimization;

abstract class FunctionArea implements GradientOptimization.FunctionToMinimize{
	/**
	 * A sign of -1 turns the minimizer into a maximizer (see setMax).
	 */
	double sign = 1.0;
	double variables[] = new double[3];  // at max 3 variables
	double gradient[] = new double[3];  	 // d(F)/dxi --> gradient
	
	
	/**
	 * Calculates a piecewise cubic scaling factor that decreases from 1
	 * at fi = 0 to 0 at the limit angle.
	* @param fi is the angle in radian, fi0 is the limit angle.
	* @return the function value.
	*/
	 static double scale(double fi, double fi0){ //fi, fi0 in radian
	    double scale = 0.;
	    // Negative angles give full scale. Angles of fi0 and above fall through every branch and
	    // give 0.
	    if(fi < 0) return 1.;
	    
	    // cubic term
	    double a = 16./(3.*fi0*fi0*fi0)*fi*fi*fi;
	    
	    // The three cubic pieces join continuously. At fi = fi0/4 the first piece gives 1 -
	    // 16/3/64, which is about 0.917.
	    if( fi >= 0 && fi < fi0/4 ){
	       scale = 1.- a;
	    }
	    else if (fi >= fi0/4 && fi < 0.75*fi0){
		    scale = a-8./(fi0*fi0)*fi*fi
		    +2./fi0*fi+0.8333333333333334;
	    }
	    else if (fi >= .75*fi0 && fi < fi0){
		    scale = -a + 16./(fi0*fi0)*fi*fi
		    -16./fi0*fi + 5.333333333333333;
	    }
    // Values below zero that come from rounding are clamped to 0.
    if(scale < 0) {
   		if(scale < -1.e-12) System.err.println("[INFO] scale < 0 scale=");
    	scale = 0.;
    }
    return scale;
}

	/**
 * Override it, if you want to be able to interrupt calculation
 * 
 * @return true, if calculation is cancelled
 */
public boolean isCancelled() {
    return false;
}
  public double[] getVariables() {
  	return variables;
  } 

  public void print() { }
  public void print(String w) { }  

/**
 * Calculates the numeric derivative by central differences.
 * @param ret array receiving the partial derivatives
 */
public double[] getNumericDerivate(double[] ret) {

	// Central difference with step 1e-5. Each variable is restored before the next one is varied,
	// so only one variable moves at a time.
	double h = 1.E-5;
	double xpos, xneg;
	for(int i = 0; i< ret.length; i++){
		double x = variables[i];
		variables[i] = x + h;
		setVariables(variables);
		xpos = getFunctionValue();
		variables[i] = x - h;
		setVariables(variables);
		xneg = getFunctionValue();
		ret[i] = (xpos - xneg)/(2.*h);
		variables[i] = x;
		setVariables(variables);
	}
	return ret;
}

	 void setMax(boolean maximize){
	 	if(maximize) sign = -1.;
	 	else sign = 1.;
	 }

public double getSign() { return sign; }
}
