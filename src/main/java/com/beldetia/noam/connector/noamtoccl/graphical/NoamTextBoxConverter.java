/*
 * Converts a model text box into an MTextBox. doConvert requires bounds, builds the box with its
 * converted paragraph document and corner points, then copies the optional text, fill and line
 * colors, both alignments and the auto-size flag. Colors pass through
 * NoamConverterUtil.toAwtColor, and the two switch helpers turn alignment enum values into integer
 * codes. Optional values that are absent leave the MTextBox's own defaults in place.
 */
package com.beldetia.noam.connector.noamtoccl.graphical;

import beldetia.struc.MPoint;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.graphics.MTextDocument;

import com.beldetia.noam.connector.noamtoccl.Mediator;
import com.beldetia.noam.connector.noamtoccl.NoamConverterUtil;
import com.beldetia.noam.connector.noamtoccl.NoamParagraphsConverter;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.model.text.Paragraph;

import java.util.List;

class NoamTextBoxConverter extends AbstractNoamGraphicalConverter<TextBox, MTextBox> {

    NoamTextBoxConverter(Mediator mediator) {
        super(mediator);
    }

    @Override
    public MTextBox doConvert(TextBox noamTextBox) {
        // Missing bounds abort the whole conversion with IllegalStateException, so no half-built
        // box is returned.
        Bounds bounds = noamTextBox.getBounds().orElseThrow(() -> new IllegalStateException("Bounds cannot be created"));
        MTextBox mTextBox = createTextBox(bounds, noamTextBox.getParagraphs());
        
		// The model's default font color for sections becomes the box's text color; fill becomes
		// background and line color the border color.
		noamTextBox.getDefaultFontColorForSections().map(NoamConverterUtil::toAwtColor).ifPresent(mTextBox::setColor);
        noamTextBox.getFillColor().map(NoamConverterUtil::toAwtColor).ifPresent(mTextBox::setBackground);
        noamTextBox.getLineColor().map(NoamConverterUtil::toAwtColor).ifPresent(mTextBox::setLineColor);
        noamTextBox.getVerticalAlignment().ifPresent(verticalAlignment -> setVerticalAlignment(mTextBox, verticalAlignment));
        noamTextBox.getHorizontalAlignment().ifPresent(horizontalAlignment -> setHorizontalAlignment(mTextBox, horizontalAlignment));
        // Unlike the optional properties above, auto-size is always written, so false is set
        // explicitly.
        mTextBox.setAutoSize(noamTextBox.isAutoResize());

        return mTextBox;
    }


	private MTextBox createTextBox(Bounds bounds, List<Paragraph> paragraphs) {
		MTextBox textbox = new MTextBox();
		setDocument(textbox, paragraphs);
		setCorners(textbox, bounds);
		return textbox;
	}

	private void setDocument(MTextBox textbox, List<Paragraph> paragraphs) {
		// A new NoamParagraphsConverter is created for each text box, and its resulting document
		// replaces whatever document the fresh MTextBox had.
		MTextDocument textDocument = new NoamParagraphsConverter().convert(paragraphs);
		textbox.setDocument(textDocument);
	}

	private void setCorners(MTextBox textbox, Bounds bounds) {
		// When reached from doConvert the bounds are never null, because doConvert has already
		// thrown on missing bounds.
		if (null != bounds) {
			MPoint[] corners = NoamConverterUtil.toCornerPoints(bounds);
			// Only the first two points returned by toCornerPoints are used as the box corners.
			textbox.setCorners(corners[0], corners[1]);
		}
	}
	
	private void setVerticalAlignment(MTextBox mTextBox, TextBox.VerticalAlignment verticalAlignment) {
		// 0 = top, 1 = middle, 2 = bottom
		switch (verticalAlignment) {
			case MIDDLE:
				mTextBox.setVerticalAlignment(1);
				break;
			case BOTTOM:
				mTextBox.setVerticalAlignment(2);
				break;
			// Any value other than MIDDLE or BOTTOM, TOP included, maps to code 0.
			default:
				mTextBox.setVerticalAlignment(0);				
		}
	}

	public void setHorizontalAlignment(MTextBox mTextBox, TextBox.HorizontalAlignment horizontalAlignment) {
		// 0 = left, 1 = center, 2 = right
		switch (horizontalAlignment) {
			case CENTER:
				mTextBox.setHorizontalAlignment(1);
				break;
			case RIGHT:
				mTextBox.setHorizontalAlignment(2);
				break;
			// Any value other than CENTER or RIGHT, LEFT included, maps to code 0.
			default:
				mTextBox.setHorizontalAlignment(0);
		}
	}
}
