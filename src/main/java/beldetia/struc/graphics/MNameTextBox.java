package beldetia.struc.graphics;

import com.beldetia.common.annotations.PublicApi;

/**
 * The text box that shows the name of the structure in the sketcher.
 */
@PublicApi
public class MNameTextBox extends MTextBox {
    private static final long serialVersionUID = -4425128413393305478L;

    private double preferredWidth;

    /**
     * Creates an empty name box.
     */
    public MNameTextBox() {
    }

    /**
     * Returns the width the name is wrapped to, 0 for no wrapping.
     */
    public double getPreferredWidth() {
        return preferredWidth;
    }

    /**
     * Sets the width the name is wrapped to.
     */
    public void setPreferredWidth(double w) {
        preferredWidth = w;
    }
}
