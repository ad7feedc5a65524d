package beldetia.marvin.sketch.swing.templates;

import beldetia.common.util.DotfileUtil;

import java.util.Properties;

/**
 * The template sets of the library when the user has saved none: the user's own "My Templates"
 * set, kept in the Marvin settings directory and shown on the toolbar, and the amino acids read
 * from their dictionary. Keys follow the form read by {@link TemplateHandler}:
 * <code>name.name</code>, <code>.location</code>, <code>.dictionary</code>, <code>.index</code>
 * and <code>.toolbar</code>.
 */
public class DefaultTemplateProperties extends Properties {

    private static final long serialVersionUID = 1L;

    public DefaultTemplateProperties() {
        setSet("My Templates", DotfileUtil.getDotFile("mytemplates.mrv").getPath(), "", 0, true);
        setSet("Amino Acids", "", "aminoacids", 1, false);
    }

    private void setSet(String name, String location, String dictionary, int index, boolean toolbar) {
        setProperty(name + ".name", name);
        setProperty(name + ".location", location);
        setProperty(name + ".dictionary", dictionary);
        setProperty(name + ".index", Integer.toString(index));
        setProperty(name + ".toolbar", Boolean.toString(toolbar));
    }
}
