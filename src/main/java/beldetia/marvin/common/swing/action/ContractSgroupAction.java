package beldetia.marvin.common.swing.action;

import beldetia.marvin.swing.MAction;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.Expandable;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * Action that contracts the S-group it is performed on, or every S-group of the molecule it is
 * performed on. It has no panel: the target comes from the menu item, see
 * {@link MAction#getCurrentTarget()}. The command and label key are "contractSgroup".
 */
public class ContractSgroupAction extends MAction {

    private static final long serialVersionUID = 5127380947713268401L;

    public ContractSgroupAction(final ResourceBundle rc) {
        super("contractSgroup", rc.getString("contractSgroup"));
    }

    /**
     * Any other target, or none, is ignored.
     */
    @Override
    protected void doAction(final ActionEvent ev) {
        Object target = getCurrentTarget();
        if (target instanceof Expandable) {
            ((Expandable) target).contract(0);
        } else if (target instanceof Molecule) {
            ((Molecule) target).contractSgroups();
        }
    }
}
