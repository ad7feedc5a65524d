package beldetia.marvin.common.swing.action;

import beldetia.marvin.swing.MAction;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.Expandable;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * Action that expands the S-group it is performed on, or every S-group of the molecule it is
 * performed on. It has no panel: the target comes from the menu item, see
 * {@link MAction#getCurrentTarget()}. The command and label key are "expandSgroup".
 */
public class ExpandSgroupAction extends MAction {

    private static final long serialVersionUID = -3870611260352895764L;

    public ExpandSgroupAction(final ResourceBundle rc) {
        super("expandSgroup", rc.getString("expandSgroup"));
    }

    /**
     * Any other target, or none, is ignored.
     */
    @Override
    protected void doAction(final ActionEvent ev) {
        Object target = getCurrentTarget();
        if (target instanceof Expandable) {
            ((Expandable) target).expand(0);
        } else if (target instanceof Molecule) {
            ((Molecule) target).expandSgroups();
        }
    }
}
