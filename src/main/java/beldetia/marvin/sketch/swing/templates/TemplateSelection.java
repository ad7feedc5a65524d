package beldetia.marvin.sketch.swing.templates;

import beldetia.marvin.sketch.templates.TemplateSet;

/**
 * The template set last selected in the template library manager, kept so that the manager
 * selects it again when it is opened next.
 */
public class TemplateSelection {

    private TemplateSet templateSet;

    public TemplateSet getTemplateSet() {
        return templateSet;
    }

    public void setTemplateSet(TemplateSet templateSet) {
        this.templateSet = templateSet;
    }
}
