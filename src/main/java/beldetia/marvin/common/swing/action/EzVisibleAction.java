/*
 * Toggle action with id ezVisible and its caption from ezVisibleLabel. On each action event it
 * passes its current selection state to the panel's doSetEzVisible.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ToggleButtonAction;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class EzVisibleAction extends ToggleButtonAction {

	private static final long serialVersionUID = 340430353415751054L;

	private final MolPanel molPanel;
	
	public EzVisibleAction(final ResourceBundle rc, final MolPanel panel) {
		super("ezVisible", rc.getString("ezVisibleLabel")); 
		molPanel = panel;
	}

	@Override
	protected void doAction(final ActionEvent ev) {
		molPanel.doSetEzVisible(this.isSelected());
	}
}
