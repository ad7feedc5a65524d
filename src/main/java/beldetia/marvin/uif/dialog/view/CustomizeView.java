package beldetia.marvin.uif.dialog.view;

import beldetia.marvin.uif.dialog.model.CustomizeGUIModel;
import beldetia.marvin.uif.util.swing.AbstractView;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * The customization dialog's content: a tab for the toolbars and one for the shortcuts.
 */
public class CustomizeView extends AbstractView {

    private final CustomizeGUIModel model;

    public CustomizeView(CustomizeGUIModel model) {
        this.model = model;
    }

    @Override
    protected JComponent buildComponent() {
        JTabbedPane result = new JTabbedPane();
        result.addTab(getString("toolbars.tab"), new ToolBarView(model.getToolBarModel()).getComponent());
        result.addTab(getString("shortcuts.tab"), new SchemeView(model.getSchemeModel()).getComponent());
        return result;
    }
}
