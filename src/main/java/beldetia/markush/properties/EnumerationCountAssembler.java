package beldetia.markush.properties;

import beldetia.enumeration.ExpansionUtil;
import beldetia.markush.AdditivePropertyAssembler;
import beldetia.markush.CalculatorDataProvider;
import beldetia.markush.PropertyAggregator;
import beldetia.markush.PropertyCalculator;
import beldetia.struc.SelectionMolecule;

import java.math.BigInteger;

/**
 * Counts the structures a Markush structure stands for over its expansion graph: the choices of
 * the query bonds of each fixed part are multiplied, parts present together multiply, and
 * alternatives add up.
 */
public class EnumerationCountAssembler extends AdditivePropertyAssembler<BigInteger> {

    public EnumerationCountAssembler() {
        super(new CountCalculator(), new CountAggregator());
    }

    private static class CountCalculator implements PropertyCalculator<BigInteger> {

        @Override
        public BigInteger calculate(CalculatorDataProvider cdp) {
            SelectionMolecule part = cdp.getCalcSelection();
            BigInteger count = BigInteger.ONE;
            for (int i = 0; i < part.getBondCount(); i++) {
                int choices = ExpansionUtil.getEnumeratedBondTypes(part.getBond(i), true).length;
                count = count.multiply(BigInteger.valueOf(choices));
            }
            return count;
        }
    }

    private static class CountAggregator implements PropertyAggregator<BigInteger> {

        @Override
        public BigInteger and(BigInteger value1, BigInteger value2) {
            return value1.multiply(value2);
        }

        @Override
        public BigInteger or(BigInteger value1, BigInteger value2) {
            return value1.add(value2);
        }
    }
}
