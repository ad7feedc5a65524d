package beldetia.calculator;

import beldetia.struc.Molecule;

/**
 * Receives the problems a calculator meets; handed in by the program running the calculators.
 */
public interface CalculatorLogger {

    /**
     * Logs a failure of a calculation.
     *
     * @param molecule the input
     * @param calculation the name of the calculation
     * @param e the failure
     */
    void log(Molecule molecule, String calculation, Exception e);

    /**
     * Logs messages of a calculation.
     *
     * @param molecule the input
     * @param calculation the name of the calculation
     * @param messages the messages
     */
    void log(Molecule molecule, String calculation, String[] messages);
}
