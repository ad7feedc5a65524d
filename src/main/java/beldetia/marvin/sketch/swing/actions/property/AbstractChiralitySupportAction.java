package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

/**
 * Radio action that shows as selected while the panel's chirality support equals the value given
 * at construction.
 */
public abstract class AbstractChiralitySupportAction extends AbstractPropertyAction {

    private int value;

    /**
     * Creates a chirality related action.
     * @param panel target panel.
     * @param value chirality id (use {@link beldetia.marvin.paint.DispOptConsts} constants).
     */
    protected AbstractChiralitySupportAction(SketchPanel panel, int value) {
        super(panel, "chiralitySupport");
        init(value);
        // Syncs the selection state at once; the panel-less constructor does not do this.
        propertyChanged();
    }

    /**
     * Creates a chirality related action not related to any panel.
     * @param value chirality id (use {@link beldetia.marvin.paint.DispOptConsts} constants).
     */
    protected AbstractChiralitySupportAction(int value) {
        super("chiralitySupport");
        init(value);
    }

    private void init(int value) {
        this.value = value;
        AbstractExtendedAction.setRadio(this, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void propertyChanged() {
        int cs = getPanel().getChiralitySupport();
        // chirality support 1 is treated as 2
        cs = (cs == 1) ? 2 : cs;
        // Only the selection state uses the normalized value; the panel's own value is kept.
        AbstractExtendedAction.setSelected(this, cs == value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        getPanel().setChiralitySupport(value);
    }
}
