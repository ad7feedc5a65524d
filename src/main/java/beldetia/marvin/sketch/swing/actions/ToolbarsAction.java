/*
 * Builds a menu with one toggle item for each toolbar ID of the panel, and each item flips that
 * toolbar's visibility. Items are created anew on each getMenuItems call, so their selected state
 * reflects visibility at that moment. With no panel the menu is empty.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.DynamicMenuProvider;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action providing menu-items for toggling the display of toolbars.
 */
public class ToolbarsAction extends AbstractSketchAction implements DynamicMenuProvider {
	private static final long serialVersionUID = 8403291029880961463L;

	public ToolbarsAction() {
		super();
	}

	public ToolbarsAction(SketchPanel panel) {
		super(panel);
	}

	/**
	 * Does nothing; the menu-items returned by <code>getMenuItems()</code> do the work.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	}

	@Override
	public Action[] getMenuItems() {
		// A null panel yields zero IDs, so no Delegate is ever built with a null panel.
		String[] ids = getPanel() == null ? new String[0] : getPanel().getToolbarIDs();
		Action[] result = new Action[ids.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new Delegate(getPanel(), ids[i]);
		}
		return result;
	}

	/**
	 * Used as menu-item for an action.
	 */
	private static class Delegate extends AbstractAction {
		private static final long serialVersionUID = 7744232750989470146L;

		private final SketchPanel panel;
		private final String toolbarID;

		Delegate(SketchPanel panel, String toolbarID) {
			// The item label is the toolbar's name, so getToolbar must return a toolbar for each
			// ID the panel listed.
			super(panel.getToolbar(toolbarID).getName());
			this.panel = panel;
			this.toolbarID = toolbarID;
			// With radio off, each toolbar item toggles on its own rather than as part of an
			// exclusive group.
			AbstractExtendedAction.setRadio(this, false);
			AbstractExtendedAction.setSelected(this, panel.isToolbarVisible(toolbarID));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Reads the current visibility at click time and inverts it, rather than using the
			// item's selected state.
			panel.setToolbarVisible(toolbarID, !panel.isToolbarVisible(toolbarID));
		}
	}
}
