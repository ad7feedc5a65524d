/*
 * Opens formatting dialogs for sketch selections. The panel-wide action is enabled from the
 * current selection, which is re-checked on each property change of the panel; performing it calls
 * doFormat. For popup menus, createLocalInstance picks the atom, bond or other object in the
 * context and returns a Delegate. The Delegate opens either an object-properties dialog or a
 * format-molecule dialog for a selection built from that target.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.SelectionMolecule;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class FormatAction extends AbstractSketchAction implements PopupActionProvider, PropertyChangeListener {
	private static final long serialVersionUID = 6795548141997398099L;

	public FormatAction() {
		super();
	}

	public FormatAction(SketchPanel panel) {
		super(panel);
		// Listening to the panel keeps enablement in step with later property changes.
		panel.addPropertyChangeListener(this);
		updateEnabled();
	}

	@Override
	public void setSketchPanel(SketchPanel panel) {
		super.setSketchPanel(panel);
		panel.addPropertyChangeListener(this);
		updateEnabled();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		getPanel().doFormat();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		updateEnabled();
	}

	private void updateEnabled() {
		// Enabled when the selection molecule has atoms, or when the selection document holds more
		// than one object. For example, zero atoms and two objects enables the action, while zero
		// atoms and one object disables it.
		if (getSelectionMolecule() != null && (getSelectionMolecule().getAtomCount() != 0 || (getSelectionDocument() != null && getSelectionDocument().getObjectCount() > 1))) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}

	@Override
	public Action createLocalInstance(Context context) {
		// The lookup order sets priority: an atom wins over a bond, and a bond wins over a generic
		// MObject.
		Object target = context.lookup(MolAtom.class);
		if (target == null) {
			target = context.lookup(MolBond.class);
		}
		if (target == null) {
			target = context.lookup(MObject.class);
		}
		if (target != null) {
			return new Delegate(getPanel(), target);
		} else {
			// With no target in the context, the shared panel-wide action is used as it is.
			return this; // default
		}
	}

	private static class Delegate extends AbstractAction {
		private static final long serialVersionUID = 7118014728394466189L;

		private final Object target;
		private final SketchPanel panel;

		Delegate(SketchPanel panel, Object target) {
			this.target = target;
			this.panel = panel;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Targets that are MObject instances get the properties dialog; any other target is
			// wrapped into a selection molecule.
			if (target instanceof MObject) {
				panel.showObjectPropertiesDialog((MObject)target);
			} else {
				SelectionMolecule selMol = buildSelMolForTager();
				panel.showFormatMoleculeDialog(selMol);
			}
		}
		
		/**
		 * Passes an existing SelectionMolecule through, wraps a single bond or atom in a new one,
		 * and falls back to an empty selection for anything else.
		 */
		private SelectionMolecule buildSelMolForTager(){
			if (target instanceof SelectionMolecule) {
				return (SelectionMolecule)target;
			}else if (target instanceof MolBond) {
				SelectionMolecule sm = new SelectionMolecule();
				sm.add((MolBond)target);
				return sm;
			}else if (target instanceof MolAtom) {
				SelectionMolecule sm = new SelectionMolecule();
				sm.add((MolAtom)target);
				return sm;
			}
			return new SelectionMolecule();
		}
		
	}
}
