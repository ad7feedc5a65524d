/*
 * Offers one selectable color-scheme choice for a sketch panel, shown as a radio item. The scheme
 * name is checked against DispOptConsts.COLOR_SCHEMES once, when the action is built, and its
 * index is kept for the panel call. The selected state comes from comparing the name with the
 * panel's current color scheme string. A click sets the scheme by index, but only when it is not
 * already the active one.
 */
package beldetia.marvin.sketch.swing.actions.property;

import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public abstract class AbstractColorSchemeAction extends AbstractPropertyAction {

    /**
     * These three property names are handed to the superclass together through PROPERTIES.
     */
    private static final String COLOR_SCHEME = "colorScheme";
    private static final String SKETCH_COLOR_SCHEME = "sketchColorScheme";
    private static final String VIEW_COLOR_SCHEME = "viewColorScheme";
    private static final String[] PROPERTIES = new String[] {
        COLOR_SCHEME, SKETCH_COLOR_SCHEME, VIEW_COLOR_SCHEME
    };

    private String scheme;
    private int schemeID;

    /**
     * Creates a color scheme related action.
     * @param panel target panel.
     * @param scheme color scheme name. It must be one of
     * {@link DispOptConsts#COLOR_SCHEMES}.
     */
    protected AbstractColorSchemeAction(SketchPanel panel, String scheme) {
        super(panel, PROPERTIES);
        // init must run before propertyChanged, because isSchemeSelected calls scheme.equals and
        // would throw a NullPointerException while scheme is still unset.
        init(scheme);
        propertyChanged();
    }

    /**
     * Creates a color scheme related action not related to any panel.
     * @param scheme color scheme name.
     * @see AbstractColorSchemeAction#AbstractColorSchemeAction(SketchPanel, String)
     */
    protected AbstractColorSchemeAction(String scheme) {
        // Unlike the panel constructor, this one never calls propertyChanged, so the selected
        // state stays unset here.
        super(PROPERTIES);
        init(scheme);
    }

    private void init(String scheme) {
        this.scheme = scheme;
        this.schemeID = getSchemeID(scheme);
        AbstractExtendedAction.setRadio(this, true);
    }

    /**
     * Returns the position of the name in COLOR_SCHEMES. For example, a name stored at index 2
     * yields 2. A name with no match throws IllegalArgumentException, which makes the constructor
     * fail.
     */
    private static int getSchemeID(String scheme) {
        for (int i = 0; i < DispOptConsts.COLOR_SCHEMES.length; ++i) {
            if (DispOptConsts.COLOR_SCHEMES[i].equals(scheme)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown color scheme: " + scheme);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void propertyChanged() {
        AbstractExtendedAction.setSelected(this, isSchemeSelected());
    }

    private boolean isSchemeSelected() {
        return scheme.equals(getPanel().getColorScheme());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Clicking the scheme that is already active does nothing, so doSetColorScheme only runs
        // for a real change.
        if (!isSchemeSelected()) {
            getPanel().doSetColorScheme(schemeID);
        }
    }
}
