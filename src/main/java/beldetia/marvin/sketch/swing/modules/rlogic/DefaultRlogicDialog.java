/*
 * Opens an R-logic editor for the molecule shown in the sketch panel, or an information message
 * when there is nothing to edit. setMol keeps the molecule only if it is an RgMolecule, and show
 * opens the modal editor only when that molecule has at least one R-group. The inner dialog wraps
 * a RlogicComponent. It historizes the sketch editor only when the component reports applied
 * changes, and lets OK proceed only when the component is valid.
 */
package beldetia.marvin.sketch.swing.modules.rlogic;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.RlogicDialog;
import beldetia.marvin.uif.util.swing.AbstractDialog;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.awt.Window;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DefaultRlogicDialog implements RlogicDialog, Serializable
{
  private static final String NO_RLOGIC_TO_SET = "There is no R-group definitions in this molecule";
  private static final String DIALOG_TITLE = "R-logic";

  private final SketchPanel sketchPanel;
  private RgMolecule rmol;

  /**
   * Constructs an R-logic dialog.
   * @param sketchPanel The parent sketch panel.
   * @param mol The molecule whose R-logic is edited.
   */
  public DefaultRlogicDialog(SketchPanel sketchPanel, MoleculeGraph mol)
  {
    this.sketchPanel = sketchPanel;
    this.setMol(mol);
  }

  @Override
  public void show()
  {
    // A molecule with zero R-groups takes the same message path as a missing or non-R-group
    // molecule.
    if ((rmol != null) && (rmol.getRgroupCount() > 0)) {
       RlogicDispayDialog dialog = new RlogicDispayDialog(SwingUtilities.getWindowAncestor(sketchPanel), DIALOG_TITLE, true, rmol);
       dialog.open();
    } else {
      JOptionPane.showMessageDialog(this.sketchPanel, NO_RLOGIC_TO_SET, DIALOG_TITLE, JOptionPane.INFORMATION_MESSAGE);
    }
  }

  @Override
  public void setMol(MoleculeGraph mg)
  {
    // Any other graph type, or null, clears the stored molecule, so a later show falls back to the
    // message.
    rmol = mg instanceof RgMolecule ? (RgMolecule) mg : null;
  }

  private class RlogicDispayDialog extends AbstractDialog
  {
    private final RlogicComponent rgComponent;

    RlogicDispayDialog(Window window, String title, boolean modal, RgMolecule rmol)
    {
      super(window, title, modal);
      rgComponent = new RlogicComponent(rmol);
    }

    @Override
    protected JComponent buildButtonBar()
    {
      return buildOKCancelButtonBar();
    }

    @Override
    protected JComponent buildContentPanel()
    {
      return rgComponent.getComponent();
    }

    @Override
    public void apply()
    {
      // historize is called only when applyChanges returns true.
      if (rgComponent.applyChanges()) {
        sketchPanel.getEditor().historize(false);
      }
    }

    @Override
    public void doOk()
    {
      // When the component is invalid, super.doOk is skipped, so the dialog stays open.
      if (rgComponent.isValid()) {
        super.doOk();
      }
    }
  }
}
