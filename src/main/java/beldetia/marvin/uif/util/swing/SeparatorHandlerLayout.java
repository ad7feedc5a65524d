package beldetia.marvin.uif.util.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;

import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * Layout wrapper of popup menus that hides the separators not standing between two visible
 * items: leading, trailing and repeated ones. The layout itself is left to the wrapped manager.
 */
public final class SeparatorHandlerLayout implements LayoutManager2 {

    private final LayoutManager delegate;

    private SeparatorHandlerLayout(LayoutManager delegate) {
        this.delegate = delegate;
    }

    /**
     * Wraps a layout manager; a manager already wrapped, or null, is returned as it is.
     */
    public static LayoutManager createWrapper(Container container, LayoutManager layout) {
        if (layout == null || layout instanceof SeparatorHandlerLayout) {
            return layout;
        }
        return new SeparatorHandlerLayout(layout);
    }

    /**
     * Wraps the current layout of a popup menu unless it is wrapped already.
     */
    public static void install(JPopupMenu popup) {
        LayoutManager layout = popup.getLayout();
        if (layout != null && !(layout instanceof SeparatorHandlerLayout)) {
            popup.setLayout(new SeparatorHandlerLayout(layout));
        }
    }

    private static void updateSeparators(Container parent) {
        Component lastSeparator = null;
        boolean itemBefore = false;
        for (Component c : parent.getComponents()) {
            if (c instanceof JSeparator) {
                // Shown for now only if an item came before and no separator since.
                c.setVisible(itemBefore && lastSeparator == null);
                if (c.isVisible()) {
                    lastSeparator = c;
                }
            } else if (c.isVisible()) {
                itemBefore = true;
                lastSeparator = null;
            }
        }
        if (lastSeparator != null) {
            lastSeparator.setVisible(false);
        }
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        delegate.addLayoutComponent(name, comp);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        delegate.removeLayoutComponent(comp);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        updateSeparators(parent);
        return delegate.preferredLayoutSize(parent);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        updateSeparators(parent);
        return delegate.minimumLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        updateSeparators(parent);
        delegate.layoutContainer(parent);
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        if (delegate instanceof LayoutManager2) {
            ((LayoutManager2) delegate).addLayoutComponent(comp, constraints);
        }
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return delegate instanceof LayoutManager2
                ? ((LayoutManager2) delegate).maximumLayoutSize(target)
                : new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return delegate instanceof LayoutManager2 ? ((LayoutManager2) delegate).getLayoutAlignmentX(target) : 0f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return delegate instanceof LayoutManager2 ? ((LayoutManager2) delegate).getLayoutAlignmentY(target) : 0f;
    }

    @Override
    public void invalidateLayout(Container target) {
        if (delegate instanceof LayoutManager2) {
            ((LayoutManager2) delegate).invalidateLayout(target);
        }
    }
}
