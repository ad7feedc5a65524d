package beldetia.common.swing.io.input.ui;

import beldetia.common.swing.io.ui.MoleculeFileChooserComposit;

import java.awt.event.KeyEvent;

import javax.swing.JFileChooser;

/**
 * Builds the dialog that chooses a file whose structures are added to the current ones.
 */
public class AppendFileChooserFactory extends OpenFileChooserFactory {

    /**
     * @param format the format whose filter is chosen first (ex. mrv)
     */
    public AppendFileChooserFactory(final String format) {
        super(format);
    }

    @Override
    protected void setUpChooser(final MoleculeFileChooserComposit chooser) {
        super.setUpChooser(chooser);
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setDialogTitle("Append file");
        chooser.setApproveButtonText("Append");
        chooser.setApproveButtonMnemonic(KeyEvent.VK_A);
    }
}
