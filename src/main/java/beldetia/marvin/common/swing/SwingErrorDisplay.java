package beldetia.marvin.common.swing;

import beldetia.marvin.common.swing.modules.ExceptionFrame;
import beldetia.marvin.util.ErrorDisplay;

import java.awt.Component;
import java.awt.EventQueue;

import javax.swing.JOptionPane;

/**
 * An implementation of
 * <tt>ErrorDisplay</tt> providing handling of errors
 * occuring within the classes of the <tt>beldetia.marvin.common.swing</tt>
 * package.<p>
 *
 * Note: an IncompatibleClassChangeError prints a warning on System.err
 * and shows a dialog once, telling the user to look for
 * wrong CLASSPATH definitions.
 */

public class SwingErrorDisplay implements ErrorDisplay
{
    private final Component theComponent;

    private boolean incompatibleClassErrorDisplayed = false;
    private long lastErrorTime = 0;
    private String lastErrorMessage = null;


    /**
     * Creates a handler of errors for the
     * <tt>beldetia.marvin.common.swing</tt>
     * package.
     * If it encounters an error, creates a
     * <tt>ExceptionFrame</tt> object to display the error message.
     */
    public SwingErrorDisplay(Component comp) {
        this.theComponent = comp;
    }


    /**
     * Handles an error associated with the message
     * <tt>msg</tt> and exception
     * <tt>ex</tt>.
     * If <tt>msg</tt> is not <tt>null</tt>, and within 2 seconds
     * an identical message has already been handled
     * by <tt>this</tt>, it will ignore
     * the error.
     * @param msg A message describing the error.
     * @param ex An exception describing the error.
     * @see ExceptionFrame
     */
    public void error(String msg, Throwable ex) {
        long time = System.currentTimeMillis();
        // The 2-second suppression applies only to non-null messages; null messages always open a
        // frame.
        long dt = time - lastErrorTime;
        if (msg != null) {
            if (lastErrorMessage == null || !lastErrorMessage.equals(msg) ||
                dt >= 2000) {
                lastErrorTime = time;
                lastErrorMessage = msg;
            } else {
                // A repeat still updates the time, so a stream of identical messages spaced under
                // 2 s apart stays suppressed.
                lastErrorTime = time;
                return;
            }
        }
        ExceptionFrame m = new ExceptionFrame(msg, null, ex, false,
                                              theComponent);
        m.show();
    }


    public void error(Throwable t) {
        // Security exceptions only print a stack trace and open no frame.
        if (t instanceof SecurityException) {
            firewallError((SecurityException)t, null);
        } else if (t instanceof IncompatibleClassChangeError) {
            incompatibleClassChangeError((IncompatibleClassChangeError)t);
        } else {
            error(t.getMessage(), t);
        }
    }


    public void warning(String msg, String details) {
        ExceptionFrame m = new ExceptionFrame(msg, details, null, true,
                                              theComponent);
        m.show();
    }


    private void incompatibleClassChangeError(IncompatibleClassChangeError ex) {
        // The dialog and the System.err warning appear once per instance.
        if (incompatibleClassErrorDisplayed)
            return;
        incompatibleClassErrorDisplayed = true;
        System.err.println("Incompatible classes. Check your CLASSPATH.");
        ex.printStackTrace();
        // wait wait! maybe we are not on EventQueue thread....
        if (EventQueue.isDispatchThread()) {
            incompatibleClassChangeError2();
        } else {
            // The dialog is shown on the event dispatch thread, posting it there when called from
            // another thread.
            EventQueue.invokeLater(this::incompatibleClassChangeError2);
        }
    }


    private void incompatibleClassChangeError2() {
        String msg = "I loaded a class file that is incompatible with me.\n" +
                     "You might have the Marvin class library in your CLASSPATH,\n" +
                     "and it interferes with my classes.\n" +
                     "Please do not use global CLASSPATH settings!";
        String title = "Incompatible class loaded";
        JOptionPane.showMessageDialog(null, msg, title,
                                      JOptionPane.ERROR_MESSAGE);
    }


    public boolean hasError() {
        // True once any non-null message was handled; errors with null messages never set it.
        return lastErrorTime != 0;
    }


    /**
     * Handles an error thrown because a
     * <tt>SecurityException</tt> was thrown by the underlying
     * Java Virtual Machine.
     * @param sex The excetion describing the error.
     * @param protocol The name of a protocol for which the exception occured,
     *                 null if not known
     */
    public void firewallError(SecurityException sex, String protocol) {
        sex.printStackTrace();
    }

}
