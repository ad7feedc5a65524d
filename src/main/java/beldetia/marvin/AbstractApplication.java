/*
 * Provides a package-private JFrame base for the desktop applications. It implements every
 * WindowListener callback as a no-op, so subclasses override only the events they need. It also
 * reports whether the macOS screen menu bar is in use. Its nested handler, obtained through
 * createHandler, reacts to uncaught exceptions. A LicenseException opens a license dialog and then
 * either restarts the application class through its static main method or exits with status 2. Any
 * other throwable is shown in an exception frame, and the splash screen is closed.
 */
package beldetia.marvin;

import beldetia.common.util.BasicEnvironment;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.marvin.beans.splash.SplashScreen;
import beldetia.marvin.common.swing.modules.ExceptionFrame;
import beldetia.marvin.uif.dialog.LicenseDialog;

import java.awt.GraphicsConfiguration;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Method;

import javax.swing.JFrame;

class AbstractApplication extends JFrame implements WindowListener {

    static RelaunchingExceptionHandler createHandler(Class<?> appClass, String[] args) {
        return new RelaunchingExceptionHandler(appClass, args);
    }

    AbstractApplication(GraphicsConfiguration graphicsConfiguration) {
        super(graphicsConfiguration);
    }

    /**
     * Returns true unless running on macOS with the property set to exactly "true"; a missing
     * property or any other value counts as no screen menu bar.
     */
    boolean hasNoMacMenu() {
        String macMenu = System.getProperty("apple.laf.useScreenMenuBar");
        return !BasicEnvironment.isMacOs() || macMenu == null || !macMenu.equals("true");
    }

    @Override
    public void windowOpened(WindowEvent e) { }

    @Override
    public void windowClosing(WindowEvent e) { }

    @Override
    public void windowClosed(WindowEvent e) { }

    @Override
    public void windowIconified(WindowEvent e) { }

    @Override
    public void windowDeiconified(WindowEvent e) { }

    @Override
    public void windowActivated(WindowEvent e) { }

    @Override
    public void windowDeactivated(WindowEvent e) { }

    private static class RelaunchingExceptionHandler implements Thread.UncaughtExceptionHandler {

        private final Class<?> appClass;
        private final String[] args;

        RelaunchingExceptionHandler(Class<?> appClass, String[] args) {
            this.appClass = appClass;
            this.args = args;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            if (e instanceof LicenseException) {
                LicenseDialog dlg = new LicenseDialog(new JFrame());
                dlg.open();
                // Relaunching happens only if the license check passes after the dialog closes;
                // otherwise the process ends with status 2.
                if (LicenseHandler.getInstance().isLicensed("Marvin Beans")) {
                    startClass();
                } else {
                    System.exit(2);
                }
            } else {
                String msg = "An unrecoverable error occurred\n" + e.getMessage();
                ExceptionFrame d = new ExceptionFrame(msg, "d", e, false, null);
                d.plainShow();
                SplashScreen.disposeSplash();
            }
        }

        private void startClass() {
            try {
                // args.getClass() is String[].class, so this finds main(String[]); wrapping args
                // in an Object[] makes invoke pass the array as one argument instead of spreading
                // its elements. Any failure exits with status 3.
                Method main = appClass.getDeclaredMethod("main", args.getClass());
                main.invoke(null, new Object[]{args});
            } catch (Throwable t) {
                t.printStackTrace();
                System.exit(3);
            }
        }
    }
}
