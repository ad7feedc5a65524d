/*
 * Runs a structure clean on the panel. A subclass supplies the clean parameters, and the panel
 * supplies its automatic-reaction flag. Both go into one CleanCommand, which the panel executes.
 */
package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.command.CleanCommand;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchAction;
import beldetia.marvin.sketch.swing.actions.structure.parameters.CleanCommandParameters;

import java.awt.event.ActionEvent;

/**
 * getParameters is package-private and abstract, so concrete clean actions must live in this
 * package.
 */
public abstract class AbstractCleanAction extends AbstractSketchAction {

    protected AbstractCleanAction() {
        super();
    }

    protected AbstractCleanAction(SketchPanel panel) {
        super(panel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSketchPanel(SketchPanel panel) {
        super.setSketchPanel(panel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Parameters and the automatic-reaction flag are read on every click, so a change to
        // either takes effect on the next clean.
        final CleanCommandParameters cleanParameters = getParameters();
        boolean automaticReactionCalculation = getPanel().isAutomaticReactionEnabled();
        CleanCommand cmd = new CleanCommand(cleanParameters, automaticReactionCalculation);
        getPanel().execute(cmd);
    }

    /**
     * Returns with the clean parameters of this client.
     * @return <code>CleanCommandParameters</code>
     */
    abstract CleanCommandParameters getParameters();
}
