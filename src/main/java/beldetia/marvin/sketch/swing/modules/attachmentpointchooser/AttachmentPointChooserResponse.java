package beldetia.marvin.sketch.swing.modules.attachmentpointchooser;

/**
 * The answer of the attachment point chooser: whether the user approved, and the attachment
 * point order chosen (1 = N terminal, 2 = C terminal, 3 = side chain).
 */
public class AttachmentPointChooserResponse {

    private final boolean approved;
    private final int selectedAttachPointOrder;

    public AttachmentPointChooserResponse(boolean approved, int selectedAttachPointOrder) {
        this.approved = approved;
        this.selectedAttachPointOrder = selectedAttachPointOrder;
    }

    public boolean isApproved() {
        return approved;
    }

    /**
     * @return the chosen order, 0 if the user did not approve
     */
    public int getSelectedAttachPointOrder() {
        return approved ? selectedAttachPointOrder : 0;
    }
}
