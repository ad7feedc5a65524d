package beldetia.marvin.sketch.swing.modules.attachmentpointchooser;

import beldetia.marvin.uif.util.swing.AbstractDialog;
import beldetia.struc.sgroup.AminoAcidSgroup;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Asks which attachment point of an amino acid a new peptide bond goes to. The free points of the
 * group are offered, except the disabled ones; the first enabled one is chosen at start.
 */
public class AttachmentPointChooserDialog extends AbstractDialog {

    private static final long serialVersionUID = 1L;

    private static final String[] ORDER_NAMES = { "", "N terminal", "C terminal", "Side chain" };

    private final AminoAcidSgroup group;
    private final DefaultAminoAcidViewCreator viewCreator;
    private final List<JRadioButton> buttons = new ArrayList<>();
    private final List<Integer> orders = new ArrayList<>();

    /**
     * @param owner the owner window
     * @param group the amino acid whose attachment point is chosen
     * @param viewCreator makes the view of the amino acid
     * @param disabledAttachPoints the orders that cannot be chosen
     */
    public AttachmentPointChooserDialog(Window owner, AminoAcidSgroup group, DefaultAminoAcidViewCreator viewCreator,
            List<Integer> disabledAttachPoints) {
        super(owner, "Attachment Point");
        this.group = group;
        this.viewCreator = viewCreator;
        ButtonGroup bg = new ButtonGroup();
        for (Integer order : group.getFreeAttachmentPointOrders()) {
            String name = order > 0 && order < ORDER_NAMES.length ? ORDER_NAMES[order] : "R" + order;
            JRadioButton b = new JRadioButton(name);
            b.setEnabled(!disabledAttachPoints.contains(order));
            bg.add(b);
            buttons.add(b);
            orders.add(order);
        }
        for (JRadioButton b : buttons) {
            if (b.isEnabled()) {
                b.setSelected(true);
                break;
            }
        }
    }

    /**
     * @return the user's answer: not approved if the dialog was cancelled or nothing could be
     *         chosen
     */
    public AttachmentPointChooserResponse getUserResponse() {
        if (!isCanceled()) {
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i).isSelected() && buttons.get(i).isEnabled()) {
                    return new AttachmentPointChooserResponse(true, orders.get(i));
                }
            }
        }
        return new AttachmentPointChooserResponse(false, 0);
    }

    @Override
    protected JComponent buildContentPanel() {
        JPanel p = new JPanel(new BorderLayout(8, 8));
        p.add(viewCreator.createView(group), BorderLayout.CENTER);
        JPanel choices = new JPanel(new GridLayout(0, 1));
        for (JRadioButton b : buttons) {
            choices.add(b);
        }
        p.add(choices, BorderLayout.EAST);
        return p;
    }

    @Override
    protected JComponent buildButtonBar() {
        return buildOKCancelButtonBar();
    }
}
