/*
 * Offers an editable combo box that shows the panel's current zoom and applies whatever the user
 * picks or types through a ZoomModel. The box is created on first request; at that point a
 * listener is also registered so that scale changes on the panel are written back into the box. A
 * shared updating flag in the combo model stops those write-backs from being applied again as new
 * zoom requests. The item list is rebuilt from the ZoomModel whenever the box asks for its item
 * count, so R-group and selection entries follow the current document.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.util.listener.WeakPropertyChangeListener;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class ZoomTool {

	private static final String TOOLTIP = "Zoom Level";
	/**
	 * Sets the box width and the editor's column count wide enough for four digits and a percent
	 * sign.
	 */
	private static final String PROTOTYPE_VALUE = "9999%";

	private final SketchPanel panel;
	private final ZoomModel zoomModel;
	private JComboBox comboBox;
	private final Model comboBoxModel;

	public ZoomTool(SketchPanel panel) {
		this.panel = panel;
		this.zoomModel = new ZoomModel(panel, MolPainterCommon.DEFAULT_PAINT_SCALE);
		this.comboBoxModel = new Model(zoomModel);
	}
	
	/**
	 * Creating the box, adding the listener and showing the first value happen only once, so
	 * repeated calls return the same component.
	 */
	public JComponent getTool() {
		if (comboBox == null) {
			comboBox = createTool();
			panel.addPropertyChangeListener(new ScaleHandler(this, panel));
			scaleChanged();
		}
		return comboBox;
	}

	private JComboBox createTool() {
		JComboBox result = new JComboBox(comboBoxModel) {
			private static final long serialVersionUID = -380021299015679438L;

			/**
			 * Don't make this component bigger if the model becomes bigger.
			 */
			@Override
			public Dimension getMaximumSize() {
				return super.getPreferredSize();
			}
			
			// Rebuilding the items here refreshes the list each time Swing queries the count. The
			// updating check stops a rebuild from starting again while another rebuild or a
			// programmatic selection is in progress.
			@Override
			public int getItemCount() {
				if (this.dataModel instanceof Model) {
					Model dm = (Model) this.dataModel;
					if (!dm.isUpdating()) {
						dm.update();
					}
				}
				return super.getItemCount();
			}
		};
		result.setToolTipText(TOOLTIP);
		result.setAlignmentX(0);
		result.setAlignmentY(0.5f);
		result.setPrototypeDisplayValue(PROTOTYPE_VALUE);
		// A look-and-feel change can replace the editor, so its width and tooltip are applied
		// again to the new one.
		result.addPropertyChangeListener("editor", event -> {
			JComboBox box = (JComboBox) event.getSource();
			configureEditor(box);
		});
		result.setEditable(true);
		result.addItemListener(new ItemHandler());
		result.putClientProperty(this, this);
		/* must be last to configure everything */
		configureEditor(result);
		return result;
	}
	
	/**
	 * Raising the flag makes the ItemEvent fired by setSelectedItem return early in
	 * selectedItemChanged, so showing the current scale does not start another zoom.
	 */
	private void scaleChanged() {
		if (comboBoxModel.isUpdating()) {
			return;
		}
		comboBoxModel.setUpdating(true);
		try {
			comboBox.setSelectedItem(zoomModel.getSelectedItem());
		} finally {
			comboBoxModel.setUpdating(false);
		}
	}
	
	private void selectedItemChanged() {
		if (comboBoxModel.isUpdating()) {
			return;
		}
		// A cleared selection triggers no zoom; the box is refilled with the current scale
		// instead.
		if (comboBox.getSelectedItem() == null) {
			/* reset the zoom tool to show the proper value */
			scaleChanged();
			return;
		} 
		zoomModel.setSelectedItem(comboBox.getSelectedItem().toString());
	}

	private static class Model extends DefaultComboBoxModel {
		
		private static final long serialVersionUID = 8939780888920555380L;
		
		private boolean updating;
		private final ZoomModel zoomModel;

		Model(ZoomModel zoomModel) {
			this.zoomModel = zoomModel;
		}
		
		public boolean isUpdating() {
			return updating;
		}
		
		public void setUpdating(boolean b) {
			updating = b;
		}
		
		/**
		 * The selection is saved before the items are cleared and put back afterwards, so
		 * rebuilding the list does not change what the box shows.
		 */
		public void update() {
			updating = true;
			try {
				Object selected = getSelectedItem();
				removeAllElements();
				String[] values = zoomModel.getItems();
				for (int i = 0; i < values.length; ++i) {
					addElement(values[i]);
				}
				setSelectedItem(selected);
			} finally {
				updating = false;
			}
		}
	}
	
	private static void configureEditor(JComboBox box) {
		if (box.getEditor() != null && 
			box.getEditor().getEditorComponent() instanceof JTextField) {
			JTextField field = (JTextField) box.getEditor().getEditorComponent();
			field.setColumns(PROTOTYPE_VALUE.length());
			field.setToolTipText(TOOLTIP);
		}
	}

	private static class ScaleHandler extends WeakPropertyChangeListener  {
		
		private static final long serialVersionUID = 607422175565117887L;

		ScaleHandler(ZoomTool target, SketchPanel source) {
			super(target, source);
		}
		
		@Override
		protected void propertyChanged(Object target, Object source, PropertyChangeEvent evt) {
			// A null property name signals that several properties may have changed, so it is
			// treated like a scale change.
			if (evt.getPropertyName() == null || 
				"scale".equals(evt.getPropertyName())) {
				((ZoomTool) target).scaleChanged();
			}
		}
	}
	
	private class ItemHandler implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				selectedItemChanged();
			}
		}
		
	}
}
