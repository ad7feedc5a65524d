package beldetia.marvin.uif.dialog.model;

import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A list model over a list that can be swapped; a null list counts as empty.
 *
 * @param <E> the element type
 */
public class ListModelAdapter<E> extends AbstractListModel<E> {

    private static final long serialVersionUID = 1L;
    private List<E> delegate;

    public ListModelAdapter(List<E> delegate) {
        this.delegate = delegate != null ? delegate : Collections.<E>emptyList();
    }

    public void setDelegate(List<E> delegate) {
        int oldSize = getSize();
        this.delegate = delegate != null ? delegate : Collections.<E>emptyList();
        if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
        if (getSize() > 0) {
            fireIntervalAdded(this, 0, getSize() - 1);
        }
    }

    @Override
    public int getSize() {
        return delegate.size();
    }

    @Override
    public E getElementAt(int index) {
        return delegate.get(index);
    }

    public void removeElement(Object element) {
        int index = delegate.indexOf(element);
        if (index != -1) {
            delegate.remove(index);
            fireIntervalRemoved(this, index, index);
        }
    }
}
