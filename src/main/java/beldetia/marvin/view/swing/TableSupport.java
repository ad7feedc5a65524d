/*
 * Shows the documents of a document source in a ViewPanel, either as a grid of cells or as a
 * spreadsheet, and keeps that view in step with the table options. start, startNow and
 * enqueueUpdate begin the hourglass and queue an UpdateTask on the view handler's scheduler. The
 * task either reuses the current storage or calls setDocSource, which resets the storage, sizes
 * its cache and reads the first records on the record fetcher's thread. showMolecules then
 * rebuilds the view on the Swing thread via initTable, keeps the scroll position and fills the
 * cached cells. A storage listener and a record fetcher listener keep the view's size and visible
 * cells current after that.
 */
package beldetia.marvin.view.swing;

import beldetia.calculations.clean.fixers.Fixer2D;
import beldetia.common.util.MProgressMonitor;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.marvin.io.ArrayMDocSource;
import beldetia.marvin.io.MDocSource;
import beldetia.marvin.io.MolImportModule;
import beldetia.marvin.io.RewindableMDocSource;
import beldetia.marvin.io.fieldaccess.MFieldAccessor;
import beldetia.marvin.io.fieldaccess.MFieldAccessorWrapper;
import beldetia.marvin.io.formats.util.EncodingUtil;
import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.swing.ActionCheckBoxMenuItem;
import beldetia.marvin.swing.ActionMenuItem;
import beldetia.marvin.swing.BasicActions;
import beldetia.marvin.swing.MDialogProgressMonitor;
import beldetia.marvin.util.SwingUtil;
import beldetia.marvin.view.CellType;
import beldetia.marvin.view.MDocStorage;
import beldetia.marvin.view.SequentialScheduler;
import beldetia.marvin.view.TaskScheduler;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * <h3>Synopsis:</h3>
 * The <code>TableSupport</code> is the utility class to support grid-like display
 * (spreadsheet view or grid bag view) of documents in a <code>ViewPanel</code>.
 * <hr>
 * <h3>Displaying Molecules</h3>
 * The document source is set by the
 * {@link #start(MDocSource, String) start} method. The top left index is
 * preserved when another document source is set, if the column and row count
 * is the same, otherwise it is scaled from the row index.
 * <hr>
 * <h3>Program flow</h3>
 * The user action enqueues a <code>Runnable</code> object to a background thread.
 * The <code>Runnable</code> loads the molecules from the document storage,
 * sets the {@link ViewHandler} state, initializes
 * the {@link CellFiller} object of the {@link ViewHandler},
 * and fills the cells on the Swing thread.
 * <hr>
 * <h3>Table Options</h3>
 * Owns a {@link TableOptions} object to manipulate the table settings.
 *
 * @see ViewPanel
 * @see CellFiller
 * @see ViewHandler
 */
@PublicApi
public class TableSupport {

	/**
	 * Cache capacity given to RewindableMDocSource when a source that cannot rewind is wrapped in
	 * getRewindableMDocSource.
	 */
	private static final int TMP_CACHE_SIZE = 512;

	/**
	 * Background job behind start, startNow and enqueueUpdate; the update flag decides whether the
	 * current storage may be reused or the source must be loaded again through setDocSource.
	 */
	private class UpdateTask implements Runnable {
		private final boolean update;
		private final String inputLocName;
		private final MDocSource docSource;

		/**
		 * Refresh with the storage's current source; update is true, so the storage is reused when
		 * the start index and maximum size are unchanged.
		 */
		UpdateTask() {
			this(true, TableSupport.this.getDocStorage().getDocSource(), null);
		}

		/**
		 * Load a new source; update is false, so run0 always goes through setDocSource.
		 */
		UpdateTask(final MDocSource dsrc, final String name) {
			this(false, dsrc, name);
		}

		private UpdateTask(final boolean u, final MDocSource dsrc, final String name) {
			this.update = u;
			this.docSource = dsrc;
			// A null name falls back to inputName, the last name given to start or startNow.
			if (name != null) {
				this.inputLocName = name;
			} else {
				this.inputLocName = inputName;
			}
		}

		/**
		 * The finally block ends the hourglass that the queuing method began before scheduling,
		 * even when run0 throws.
		 */
		@Override
		public void run() {
			try {
				run0();
			} finally {
				viewPanel.endHourglass();
			}
		}

		private void run0() {
			MDocStorage ds = null;
			// startAt and maxSize hold the values used by the last setDocSource and start as
			// MAX_VALUE and MIN_VALUE, so a refresh before any load normally reloads as well.
			if (update && tableOptions.getStartAt() == startAt && tableOptions.getMaxSize() == maxSize) {
				// typical case, the indexing is not changed, only the table options are changed
				ds = getDocStorage();
			} else {
				try {
					// setDocSource returns false when no record could be read; ds then stays null
					// and the else branch below resets the view.
					if (setDocSource(docSource)) {
						ds = getDocStorage();
					}
				} catch (final LicenseException lex) {
					// Errors are shown on the Swing thread, because this code runs on the
					// scheduler thread.
					SwingUtilities.invokeLater(() -> viewPanel.getErrorDisplay().error(lex.getMessage(), lex));
				} catch (final Exception ex) {
					final StringBuilder s = new StringBuilder("Error during molecule display: " + ex);
					// For the name "unknown" the message leaves out the sentence about the input
					// location.
					if (!"unknown".equals(inputLocName)) {
						s.append("\nCannot load structures from " + inputLocName + ".");
					}
					EventQueue.invokeLater(() -> viewPanel.getErrorDisplay().error(s.toString(), ex));
				}
			}
			if (ds != null) {
				// A second begin/end pair around the display; showMolecules may add its own pair,
				// and each begin has its matching end.
				viewPanel.beginHourglass();
				try {
					// SHOWMOL_PRESERVE_SETTINGS makes showMolecules restore the panel's
					// background, navigation mode and rendering after the rebuild.
					showMolecules(getDocStorage(), SHOWMOL_PRESERVE_SETTINGS);
				} finally {
					viewPanel.endHourglass();
				}
			} else {
				// Empty or failed load: the view is rebuilt for a size of one with no storage.
				initTable(1, null, null);
			}
		}
	}

	/**
	 * Reads the file again on its own thread and feeds each record to tableOptions.updateFields,
	 * so fields that appear only in later records are still found. If the file is null or cannot
	 * be opened, source stays null and run returns at once.
	 */
	private class PropertyCounter implements Runnable {

		MDocSource source = null;
		PropertyCounter(final File f, final String opts) {
			if (f == null) {
				return;
			}
			try {
				source = new MolImporter(f, opts);
			} catch (final IOException ex) {
			}
		}

		@Override
		public void run() {
			if (source == null) {
				return;
			}
			try {
				// Nothing is scanned while fields are hidden; the finally block still closes the
				// source.
				if (tableOptions == null || !tableOptions.getFieldsShown()) {
					return;
				}
				MDocument doc;
				while ((doc = source.nextDoc()) != null) {
					// The selected field count is compared before and after each record; any
					// change queues a refresh, so the table gets the new columns.
					final int fieldNum = tableOptions.getSelectedFieldCount();
					tableOptions.updateFields(doc);
					if (fieldNum != tableOptions.getSelectedFieldCount()) {
						enqueueUpdate();
					}
				}
			} catch (final IOException ex) {
			} finally {
				try {
					source.close();
				} catch (final IOException ex) {
				}
			}
		}
	}

	/**
	 * Colouring handed to the CellFiller in showMolecules, initTable0 and fillCell; setSDFColoring
	 * replaces it.
	 */
	private SDFColoring sdfColoring = null;
	/**
	 * Size of the molecule cell in the grid view's "param" string; setCellSize changes it in
	 * place.
	 */
	private final Dimension cellSize = new Dimension(64, 64);
	private ViewPanel viewPanel = null;
	private TableOptions tableOptions = null;
	/**
	 * Opens the options dialog; closing it fires the options' action listener, which the
	 * constructor wires to enqueueUpdate.
	 */
	private final Action tableOptionsAction = new AbstractAction() {      // table options
			@Override
			public void actionPerformed(final ActionEvent ev) {
				tableOptions.showDialog();
			}
		};
	/**
	 * Set once initTable0 has applied the guessed defaults for showing fields or names; a set flag
	 * stops it from applying them again.
	 */
	private boolean fieldsShownSet = false;
	private boolean nameShownSet = false;
	/**
	 * True when the storage had a cache capacity of zero at construction; only then does initCache
	 * size the cache from the options.
	 */
	private boolean autoCacheSize = false;
	/**
	 * The start index and maximum size of the last setDocSource call; the background reader also
	 * lowers maxSize to the records actually read when reading stops early.
	 */
	private int startAt = Integer.MAX_VALUE;
	private int maxSize = Integer.MIN_VALUE;
	private String inputName;

	/**
	 * Public scheduler that looks up the view handler on every call, because setting view
	 * properties can replace the handler and its record fetcher.
	 */
	public final TaskScheduler scheduler;

	// flag for showMolecules
	private static final int SHOWMOL_PRESERVE_SETTINGS = 0x01;	// preserve user settings
	private static final int SHOWMOL_NO_HOURGLASS = 0x02;

	/**
	 * Creates an instance.
	 */
	TableSupport(final ViewPanel vpan) {
		viewPanel = vpan;
		this.scheduler = new TaskScheduler() {

			@Override
			public void invokeLater(final Runnable task, final int index) {
				final ViewHandler vh = viewPanel.getViewHandler();
				final RecordFetcher rf = vh.getRecordFetcher();
				rf.enqueueAccess(task, index, "user task");
			}

			@Override
			public void invokeAndWait(final Runnable task) throws InterruptedException, InvocationTargetException {
				final ViewHandler vh = viewPanel.getViewHandler();
				final RecordFetcher rf = vh.getRecordFetcher();
				rf.enqueueAccessAndWait(task);
			}

			@Override
			public void waitForAll() throws InterruptedException {
				final ViewHandler vh = viewPanel.getViewHandler();
				final SequentialScheduler ss = vh.getScheduler();
				ss.waitForAll();
			}
		};
		sdfColoring = new SDFColoring(viewPanel, null, null);
		tableOptions = new TableOptions(vpan);
		tableOptions.addActionListener((final ActionEvent ev) -> enqueueUpdate());

		vpan.setCleanDim(vpan.getCleanDim());

		// A null key sets the general field font; the three named keys set the fonts of the name,
		// generated name and SMILES labels.
		setFieldFont(null, tableOptions.getFieldFontSize());
		setFieldFont("$MolName", tableOptions.getMolNameFontSize());
		setFieldFont("$GenName", tableOptions.getGenNameFontSize());
		setFieldFont("$SMILES", tableOptions.getSMILESFontSize());

		// Samples the capacity before anything else sets it, so a capacity of zero marks automatic
		// sizing.
		autoCacheSize = getDocStorage().getCacheCapacity() == 0;
		viewPanel.addPropertyChangeListener((final PropertyChangeEvent ev) -> {
			final String name = ev.getPropertyName();
			// A "file" event allows changing the subset only when a file is set; for a "docN"
			// event the number after "doc" is the record index, so "doc12" refreshes fields from
			// record 12.
			if (name.equals("file")) {
				final File f = viewPanel.getFile();
				tableOptions.setSubsetChangable(f != null);
			} else if (name.startsWith("doc")) {
				final int k = Integer.parseInt(name.substring(3));
				final MDocument doc = viewPanel.getDocument(k);
				tableOptions.updateFields(doc);
			}
		});
		// Only a single document pasted at record 0 into a view holding one molecule restarts the
		// table, with an array source named "Pasted Molecule".
		viewPanel.addPasteListener((MDocument[] docs, int irec) -> {
			if (irec == 0 && viewPanel.getMolCount() == 1 && docs.length == 1) {
				start(new ArrayMDocSource(docs), "Pasted Molecule");
			}
		});

		SwingUtil.initAction(tableOptionsAction, BasicActions.RESOURCES, "options", null);
	}

	/**
	 * Returns the TableOptions object of this TableSupport.
	 */
	public TableOptions getTableOptions() {
		return tableOptions;
	}

	/**
	 * Sets the cell size.
	 */
	public void setCellSize(final Dimension size) {
		cellSize.width = size.width;
		cellSize.height = size.height;
	}

	/**
	 * Sets the property key for SDFile coloring.
	 */
	public void setSDFColoring(final String tag, final Properties props) {
		// The new colouring reaches the cells at the next showMolecules, initTable or fillCell
		// call.
		sdfColoring = new SDFColoring(viewPanel, tag, props);
	}

	/**
	 * High level method to set up a new document source.
	 * The documents are loaded and shown by a background task.
	 */
	public void start(final MDocSource dsrc, final String inputLocName) {
		// The hourglass begun here is ended by UpdateTask.run on the scheduler thread.
		viewPanel.beginHourglass();
		inputName = inputLocName;
		final Runnable r = new UpdateTask(dsrc, inputLocName);
		final ViewHandler vh = viewPanel.getViewHandler();
		final SequentialScheduler ss = vh.getScheduler();
		// The task is queued with the zero-based start index, one less than the options' one-based
		// start.
		ss.invokeLater(r, tableOptions.getStartAt() - 1, "showMolecules");
	}

	/**
	 * Like {@link #start(MDocSource, String) start}, but waits until the
	 * documents are shown.
	 *
	 * @throws InvocationTargetException
	 * @throws InterruptedException
	 */
	public void startNow(final MDocSource dsrc, final String inputLocName) throws InterruptedException, InvocationTargetException {
		viewPanel.beginHourglass();
		inputName = inputLocName;
		final Runnable r = new UpdateTask(dsrc, inputLocName);
		final ViewHandler vh = viewPanel.getViewHandler();
		final SequentialScheduler ss = vh.getScheduler();
		// Blocks the caller until the task has run on the scheduler.
		ss.invokeAndWait(r);
	}

	/**
	 * Refresh with the current source; called by the options listener, the menu check boxes,
	 * PropertyCounter and fillCell.
	 */
	public void enqueueUpdate() {
		viewPanel.beginHourglass();
		final Runnable r = new UpdateTask();
		final ViewHandler vh = viewPanel.getViewHandler();
		final SequentialScheduler ss = vh.getScheduler();
		ss.invokeLater(r, tableOptions.getStartAt() - 1, "showMolecules");
	}


	/**
	 * The label is taken from the storage for this record.
	 */
	public boolean setDocument(final int k, final MDocument doc) {
		return setDocument(k, doc, null);
	}

	public MDocStorage getDocStorage() {
		return viewPanel.getViewHandler().getStorage();
	}

	/**
	 * Gets the default size of the view.
	 */
	public Dimension getDefaultSize() {
		// Width and height allow 64 pixels per cell plus a margin of 32 and are capped by the
		// screen. For a grid view (type 1) with 4 columns and 3 rows on a 1920x1080 screen: width
		// min(32+256, 1888) = 288, height min(32+192, 984) = 224. Other view types get a width of
		// 512.
		final int rows = tableOptions.getMaxRows();
		final int cols = tableOptions.getMaxCols();
		final int vhtype = tableOptions.getViewHandlerType();
		final Toolkit tk = Toolkit.getDefaultToolkit();
		final Dimension scr = tk.getScreenSize();
		final int w;
		if (vhtype == 1) {
			w = Math.min(32 + cols * 64, scr.width - 32);
		} else {
			w = 512;
		}
		final int h = Math.min(32 + rows * 64, scr.height - 96);
		return new Dimension(w, h);
	}

	/**
	 * Set up a menu for the View menu.
	 */
	public void makeTableMenu(final Container menu) {
		JMenuItem mi;
		menu.add(mi = new ActionMenuItem(tableOptionsAction));
		// Each check box both toggles its option action and queues a refresh, so the view shows
		// the change at once.
		final ActionListener tbloptActionListener = (final ActionEvent ev) -> {
				enqueueUpdate();
			};
		mi = new ActionCheckBoxMenuItem(tableOptions.getFieldsShownAction());
		menu.add(mi);
		mi.addActionListener(tbloptActionListener);
		mi = new ActionCheckBoxMenuItem(tableOptions.getMolNameShownAction());
		menu.add(mi);
		mi.addActionListener(tbloptActionListener);
		mi = new ActionCheckBoxMenuItem(tableOptions.getGenNameShownAction());
		menu.add(mi);
		mi.addActionListener(tbloptActionListener);
		mi = new ActionCheckBoxMenuItem(tableOptions.getSMILESShownAction());
		menu.add(mi);
		mi.addActionListener(tbloptActionListener);
	}

	/**
	 * Sets the menus enabled.
	 *
	 * @param v enable if true
	 */
	private void setTableMenusEnabled(final boolean v) {
		// Options are disabled while the view is being rebuilt or records are being read, and
		// enabled again afterwards.
		tableOptions.getMolNameShownAction().setEnabled(v);
		tableOptions.getGenNameShownAction().setEnabled(v);
		tableOptions.getSMILESShownAction().setEnabled(v);
		tableOptions.getFieldsShownAction().setEnabled(v);
		tableOptionsAction.setEnabled(v);
	}

	private void showMolecules(final MDocStorage ds, final int opts) {
		// An empty storage leaves the view untouched.
		if (ds.getSize() < 1) {
			return;
		}
		// Kept so that SHOWMOL_PRESERVE_SETTINGS can restore them after the rebuild resets the
		// panel.
		final Color savedMolbg = viewPanel.getMolbg();
		final String savedRendering = viewPanel.getRendering();
		final String savedNavmode = viewPanel.getNavmode();
		final ViewHandler vh = viewPanel.getViewHandler();
		int topLeft0 = vh.getTopLeft();
		final int ncols0 = vh.getColumnCount();
		final int nr0 = vh.getNumRecordsInARow();
		// The old first visible row, worked out with the old column count before the view is
		// replaced.
		final int topRow0 = topLeft0 / ncols0;

		final KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		final Component focusOwner = kfm.getFocusOwner();
		// Focus is asked back at the end only when it was inside the panel before it was hidden.
		final boolean needFocusRequest = focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, viewPanel);

		try {
			// The rebuild runs on the Swing thread and this thread waits, so cells are filled only
			// after the new view exists.
			EventQueue.invokeAndWait(() -> {
				setTableMenusEnabled(false);
				viewPanel.setVisible(false);
				initTable(ds.getSize(), ds, null);
				final ViewHandler vhandler = viewPanel.getViewHandler();
				final int ncols = vhandler.getColumnCount();
				final int nr = vhandler.getNumRecordsInARow();
				final int topLeft;
				// When the layout changes, the first visible record keeps its place but is aligned
				// to a row start. Example: topLeft0 = 42, 4 columns and 4 records per row before,
				// 3 and 3 after: row 10, 10*4/3 = 13, times 3 gives 39.
				if (ncols != ncols0 || nr != nr0) {
					topLeft = topRow0 * nr0 / nr * ncols;
				} else {
					topLeft = topLeft0;
				}
				vhandler.setTopLeft(topLeft);
			});
		} catch	(final InterruptedException ex) {
			System.err.println("TableSupport.showMolecules: " + ex);
		} catch (final InvocationTargetException ex) {
			final Throwable t = ex.getTargetException();
			System.err.println("TableSupport.showMolecules:");
			t.printStackTrace();
		}
		// clean2d
		final int dim = Math.max(2, ds.getMaxDimCached());
		sdfColoring.init();
		vh.getCellFiller().setSDFColoring(sdfColoring);

		try {
			// The only call in this class passes just SHOWMOL_PRESERVE_SETTINGS, so the hourglass
			// is shown.
			if ((opts & SHOWMOL_NO_HOURGLASS) == 0) {
				viewPanel.beginHourglass();
			}
			fillCells(ds);
		} finally {
			if ((opts & SHOWMOL_NO_HOURGLASS) == 0) {
				viewPanel.endHourglass();
			}
		}
		// Either the saved panel settings come back, or the dimension found in the storage becomes
		// the clean dimension.
		if ((opts & SHOWMOL_PRESERVE_SETTINGS) != 0) {
			viewPanel.setMolbg(savedMolbg);
			viewPanel.setNavmode(savedNavmode);
			viewPanel.setRendering(savedRendering);
		} else if (dim != viewPanel.getCleanDim()) {
			viewPanel.setCleanDim(dim);
		}
		try {
			viewPanel.repaint();
			// The panel is shown again and the options enabled on the Swing thread, waiting until
			// that is done.
			EventQueue.invokeAndWait(() -> {
				viewPanel.setVisible(true);
				setTableMenusEnabled(true);
				if (needFocusRequest) {
					viewPanel.requestFocusInWindow();
				}
			});
		} catch (InterruptedException | InvocationTargetException ex) {
			System.err.println("TableSupport.showMolecules: " + ex);
		}
	}

	private boolean setDocSource(final MDocSource dsrc) throws InterruptedException {
		// Stored first, so UpdateTask can tell later whether the indexing has changed.
		startAt = tableOptions.getStartAt();
		maxSize = tableOptions.getMaxSize();
		final MDocStorage ds = getDocStorage();
		ds.setSize(0);
		final int cacheSize;
		// With no maximum size the cache holds three screens; for example 4 rows by 5 columns
		// gives 60.
		if (maxSize != 0) {
			cacheSize = maxSize;
		} else {
			final int n = tableOptions.getMaxRows() * tableOptions.getMaxCols();
			cacheSize = 3 * n;
		}
		ds.setCacheCapacity(cacheSize); // sets the size of the cache
		// Detached while loading; it is added back at the end and sent one size event covering the
		// whole load.
		ds.removeListener(myStorageListener);
		final MDocSource dp;
		// The subset can be changed only if there is a source to rewind; a null source gives null
		// here.
		if ((dp = getRewindableMDocSource(dsrc)) != null) {
			tableOptions.setSubsetChangable(true);
		} else {
			tableOptions.setSubsetChangable(false);
		}
		// The one-based start becomes a zero-based offset.
		ds.setDocSource(dp, startAt - 1, maxSize);
		tableOptions.initFields();
		tableOptions.setListFont(viewPanel.getFieldFont(null));

		shouldOverwriteGUISettings(ds);
		final MDocStorage fds = ds;
		final int fcacheSize = cacheSize;
		// Get the properties here
		final Runnable r = () -> {
				final MDocStorage ds1 = fds;
				final int cacheSize1 = fcacheSize;
				try {
					for (int k = 0; k < cacheSize1; k++) {
						final MDocument doc = ds1.getMainDoc(k);
						if (doc == null) {
							break;
						}
						final Molecule primaryMolecule = doc.getPrimaryMolecule();
						if (primaryMolecule.getDim() == 0) {
							Fixer2D.fixStructure(primaryMolecule);
						}
						ReactionEditUtils.initOldDocuments(doc, false);
						tableOptions.updateFields(doc);
					}
					// If reading filled the cache exactly and there is no maximum, the size is
					// grown to half again plus one, for example 60 to (180+2)/2 = 91.
					if (ds1.getSize() == cacheSize1 && maxSize == 0) {
						ds1.setSize((cacheSize1 * 3 + 2) / 2);
					}
				} catch (MDocStorage.RecordUnavailableException ex) {
					maxSize = ds1.getSize();
				} catch (final IOException ex) {
					maxSize = ds1.getSize();
					viewPanel.getErrorDisplay().error("Read error after molecule " + ds1.getSize() + ":\n"
						+ ex.getMessage(), ex);
				}
			};
		final ViewHandler viewhnd = viewPanel.getViewHandler();
		final RecordFetcher rf = viewhnd.getRecordFetcher();
		final SequentialScheduler scheduler = rf.getScheduler();
		// Runs the read directly when already on the fetcher's task thread instead of queuing it
		// and waiting on that same thread.
		if (scheduler.isTaskThread()) {
			r.run();
		} else {
			scheduler.invokeLater(r, 0, "initial molecule file reading");
			scheduler.waitForAll();
		}
		ds.addListener(myStorageListener);
		myStorageListener.storageSizeChanged(ds, 0, ds.getSize());
		// True when at least one record is in the storage.
		return ds.getSize() > 0;
	}

	/**
	 * Applies the global GUI properties of the storage to the view panel
	 * if the view panel saves global GUI properties.
	 *
	 * @param ds the document storage
	 */
	private void shouldOverwriteGUISettings(final MDocStorage ds) {
		// Applies only when the panel saves global GUI properties; an empty or null container
		// changes nothing.
		if ((viewPanel != null) && viewPanel.getSaveGlobalGUIProperties()) {
			final MPropertyContainer gpc = ds.getGlobalGUIProperties();
			if (gpc != null && gpc.size() > 0) {
				viewPanel.setGlobalGUIProperties(gpc);
			}
		}
	}

	/**
	 * A source that can rewind is used as is; any other is wrapped with a cache of TMP_CACHE_SIZE
	 * records.
	 */
	private MDocSource getRewindableMDocSource(final MDocSource baseMDocSource) {
		if (baseMDocSource == null) {
			return null;
		}
		if (baseMDocSource.isRewindable()) {
			return baseMDocSource;
		}
		return new RewindableMDocSource(baseMDocSource, TMP_CACHE_SIZE);
	}

	/**
	 * Walk through a few molecules to provide sane defaults for showing the
	 * Molecule names and the fields.
	 */
	private boolean[] examine(final MProgressMonitor pmon) {
		final int nrecs = 4;
		boolean hasFields = false;
		boolean hasName = false;
		boolean nameIsRecNum = false;
		try {
			final MDocStorage ds = getDocStorage();
			final int off = ds.getOffset();
			if (ds.getSize() == 0) {
				return null;
			}
			for (int i = 0; i < nrecs && i < ds.getSize(); i++) {
				final MDocument doc = ds.getMainDoc(i, pmon);
				if (doc == null) {
					if (i == 0) {
						return null;
					} else {
						break;
					}
				}
				final Molecule m = (Molecule) doc.getMainMoleculeGraph();
				final int n = m.getPropertyCount();
				hasFields |= (n > 0);
				final String name = m.getName().trim();
				hasName |= (name.length() != 0);
				// Names are treated as record numbers only while every record so far has its
				// number as its name: with offset 10, record 0 must be named "11". Once one
				// differs the flag stays false, and such numbering does not count as having names.
				if (i == 0 || nameIsRecNum) {
					nameIsRecNum = name.equals(String.valueOf(off + i + 1));
				}
			}
		} catch (MDocStorage.RecordUnavailableException | IOException | MDocStorage.CancellationException ex) {
		}
		// Result is {has fields, has real names}.
		return new boolean[] {hasFields, hasName && !nameIsRecNum};
	}

	private void initTable(final int size, final MDocStorage ds, final MProgressMonitor pmon) {
		initTable0(size, ds, pmon);
	}

	/**
	 * Initialize the table view.
	 */
	private void initTable0(final int size, final MDocStorage ds, final MProgressMonitor pmon) {
		final TableOptions topts = tableOptions;
		// Type 0 means automatic: first the format's preferred view, then, if still 0, spreadsheet
		// when the sample has fields and grid otherwise.
		int vh = topts.getViewHandlerType();
		// 0: default view, use the preferred view of the input format
		if (vh == 0) {
			vh = getFormatDefaultView(ds);
		}

		// Sampling also runs when the name default has not been set yet, even though the view type
		// is already known.
		if (vh == 0 || !nameShownSet) {
			final boolean[] res = examine(pmon);
			if (res != null) {
				final boolean hasFields = res[0];
				if (vh == 0) {
					vh = hasFields ? 2 : 1;
				}
				final boolean hasName = res[1];
				// Defaults only turn options on, never off; a flag is set only when its default
				// was applied.
				if (!nameShownSet && !topts.isMolNameShown()) {
					topts.setMolNameShown(hasName);
					nameShownSet = true;
				}
				if (!fieldsShownSet && !topts.getFieldsShown()) {
					topts.setFieldsShown(vh == 2);
					fieldsShownSet = true;
				}
			}
		}
		setFieldFont(null, topts.getFieldFontSize());
		setFieldFont("$MolName", topts.getMolNameFontSize());
		setFieldFont("$GenName", topts.getGenNameFontSize());
		setFieldFont("$SMILES", topts.getSMILESFontSize());
		ViewHandler viewhnd = viewPanel.getViewHandler();
		final int maxSize = topts.getMaxSize();
		RecordFetcher rf = viewhnd.getRecordFetcher();
		// Last record to fetch, one-based: start 11 with a maximum of 50 gives 60; a maximum of 0
		// means no end.
		rf.setEndRecordIndex(maxSize != 0 ? topts.getStartAt() + maxSize - 1 : Integer.MAX_VALUE);
		// When sampling gave no result and the type is still 0, neither view is built and the
		// current one stays.
		if (vh == 2) {
			initSpreadsheetView(viewPanel, ds);
		} else if (vh == 1) {
			initGridBagView(viewPanel, size, ds);
		}
		// Looked up again because setting the view properties may have replaced the view handler;
		// removing before adding keeps the listener registered once.
		viewhnd = viewPanel.getViewHandler();
		rf = viewhnd.getRecordFetcher();
		rf.removeListener(myRFListener);
		rf.addListener(myRFListener);
		final CellFiller cf = viewhnd.getCellFiller();
		cf.setSDFColoring(sdfColoring);
		cf.setSingleCellLabelShown(topts.isSingleCellLabelShown());
		cf.setMolNameShown(topts.isMolNameShown());
		cf.setGenNameShown(topts.isGenNameShown());
		cf.setSMILESShown(topts.isSMILESShown());
		cf.setFieldsShown(topts.getFieldsShown());
		cf.setSelectedFields(topts.getSelectedFields());
		initCache();
		// Only for sources read by MolImporter in a format other than "d2s" or "pdf"; the counter
		// opens the panel's file again with the importer's options.
		if (needPropertyCounterThread(ds)) {
			String opts = null;
			if (ds.getDocSource() instanceof MolImporter) {
				opts = ((MolImporter) ds.getDocSource()).getOptions();
			}
			final Thread t = new Thread(new PropertyCounter(viewPanel.getFile(), opts));
			t.start();
		}
	}

	private static boolean needPropertyCounterThread(final MDocStorage ds) {
		return ds != null
			&& ds.getDocSource() instanceof MolImporter
			&& !"d2s".equals(((MolImporter) ds.getDocSource()).getFormat())
			&& !"pdf".equals(((MolImporter) ds.getDocSource()).getFormat());
	}


	/**
	 * Maps the format's preferred view to the type codes used here: Matrix is 1, Spreadsheet is 2,
	 * and anything else or no storage is 0.
	 */
	private int getFormatDefaultView(final MDocStorage ds) {
		if (ds == null) {
			return 0;
		}
		final MDocSource source = ds.getDocSource();
		if (source instanceof MolImporter molImporter) {
			MolImportModule molImportModule = molImporter.getMolImportModule();
			if (molImportModule != null) {
				switch (molImportModule.getPreferredView()) {
					case Default -> {
						return 0;
					}

					case Matrix -> {
						return 1;
					}

					case Spreadsheet -> {
						return 2;
					}

					default -> {
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Keeps the current font's family and style and changes only the size; without a font, plain
	 * "Dialog" is used.
	 */
	private void setFieldFont(final String key, final int sz) {
		final Font f0 = viewPanel.getFieldFont(key);
		final Font f = f0 == null ? new Font("Dialog", Font.PLAIN, sz) :
			new Font(f0.getName(), f0.getStyle(), sz);
		viewPanel.setFieldFont(key, f);
	}

	/**
	 * Builds the grid view from property strings. Columns are the record count capped by the
	 * options, rows are rounded up: 10 records with at most 4 columns give 4 columns and 3 rows.
	 * Fewer visible rows than the options allow are used only when the storage size is final or
	 * there is no storage.
	 */
	private void initGridBagView(final ViewPanel vpan, final int size, final MDocStorage ds) {
		final int vCols = tableOptions.getMaxCols();
		final int vRows = tableOptions.getMaxRows();
		final int cols = Math.min(size, vCols);
		final int rows = size % cols == 0 ? size / cols : size / cols + 1;
		final int actualVRows = rows < vRows && (ds == null || ds.isSizeFinal()) ? rows : vRows;
		final int actualVCols = Math.min(cols, vCols);
		int row = 0;
		final boolean shMolname = tableOptions.isMolNameShown();
		final boolean shGenName = tableOptions.isGenNameShown();
		final boolean shSmiles = tableOptions.isSMILESShown();
		final boolean shFields = tableOptions.getFieldsShown();
		final int nf = shFields ? tableOptions.getSelectedFields().length : 0;
		final int fieldFontSize = tableOptions.getFieldFontSize();
		final int molnameFontSize = tableOptions.getMolNameFontSize();
		final int iupacNameFontSize = tableOptions.getGenNameFontSize();
		final int smilesFontSize = tableOptions.getSMILESFontSize();
		// Labels appear for more than one record, or for a single record when the options ask for
		// it.
		final boolean showLabels = tableOptions.isSingleCellLabelShown() || size > 1;
		final Properties params = new Properties();
		params.setProperty("viewhandler", "GridBagView");
		params.setProperty("rows", "0");
		params.setProperty("cols", cols + "");
		params.setProperty("visiblecols", actualVCols + "");
		params.setProperty("visiblerows", actualVRows + "");
		// The layout needs one slot per field plus one for each shown text line, on top of a base
		// of two.
		int nfl = 2 + nf;
		if (shMolname) {
			nfl++;
		}
		if (shGenName) {
			nfl++;
		}
		if (shSmiles) {
			nfl++;
		}
		// Each part gets the next row number, so with labels, the molecule name and three fields
		// the rows are label 0, molecule 1, name 2 and fields 3, and only the fields entry carries
		// the field count.
		params.setProperty("layout", ":" + nfl + ":1"
			+ (showLabels ? (":L:" + (row++) + ":0:1:1:c:h:0:0") : "")
			+ ":M:" + (row++) + ":0:1:1:c:b:1:1"
			+ (shMolname ? (":T:" + (row++) + ":0:1:1:nw:h:0:0") : "")
			+ (shGenName ? (":T:" + (row++) + ":0:1:1:nw:h:0:0") : "")
			+ (shSmiles ? (":T:" + (row++) + ":0:1:1:nw:h:0:0") : "")
			+ (shFields && nf != 0 ? (":T:" + (row++) + ":0:" + nf + ":1:nw:b:0:0") : ""));
		// Parameters follow the same order as the layout parts; the molecule part takes the cell
		// size.
		params.setProperty("param", (showLabels ? ":L:10b" : "")
			+ ":M:" + cellSize.width + ":" + cellSize.height
			+ (shMolname ? (":T:" + molnameFontSize + ":10:r") : "")
			+ (shGenName ? (":T:" + iupacNameFontSize + ":10:r") : "")
			+ (shSmiles ? (":T:" + smilesFontSize + ":10:r") : "")
			+ (shFields && nf != 0 ? (":T:" + fieldFontSize + ":10:r") : ""));
		vpan.setProperties(params);
		if (ds != null) {
			// Removing before adding keeps the storage listener registered once.
			ds.removeListener(myStorageListener);
			ds.addListener(myStorageListener);
		}
		final RecordFetcher rf = vpan.getViewHandler().getRecordFetcher();
		// Menus are disabled while the fetcher reads records ahead and enabled when it finishes.
		rf.setPrereadListeners(() -> {
			setTableMenusEnabled(false);
		}, () -> {
			setTableMenusEnabled(true);
		});
	}

	/**
	 * Initialize a spreadsheet view.
	 */
	private void initSpreadsheetView(final ViewPanel vpan, final MDocStorage ds) {
		// Builds a spreadsheet spec: "SpreadsheetView:#", then a molecule column when bit 2 of the
		// main-molecule setting is set, or when that setting is 0 and a non-empty storage has no
		// source. The first text or field column is preceded by ",|", so with name and SMILES
		// shown the spec is "SpreadsheetView:#,|,T:$MolName,T:$SMILES".
		final int h = tableOptions.getRowHeight();
		final int w = tableOptions.getColumnWidth();
		final Properties params = new Properties();
		final StringBuilder sb = new StringBuilder("SpreadsheetView:#");
		final int mmf = tableOptions.getMainMolFieldness();
		if ((mmf & 2) != 0
			|| (mmf == 0 && ds != null && ds.getSize() != 0 && ds.getDocSource() == null)) {
			sb.append(",M"); // add main molecule column
		}
		boolean fixed = false; // fix columns with names and SMILES
		if (tableOptions.isMolNameShown()) {
			fixed = fixColumns(fixed, sb);
			sb.append(",T:$MolName");
		}
		if (tableOptions.isGenNameShown()) {
			fixed = fixColumns(fixed, sb);
			sb.append(",T:$GenName");
		}
		if (tableOptions.isSMILESShown()) {
			fixed = fixColumns(fixed, sb);
			sb.append(",T:$SMILES");
		}
		// The storage's field accessor is wrapped once; the name, generated name and SMILES
		// columns are enabled in the wrapper to match the columns added above.
		MFieldAccessor fa = getDocStorage().getFieldAccessor();
		if (!(fa instanceof MFieldAccessorWrapper)) {
			fa = new MFieldAccessorWrapper(fa);
			getDocStorage().setFieldAccessor(fa);
		}
		final MFieldAccessorWrapper xfa = (MFieldAccessorWrapper) fa;
		xfa.setMolNameEnabled(tableOptions.isMolNameShown());
		xfa.setGenNameEnabled(tableOptions.isGenNameShown());
		xfa.setSMILESEnabled(tableOptions.isSMILESShown());
		if (tableOptions.getFieldsShown()) {
			final String[] incFields = tableOptions.getSelectedFields();
			final CellType[] types = tableOptions.getSelectedFieldTypes();
			for (int i = 0; i < incFields.length; i++) {
				fixed = fixColumns(fixed, sb);
				String typestr = ",T:";
				// Fields whose type is MOLECULE become molecule columns, all others text columns.
				if (types[i] == CellType.MOLECULE) {
					typestr = ",M:";
				}
				sb.append(typestr);
				final String s = EncodingUtil.escape(incFields[i], 2);
				sb.append(s);
			}
		}
		params.setProperty("viewhandler", sb.toString());
		params.setProperty("rowheight", String.valueOf(h));
		params.setProperty("columnwidth", String.valueOf(w));
		params.setProperty("columnwidths", tableOptions.getColumnWidthsString());
		vpan.setProperties(params);
	}

	/**
	 * Adds the ",|" marker only on the first call with fixed false and returns true, so callers
	 * pass the result back in.
	 */
	private boolean fixColumns(boolean fixed, final StringBuilder sb) {
		if (!fixed) {
			sb.append(",|");
			fixed = true;
		}
		return fixed;
	}

	/**
	 * Fills only records currently in the storage's cache. A failed record is reported and
	 * skipped, and the loop goes on with the next.
	 */
	private void fillCells(final MDocStorage ds) {
		final int n = ds.getSize();
		final int[] indices = ds.getCachedDocIndices();
		final MProgressMonitor pmon = new MDialogProgressMonitor(viewPanel, "Reading input");
		for (int i = 0; i < indices.length; i++) {
			final int k = indices[i];
			MDocument doc = null;
			try {
				doc = ds.getMainDoc(k, pmon);
			} catch (MDocStorage.RecordUnavailableException ex) {
				viewPanel.getErrorDisplay().error("Cannot get non-existent record", ex);
			} catch (MDocStorage.CancellationException ex) {
				viewPanel.getErrorDisplay().error("Cannot get record because operation was cancelled", ex);
			} catch (final IOException ex) {
				viewPanel.getErrorDisplay().error("Read error before getting molecule " + k + ":\n"
					+ ex.getMessage(), ex);
			}
			if (doc != null) {
				final String label = ds.getDocLabel(k, doc);
				fillCell(k, doc, label, n);
			}
		}
		viewPanel.requestFocus();
	}

	/**
	 * Replaces a molecule in the table.
	 * @return true if it was succesful
	 */
	private boolean setDocument(final int k, final MDocument doc, final String label) {
		final ViewHandler vh = viewPanel.getViewHandler();
		if (vh != null) {
			final int n = vh.getNumRecords();
			final MDocStorage ds = vh.getStorage();
			if (label == null) {
				fillCell(k, doc, ds.getDocLabel(k, doc), n);
			} else {
				fillCell(k, doc, label, n);
			}
			return true;
		}
		return false;
	}

	/**
	 * Fills a single cell in the table.
	 *
	 * @see #fillCells(MDocStorage)
	 * @param k     the index of the molecule
	 * @param doc   the molecule
	 * @param label the label
	 * @param n     the total count of molecules
	 */
	private void fillCell(final int k, final MDocument doc, final String label, final int n) {
		final ViewHandler vh = viewPanel.getViewHandler();
		if (vh != null) {
			final CellFiller cf = vh.getCellFiller();
			if (cf.getSDFColoring() == null) {
				cf.setSDFColoring(sdfColoring);
			}
			final TableOptions topts = tableOptions;
			final int nf0 = topts.getSelectedFieldCount();
			cf.fillCellInViewApp(k, doc, label, n);
			final int nf = topts.getSelectedFieldCount();
			if (nf > nf0 && tableOptions.getFieldsShown()) {
				enqueueUpdate();
			}
		}
	}

	/**
	 * Runs only with automatic cache sizing: the maximum size when set, otherwise three screens
	 * but at least 100, so 4 rows by 5 columns gives max(60, 100) = 100.
	 */
	private void initCache() {
		if (!autoCacheSize) {
			return;
		}
		final MDocStorage ds = getDocStorage();
		if (tableOptions.getMaxSize() != 0) {
			ds.setCacheCapacity(tableOptions.getMaxSize());
		} else {
			final int sz = 3 * tableOptions.getMaxRows() * tableOptions.getMaxCols();
			ds.setCacheCapacity(Math.max(sz, 100));
		}
	}

	/**
	 * Passes storage size changes on to the current view handler, if there is one.
	 */
	private final MDocStorage.Listener myStorageListener = new MDocStorage.Listener() {

		@Override
		public void docProduced(final MDocStorage ds, final MDocument doc, final int i) {
			// Documents are fetched by the RecordFetcher class (see below)
			// this service is not needed here.
		}

		@Override
		public void storageSizeChanged(final MDocStorage ds, final int oldsz, final int newsz) {
			final ViewHandler vh = viewPanel.getViewHandler();
			if (vh != null) {
				vh.storageSizeChanged(oldsz, newsz);
			}
		}

		@Override
		public void storageSizeFinalized(final MDocStorage ds) {
			final ViewHandler vh = viewPanel.getViewHandler();
			if (vh != null) {
				vh.storageSizeFinalized(ds.getSize());
			}
		}
	};
	/**
	 * When the fetcher reports new visible documents, their cells are filled on the Swing thread
	 * while the fetcher thread waits; exceptions from that wait are dropped.
	 */
	private final RecordFetcher.Listener myRFListener =
		(final MDocStorage ds, final VisibleDocuments oldvd, final VisibleDocuments vd) -> {
			try {
				EventQueue.invokeAndWait(() -> {
					final int irec = vd.getRecordIndex();
					final int nrec = vd.getNumDocuments();
					for (int k = irec; k < irec + nrec; k++) {
						final MDocument doc = vd.getMainDocument(k);
						final String label = ds.getDocLabel(k, doc);
						fillCell(k, doc, label, ds.getSize());
					}
				});
			} catch (final InterruptedException | InvocationTargetException ex) {
			}
		};
}
