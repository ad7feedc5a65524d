/*
 * A dialog that hosts a ViewPanel of several molecules and hands the one the user picks back to a
 * parent MolPanel. Callers configure it through the setters, then call build, which does nothing
 * unless a view panel was set, and then showFrame. When cell 0 of the panel is animated, no
 * TableSupport is created and the table, save and structure menus are left out. Otherwise a
 * TableSupport loads records from docSource into cells of the configured size. Picking clones the
 * chosen document, applies its view transform and passes the primary molecule to the parent for
 * the source cell. The dialog then closes through windowClosing, which the close action and the
 * window's close button also reach.
 */
package beldetia.marvin.view.swing.modules;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.io.MDocSource;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.swing.ActionMenuItem;
import beldetia.marvin.swing.BasicActions;
import beldetia.marvin.util.SwingUtil;
import beldetia.marvin.view.MDocStorage;
import beldetia.marvin.view.swing.TableOptions;
import beldetia.marvin.view.swing.TableSupport;
import beldetia.marvin.view.swing.TableSupportCreator;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

public class MolsFrame extends JDialog implements ActionListener, WindowListener { 
    private ViewPanel vpan = null;
    private MolPanel parent = null;
    /**
     * Cell size handed to TableSupport in build. setSize changes this same object, so it must be
     * called before build to take effect.
     */
    private final Dimension size = new Dimension(200, 200);
    /**
     * Cell of the parent MolPanel that receives the chosen molecule.
     */
    private int icell = 0;
    private String selectLabel = null;
    private MDocSource docSource;
    /**
     * Stays null in animation mode; actionPerformed uses that to choose how to read the selected
     * document.
     */
    private TableSupport tableSupport = null;
    
    private final Action printAction = new AbstractAction() {
        public void actionPerformed(ActionEvent ev) {
        	print();
        }
    };
    
    private final Action closeAction = new AbstractAction() {
        public void actionPerformed(ActionEvent ev) {
        	// Passes a null event; windowClosing does not read its argument.
        	windowClosing(null);
        }
    };
    
    /**
     * Creates a empty, modeless dialog
     */
    public MolsFrame() {
    }
    
	/**
	 * Creates a empty, modeless dialog
	 * @param parent A dialog
	 */
	public MolsFrame(Dialog parent) {
		super(parent);
	}

	/**
	 * Creates a empty, modeless dialog
	 * @param parent A frame
	 */
	public MolsFrame(Frame parent) {
		super(parent);
	}
    
    public void build() {
        // Requires setViewPanel to have been called first.
        if (vpan == null) {
            return;
        }
        vpan.setDetachable(true);
        initActions();
        JMenuBar menubar = new JMenuBar();
        setJMenuBar(menubar);
        JMenu menu = BasicActions.createFileMenu();
        vpan.makeRecentFileListMenu(menu);
        // The mode is decided from cell 0 alone.
        boolean animation = vpan.isAnimated(0);
        if (!animation) {
	        tableSupport = TableSupportCreator.create(vpan);
	        TableOptions tableOptions = tableSupport.getTableOptions();
	        // Each change to the table options queues a refresh of the table.
	        tableOptions.addActionListener(ev -> tableSupport.enqueueUpdate());
	        tableOptions.setViewHandlerType(1);
	        tableOptions.setStartAt(1);
	        tableOptions.setMaxCols(vpan.getColumnCount());
	        // Example: 40 rows in the panel and 3 visible rows give a maximum of 3.
	        tableOptions.setMaxRows(Math.min(vpan.getRowCount0(), vpan.getVisibleRows()));
	        tableOptions.setSingleCellLabelShown(true);
	        tableOptions.initFields();
	        vpan.makeSaveAsMenu(menu, false, null);
	        vpan.getCommonActions().getSaveImageAction().addTo(menu, 0);
        }
        menu.add(new ActionMenuItem(printAction));
        menu.add(new ActionMenuItem(closeAction));
        menubar.add(menu);
        menu = BasicActions.createEditMenu(true);
        vpan.makeEditMenu(menu, false, null);
        menubar.add(menu);
        menu = BasicActions.createViewMenu();
        JMenu submenu = vpan.createTransformMenu(false);
        menu.add(submenu);
        vpan.addTransformViewMenuItems(submenu, false, null);
        vpan.addAnimationMenu(menu, false, -1, null);
        menu.addSeparator();
        vpan.addViewSubmenus(menu, false);
        menubar.add(menu);
        if (!animation) {
	        menu = SwingUtil.createMenu(BasicActions.RESOURCES, "table");
	        tableSupport.makeTableMenu(menu);
	        menubar.add(menu);
	        menu = BasicActions.createStructureMenu(true);
	        vpan.makeStructureMenu(menu, false, null);
	        menubar.add(menu);
	        menu = vpan.addViewToolsMenu(menubar);
        }
        menu = vpan.addHelpMenu(menubar, false, null);
        
        // Closing is left to windowClosing in this listener, so vpan.exit runs before the dialog
        // is disposed.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(this);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(vpan, BorderLayout.CENTER);
        // The select button appears only if setSelectButton was given a non-null label; its clicks
        // go to actionPerformed.
        if (selectLabel != null) {
            JButton selectb = new JButton(selectLabel);
            getContentPane().add(selectb, BorderLayout.SOUTH);
            selectb.addActionListener(this);
            selectb.setFocusable(false);
        }
        if (!animation) {
        	tableSupport.setCellSize(size);
        	// Loading starts only after the cell size is set, so cells are created at that size.
        	tableSupport.start(docSource, "unknown");
        }
        // Sizes the dialog to the preferred sizes of the view panel, menus and optional button.
        pack();
    }
    
    private void initActions() {
        // Configures both actions from the "print" and "close" resource keys and binds them to
        // command-key strokes for P and Q.
        SwingUtil.initAction(printAction, BasicActions.RESOURCES, 
                			 "print", SwingUtil.getCommandKeyStroke(KeyEvent.VK_P));
        SwingUtil.initAction(closeAction, BasicActions.RESOURCES, 
        					 "close", SwingUtil.getCommandKeyStroke(KeyEvent.VK_Q));
    }
    
    private void print() {
    	vpan.print();
    }
    
    /**
     * Does nothing without a parent. If no cell is selected (-1), the visible selected cell is
     * used instead.
     */
    public void actionPerformed(ActionEvent ae) {
        if (parent != null) {
            int index = vpan.getSelectedCellIndex();
            if (index == -1) {
            	index = vpan.getVisibleSelectedCellIndex();
            }
            // Only indexes from 0 to cellCount - 1 are accepted; anything else, including -1 from
            // both lookups, shows a warning and keeps the dialog open.
            if (index > -1 && index < vpan.getCellCount()) {
            	final int fi = index;
            	// Animation mode has no table support; the cell's own document is read instead, in
            	// the same way as below.
            	if (tableSupport == null) {
            		// The transform is applied to the document returned by cloneDocument, using
            		// the view transform of the cell's painter.
            		MDocument doc = vpan.getDocument(fi).cloneDocument();
            		doc.transform(vpan.getViewHandler().getMolPainter(fi).getTransformations().getViewTransform());
            		parent.molLoaded(icell, doc.getPrimaryMolecule());
            		windowClosing(null);
            		return;
            	}
            	// In table mode the record is read as a task on the table scheduler for that
            	// index. On a missing or unreadable record, the error is reported and the dialog
            	// stays open.
            	tableSupport.scheduler.invokeLater(() -> {
            		MDocStorage ds = tableSupport.getDocStorage();
            		MDocument doc;
            		Molecule mol;
            		try {
            			doc = ds.getMainDoc(fi);
            		} catch (MDocStorage.RecordUnavailableException ex) {
            			vpan.getErrorDisplay().error("Record " + fi + " not available", ex);
            			return;
            		} catch (IOException ex) {
            			vpan.getErrorDisplay().error("Cannot read record " + fi, ex);
            			return;
            		}
            		doc = doc.cloneDocument();
            		mol = doc.getPrimaryMolecule();
            		MolPainter painter = ds.getMolPainter(fi, null);
           			// Applies the record painter's view transformation to the cloned document,
           			// matching the animation path.
           			doc.transform(painter.getTransformations().getViewTransform());
           			// The parent callback and the closing run on the event dispatch thread,
           			// because they touch Swing components.
           			EventQueue.invokeLater(() -> {
           				parent.molLoaded(icell, mol);
           				windowClosing(null);
           			});
            	}, index);
            } else {
                JOptionPane.showMessageDialog(this, "No molecule selected.", 
                                              "Warning", JOptionPane.WARNING_MESSAGE);
            }
        }
    }
        
    public void setViewPanel(ViewPanel viewPanel) {
        vpan = viewPanel;
    }
    
    public void setParent(MolPanel parent) {
        this.parent = parent;
    }
    
    public void setSourceCell(int index) {
        icell = index;
    }
    
    public void setSize(int size) {
        this.size.width = size;
        this.size.height = size;
    }
    
    public void setDocSource(MDocSource source) {
    	docSource = source;
    }
    
    /**
     * With a parent, the parent decides how to show the dialog; otherwise it is simply made
     * visible.
     */
    public void showFrame() {
        if (parent != null) {
            parent.showWindow(this);
        } else {
            setVisible(true);
        }
    }
    
    public void setSelectButton(String label) {
        selectLabel = label;
    }
    
    public void windowOpened(WindowEvent e) {    
    }
    
    /**
     * Requires a view panel. The order is: shut the view panel down, hide the dialog, empty its
     * content pane, then dispose it.
     */
    public synchronized void windowClosing(WindowEvent e) {
    	vpan.exit();
        setVisible(false);
        getContentPane().removeAll();
        dispose();
    }
    
    /** Not used. */
    public void windowClosed(WindowEvent ev) {}
    /** Not used. */
    public void windowIconified(WindowEvent ev) {}
    /** Not used. */
    public void windowDeiconified(WindowEvent ev) {}
    /** Not used. */
    public void windowActivated(WindowEvent ev) {}
    /** Not used. */
    public void windowDeactivated(WindowEvent ev) {}
}
