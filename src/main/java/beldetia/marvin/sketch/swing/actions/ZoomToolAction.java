/*
 * Provides zoom as a toolbar combo box and as a menu, both built on ZoomModel. actionPerformed
 * does nothing because the action only supplies these components. The menu starts empty and is
 * refilled from ZoomModel.getItems each time it is selected. Each entry's action sends its own
 * text back to setSelectedItem.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.ComponentProvider;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class ZoomToolAction extends AbstractSketchAction implements 
		ComponentProvider.ToolBarItemProvider, ComponentProvider.MenuItemProvider {
	
	private static final long serialVersionUID = 5294996870541058534L;

	public ZoomToolAction() {
		super();
	}

	public ZoomToolAction(SketchPanel panel) {
		super(panel);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// NOP
	}

	@Override
	public JComponent getToolBarItem() {
		// Each call builds a new ZoomTool, so every toolbar gets its own combo box.
		return new ZoomTool(getPanel()).getTool();
	}
	
	@Override
	public JMenuItem getMenuItem() {
		// The ZoomModel created here is kept by the listener and reused for every later fill.
		JMenu result = new JMenu();
		result.addMenuListener(new MenuFiller(
				new ZoomModel(getPanel(), MolPainterCommon.DEFAULT_PAINT_SCALE)));
		return result;
	}

	private static class MenuFiller implements MenuListener {

		private final ZoomModel model;

		MenuFiller(ZoomModel model) {
			this.model = model;
		}
		
		@Override
		public void menuSelected(MenuEvent e) {
			JMenu menu = (JMenu) e.getSource();
			// Old entries are removed first so that R-group and selection entries match the
			// document at the moment the menu is selected.
			menu.removeAll();
			String[] items = model.getItems();
			for (int i = 0; i < items.length; ++i) {
				menu.add(new AbstractAction(items[i]) {
					
					private static final long serialVersionUID = 6805029877550287234L;

					@Override
					public void actionPerformed(ActionEvent e) {
						// The entry's name is the same text getItems produced, so setSelectedItem
						// can parse it as a percentage or match it as a label.
						MenuFiller.this.model.setSelectedItem(getValue(NAME).toString());
					}
					
				});
			}
		}

		@Override
		public void menuCanceled(MenuEvent e) {
			// NOP
		}

		@Override
		public void menuDeselected(MenuEvent e) {
			// NOP
		}
		
	}
}
