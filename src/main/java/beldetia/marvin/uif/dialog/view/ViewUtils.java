package beldetia.marvin.uif.dialog.view;

import com.jgoodies.forms.layout.FormLayout;

/**
 * Layout helpers of the dialog views.
 */
final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * @return a builder with a label column, a growing component column and a button column
     */
    static CustomFormBuilder createFormBuilder() {
        CustomFormBuilder result = new CustomFormBuilder(new FormLayout("right:p, 4dlu, p:grow, 4dlu, p"));
        result.setDefaultDialogBorder();
        return result;
    }
}
