package beldetia.calculations.bbb;

import java.util.function.Function;

class ScoreFunctions {

	static Function<Double, Double> polinom(double low, double up, double[] a) {
		return x -> {
			// The lower bound is exclusive and the upper inclusive, so x equal to low scores 0
			// while x equal to up is evaluated.
			if (x<=low || x>up) {
				return 0.0;
			}

			double result = 0.0;
			// a[i] is the coefficient of x to the power i, for example a = {1, -0.5} at x = 2
			// gives 1 - 1 = 0.
			for (int i = 0; i < a.length; i++) {
				result += a[i] * Math.pow(x, i);
			}
			return result;
		};
	}

	static Function<Double, Double> discreteFunction(double[] f) {
		return x -> {
				if (x.compareTo(0.0)==0) {
					return f[0];
				}
				if (x.compareTo(1.0)==0) {
					return f[1];
				}
				if (x.compareTo(2.0)==0) {
					return f[2];
				}
				if (x.compareTo(3.0)==0) {
					return f[3];
				}
				if (x.compareTo(4.0)==0) {
					return f[4];
				}
				// Counts 0 to 4 take their own entries and every count above 4 shares f[5];
				// negative or fractional values up to 4 throw.
				if (x.compareTo(4.0)>0) {
					return f[5];
				}
				throw new IllegalArgumentException("The value of x is not in the function's domain");
		};
	}
}
