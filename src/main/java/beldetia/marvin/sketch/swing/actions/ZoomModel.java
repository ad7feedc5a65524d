/*
 * Connects a sketch panel's paint scale to zoom choices given as localized text: percentages,
 * fixed labels and R-group labels. Scales are shown as whole percentages relative to the default
 * paint scale passed in, and going the other way a parsed fraction is multiplied back by that
 * scale. Stepping in and out walks a fixed ladder of levels. R-group zooming looks up the
 * R-group's members and fits the panel to them with undo history paused. getItems builds the list
 * that callers offer, and setSelectedItem takes one of those strings back.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMoleculeGraphIface;
import beldetia.struc.RgMoleculeUtil;
import beldetia.struc.RgroupBridgeId;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ZoomModel {
	
	public static final double ZOOM_FACTOR = 1.25;
	
	/** resource keys for the localized strings */
	private static final String ALL = "all.label";
	private static final String SCAFFOLD = "scaffold.label";
	private static final String SELECTION = "selection.label";
	private static final String MORE = "more.label";
	/** the max. number of R groups in the zoom menu */
	private static final int MAX_RGROUP_COUNT = 4;
	
	/** available zoom levels for the menu items */
	private static final int[] VISIBLE_ZOOM_VALUES = {400, 200, 150, 100, 75, 50, 25};
	/**
	 * The full step ladder; it must stay ascending because getNextZoomLevelIn and
	 * getNextZoomLevelOut scan it in order and the min and max are read from its two ends.
	 */
	private static final int[] ZOOM_VALUES = { 
		1, 8, 12, 25, 33, 50, 66, 75, 100, 125, 150, 200, 300, 400, 
		600, 800, 1200, 1600, 2400, 3200, 6400};
	
	private static final int MIN_ZOOM_VALUE = ZOOM_VALUES[0];
	private static final int MAX_ZOOM_VALUE = ZOOM_VALUES[ZOOM_VALUES.length - 1];
	
	/**
	 * The panel scale that counts as 100%; every percentage here is relative to it.
	 */
	private final double defaultScale;
	private final SketchPanel panel;
	
	/**
	 * The same localized strings both label the menu entries and are matched back in
	 * setSelectedItem, so one bundle serves both directions.
	 */
	private static final ResourceBundle bundle =
			ResourceBundle.getBundle(
					ZoomModel.class.getPackage().getName() + ".resources." + ZoomModel.class.getSimpleName());
	
	private final NumberFormat numberFormat;
	private final NumberFormat percentFormat;
	
	public ZoomModel(SketchPanel panel, double defaultPaintScale) {
		this.panel = panel;
		this.numberFormat = NumberFormat.getNumberInstance();
		this.percentFormat = NumberFormat.getPercentInstance();
		this.defaultScale = defaultPaintScale;
	}
	
	public String getSelectedItem() {
		return format(getNormalizedScale(), true);
	}
	
	/**
	 * The result is rounded to a whole percent: a panel scale of 1.5 times defaultScale gives 150,
	 * and 1.004 times gives 100.
	 */
	public int getNormalizedScale() {
		double scale = panel.getScale();
		double normalizedScale = scale / defaultScale * 100.0;
		return (int) Math.round(normalizedScale);
	}
	
	/**
	 * Compares the rounded percentage, so zooming in stops once the view reaches the top of the
	 * ladder.
	 */
	public boolean canZoomIn() {
		return getNormalizedScale() < MAX_ZOOM_VALUE;
	}

	public boolean canZoomOut() {
		return getNormalizedScale() > MIN_ZOOM_VALUE;
	}
	
	public void zoomOut(int mouseX, int mouseY) {
		if (!canZoomOut()) {
			return;
		}
	    zoom(getNextZoomLevelOut(getNormalizedScale()) * 0.01);
	}
	
	public void zoomOut() {
		if (!canZoomOut()) {
			return;
		}
	    zoom(getNextZoomLevelOut(getNormalizedScale()) / 100.0);
	}
	
	/**
	 * Scans from the top for the first level strictly below the current one: 150 gives 125, 110
	 * gives 100, and 1 or less falls back to 1.
	 */
	private double getNextZoomLevelOut(int zoomValue) {
		for (int i = ZOOM_VALUES.length - 1; i >= 0; --i) {
			if (ZOOM_VALUES[i] < zoomValue) {
				return ZOOM_VALUES[i];
			}
		}
		return MIN_ZOOM_VALUE;
	}
	
	public void zoomIn(int mouseX, int mouseY) {
		if (!canZoomIn()) {
			return;
		}
	    zoom(getNextZoomLevelIn(getNormalizedScale()) / 100.0);
	}
	
	public void zoomIn() {
		if (!canZoomIn()) {
			return;
		}
	    zoom(getNextZoomLevelIn(getNormalizedScale()) / 100.0);
	}
	
	/**
	 * Scans from the bottom for the first level strictly above the current one: 150 gives 200, 110
	 * gives 125, and 6400 or more falls back to 6400.
	 */
	private double getNextZoomLevelIn(int zoomValue) {
		for (int i = 0; i < ZOOM_VALUES.length; ++i) {
			if (ZOOM_VALUES[i] > zoomValue) {
				return ZOOM_VALUES[i];
			}
		}
		return MAX_ZOOM_VALUE;
	}

	/**
	 * Numbers are tried first, so "150%" or "150" zooms to 1.5 times the default; only text that
	 * fails to parse is matched against the localized labels, and anything else starting with R is
	 * treated as an R-group label.
	 */
	public void setSelectedItem(String value) {
		try {
			double d = parse(value);
			zoom(d);
			panel.requestFocus();
			return;
		} catch (ParseException e) {
			// not a number, handled as a label below
		}
		
		if (equals(ALL, value)) {
			zoomAll();
		} else if (equals(SELECTION, value)) {
			zoomSelection();
		} else if (equals(SCAFFOLD, value)) {
			panel.zoomToScaffold();
		} else if (equals(MORE, value)) {
			showMoreDialog();
		} else if (value.toUpperCase().startsWith("R")) {
			zoomRGroup(value);
		}
		panel.requestFocus();
	}
	
	/**
	 * newValue is a fraction where 1.0 means 100%, so it is turned back into an absolute panel
	 * scale.
	 */
	private void zoom(double newValue) {
		panel.setScale(newValue * defaultScale, true);
	}
	
	private void zoomAll() {
		panel.scaleAndScrollToMolecule();
	}
	
	private void zoomSelection() {
		panel.scaleAndScrollToSelection();
	}
	
	private void showMoreDialog() {
		if (!RgMoleculeUtil.hasRgroups(getMolecule())) {
			return;
		}
		// Deferred to the event queue so the modal dialog opens after the menu or combo event that
		// asked for it has finished.
		SwingUtilities.invokeLater(() -> {
			final String[] groups = getRGroupLabels();
			Object result = JOptionPane.showInputDialog(panel,
					bundle.getString("popup.message"),
					bundle.getString("popup.title"),
					JOptionPane.PLAIN_MESSAGE, null, groups, groups[0]);
			if (result != null) {
				zoomRGroup(result.toString());
			}
		});
	}

	/**
	 * Accepts "R1" as a single id, or a bridge such as "R1+R2" that becomes the id pair 1 and 2;
	 * any text that fails to parse makes the method return without zooming.
	 */
	private void zoomRGroup(String idString) {
		if (!RgMoleculeUtil.hasRgroups(getMolecule())) {
			return;
		}
		Molecule molg = panel.getEditor().getMol();
		RgMoleculeGraphIface rgmol = (RgMoleculeGraphIface)molg;
		long id;
		try {
			String[] rgroups = idString.split("\\+");
			if (rgroups.length == 2) {
				int id1 = Integer.parseInt(rgroups[0].substring(1).trim());
				int id2 = Integer.parseInt(rgroups[1].substring(1).trim());
				id = rgmol.getRgroupId(new RgroupBridgeId(id1, id2));
			} else {
				id = Long.parseLong(idString.substring(1));
			}
		} catch (Exception e) {
			return;
		}
		// History is paused while the view is fitted and then restored to its earlier state, also
		// on the not-found path; historizeAfterZoom then records the zoom itself.
		boolean histEnabled = panel.getEditor().setHistorizeEnabled(false);
		int index = getRGroupIndex(rgmol, id);
		if (index == -1) {
			panel.getEditor().setHistorizeEnabled(histEnabled);
			return;
		}
		
		MoleculeGraph[] mg = new MoleculeGraph[rgmol.getRgroupMemberCount(index)];
		for (int i = 0; i < mg.length; i++)
			mg[i] = rgmol.getRgroupMemberG(index, i);
		panel.fitFragment(false, mg, (int)id);
		panel.getEditor().setHistorizeEnabled(histEnabled);
		panel.getEditor().historizeAfterZoom(false, mg);
		panel.updateCanvas();
	}
	
	/**
	 * Items come in a fixed order: preset percentages, then "all" if R-groups are visible,
	 * "selection" if something is selected, then the scaffold label, up to MAX_RGROUP_COUNT
	 * R-group labels and "more" when there are further groups.
	 */
	public String[] getItems() {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < VISIBLE_ZOOM_VALUES.length; ++i) {
			result.add(format(VISIBLE_ZOOM_VALUES[i], true));
		}
		if (panel.isRgroupsVisible()) {
			result.add(bundle.getString(ALL));
		}
		if (panel.getEditor().hasSelection()) {
			result.add(bundle.getString(SELECTION));
		}
		if (RgMoleculeUtil.hasRgroups(getMolecule())) {
			result.add(bundle.getString(SCAFFOLD));
			RgMoleculeGraphIface rgmol = (RgMoleculeGraphIface)getMolecule();
			result.addAll(Arrays.asList(getRGroupLabels(MAX_RGROUP_COUNT)));
			if (rgmol.getRgroupCount() > MAX_RGROUP_COUNT) {
				result.add(bundle.getString(MORE));
			}
		}
		return result.toArray(new String[result.size()]);
	}
	
	private String[] getRGroupLabels() {
		return getRGroupLabels(-1);
	}
	
	/**
	 * A maxCount of zero or less means no cap; a molecule without R-groups yields an empty array.
	 */
	private String[] getRGroupLabels(int maxCount) {
		if (RgMoleculeUtil.hasRgroups(getMolecule()) && 
			panel.getEditor().getMol() instanceof RgMoleculeGraphIface) {
			RgMoleculeGraphIface rgmol = (RgMoleculeGraphIface)panel.getEditor().getMol();
			int count = rgmol.getRgroupCount();
			if (maxCount > 0) {
				count = Math.min(count, maxCount);
			}
			String[] result = new String[count];
			for (int i = 0; i < result.length; ++i) {
				result[i] = rgmol.getRgroupDisplayLabel(i);
			}
			return result;
		}
		return new String[0];
	}
	
	private Molecule getMolecule() {
		MDocument doc = panel.getEditor().getDocument();
		return doc != null ? (Molecule) doc.getMainMoleculeGraph() : null;
	}

	/**
	 * Linear search by id; -1 means no R-group has that id.
	 */
	private static int getRGroupIndex(RgMoleculeGraphIface rgmol, long id) {
		int k = rgmol.getRgroupCount();
		for (int i = 0; i < k; i++)
			if (rgmol.getRgroupId(i) == id)
				return i;
		return -1;
	}
	
	private String format(double d, boolean percent) {
		if (percent) {
			return percentFormat.format(d / 100);
		} else {
			return numberFormat.format(d);
		}
	}
	
	/**
	 * Percent text parses straight to a fraction ("150%" gives 1.5), while plain numbers are read
	 * as percents and divided by 100 ("150" gives 1.5).
	 */
	private double parse(String value) throws ParseException {
		try {
			return percentFormat.parse(value).doubleValue();
		} catch (ParseException e) {
			return numberFormat.parse(value).doubleValue() / 100;
		}
	}
	
	/**
	 * Case-insensitive, so typed text such as "ALL" still matches the localized label.
	 */
	private boolean equals(String key, String value) {
		return bundle.getString(key).equalsIgnoreCase(value); 
	}
}
