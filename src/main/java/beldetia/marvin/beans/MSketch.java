/*
 * Makes a sketch pane writable to and readable from object streams. Both externalization methods
 * hand the stream straight to the wrapped pane, so the pane decides the stream format.
 */
package beldetia.marvin.beans;

import com.beldetia.common.annotations.PublicApi;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A molecule editor component.
 * Wrapper class for making MSketchPane externalizable.
 *
 */
@PublicApi
public class MSketch implements Externalizable {
    private static final long serialVersionUID = 0;
    /**
     * Final, so reading state in fills the existing pane rather than replacing it.
     */
    private final MSketchPane sketchPane;

    /**
     * Java deserialization calls this public no-argument constructor first and then readExternal,
     * which loads the stream into the fresh pane.
     */
    public MSketch() {
        sketchPane = new MSketchPane();
    }

    public MSketch(final MSketchPane pane) {
        sketchPane = pane;
    }

    public MSketchPane getMSketchPane() {
        return sketchPane;
    }

    @Override
    public void readExternal(final ObjectInput in)
            throws IOException, ClassNotFoundException {
        sketchPane.readExternal(in);
    }

    @Override
    public void writeExternal(final ObjectOutput out)
            throws IOException {
        sketchPane.writeExternal(out);
    }
}
