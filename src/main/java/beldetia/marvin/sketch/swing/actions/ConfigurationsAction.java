/*
 * Builds a dynamic menu with one radio item for each registry of the panel's GUI module
 * configuration, and choosing an item makes that registry the module's active one. The action
 * itself does nothing when performed; only its menu items act. Each getMenuItems call creates new
 * items, so their selected state reflects the active registry at that moment.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.DynamicMenuProvider;
import beldetia.marvin.uif.action.support.AbstractStateAction;
import beldetia.marvin.uif.module.ModuleConfiguration;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

public class ConfigurationsAction extends AbstractSketchAction implements DynamicMenuProvider {
	private static final long serialVersionUID = 5485905637058921945L;

	public ConfigurationsAction(SketchPanel panel) {
		super(panel);
	}

	public ConfigurationsAction() {
		super();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	@Override
	public Action[] getMenuItems() {
		// Once personalization is found off, the action is disabled; nothing here enables it
		// again. The panel is used without a null check, so one must be attached.
		if (!getPanel().isPersonalizationEnabled()) {
			setEnabled(false);
		}
		// With personalization off or no GUI module, control falls through to an empty array. A
		// configuration with zero registry IDs also gives an empty menu.
		if (getPanel().isPersonalizationEnabled() && getPanel().getGUIModule() != null) {
			ModuleConfiguration configuration = getPanel().getGUIModule().getModuleConfiguration();
			String[] ids = configuration.getRegistryIDs();
			List<Action> result = new ArrayList<Action>(ids.length);
			for (int i = 0; i < ids.length; i++) {
				result.add(new ActivateRegistryAction(ids[i], configuration.getRegistryName(ids[i])));
			}
			return result.toArray(new Action[result.size()]);
		}
		return new Action[0];
	}

	private class ActivateRegistryAction extends AbstractStateAction {
		private static final long serialVersionUID = 6839196499188707174L;

		private final String id;

		ActivateRegistryAction(String id, String name) {
			super(name);
			this.id = id;
			setRadio(true);
			// The selected state is fixed when the item is built, by comparing the module's active
			// ID with this item's ID.
			setSelected(getPanel().getGUIModule().getActive().equals(id));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			getPanel().getGUIModule().setActive(id);
		}
	}
}
