package beldetia.marvin.sketch.swing.modules.attachmentpointchooser;

import beldetia.struc.sgroup.AminoAcidSgroup;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Makes the view of the amino acid shown in the attachment point chooser: its three-letter name.
 */
public class DefaultAminoAcidViewCreator {

    /**
     * @param group the amino acid
     * @return the component showing it
     */
    public JComponent createView(AminoAcidSgroup group) {
        String name = group.getThreeLetterName() != null ? group.getThreeLetterName() : group.getSubscript();
        JLabel label = new JLabel(name, SwingConstants.CENTER);
        label.setFont(label.getFont().deriveFont(label.getFont().getSize2D() * 2));
        return label;
    }
}
