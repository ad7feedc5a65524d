/*
 * Shows progress on a JProgressBar as a percentage plus an estimated time to finish, measured from
 * the call to initProgressMonitor. initProgressMonitor sets the range and resets the timing state.
 * Each setProgressValue call then moves the bar, scales the value by factor, and redraws the text
 * only when the scaled value changes. The number of decimals adapts to how fast the value changes:
 * it drops when changes come under 100 ms apart for over 500 ms, and rises when more than 1000 ms
 * pass between changes. Cancellation is a flag set by setCanceled and reported through the return
 * value of setProgressValue.
 */
package beldetia.marvin.view.swing;

import beldetia.common.util.MProgressMonitor;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JProgressBar;

/**
 * Progress monitor that shows the progress and the estimated time
 * on a progress bar.
 *
 */
public class SpreadsheetProgressMonitor implements MProgressMonitor {
    protected boolean cancel = false;

    private final JProgressBar progressBar;
    private int minimum = 0;
    private int maximum = 0;

    // used for optimizing progress bar update
    private int prevScaledProgress;
    // used for computing elapsed and remaining times
    private long initialTime;
    private long prevTime;    
    // used for adjusting precision
    private long firstTimeWithTooHighPrec;
    private boolean decreasePrec;
    /**
     * factor is 10 to the power precision + 2, because precision counts decimals of a percent. The
     * start value 1e9 with precision 7 resolves 1e-7 percent. factor is kept between 10 and 1e9.
     */
    private long factor = 1000000000L;
    private int precision = 7;
    // used for preventing to show a string when just started
    private boolean started;
    private boolean foundFactor;

    /**
     * Seconds and minutes are zero-padded to two digits in US format; hours are not padded.
     */
    private static final NumberFormat HOURFMT;
    private static final NumberFormat MINFMT;
    private static final NumberFormat SECFMT = NumberFormat.getIntegerInstance(Locale.US);
    private static final NumberFormat MINFMT_LONG;
    static {
        SECFMT.setMinimumIntegerDigits(2);
        MINFMT = NumberFormat.getIntegerInstance(Locale.US);
        MINFMT.setMinimumIntegerDigits(2);
        HOURFMT = NumberFormat.getIntegerInstance(Locale.US);

        MINFMT_LONG = NumberFormat.getIntegerInstance(Locale.US);
        MINFMT_LONG.setMinimumIntegerDigits(2);
    }
    
    public SpreadsheetProgressMonitor(JProgressBar pbar) {
        progressBar = pbar;
    }

    public void initProgressMonitor(String note, int min, int max) {
        // -1 can never equal a scaled value, so the first update after init always passes the
        // change check.
        prevScaledProgress = -1;
        minimum = min;
        maximum = max;
        if (progressBar != null) {
            progressBar.setStringPainted(true);
            progressBar.setMinimum(min);
            progressBar.setMaximum(max);
        }
        started = false;
        foundFactor = false;
        decreasePrec = false;
        initialTime = System.currentTimeMillis();
    }

    public boolean setProgressValue(int x) {
        cancel = isCanceled();
        if (progressBar == null) {
            return !cancel;
        }
        progressBar.setValue(x);
        if (!started) {
            progressBar.setString("");
        }
        // For example, a range of 0 to 200 with x = 50 and factor 1e9 gives 250,000,000, shown as
        // 25.0000000%. An empty or inverted range counts as complete.
        int scaledProgress = (maximum > minimum)
                ? (int) (factor*(x-minimum) / (maximum-minimum))
                : (int) factor;
        // Until a good precision is found, every call is timed, even when the scaled value has not
        // changed.
        if (scaledProgress != prevScaledProgress || !foundFactor) {
            long time = System.currentTimeMillis();            
                        
            if (started) {
                long dt = time - prevTime;
                if (dt < 100 && factor != 10) {
                    // use lower precision                    
                    if (decreasePrec && time-firstTimeWithTooHighPrec > 500) {
                        // it has been good for more than 500 ms,
                        // reduce the precision                        
                        precision--;
                        // Precision is cut only after updates have been too fast for more than 500
                        // ms. prevScaledProgress is divided as well so that the comparison stays
                        // in the same units. The text is not redrawn on this step.
                        factor /= 10;
                        prevScaledProgress /= 10;
                        decreasePrec = false;
                    } else {
                        // wait some time before reducing the precision                        
                        if (!decreasePrec) {
                            decreasePrec = true;
                            firstTimeWithTooHighPrec = time;
                        }
                        prevScaledProgress = scaledProgress;
                        prevTime = time;
                    }
                } else if (dt > 1000 && factor != 1000000000L) {
                    // it's too slow, increase precision
                    precision++;
                    // Slow updates get one more decimal so that the visible text keeps moving. The
                    // current value is rescaled and shown at once.
                    factor *= 10;
                    prevScaledProgress /= 10;
                    scaledProgress *= 10;
                    double p = (double) scaledProgress / factor;
                    String s = message(p, precision, time);
                    progressBar.setString(s);
				    prevScaledProgress = scaledProgress;
        		    prevTime = time;        		    
                } else {
                    // found good precision
                    foundFactor = true;
                    double p = (double) scaledProgress / factor;
                    String s = message(p, precision, time);
                    progressBar.setString(s);
				    prevScaledProgress = scaledProgress;
        		    prevTime = time;        		    
                }
            } else {
                started = true;
                prevScaledProgress = scaledProgress;
                prevTime = time;
            }
  		}
        // On completion or cancel the bar is cleared and prevScaledProgress is reset, so the next
        // value is treated as a change.
        if (x == maximum || cancel) {
			progressBar.setValue(0);
			progressBar.setString("");
			prevScaledProgress = -1;
        }
        return !cancel;
    }

    public int getMaximum() {
        return maximum;
    }

    public void setMaximum(int max) {
        maximum = max;
        if (progressBar != null) {
            progressBar.setMaximum(max);
        }
    }
    
    public void setCanceled(boolean v) {
        cancel = v;
    }

    public boolean isCanceled() {
        return cancel;
    }

    /**
     * This monitor has no nesting: it returns no child and no new instance, its level is 0, and it
     * shows no dialog.
     */
    public MProgressMonitor getChild() {
        return null;
    }

    public int getLevel() {
        return 0;
    }

    public boolean isDialogVisible() {
        return false;
    }

    public MProgressMonitor newInstance() {
        return null;
    }
    
    /**
     * The estimated total in seconds is elapsed time divided by progress. For example, 30,000 ms
     * at 0.25 gives 120 s, shown as "ETA: 01:30  (total ~ 02:00)". At exactly 1.0 only the total
     * is appended. Nothing is appended when progress is 0 or the estimate rounds to 0.
     */
    private String message(double progress, int prec, long time) {
        StringBuilder sb = new StringBuilder();
        sb.append(formatPercent(100.0*progress, prec));
        int estimated = -1;
        long t = time - initialTime;        
        if (progress != 0.0) {
            estimated = (int) Math.round(t / (1000.0 * progress));
        }
        if (estimated > 0) {
            if (progress != 1.0) {
                sb.append("  ETA: ");
                boolean hours = estimated >= 3600;
                sb.append(formatTime(estimated - (int) (t/1000), hours));
                sb.append("  (total ~ ");
                sb.append(formatTime(estimated, hours));
                sb.append(')');
            } else {
                sb.append(' ');
                sb.append(formatTime(estimated, false));
            }
        }
        return sb.toString();
    }
    
    private static String formatPercent(double x, int prec) {
        // prec 7 builds the pattern "##0.0000000"; a prec of zero or less gives a whole number.
        StringBuilder sb = new StringBuilder("##0");
        if (prec > 0) {
            sb.append('.');
        }
        for (int i=0; i<prec; i++) {
            sb.append('0');
        }
        DecimalFormat df = new DecimalFormat(sb.toString());
        return df.format(x) + "%";
    }

    /**
     * For example, 90 gives "01:30" and 3725 gives "1:02:05". The hours layout is used whenever t
     * is 3600 or more, whatever the flag says.
     */
    public String formatTime(int t, boolean hours) {
        int m = t/60;
        int s = t-60*m;
        int h = m/60;
        if (hours || t >= 3600) {
            return HOURFMT.format(h) + ":" +
                   MINFMT.format(m%60) + ":" +
                   SECFMT.format(s);
        } else {
            return MINFMT_LONG.format(m) + ":" + SECFMT.format(s);
        }
    }
}
