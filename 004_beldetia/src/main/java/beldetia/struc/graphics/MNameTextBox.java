package beldetia.struc.graphics;

import com.beldetia.common.annotations.PublicApi;

/**
 * The text box that shows the name of the structure in the sketcher.
 */
@PublicApi
public class MNameTextBox extends MTextBox {
    private static final long serialVersionUID = -4425128413393305478L;

    /**
     * Creates an empty name box.
     */
    public MNameTextBox() {
    }
}
