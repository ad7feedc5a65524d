package beldetia.calculations.dipole;

import beldetia.calculator.ProgressableCalculator;
import beldetia.common.util.MProgressMonitor;

/**
 * Passes the progress of a step on to a calculator as the part between two percentages of its
 * whole progress; the step is cancelled with the calculator.
 */
class CalculatorMProgressMonitor implements MProgressMonitor {

    private final ProgressableCalculator<?, ?> calculator;
    private final int fromPercent;
    private final int toPercent;
    private int min = 0;
    private int max = 100;

    /**
     * @param calculator the calculator
     * @param fromPercent the percentage of the calculator's progress at the start of the step
     * @param toPercent the percentage at its end
     */
    CalculatorMProgressMonitor(ProgressableCalculator<?, ?> calculator, int fromPercent, int toPercent) {
        this.calculator = calculator;
        this.fromPercent = fromPercent;
        this.toPercent = toPercent;
    }

    @Override
    public void initProgressMonitor(String note, int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean setProgressValue(int value) {
        double part = max > min ? (double) (value - min) / (max - min) : 0;
        calculator.sendProgress((float) ((fromPercent + part * (toPercent - fromPercent)) / 100));
        return !isCanceled();
    }

    @Override
    public int getMaximum() {
        return max;
    }

    @Override
    public void setMaximum(int max) {
        this.max = max;
    }

    @Override
    public boolean isCanceled() {
        return calculator.isCancelled();
    }

    @Override
    public boolean isDialogVisible() {
        return false;
    }

    @Override
    public MProgressMonitor getChild() {
        return null;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public MProgressMonitor newInstance() {
        return new CalculatorMProgressMonitor(calculator, fromPercent, toPercent);
    }
}
