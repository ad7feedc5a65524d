package beldetia.marvin.sketch.swing.modules.analysisbox;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionListener;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Lays out the analysis box dialog: a header, then one line a term (calculate checkbox with the
 * title, show name checkbox, precision field, up and down buttons), then the button bar. The
 * first row has no up button and the last row no down button.
 */
class EditAnalysisBoxFormBuilder {

    private final ResourceBundle resources;
    private final DefaultFormBuilder builder;

    /**
     * @param resources the labels, may be null (the default labels are used)
     */
    EditAnalysisBoxFormBuilder(ResourceBundle resources) {
        this.resources = resources;
        this.builder = new DefaultFormBuilder(
                new FormLayout("l:max(120dlu;pref), $lcgap, c:pref, $lcgap, max(30dlu;pref), $lcgap, pref, $rgap, pref"));
        this.builder.border(Borders.DIALOG);
    }

    private String getString(String key, String def) {
        if (resources == null) {
            return def;
        }
        try {
            return resources.getString(key);
        } catch (MissingResourceException e) {
            return def;
        }
    }

    void addRows(List<TermRow> rows, ActionListener arrangeListener) {
        builder.append(new JLabel(getString("term", "Term")));
        builder.append(new JLabel(getString("showName", "Show name")));
        builder.append(new JLabel(getString("precision", "Precision")));
        builder.nextLine();
        for (int i = 0; i < rows.size(); i++) {
            TermRow row = rows.get(i);
            builder.append(row.getCalculateCheckBox());
            builder.append(row.getShowNameCheckBox());
            builder.append(row.getPrecisionField() != null ? row.getPrecisionField() : new JLabel());
            builder.append(i > 0 ? listen(new UpButton(i), arrangeListener) : new JLabel());
            builder.append(i < rows.size() - 1 ? listen(new DownButton(i), arrangeListener) : new JLabel());
            builder.nextLine();
        }
    }

    private static JButton listen(JButton b, ActionListener l) {
        b.addActionListener(l);
        return b;
    }

    void addButtonBar(Action... actions) {
        ButtonBarBuilder bar = new ButtonBarBuilder();
        bar.addGlue();
        bar.addButton(actions);
        builder.appendParagraphGapRow();
        builder.nextLine();
        builder.append(bar.build(), builder.getColumnCount());
    }

    JComponent build() {
        return builder.build();
    }

    /**
     * Moves its row one up.
     */
    static class UpButton extends JButton {
        private static final long serialVersionUID = 1L;
        private final int index;

        UpButton(int index) {
            super("\u2191");
            this.index = index;
        }

        int getIndex() {
            return index;
        }
    }

    /**
     * Moves its row one down.
     */
    static class DownButton extends JButton {
        private static final long serialVersionUID = 1L;
        private final int index;

        DownButton(int index) {
            super("\u2193");
            this.index = index;
        }

        int getIndex() {
            return index;
        }
    }
}
