package beldetia.marvin.beans;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MenuBarChangeListener;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.action.CommonActions;
import beldetia.marvin.util.SwingUtil;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;
import com.beldetia.version.VersionInfo;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Base class of the Marvin beans, wrapping a <code>MolPanel</code>.
 */
@PublicApi
public abstract class MarvinPane extends JRootPane implements PropertyChangeListener, ComponentListener {

    private static final long serialVersionUID = -9042549845769941129L;

    /** The version string. */
    public static final String VERSION = VersionInfo.getVersion();

    protected MolPanel molPanel;

    /** The parameter string last set by setParams. */
    protected String params = "";;

    /**
     * This buffer reads in MarvinPane.properties for the derived classes
     */
    private static final StringBuilder resourceSbuf = new StringBuilder();

    /**
     * The top-level container.
     */
    protected static Container topLevelContainer;

    /**
     * Listeners added to <code>MarvinPane</code> are stored in this listener and
     * when the first listener is added, this listener is registered at the molPanel.
     * Events coming from the molPanel are re-created with this listener as their source.
     */
    private class MarvinActionListener implements ActionListener, Serializable {

        private static final long serialVersionUID = -4506551831891471655L;

        private final List<ActionListener> listeners = new ArrayList<>();

        public int size() {
            return listeners.size();
        }

        public void add(final ActionListener l) {
            listeners.add(l);
        }

        public void remove(final ActionListener l) {
            listeners.remove(l);
        }

        @Override
        public void actionPerformed(final ActionEvent ev) {
            ActionEvent ev2 = ev;
            // Only events coming from the panel are re-sourced to the relay object. Events from
            // any other source are passed on unchanged.
            if (ev.getSource() == molPanel) {
                ev2 = new ActionEvent(this, ev.getID(), ev.getActionCommand(), ev.getModifiers());
            }

            // Listeners are called in the order they were added. A listener that adds or removes
            // listeners during this loop would cause a ConcurrentModificationException.
            for (ActionListener l : listeners) {
                l.actionPerformed(ev2);
            }
            
        }
    }

    private final MarvinActionListener actionListener = new MarvinActionListener();

    /**
     * Static initialization.
     */
    static {
        readResources(MarvinPane.class, "MarvinPane.properties");
    }

    /**
     * Basic initialization
     */
    protected MarvinPane() {
    }

    /**
     * Adds a menu bar change listener.
     *
     * @param l a menu bar change listener.
     */
    public void addMenuBarChangeListener(MenuBarChangeListener l) {
        molPanel.addMenuBarChangeListener(l);
    }


    /**
     * Add a listener for these events.
     *
     * NOTE: If the source of the event is the molPanel, the event is re-created
     * with an internal listener of this pane as its source.
     * @param l the listener to add
     */
    public void addActionListener(final ActionListener l) {
        // The shared relay is registered with the panel only when the first outside listener
        // arrives, so the panel holds it at most once.
        if (actionListener.size() == 0) {
            molPanel.addActionListener(actionListener);
        }
        actionListener.add(l);
    }


    public void removeActionListener(final ActionListener l) {
        actionListener.remove(l);
        // Once the last listener is gone, the relay is taken off the panel so the panel stops
        // delivering events nobody receives. Removing a listener that was never added can also
        // trigger this when the list is already empty.
        if (actionListener.size() == 0) {
            this.molPanel.removeActionListener(actionListener);
        }
    }

    /**
     * Initializes this <tt>MarvinBean</tt> bean from a panel. This method decides
     * initial bean state with respect to the panel state. This method must be
     * called at the end of any subclass's constructor.
     *
     * @param m the <tt>MolPanel</tt> which is the master of this bean.
     */
    protected void init(final MolPanel m) {
        init(m, true);
    }

    /**
     * The start flag controls only abbreviated group loading. The background is copied before the
     * panel becomes the content pane, so the panel picks up any color already set on this pane.
     */
    protected void init(final MolPanel m, boolean start) {
        Color bg = getBackground();
        if (bg != null) {
            m.setBackground(bg);
        }

        this.molPanel = m;

        setContentPane(m);

        m.setAbbrevGroupLoadingEnabled(start);

        // Properties from the resource buffer are applied before m.init(), so the panel
        // initializes with those defaults. molPanel has to be assigned first, because setParams
        // uses it.
        setParams(resourceSbuf.toString());

        m.init();
    }

    /**
     * Returns the underlying <tt>MolPanel</tt> object. Make sure no malicious
     * code uses this method!
     *
     * @return the underlying <tt>MolPanel</tt> object.
     * @throws LicenseException if no valid Marvin Beans license is found.
     */
    public MolPanel getMolPanel() {
        // Access to the panel is refused unless a "Marvin Beans" license is present. The two S
        // group data methods below also go through this check.
        if (!LicenseHandler.getInstance().isLicensed("Marvin Beans")) {
            throw new LicenseException("No valid license found for Marvin Beans integration.");
        }
        return this.molPanel;
    }

    /**
     * Listens to ancestor changes.
     *
     * @param ev a property change event.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent ev) {
        String name = ev.getPropertyName();
        Object old = ev.getOldValue();
        Object val = ev.getNewValue();

        // Only "ancestor" changes are redirected. All other property changes are re-fired from
        // this pane unchanged.
        if (name.equals("ancestor")) {
            // execute ancestor changing code in the Event Dispatching Thread
            if (SwingUtilities.isEventDispatchThread()) {
                ancestorChange(old, val);
            } else {
                Runnable inAwtThread = () -> ancestorChange(old, val);
                // Called from outside the event dispatch thread, the ancestor handling is queued.
                // It therefore runs later, after this method has returned.
                SwingUtilities.invokeLater(inAwtThread);
            }
        } else {
            super.firePropertyChange(name, old, val);
        }
    }

    /**
     * Used by propertyChange to hook into componentShown (by much the same
     * method). Note: this method is to be executed in the EventDispatchThread.
     *
     * @param old the old value.
     * @param val the new value.
     */
    private void ancestorChange(final Object old, final Object val) {
        super.firePropertyChange("ancestor", old, val);

        // Start the panel when added to an ancestor, stop it when removed.
        removeComponentListener(this);
        // A non-null ancestor counts as shown and starts the panel. Null counts as hidden and
        // stops it, and then no component listener stays registered.
        if (val != null) {
            componentShown(new ComponentEvent(this, ComponentEvent.COMPONENT_SHOWN));
            addComponentListener(this);
        } else {
            componentHidden(new ComponentEvent(this, ComponentEvent.COMPONENT_HIDDEN));
        }
    }

    /**
     * Sets the current frame size as last sketch frame size preference.
     *
     * @param ev unused.
     */
    @Override
    public void componentResized(final ComponentEvent ev) {
        Window parent = SwingUtilities.getWindowAncestor(this);
        // This assumes a window ancestor exists. It is only registered while the pane has an
        // ancestor, but getWindowAncestor can still return null if that ancestor is not in a
        // window.
        molPanel.getUserSettings().setLastSketchFrameSize(parent.getSize());
    }

    @Override
    public void componentMoved(final ComponentEvent ev) {
    }

    @Override
    public void componentShown(final ComponentEvent ev) {
        // Only events for this pane itself start or stop the panel. Note that startstop(false) is
        // the start call and startstop(true) is the stop call.
        if (ev.getSource() == this) {
            molPanel.startstop(false);
        }
        // reapply the enabled state to the panel
        setEnabled(isEnabled());
    }

    @Override
    public void componentHidden(final ComponentEvent ev) {
        if (ev.getSource() == this) {
            molPanel.startstop(true);
        }
    }

    /**
     * Same as {@link #arePopupMenusEnabled}.
     *
     * @return <tt>true</tt> if the popup menus are enabled, <tt>false</tt>
     *         otherwise.
     */
    public boolean getPopupMenusEnabled() {
        return arePopupMenusEnabled();
    }

    /**
     * Returns <tt>true</tt> if the popup menus can be shown in the panel,
     * <tt>false</tt> if not.
     *
     * @return <tt>true</tt> if the popup menus can be shown in the panel,
     *              <tt>false</tt> if not.
     */
    public boolean arePopupMenusEnabled() {
        // This is null-tolerant, unlike most accessors here, so it can be called before init.
        // writeExternal also relies on it.
        return molPanel != null && molPanel.arePopupMenusEnabled();
    }

    /**
     * Sets whether popup menus should be allowed or not.
     *
     * @param b <tt>true</tt> if popup menus should be allowed,
     *          <tt>false</tt> if not
     */
    public void setPopupMenusEnabled(final boolean b) {
        if (molPanel != null) {
            molPanel.setPopupMenusEnabled(b);
        }
    }

    public String getParams() {
        return this.params;
    }

    /**
     * Sets parameters in properties format, on top of the persistent user settings.
     *
     * @param s the parameter string
     */
    public synchronized void setParams(final String s) {
        // Parsing is done with the platform default charset and ISO-8859-1 properties rules. Keys
        // in the string override the persistent user settings copied in just before.
        ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes());
        Properties props = new Properties();
        props.putAll(getUserSettings().getPropertyMap("persistent"));
        try {
            props.load(bais);
        } catch (IOException ex) {
            // If loading fails, the persistent settings plus any properties already parsed are
            // still applied, and the string is still recorded as params.
            ex.printStackTrace();
        }
        this.molPanel.setProperties(props);
        this.params = s;
    }

    /**
     * Returns the value of a panel parameter.
     *
     * @param key the parameter name
     * @return the parameter value
     */
    public String getParameter(final String key) {
        return this.molPanel.getParameter(key);
    }

    /**
     * Returns the background color of the molecule area.
     *
     * @return the background color of the molecule area.
     */
    public Color getMolbg() {
        return this.molPanel != null ? this.molPanel.getMolbg() : null;
    }

    /**
     * Sets a background color for the molecule area.
     *
     * @param c the background color
     */
    public void setMolbg(final Color c) {
        if (this.molPanel != null) {
            this.molPanel.setMolbg(c);
        }
    }

    /**
     * Gets the atom size in the current panel.
     *
     * @return the atom size in the current panel.
     */
    public double getAtomsize() {
        return this.molPanel.getUserSettings().getAtomSize();
    }

    /**
     * Sets the atom size in the panel.
     *
     * @param r the atom size in the panel.
     */
    public void setAtomsize(final double r) {
        this.molPanel.setAtomsize(r);
    }

    /**
     * Returns the width of bold bonds, relative to bond width.
     *
     * @return the width of bold bonds, relative to bond width.
     */
    public double getBoldBondWidth() {
        return this.molPanel.getBoldBondWidth();
    }

    /**
     * Sets the width of bold bonds, relative to bond width.
     */
    public void setBoldBondWidth(final double w) {
        this.molPanel.setBoldBondWidth(w);
    }

    /**
     * Returns the bond length in the current panel.
     *
     * @return the bond length in the current panel.
     */
    public double getBondLength() {
        return this.molPanel.getBondLength();
    }

    /**
     * Sets the bond length in the panel.
     *
     * @param l the bond length in the panel.
     */
    public void setBondLength(final double l) {
        this.molPanel.setBondLength(l);
    }

    /**
     * Returns the distance between double/triple bonds, relative to bond length
     * in bond length units.
     *
     * @return the distance between double/triple bonds, relative to bond
     *          length in bond length units.
     */
    public double getBondSpacing() {
        return this.molPanel.getBondSpacingInCCLengthUnit();
    }

    /**
     * Sets the distance between double/triple bonds, relative to bond
     * length in bond length units.
     *
     * @param w the spacing between double/triple bonds, relative to bond length.
     */
    public void setBondSpacing(final double w) {
        this.molPanel.setBondSpacing(w);
    }

    /**
     * Gets the clean dimension of the current panel.
     *
     * @return the default dimensionality for cleaning a molecule.
     */
    public int getCleanDim() {
        return this.molPanel.getCleanDim();
    }

    /**
     * Sets the clean dimension for the current panel.
     *
     * @param d the default dimensionality for cleaning a molecule.
     */
    public void setCleanDim(final int d) {
        this.molPanel.setCleanDim(d);
    }

    /**
     * Returns the default dispopts for the current panel.
     *
     * @return the default dispopts for the current panel
     */
    public int getDispopts() {
        return this.molPanel.getDispopts();
    }

    /**
     * Sets the default dispopts for the current panel.
     *
     * @param f the default dispopts for the current panel
     */
    public void setDispopts(final int f) {
        this.molPanel.setDispopts(f, false, true);
    }

    /**
     * Returns the color scheme of the current panel.
     *
     * @return the color scheme of the current panel.
     */
    public String getColorScheme() {
        return this.molPanel.getColorScheme();
    }

    /**
     * Sets the color scheme of the current panel.
     *
     * @param s color scheme of the current panel.
     */
    public void setColorScheme(final String s) {
        this.molPanel.setColorScheme(s);
    }

    /**
     * Returns whether selections may alter color schemes or not.
     */
    public boolean isSetColoringEnabled() {
        return this.molPanel.isSetColoringEnabled();
    }

    /**
     * Sets whether selections may alter color schemes or not.
     */
    public void setSetColoringEnabled(final boolean v) {
        this.molPanel.setSetColoringEnabled(v);
    }

    /**
     * Returns the rendering style of the current panel.
     *
     * @return the rendering style of the current panel.
     */
    public String getRendering() {
        return this.molPanel.getRendering();
    }

    /**
     * Sets the rendering style of the current panel. This
     * string is also returned by {@link #getRendering}.
     */
    public void setRendering(final String s) {
        this.molPanel.setRendering(s);
    }

    /**
     * Gets the 3D scene's "wire" thickness.
     *
     * @return the 3D scene's "wire" thickness.
     */
    public double getWireThickness() {
        return this.molPanel.getUserSettings().getWireThickness();
    }

    /**
     * Sets the 3D scene's "wire" thickness.
     *
     * @param d the 3D scene's "wire" thickness.
     */
    public void setWireThickness(final double d) {
        this.molPanel.setWireThickness(d);
    }

    /**
     * Gets the 3D scene's "stick" thickness.
     *
     * @return the 3D scene's "stick" thickness.
     */
    public double getStickThickness() {
        return this.molPanel.getUserSettings().getStickThickness();
    }

    /**
     * Sets the 3D scene's "stick" thickness.
     *
     * @param d the 3D scene's "stick" thickness.
     */
    public void setStickThickness(final double d) {
        this.molPanel.setStickThickness(d);
    }

    /**
     * Gets the 3D scene's "ball" radius.
     *
     * @return the 3D scene's "ball" radius.
     */
    public double getBallRadius() {
        return this.molPanel.getBallRadius();
    }

    /**
     * Sets the 3D scene's "ball" radius.
     *
     * @param r the 3D scene's "ball" radius.
     */
    public void setBallRadius(final double r) {
        this.molPanel.setBallRadius(r);
    }

    /**
     * Gets the down wedge convention.
     *
     * @return the down wedge convention.
     */
    public String getDownWedge() {
        return this.molPanel.getUserSettings().getDownWedge();
    }

    /**
     * Sets the down wedge convention.
     *
     * @param s the down wedge convention.
     */
    public void setDownWedge(final String s) {
        this.molPanel.setDownWedge(s);
    }

    /**
     * This method checks whether atom numbers are displayed.
     *
     * @deprecated Use {@link #getAtomNumberingType()} instead.
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean isAtomNumbersVisible() {
        // Any numbering type above 0 counts as visible.
        return this.molPanel.getAtomNumberingType() > 0;
    }

    /**
     * Returns the type of numbering used for atom labelling.
     *
     * @return the type of numbering used for atom labelling
     */
    public int getAtomNumberingType() {
        return this.molPanel.getAtomNumberingType();
    }

    /**
     * Sets whether atom numbers are displayed or not.
     *
     * @param v whether atom numbers are displayed
     *
     * @deprecated Use the {@link #setAtomNumberingType(int)} instead.
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setAtomNumbersVisible(final boolean v) {
        // true maps to numbering type 1, and false maps to 0.
        this.molPanel.setAtomNumberingType(v ? 1 : 0);
    }

    /**
     * Sets the type of atom labeling numbering.
     *
     * @param type the atom numbering type.
     */
    public void setAtomNumberingType(final int type) {
        this.molPanel.setAtomNumberingType(type);
    }

    /**
     * Returns the AtomMap state of the panel.
     *
     * @return the AtomMap state of the panel.
     */
    public boolean isAtomMappingVisible() {
        return this.molPanel.isAtomMappingVisible();
    }

    /**
     * Sets whether AtomMap values are displayed or not.
     *
     * @param v the AtomMap state of the panel.
     */
    public void setAtomMappingVisible(final boolean v) {
        this.molPanel.setAtomMappingVisible(v);
    }

    /**
     * Gets whether atom symbols are displayed.
     *
     * @return the atom symbol state of the panel.
     */
    public boolean isAtomSymbolsVisible() {
        return this.molPanel.isAtomSymbolsVisible();
    }

    /**
     * Sets whether atom symbols are displayed.
     *
     * @param v the atom symbol state of the panel.
     */
    public void setAtomSymbolsVisible(final boolean v) {
        this.molPanel.setAtomSymbolsVisible(v);
    }

    /**
     * Returns lone pairs display state of the panel.
     *
     * @return the lone pair state of the panel.
     */
    public boolean getLonePairsVisible() {
        return this.molPanel.getLonePairsVisible();
    }

    /**
     * Sets whether lone pairs are displayed.
     *
     * @param v the lone pair state of the panel.
     */
    public void setLonePairsVisible(final boolean v) {
        this.molPanel.setLonePairsVisible(v);
    }

    /**
     * Sets the margin around the molecule.
     *
     * @param size the size of the margin.
     */
    public void setMarginSize(final double size) {
        this.molPanel.setMarginSize(size);
    }

    /**
     * Returns the margin size around the molecule.
     *
     * @return margin size
     */
    public double getMarginSize() {
        return this.molPanel.getMarginSize();
    }

    /**
     * Gets the GRINV display state of the panel.
     *
     * @return the grinv state of the panel.
     */
    public boolean isGrinvVisible() {
        return this.molPanel.isGrinvVisible();
    }

    /**
     * Sets whether GRINV is displayed for the molecule.
     *
     * @param v the grinv state of the panel.
     */
    public void setGrinvVisible(final boolean v) {
        this.molPanel.setGrinvVisible(v);
    }

    /**
     * Gets option string for implicitH property.
     *
     * @return the implicitH option string
     */
    public String getImplicitH() {
        return this.molPanel.getImplicitH();
    }

    /**
     * Sets option string for implicitH property.
     *
     * @param s the ImplicitH string.
     */
    public void setImplicitH(final String s) {
        this.molPanel.setImplicitH(s);
    }


    /**
     * Returns the chirality support specification.
     *
     * @return the chirality support value
     */
    public int getChiralitySupport() {
        return this.molPanel.getChiralitySupport();
    }

    /**
     * Sets the chirality support specification.
     *
     * @param l the chirality support value
     */
    public void setChiralitySupport(final int l) {
        this.molPanel.setChiralitySupport(l);
    }

    /**
     * Gets whether Ez bond labels are displayed.
     *
     * @return the Ez state of the panel.
     */
    public boolean isEzVisible() {
        return this.molPanel.isEzVisible();
    }

    /**
     * Sets whether Ez labels are displayed.
     *
     * @param v the Ez state of the panel.
     */
    public void setEzVisible(final boolean v) {
        this.molPanel.setEzVisible(v);
    }

     /**
     * Gets the MP display state of the panel.
     *
     * @return the MP state of the panel.
     */
    public boolean isMPVisible() {
        return this.molPanel.isMPVisible();
    }

    /**
     * Sets the MP display state of the panel.
     *
     * @param v the state of the panel.
     */
    public void setMPVisible(final boolean v) {
        this.molPanel.setMPVisible(v);
    }

    /**
     * Gets whether bond length labels are displayed.
     *
     * @return the bond length state of the panel.
     */
    public boolean isBondLengthVisible() {
        return this.molPanel.isBondLengthVisible();
    }

    /**
     * Sets whether bond length labels are displayed.
     *
     * @param v the bond length state of the panel.
     */
    public void setBondLengthVisible(final boolean v) {
        this.molPanel.setBondLengthVisible(v);
    }

    /**
     * Returns the current invisibility mask.
     */
    public long getInvisibleSets() {
        return this.molPanel.getInvisibleSets();
    }

    /**
     * Sets the invisibility mask to the given value.
     *
     * @param v the invisibility mask.
     */
    public synchronized void setInvisibleSets(final long v) {
        this.molPanel.setInvisibleSets(v);
    }

    /**
     * Returns the color of atoms in set #i.
     *
     * @param i the index of the set.
     * @return the color of atoms in set #i.
     */
    public Color getAtomSetColor(final int i) {
        return this.molPanel.getAtomSetColor(i);
    }

    /**
     * Sets the color of atoms in set #i.
     *
     * @param i the index of the set.
     * @param color the color of atoms in the set.
     */
    public synchronized void setAtomSetColor(final int i, final Color color) {
        this.molPanel.setAtomSetColor(i, color);
    }

    /**
     * Sets the color of bonds in set #i.
     *
     * @param i the index of the set.
     * @param color the color of bonds in the set.
     */
    public synchronized void setBondSetColor(final int i, final Color color) {
        this.molPanel.setBondSetColor(i, color);
    }

    /**
     * Returns the current handled molecule's file format.
     *
     * @return the current handled molecule's file format, or "DEFAULT" if none is set.
     */
    public String getFormat() {
        String fmt = this.molPanel.getFormat();
        // null from the panel is reported as "DEFAULT". setFormat maps null the same way, so the
        // two round-trip.
        return fmt == null ? "DEFAULT" : fmt;
    }

    /**
     * Sets the current handled molecule's file format.
     *
     * @param fmt the current handled molecule's file format, null means "DEFAULT".
     */
    public void setFormat(final String fmt) {
        this.molPanel.setFormat(fmt != null ? fmt : "DEFAULT");
    }

    /**
     * Returns the current file used in the panel.
     *
     * @return the current file used in the panel.
     */
    public File getFile() {
        return this.molPanel.getFile();
    }

    /**
     * Sets the current file used in the panel.
     *
     * @param f the current file used in the panel
     */
    public void setFile(final File f) {
        this.molPanel.setFile(f);
        // f must not be null. The absolute path is taken so the stored directory does not depend
        // on the current working directory.
        this.molPanel.setLoadCwdToUserSettings(new File(f.getAbsolutePath()));
    }

    /**
     * Shows an open or a save dialog for the molpanel.
     *
     * @param what "open" for the open dialog, anything else for the save dialog
     * @param mol the molecule to save
     */
    public void showFileDialog(final String what, final Molecule mol) {
        // Any value other than "open", including a differently cased "Open", opens the save
        // dialog. A null what throws.
        if (what.equals("open")) {
            this.molPanel.openMolfile(null, null);
        } else {
            this.molPanel.saveMolfile(null, mol, null);
        }
    }

    public int getDebug() {
        return this.molPanel.getDebug();
    }

    public void setDebug(final int debug) {
        this.molPanel.setDebug(debug);
    }

    /**
     * Closes all active windows.
     */
    public void closeWindows() {
        this.molPanel.closeWindows();
    }

    /**
     * Returns whether exit has been canceled.
     *
     * @return whether exit has been canceled
     */
    public boolean isExitCanceled() {
        return this.molPanel.isExitCanceled();
    }

    /**
     * Exits the panel.
     */
    public void exit() {
        this.molPanel.exit();
    }

    /**
     * Gets the user settings object of the current panel.
     *
     * @return the user settings object of the current panel.
     */
    public UserSettings getUserSettings() {
        return this.molPanel.getUserSettings();
    }

    /**
     * Sets an UserSettings instance for the pane.
     *
     * @param settings the instance to apply.
     */
    public void setUserSettings(UserSettings settings) {
        this.molPanel.setUserSettings(settings);
    }

    /**
     * Returns whether saving the settings is enabled.
     *
     * @return whether saving the settings is enabled
     */
    public boolean isSaveIniEnabled() {
        return this.molPanel.isSaveIniEnabled();
    }
    /**
     * Sets whether saving the settings is enabled.
     *
     * @param v whether saving the settings is enabled
     */
    public void setSaveIniEnabled(final boolean v) {
        this.molPanel.setSaveIniEnabled(v);
    }

    /**
     * Gets the working directory for the current panel.
     *
     * @return the working directory.
     */
    public File getDirectory() {
        return this.molPanel.getDirectory();
    }
    /**
     * Sets the working directory for the current panel.
     *
     * @param wd the working directory.
     */
    public void setDirectory(final File wd) {
        this.molPanel.setDirectory(wd);
        this.molPanel.setLoadCwdToUserSettings(wd);
        this.molPanel.setSaveCwdToUserSettings(wd);
    }

    /**
     * Returns whether experimental features are enabled.
     *
     * @return whether experimental features are enabled.
     */
    public boolean isExperimentalEnabled() {
        return this.molPanel.experimentalEnabled;
    }

    /**
     * Sets whether experimental features are enabled.
     *
     * @param v whether experimental features are enabled.
     */
    public void setExperimentalEnabled(final boolean v) {
        this.molPanel.experimentalEnabled = v;
    }

    /**
     * Shows an open file dialog window.
     */
    public void showFileOpenDialog() {
        this.molPanel.openMolfile(null, null);
    }

    /**
     * Always returns null.
     *
     * @deprecated This method has no replacement.
     *
     * @return null
     */
    @Deprecated
    public CommonActions getCommonActions() {
        return null;
    }

    /**
     * Adds the tools menu to a top-level component (frame or applet).
     *
     * @param m the top level component.
     * @return The created tools menu.
     *
     * @deprecated Use {@link ViewPanel#addViewToolsMenu(Container)} on the {@link #getMolPanel()} object instead.
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public JMenu addToolsMenu(final Container m) {
        if (this.molPanel instanceof ViewPanel) {
            return ((ViewPanel)this.molPanel).addViewToolsMenu(m);
        }
        return null;
    }

    /**
     * Adds the help menu to a top-level component (frame or applet).
     *
     * @param m the top level component.
     */
    public JMenu addHelpMenu(final Container m) {
        return this.molPanel.addHelpMenu(m, false, null);
    }

    /**
     * Provides a static resource bundle for the Marvin family of classes.
     *
     * @param name resource file name.
     *
     * @return the resource bundle
     */
    public static ResourceBundle getResourceBundle(final String name) {
        return MolPanel.getResourceBundle(name);
    }

    public void beginHourglass() {
        this.molPanel.beginHourglass();
    }
    public void endHourglass() {
        this.molPanel.endHourglass();
    }

    /**
     * Displays an error dialog with an <tt>Exception</tt> attached.
     *
     * @param msg the error message to be displayed.
     * @param ex the attached <tt>Exception</tt>.
     */
    public void showErrorDialog(final String msg, final Throwable ex) {
        this.molPanel.getErrorDisplay().error(msg, ex);
    }

    /**
     * Appends the contents of a resource file to the shared parameter buffer.
     *
     * @param cl the class used to locate the resource.
     * @param fname the filename of the properties file.
     */
    protected static void readResources(final Class<?> cl, final String fname) {
        // All calls append to one static buffer, so a subclass's resources are added after
        // MarvinPane.properties. Later keys override earlier ones when setParams parses the
        // buffer.
        StringBuilder sbuf = resourceSbuf;
        InputStream is = cl.getResourceAsStream(fname);
        if (is != null) {
            // The reader uses the platform default charset and is never closed. An IOException
            // part way through leaves the lines already read in the buffer.
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            try {
                String s;
                while ((s = br.readLine()) != null) {
                    sbuf.append(s).append('\n');
                }
            } catch (IOException ex) {
                System.err.println(fname + " not found");
            }
        }
    }

    /**
     * Bean Serialization support. Saves the state of the panel to the output stream.
     *
     * @param out the output stream
     * @throws java.io.IOException on write error
     */
    public void writeExternal(final ObjectOutput out) throws IOException {
        // The write order here must match readExternal field by field. The stream holds no field
        // names, so a mismatch would silently shift every later value.
        UserSettings settings = molPanel.getUserSettings();
        // Stream layout is versioned: readExternal rejects anything above 3 and reads optional
        // fields by version, so a new field must be appended at the end together with a version
        // bump and a matching "version >" guard in readExternal.
        out.writeInt(3); // version
        int flags = 0;
        // Each setting takes one bit. Bits 8, 64 and 128 (and 4096) are never written, and
        // readExternal never reads them. An existing bit value must never be reused for a
        // different setting, because older streams already carry it.
        flags |= arePopupMenusEnabled() ? 1 : 0;
        flags |= isSetColoringEnabled() ? 2 : 0;
        flags |= isAtomSymbolsVisible() ? 4 : 0;
        flags |= isAtomMappingVisible() ? 16 : 0;
        flags |= isGrinvVisible() ? 32 : 0;
        flags |= isEzVisible() ? 256 : 0;
        flags |= isBondLengthVisible() ? 512 : 0;
        flags |= settings.isBondDraggedAlong() ? 1024 : 0;
        flags |= settings.isValenceErrorVisible() ? 2048 : 0;
        flags |= settings.isValenceErrorVisibleInView() ? 8192 : 0;
        out.writeInt(flags);
        // The pane background and getMolbg() must both be non-null here. getMolbg() returns null
        // when no panel is set, and that would throw.
        out.writeInt(getBackground().getRGB());
        out.writeInt(getMolbg().getRGB());
        out.writeInt(settings.getSketchMolbg2d().getRGB());
        out.writeInt(settings.getSketchMolbg3d().getRGB());
        out.writeInt(settings.getViewMolbg2d().getRGB());
        out.writeInt(settings.getViewMolbg3d().getRGB());
        out.writeShort(getCleanDim());
        // This placeholder short keeps later fields at fixed offsets, and readExternal reads it
        // and drops it.
        out.writeShort(1); // unused
        int chir = getChiralitySupport();
        // Chirality support is folded into three stored values: 1 and 2 are both written as 2, 3
        // as 3, and any other value as 0. So a pane set to 1 reads back as 2.
        out.writeShort((chir == 2 || chir == 1) ? 2 : ((chir == 3) ? 3 : 0));
        out.writeLong(getInvisibleSets());
        out.writeDouble(getAtomsize());
        out.writeDouble(getBondSpacing());
        out.writeDouble(getWireThickness());
        out.writeDouble(getStickThickness());
        out.writeDouble(getBallRadius());
        out.writeDouble(settings.getSketchArrowHeadLength());
        out.writeDouble(settings.getSketchArrowHeadWidth());
        out.writeDouble(settings.getSketchArrowTailLength());
        out.writeDouble(settings.getSketchArrowTailWidth());
        // writeUTF cannot take null, so every string written here must be non-null. getFormat()
        // already turns null into "DEFAULT".
        out.writeUTF(molPanel.getColorScheme());
        out.writeUTF(settings.getSketchColorScheme());
        out.writeUTF(settings.getViewColorScheme());
        out.writeUTF(molPanel.getRendering());
        out.writeUTF(settings.getSketchRendering2d());
        out.writeUTF(settings.getSketchRendering3d());
        out.writeUTF(settings.getViewRendering2d());
        out.writeUTF(settings.getViewRendering3d());
        out.writeUTF(molPanel.getNavmode());
        out.writeUTF(settings.getViewNavmode2d());
        out.writeUTF(settings.getViewNavmode3d());
        out.writeUTF(getDownWedge());
        out.writeUTF(molPanel.getImplicitH());
        out.writeUTF(settings.getSketchImplicitH());
        out.writeUTF(settings.getViewImplicitH());
        out.writeUTF(molPanel.getAnyBond());
        out.writeUTF(settings.getSketchAnyBond());
        out.writeUTF(settings.getViewAnyBond());
        out.writeUTF(getFormat());
        out.writeUTF(settings.getClean2dOpts());
        out.writeUTF(settings.getClean3dOpts());
        out.writeBoolean(molPanel.isMPVisible());
    }

    /**
     * Bean Deserialization support. Loads the state of the panel from the input stream.
     *
     * @param in the input stream
     * @throws java.io.IOException on read error or unsupported version
     */
    public void readExternal(final ObjectInput in) throws IOException {
        UserSettings settings = molPanel.getUserSettings();
        int version = in.readInt();
        // Versions 0 to 3 are all accepted. Fields that came later are read only when the version
        // has them. Version 3 streams carry no extra field over version 2.
        if (version > 3) {
            throw new IOException("Cannot deserialize MarvinPane with future version (" + version + ")");
        } else {
            int flags = in.readInt();
            setPopupMenusEnabled((flags & 1) != 0);
            setSetColoringEnabled((flags & 2) != 0);
            setAtomSymbolsVisible((flags & 4) != 0);
            setAtomMappingVisible((flags & 16) != 0);
            setGrinvVisible((flags & 32) != 0);
            setEzVisible((flags & 256) != 0);
            setBondLengthVisible((flags & 512) != 0);
            molPanel.setBondDraggedAlong((flags & 1024) != 0);
            molPanel.setValenceErrorVisible((flags & 2048) != 0);
            molPanel.setValenceErrorVisibleInView((flags & 8192) != 0);
            // The colors are rebuilt with alpha, matching the ARGB ints that getRGB wrote.
            setBackground(new Color(in.readInt(), true));
            molPanel.setMolbg(new Color(in.readInt(), true));
            molPanel.setSketchMolbg2d(new Color(in.readInt(), true));
            // A version 0 stream has no sketch 3D background, so in that case the value already in
            // the panel stays unchanged.
            if (version > 0) { // sketch 3d background present from version 1
                molPanel.setSketchMolbg3d(new Color(in.readInt(), true));
            }
            molPanel.setViewMolbg2d(new Color(in.readInt(), true));
            molPanel.setViewMolbg3d(new Color(in.readInt(), true));
            setCleanDim(in.readShort());
            in.readShort(); // unused
            // The stored short is mapped the same way writeExternal folded it. An unknown value,
            // for example 7, becomes 0.
            int chirsupi = (int) in.readShort();
            int chiralitiSupport = 0;
            switch (chirsupi) {
                case 1:
                case 2:
                    chiralitiSupport = 2;
                    break;
                case 3:
                    chiralitiSupport = 3;
            }
            setChiralitySupport(chiralitiSupport);
            setInvisibleSets(in.readLong());
            setAtomsize(in.readDouble());
            setBondSpacing(in.readDouble());
            setWireThickness(in.readDouble());
            setStickThickness(in.readDouble());
            setBallRadius(in.readDouble());
            settings.setSketchArrowHeadLength(in.readDouble());
            settings.setSketchArrowHeadWidth(in.readDouble());
            settings.setSketchArrowTailLength(in.readDouble());
            settings.setSketchArrowTailWidth(in.readDouble());
            molPanel.setColorScheme(in.readUTF());
            molPanel.setSketchColorScheme(in.readUTF());
            molPanel.setViewColorScheme(in.readUTF());
            molPanel.setRendering(in.readUTF());
            molPanel.setSketchRendering2d(in.readUTF());
            // Version 0 streams have no 3D sketch rendering string, so skipping this read keeps
            // the following fields aligned.
            if (version > 0) { // 3d sketch rendering present from version 1
                molPanel.setSketchRendering3d(in.readUTF());
            }
            molPanel.setViewRendering2d(in.readUTF());
            molPanel.setViewRendering3d(in.readUTF());
            molPanel.setNavmode(in.readUTF());
            molPanel.setViewNavmode2d(in.readUTF());
            molPanel.setViewNavmode3d(in.readUTF());
            setDownWedge(in.readUTF());
            molPanel.setImplicitH(in.readUTF());
            molPanel.setSketchImplicitH(in.readUTF());
            molPanel.setViewImplicitH(in.readUTF());
            molPanel.setAnyBond(in.readUTF());
            molPanel.setSketchAnyBond(in.readUTF());
            molPanel.setViewAnyBond(in.readUTF());
            setFormat(in.readUTF());
            molPanel.setClean2dOpts(in.readUTF());
            molPanel.setClean3dOpts(in.readUTF());
            // The MP display flag is only present from version 2 on, and it is the last item in
            // the stream.
            if (version > 1) {
                molPanel.setMPVisible(in.readBoolean());
            }
        }
    }

    protected static void writeMol(final ObjectOutput out, final Molecule mol) throws IOException {
        byte[] mrv = MolExporter.exportToBinFormat(mol, "mrv");
        // The length prefix lets readDoc read exactly the bytes of this molecule and leave the
        // stream positioned at the next field.
        out.writeInt(mrv.length);
        out.write(mrv);
    }

    protected static Molecule readMol(final ObjectInput in) throws IOException {
        // Only the main molecule graph is returned. The cast assumes it is a Molecule.
        return (Molecule) readDoc(in).getMainMoleculeGraph();
    }

    protected static MDocument readDoc(final ObjectInput in) throws IOException {
        // A negative length makes the array allocation throw. A very large one allocates that much
        // memory before any data is read.
        int len = in.readInt();
        byte[] data = new byte[len];
        in.readFully(data);
        InputStream datain = new ByteArrayInputStream(data);
        try (MolImporter mi = new MolImporter(datain, "mrv")) {
            return mi.nextDoc();
        }
    }


    /**
     * @deprecated Use {@link #getBondSpacing()} instead.
     *
     * @return the distance between double/triple bonds, relative to bond
     *          length.
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public double getBondWidth() {
        return getBondSpacing();
    }

    /**
     * @deprecated Use {@link #setBondSpacing} instead.
     *
     * @param w the spacing between double/triple bonds, relative to bond length.
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setBondWidth(final double w) {
        setBondSpacing(w);
    }

    /**
     * @deprecated Use {@link #getAtomSetColor} instead.
     *
     * @return the color of atoms in set #i.
     *
     * @param i the index of the set.
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public Color getSetColor(final int i) {
        return getAtomSetColor(i);
    }

    /**
     * @deprecated Use {@link #setAtomSetColor} instead.
     *
     * @param i the index of the set.
     * @param color the color of atoms in the set.
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setSetColor(final int i, final Color color) {
        setAtomSetColor(i, color);
    }

    /**
     * @deprecated Use {@link #isAtomSymbolsVisible()} instead.
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean getLabels() {
        return this.molPanel.isAtomSymbolsVisible();
    }

    /**
     * @deprecated Use {@link #setAtomSymbolsVisible(boolean)} instead.
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setLabels(final boolean v) {
        this.molPanel.setAtomSymbolsVisible(v);
    }

    /**
     * @deprecated Use {@link #isGrinvVisible()} instead.
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean isGrinv() {
        return isGrinvVisible();
    }

    /**
     * @deprecated Use {@link #setGrinvVisible(boolean)} instead.
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setGrinv(final boolean v) {
        setGrinvVisible(v);
    }

    //TODO Remove
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static JMenu createMenu(final ResourceBundle rc, final String key) {
        return SwingUtil.createMenu(rc, key);
    }

    //TODO Remove & proper replacement
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static void initButton(final AbstractButton b, final ResourceBundle rc, final String key) {
        SwingUtil.initButton(b, rc, key);
    }

    //TODO Remove & proper replacement
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static void initAction(final Action action, final ResourceBundle rc, final String key,
                                  final KeyStroke accel) {
        SwingUtil.initAction(action, rc, key, accel);
    }

    /**
     * Sets the top-level container.
     *
     * @param tlc the container.
     */
    public void setTopLevelContainer(final Container tlc) {
        // The field is static, so setting it on one pane changes it for every pane.
        this.topLevelContainer = tlc;
    }

    /**
     * @return the top-level container. This is by default null, but can be
     * set by calling setTopLevelContainer.
     */
    public Container getTopLevelContainer() {
        return this.topLevelContainer;
    }
    /**
     * @deprecated use {@link #getSaveGlobalGUIProperties()} instead.
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public boolean getReadGlobalGUIProperties() {
        return  getSaveGlobalGUIProperties();
    }
    public boolean getSaveGlobalGUIProperties() {
        // This returns false before init rather than throwing.
        return this.molPanel != null && this.molPanel.getSaveGlobalGUIProperties();
    }

    public void setGlobalGUIProperties(MPropertyContainer gp) {
        this.molPanel.setGlobalGUIProperties(gp);
    }

    /**
     * Enables or disables this pane and its panel.
     *
     * @param b {@code true} to enable, {@code false} to disable the MarvinPane.
     */
    @Override
    public void setEnabled(final boolean b) {
        // The panel is kept in step with this pane's enabled state. componentShown calls this
        // again to reapply the state.
        super.setEnabled(b);
        this.molPanel.setEnabled(b);
    }

    public abstract void doPaste();

    public synchronized void setRgroupsVisible(final boolean b) {
        this.molPanel.setRgroupsVisible(b);
    }

    public boolean isRgroupsVisible() {
        return this.molPanel.isRgroupsVisible();
    }

    public boolean isPrintEnabled() {
        return this.molPanel.isPrintEnabled();
    }

    public void setPrintEnabled(boolean b) {
        this.molPanel.setPrintEnabled(b);
    }

    /**
     * Sets whether S group data fields should be displayed in "name = value" format
     * or as "value" only.
     *
     * @param isFormatted If the data fields should be displayed in "name = value" format
     *                    or as "value" only.
     */
    public void setSgroupDataFormatted(boolean isFormatted) {
        getMolPanel().setSgroupDataFormatted(isFormatted);
    }

    /**
     * @return if the data fields should be displayed in "name = value" format
     * or as "value" only.
     */
    public boolean isSgroupDataFormatted() {
        return getMolPanel().isSgroupDataFormatted();
    }
}
