package beldetia.marvin.sketch.swing.modules.symbolsdialog.impl;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A list data listener that ignores every event; subclasses override the events they need.
 */
abstract class ListDataAdapter implements ListDataListener {

	@Override
	public void intervalAdded(final ListDataEvent e) {
	}

	@Override
	public void intervalRemoved(final ListDataEvent e) {
	}

	@Override
	public void contentsChanged(final ListDataEvent e) {
	}
}
