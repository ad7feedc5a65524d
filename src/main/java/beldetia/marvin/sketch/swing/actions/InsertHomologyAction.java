/*
 * Shows the panel's homology-group popup menu at the component that fired the action, and defines
 * the menu's categories of homology groups. A static vmnMode flag, shared by all instances, is
 * passed to the popup. Each category reports whether it is offered in that mode.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.enumeration.homology.HomologyGroup;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class InsertHomologyAction extends AbstractSketchAction implements Serializable {
	private static final long serialVersionUID = -6746082866724596311L;

	/**
	 * Static and package-visible, so one setting affects every instance and every later popup.
	 */
	static boolean vmnMode = false;

	public static void setVmnMode(boolean vmnMode) {
		InsertHomologyAction.vmnMode = vmnMode;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Sources that are not components are ignored, because the popup call takes a Component to
		// show at.
		if (source instanceof Component) {
			getPanel().showHomologyPopupMenu((Component)source, vmnMode);
		}
	}

	/**
	 * Each constant pairs a submenu label with an ordered list of groups. The label is null for
	 * the first four constants and set for METALS and OTHER.
	 */
	public enum HomologyMenuCategory {
		ACYCLIC(null, new HomologyGroup[]{HomologyGroup.ALKYL, HomologyGroup.ALKENYL, HomologyGroup.ALKYNYL, HomologyGroup.HALO_ALKYL, HomologyGroup.HYDROXY_ALKYL}),
		CARBOCYCLIC(null, new HomologyGroup[]{HomologyGroup.CARBO_CYCLYL, HomologyGroup.CARBO_ARYL, HomologyGroup.CARBO_ALICYCLYL}),
		HETEROCYCLIC(null, new HomologyGroup[]{HomologyGroup.HETERO_CYCLYL, HomologyGroup.HETERO_ARYL, HomologyGroup.HETERO_ALICYCLYL, HomologyGroup.HETERO_MONO_CYCLYL, HomologyGroup.HETERO_MONO_ARYL, HomologyGroup.HETERO_MONO_ALICYCLYL, HomologyGroup.FUSED_HETERO_CYCLYL, HomologyGroup.FUSED_HETERO_ARYL, HomologyGroup.FUSED_HETERO_ALICYCLYL}),
		GENERAL(null, new HomologyGroup[]{HomologyGroup.HALOGEN, HomologyGroup.ANY_GROUP}),
		METALS("Metals", new HomologyGroup[]{HomologyGroup.METAL, HomologyGroup.ALKALI_METAL, HomologyGroup.TRANSITION_METAL, HomologyGroup.LANTHANIDE, HomologyGroup.ACTINIDE, HomologyGroup.OTHER_METAL}),
		/**
		 * OTHER's list keeps its two null entries in place, so code reading getHomologyGroups must
		 * handle null elements.
		 */
		OTHER("Other", new HomologyGroup[]{HomologyGroup.CARBON_TREE, HomologyGroup.HETERO_SUBSTITUTED_ALKYL, null, HomologyGroup.CYCLYL, HomologyGroup.ARYL, null, HomologyGroup.ANY_ATOM, HomologyGroup.RING_SEGMENT, HomologyGroup.PROTECTING});

		private final String subMenu;

		private final List<HomologyGroup> homologyGroups;

		HomologyMenuCategory(String subMenu, HomologyGroup[] homologyGroups) {
			this.subMenu = subMenu;
			// Arrays.asList returns a fixed-size list backed by the array, so add and remove throw
			// UnsupportedOperationException.
			this.homologyGroups = Arrays.asList(homologyGroups);
		}

		public String getSubMenu() {
			return subMenu;
		}

		public List<HomologyGroup> getHomologyGroups() {
			return homologyGroups;
		}

		/**
		 * Every category except OTHER counts as supported in vmn mode.
		 */
		public boolean isSupportedInVmn() {
			return this != OTHER;
		}
	}
}
