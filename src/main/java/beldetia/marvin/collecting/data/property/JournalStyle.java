/*
 * Reports the document style in use as a property value: the style name from the user settings
 * when it counts as built-in, "BeldeTia" when that name is empty but still counts as built-in, and
 * "Custom" for anything else. A name counts as built-in by the repository's own flag when the
 * repository knows it, and otherwise by comparing all current settings with the stored "BeldeTia"
 * style.
 */
package beldetia.marvin.collecting.data.property;

import beldetia.marvin.collecting.data.DynamicProperty;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.swing.modules.documentstyle.DocumentStyle;
import beldetia.marvin.sketch.swing.modules.documentstyle.DocumentStyleRepository;

public class JournalStyle implements DynamicProperty {

    /**
     * Returned in place of any name not judged built-in, so the names of styles users saved
     * themselves are never reported.
     */
    public static final String CUSTOM_VALUE = "Custom";

    private final UserSettings settings;

    public JournalStyle(UserSettings settings) {
        this.settings = settings;
    }

    @Override
    public Object calculate() {
        String name = settings.getDocumentStyleName();
        // A name that is not in the repository still counts as built-in when the current settings
        // are similar to the "BeldeTia" style.
        boolean customStyle = ! isBuiltInStyle(name);
        if (customStyle) {
            name = CUSTOM_VALUE;
        } else if (name.isEmpty()) {
            name = "BeldeTia";
        }
        return name;
    }

    private boolean isBuiltInStyle(String name) {
        DocumentStyleRepository repo = new DocumentStyleRepository();
        // A known name is judged by the stored style's own built-in flag, so a user-saved style in
        // the repository counts as custom.
        if (repo.getAvailableStyleNames().contains(name)) {
            return repo.getDocumentStyle(name).isBuiltInStyle();
        }
        return isDefaultStyle(repo, currentStyle());
    }

    private boolean isDefaultStyle(DocumentStyleRepository repo, DocumentStyle currentStyle) {
        DocumentStyle defaultStyle = repo.getDocumentStyle("BeldeTia");  // todo what if default style was deleted?
        return defaultStyle.containsSimilarSettings(currentStyle);
    }

    private DocumentStyle currentStyle() {
        // Wraps every current setting in an unnamed style so the settings can be compared with the
        // stored default style.
        return new DocumentStyle("", settings.asProperties("all"));
    }
}
