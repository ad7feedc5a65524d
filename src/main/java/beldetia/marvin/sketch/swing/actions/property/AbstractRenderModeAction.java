package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

/**
 * Changes the rendering style of the panel.
 */
public abstract class AbstractRenderModeAction extends AbstractPropertyAction {

    private static final String RENDERING = "rendering";

    /**
     * Compared by identity with the panel's parsed rendering in propertyChanged.
     */
    private RenderingStyle mode;

    /**
     * Creates a rendering style action.
     * @param panel target panel.
     * @param modeStr rendering style name.
     *
     * @deprecated Use {@link #AbstractRenderModeAction(SketchPanel, RenderingStyle)} instead.
     */
    @Deprecated
    protected AbstractRenderModeAction(SketchPanel panel, String modeStr) {
        super(panel, RENDERING);
        init(findMode(modeStr));
        propertyChanged();
    }

    protected AbstractRenderModeAction(SketchPanel panel, RenderingStyle style) {
        super(panel, RENDERING);
        init(style);
        propertyChanged();
    }

    /**
     * Creates a rendering style action not related to any panel.
     *
     * @deprecated Use {@link #AbstractRenderModeAction(RenderingStyle)} instead.
     */
    @Deprecated
    protected AbstractRenderModeAction(String modeStr) {
        super(RENDERING);
        init(findMode(modeStr));
    }

    protected AbstractRenderModeAction(RenderingStyle style) {
        super(RENDERING);
        init(style);
    }

    private void init(RenderingStyle mode) {
        this.mode = mode;
        AbstractExtendedAction.setRadio(this, true);
    }

    /**
     * The deprecated string constructors and propertyChanged both parse through here, so
     * constructor strings and panel strings resolve the same way.
     */
    private static RenderingStyle findMode(String modeStr) {
        return RenderingStyle.toRenderingStyle(modeStr);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void propertyChanged() {
        // Selected only when the panel's rendering string resolves to the same RenderingStyle
        // instance as mode.
        AbstractExtendedAction.setSelected(this, findMode(getPanel().getRendering()) == mode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Applied even when this style is already the current one.
        getPanel().doSetRendering(mode);
    }
}
