/*
 * Turns a list of noam paragraphs into one CCL text document. Each formatted section is appended
 * with attributes built from its optional font and colour, and a newline separates paragraphs.
 */
package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.graphics.MTextAttributes;
import beldetia.struc.graphics.MTextDocument;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.model.text.Paragraph;

import java.awt.Color;
import java.util.List;
import java.util.Optional;

public class NoamParagraphsConverter implements Converter<List<Paragraph>, MTextDocument> {

    @Override
    public MTextDocument convert(List<Paragraph> paragraphs) {
        MTextDocument textDocument = new MTextDocument();
        for (int i = 0; i < paragraphs.size(); i++) {
            // A newline goes only between paragraphs, so three paragraphs give two; it carries no
            // colour or font.
            if (0 < i) {
                MTextAttributes attr = new MTextAttributes(0, 0, null, null, 1, 0, 0);
                textDocument.append("\n", attr);
            }
            paragraphs.get(i)
                .getTexts()
                .forEach(section -> textDocument.append(section.getContent(), getAttributes(section)));
        }
        return textDocument;
    }

    /**
     * Without a font, the section gets no superscript shift and no font but keeps its colour; with
     * a font, the shift comes from the font and is 0 when the font sets none.
     */
    private MTextAttributes getAttributes(FormattedText section) {
        Optional<NoamFont> fontOpt = section.getFont();
        Color cclColor = getColor(section);
        MTextAttributes attributes;
        if (fontOpt.isPresent()) {
            NoamFont font = fontOpt.get();
            Integer superScript = font.getSuperScript().map(this::getSuperScript).orElse(0);

            attributes = new MTextAttributes(0, superScript, cclColor,
                new NoamFontConverter().convert(font), 1, 0, 0);
        } else {
            attributes = new MTextAttributes(0, 0, cclColor, null, 1, 0, 0);
        }

        return attributes;
    }

    /**
     * Null when the section has no colour.
     */
    private static Color getColor(FormattedText section) {
        return section.getColor().map(NoamConverterUtil::toAwtColor).orElse(null);
    }

    /**
     * Subscript maps to -1 and superscript to 1; any other constant ends in
     * IncompatibleClassChangeError.
     */
    private int getSuperScript(NoamFont.Superscript section) {
        switch (section) {
            case SUBSCRIPT:
                return -1;

            case SUPERSCRIPT:
                return 1;

        }
        throw new IncompatibleClassChangeError();
    }

}
