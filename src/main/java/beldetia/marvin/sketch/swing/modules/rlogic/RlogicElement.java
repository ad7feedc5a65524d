/*
 * Holds one set of R-logic controls for an R-group molecule: label, range, rest-H and conditional
 * components, each supplied by a subclass, plus validity and apply hooks. Two helpers place the
 * four components into GroupLayout groups.
 */
package beldetia.marvin.sketch.swing.modules.rlogic;

import beldetia.struc.RgMolecule;

import javax.swing.GroupLayout;
import javax.swing.JComponent;

public abstract class RlogicElement
{
  protected final RgMolecule rgmol;
  protected JComponent rlable;
  protected JComponent range;
  protected JComponent restH;
  protected JComponent conditional;

  protected RlogicElement(RgMolecule rmol)
  {
    rgmol = rmol;
  }

  protected abstract JComponent getRlabel();

  protected abstract JComponent getRange();

  protected abstract JComponent getRestH();

  protected abstract JComponent getConditional();

  protected abstract boolean isValid();

  public abstract boolean applyChanges();

  /**
   * Adds all four components to one group in a fixed order: label, range, rest-H, conditional.
   */
  public void addComponentsToGroup(GroupLayout.Group group) {
    group.addComponent(getRlabel()).addComponent(getRange())
        .addComponent(getRestH()).addComponent(getConditional());
  }

  /**
   * Puts each component into its own group, so each group collects the same kind of component
   * across elements.
   */
  public void addComponentsToGroups(GroupLayout.Group rlableGroup, GroupLayout.Group rangeGroup,
                                    GroupLayout.Group restHGroup, GroupLayout.Group conditionalGroup)
  {
    rlableGroup.addComponent(getRlabel());
    rangeGroup.addComponent(getRange());
    restHGroup.addComponent(getRestH());
    conditionalGroup.addComponent(getConditional());
  }
}
