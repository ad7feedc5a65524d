package beldetia.marvin.sketch;

import beldetia.struc.graphics.MTextBox;

import java.awt.Color;

/**
 * Edits the look of text boxes.
 */
public class TextBoxEditor {

    /**
     * Sets the colour of the text of a text box; null gives the text the document's default colour.
     */
    public void setTextBoxForegroundColor(MTextBox box, Color color) {
        box.setColor(color);
    }
}
