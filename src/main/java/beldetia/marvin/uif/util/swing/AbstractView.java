package beldetia.marvin.uif.util.swing;

import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * Base of the dialog views: builds its component once, on first request, and reads its texts
 * from the resource bundle named after the view's class.
 */
public abstract class AbstractView {

    private JComponent component;
    private ResourceBundle bundle;

    /**
     * Builds the view's component; called once.
     */
    protected abstract JComponent buildComponent();

    public JComponent getComponent() {
        if (component == null) {
            component = buildComponent();
        }
        return component;
    }

    protected ResourceBundle getBundle() {
        if (bundle == null) {
            bundle = ResourceBundle.getBundle(getClass().getName());
        }
        return bundle;
    }

    protected String getString(String key) {
        return getBundle().getString(key);
    }
}
