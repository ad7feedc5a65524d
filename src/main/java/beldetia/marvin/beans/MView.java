/*
 * Makes a view pane writable to and readable from object streams. It passes each stream straight
 * to the wrapped pane, which both writes and restores the state.
 */
package beldetia.marvin.beans;

import com.beldetia.common.annotations.PublicApi;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A molecule view component.
 * Wrapper class for making MViewPane externalizable.
 *
 */
@PublicApi
public class MView implements Externalizable {
    private static final long serialVersionUID = 0;
	private final MViewPane viewPane;

	/**
	 * Deserialization calls this public no-argument constructor and then readExternal, which loads
	 * the stream into this new pane.
	 */
	public MView() {
		viewPane = new MViewPane();
	}

	public MView(final MViewPane pane) {
		viewPane = pane;
	}

	public MViewPane getMViewPane() {
		return viewPane;
	}

	@Override
	public void readExternal(final ObjectInput in)
		throws IOException, ClassNotFoundException {
        viewPane.readExternal(in);
    }

	@Override
    public void writeExternal(final ObjectOutput out)
		throws IOException {
        viewPane.writeExternal(out);
    }
}
