package beldetia.marvin.uif.util;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormSpecs;
import com.jgoodies.forms.layout.RowSpec;

/**
 * The column and row specifications used by the framework's form layouts.
 */
public final class FormFactory {

    public static final ColumnSpec DEFAULT_COLSPEC = FormSpecs.DEFAULT_COLSPEC;
    public static final ColumnSpec LABEL_COMPONENT_GAP_COLSPEC = FormSpecs.LABEL_COMPONENT_GAP_COLSPEC;
    public static final RowSpec DEFAULT_ROWSPEC = FormSpecs.DEFAULT_ROWSPEC;
    public static final RowSpec LINE_GAP_ROWSPEC = FormSpecs.LINE_GAP_ROWSPEC;

    private FormFactory() {
    }
}
