/*
 * Offers one implicit-hydrogen display level as a radio item, and tracks the panel's implicit-H,
 * carbon-visibility and rendering state. Selection compares the action's level with the panel's
 * level after one remapping. When isCarbonVisible is true, "all" and "heteroterm" are read as
 * "hetero". The action is disabled when the panel has implicit H turned off. It is also disabled
 * when a subclass asks for visible carbon and isCarbonVisible is true. A disabled action is never
 * shown as selected.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public abstract class AbstractImplicitHAction extends AbstractPropertyAction {

    private static final String RENDERING = "rendering";
    private static final String IMPLICIT_H = "sketchImplicitH";
    private static final String CARBON_VISIBILITY = "carbonVisibility";
    private static final String[] PROPERTIES = new String[] {
        RENDERING, IMPLICIT_H, CARBON_VISIBILITY
    };

    private String level;

    protected AbstractImplicitHAction(String level) {
        super(PROPERTIES);
        init(level);
    }

    protected AbstractImplicitHAction(SketchPanel panel, String level) {
        super(panel, PROPERTIES);
        init(level);
        propertyChanged();
    }

    private void init(String level) {
        this.level = level;
        AbstractExtendedAction.setRadio(this, true);
    }

    /**
     * Subclasses return true to be disabled whenever isCarbonVisible() holds. The default of false
     * never disables the action for this reason.
     */
    protected boolean needVisibleCarbon() {
        return false;
    }

    private boolean isSelected() {
        return level.equals(getImplicitH());
    }

    private String getImplicitH() {
        String implicitH = getPanel().getImplicitH();
        // Example: the panel reports "all" and carbon visibility "off", so an action with level
        // "hetero" counts as selected, while one with level "all" does not.
        if (isCarbonVisible() && ("all".equals(implicitH) || "heteroterm".equals(implicitH))) {
            return "hetero";
        }
        return implicitH;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void propertyChanged() {
        setEnabled(getPanel().isImplicitHEnabled() &&
                   !(needVisibleCarbon() && isCarbonVisible()));
        AbstractExtendedAction.setSelected(this, isEnabled() && isSelected());
    }

    private boolean isCarbonVisible() {
        // True exactly when the panel reports carbon visibility as "off".
        return "off".equals(getPanel().getCarbonVisibility());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        getPanel().setImplicitH(level);
    }
}
