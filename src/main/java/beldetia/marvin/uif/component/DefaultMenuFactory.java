/*
 * Creates plain Swing menu items and menu bars, plus menus and popup menus whose popups have their
 * layout handled by SeparatorHandlerLayout. A standalone popup gets that handling by overriding
 * setLayout, so whatever layout is installed is wrapped. A menu's popup gets it when JMenu creates
 * the popup's window listener. The lightweight-popup flag belongs to each factory instance and is
 * read when a component is created, so changing it affects only components created afterwards.
 */
package beldetia.marvin.uif.component;

import beldetia.marvin.uif.util.swing.SeparatorHandlerLayout;

import java.awt.LayoutManager;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * A factory used to create menu components.
 *
 */
public final class DefaultMenuFactory implements MenuFactory
{
    
    private static final MenuFactory INSTANCE = new DefaultMenuFactory();
    
    /**
     * Returns with a singleton {@code MenuFactory} instance.
     */
    public static MenuFactory getInstance() {
        return INSTANCE;
    }
    
    /**
     * Every layout passed to setLayout is wrapped, including any the look and feel installs, so
     * the separator handling survives UI changes.
     */
    private static final class PopupExt extends JPopupMenu
    {

        private static final long serialVersionUID = 1L;
        
        PopupExt() {
        }
        
        @Override
        public void setLayout(LayoutManager mgr) {
            super.setLayout(SeparatorHandlerLayout.createWrapper(this, mgr));
        }

    }
    
	private static final class MenuExt extends JMenu
	{

		private static final long serialVersionUID = 1L;
		/**
		 * Captured at construction and applied only when the popup is created.
		 */
		private final boolean lightWeight;
        
        MenuExt(boolean lightWeight) {
            this.lightWeight = lightWeight;
        }
        
        /**
         * JMenu calls this while creating its popup, so this is the place to configure that popup
         * before use.
         */
        @Override
        protected WinListener createWinListener(JPopupMenu p) {
            p.setLightWeightPopupEnabled(lightWeight);
            SeparatorHandlerLayout.install(p);
            return super.createWinListener(p);
        }

    }
    
    /**
     * Mutable and not synchronized. The shared instance from getInstance starts with true.
     */
    private boolean useLightWeight;
    
    /**
     * Creates a new {@code DefaultMenuFactory}.
     */
    public DefaultMenuFactory() {
        this(true);
    }
    
    /**
     * Creates a new {@code DefaultMenuFactory} creating
     * lightweight component if {@code useLightWeightMenu} is {@code true}. 
     */
    public DefaultMenuFactory(boolean useLightWeightMenu) {
        this.useLightWeight = useLightWeightMenu;
    }
    
    @Override
    public JCheckBoxMenuItem createCheckBoxMenuItem() {
        return new JCheckBoxMenuItem();
    }

    @Override
    public JMenu createMenu() {
        return new MenuExt(useLightWeight);
    }

    @Override
    public JMenuBar createMenuBar() {
    	return new JMenuBar();
    }
    
    @Override
    public JMenuItem createMenuItem() {
        return new JMenuItem();
    }

    @Override
    public JPopupMenu createPopupMenu() {
        JPopupMenu result = new PopupExt();
        // Applied right after construction; the value is taken from the factory at this moment.
        result.setLightWeightPopupEnabled(useLightWeight);
        return result;
    }

    @Override
    public JRadioButtonMenuItem createRadioButtonMenuItem() {
        return new JRadioButtonMenuItem();
    }
    
    /**
     * Returns true if this factory creates lightweight components.
     */
    public boolean isUseLightWeight() {
        return this.useLightWeight;
    }
    
    /**
     * Sets if this factory creates lightweight components or not.
     */
    public void setUseLightWeight(boolean useLightWeight) {
        // Menus and popups already created keep the setting they were built with.
        this.useLightWeight = useLightWeight;
    }

}
