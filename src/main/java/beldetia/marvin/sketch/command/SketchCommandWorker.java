package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * The panel's part of a {@link CallableSketchCommand}.
 */
public interface SketchCommandWorker {

    /**
     * @param panel the panel the command ran in
     */
    void run(SketchPanel panel);

    /**
     * @return true if the panel tells its listeners about the change afterwards
     */
    boolean isFireChangeEvent();
}
