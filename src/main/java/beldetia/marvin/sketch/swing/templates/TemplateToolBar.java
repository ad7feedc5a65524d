package beldetia.marvin.sketch.swing.templates;

import beldetia.marvin.sketch.swing.SketchComponentFactory;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.support.ToggleButtonBinding;
import beldetia.marvin.uif.util.swing.ExtendedToolBar;

import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * <p>Toolbar showing the template buttons.</p>
 *
 */
public class TemplateToolBar extends ExtendedToolBar implements PropertyChangeListener {


	private static final long serialVersionUID = 1L;

	private final SketchPanel sketchPanel;

	private final TemplateDisplayOption displayOptions;

	public TemplateToolBar(SketchPanel sketchPanel) {

		this.sketchPanel = sketchPanel;
		displayOptions = new TemplateDisplayOption(24);
		displayOptions.setDisplayMode(0);
		displayOptions.setBackground(getBackground());
		displayOptions.setAtomSize(0.6);
		displayOptions.setSimpleMoleculeScale(15.0);

		// resetting the toolbar's margin
		setMargin(new Insets(0, 0, 0, 0));

		// set rollover true to change the background color of the components
		setRollover(true);

	}


	public TemplateDisplayOption getDisplayOptions() {
		return displayOptions;
	}


	/**
	 * Emptying the toolbar and then adding the given actions' templates
	 * to it
	 *
	 * @param actions template actions which need to be added to the toolbar
	 */
	private void templateToolBarActionsChanged(final List<TemplateAction> actions) {

		// The rebuild is deferred to the Swing event thread, so callers may fire property changes
		// from any thread; the list is read when the task runs, not when it is queued.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {

				// removing the components
				removeAll();

				// A new factory is made per rebuild so buttons are bound to the panel's current
				// canvas.
				final SketchComponentFactory factory = new SketchComponentFactory(sketchPanel.getCanvas());

				// adding the default templates to the toolbar
				for (int i = 0; i < actions.size(); i++) {
					final TemplateAction action = actions.get(i);
					// Every action shares this toolbar's display options, so a later size change
					// reaches all buttons on the next rebuild.
					action.setDisplayOptions(displayOptions);
					JToggleButton toggleButton = factory.createTemplateButton(action);
					// Toolbar buttons never take focus, so clicking one leaves keyboard focus on
					// the sketch.
					toggleButton.setFocusable(false);
					ToggleButtonBinding.bind(toggleButton, action);
					if (action.getTemplate().isEditable()) {
						// Only editable templates get the popup menu; others have none.
						sketchPanel.getTemplatePresentationModel().addPopupMenu(toggleButton, action);
					}
					add(toggleButton);
					// The text is cleared after adding so only the icon shows.
					toggleButton.setText(null);
				}

			}
		});

	}


	/**
	 * Listening for the property change.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		// Toggling large icons switches the rendered size between 24 and 16 and rebuilds every
		// button, because existing buttons keep their old icons.
		if (evt.getPropertyName().equals("useLargeIcons")) {

			boolean largeIcons = (Boolean) evt.getNewValue();

			displayOptions.setSize(largeIcons ? 24 : 16);

			final TemplatePresentationModel pm = sketchPanel.getTemplatePresentationModel();

			List<TemplateAction> actions = pm.getToolbarTemplateActions();

			templateToolBarActionsChanged(actions);

			repaint();

		} else if ("templateToolBarActions".equals(evt.getPropertyName())) {
			try {
				// The cast exception is swallowed, so an event of this name from any other source
				// is ignored.
				final ArrayList<TemplateAction> templates = ((TemplatePresentationModel) evt.getSource()).getToolbarTemplateActions();

				templateToolBarActionsChanged(templates);
			} catch (ClassCastException ex) {

			}
		}

	}

}
