package beldetia.marvin.sketch.tool;

import beldetia.struc.MolBond;

/**
 * A tool that shows the bond it would draw from the pointed atom before the click.
 */
public interface BondFeedbackSupport {

    /**
     * @return the bond shown as feedback, or null
     */
    MolBond getBondFeedback();
}
