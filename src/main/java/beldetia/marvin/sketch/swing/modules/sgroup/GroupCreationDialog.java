package beldetia.marvin.sketch.swing.modules.sgroup;

import beldetia.marvin.sketch.swing.DialogListener;
import beldetia.struc.Sgroup;

import java.util.List;

/**
 * The dialog that makes an S-group of the selected atoms, or edits an existing S-group.
 */
public interface GroupCreationDialog {

    /**
     * Shows the dialog.
     */
    void showDialog();

    /**
     * Edits an existing S-group instead of making a new one.
     */
    void setSgroup(Sgroup sgroup);

    /**
     * @param groupType the type of group offered first
     */
    void setGroupType(int groupType);

    /**
     * @param mode "create" for the current selection, "selection" for a selection made with the
     * group selection tool
     */
    void setMode(String mode);

    void addDialogListener(DialogListener listener);

    /**
     * @param types the names of the group types not offered
     */
    void setDisabledGroup(List<String> types);

    /**
     * @param validate whether the group is checked before it is made
     */
    void validateOnCreation(boolean validate);
}
