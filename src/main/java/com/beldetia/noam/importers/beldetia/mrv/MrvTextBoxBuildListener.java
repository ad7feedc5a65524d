/*
 * Builds a list of FormattedText sections from a parsed text box tree, through parser callbacks.
 * enterS creates the list. Each section gets a new SectionBuilder, and its text comes from a
 * TextContentBuilder that is made when a content node is entered and read when it is exited. The
 * font, by contrast, is a single field created lazily and never reset between sections. Font
 * changes made in one section therefore carry into every later section until a tag overrides them.
 * Colour is set on the section builder, so it applies only to that section.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.generative.grammars.MrvTextBoxParser;
import com.beldetia.noam.generative.grammars.MrvTextBoxParserBaseListener;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.tools.model.builders.SectionBuilder;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MrvTextBoxBuildListener extends MrvTextBoxParserBaseListener {
    private static final Logger LOG = LoggerFactory.getLogger(MrvTextBoxBuildListener.class);

    /**
     * Created by enterS. getContents returns this same list, not a copy.
     */
    private List<FormattedText> contents;
    private SectionBuilder sectionBuilder;
    /**
     * Stays null until a font-related tag first appears. Sections before that point get no font
     * set.
     */
    private NoamFont font;
    private TextContentBuilder textContentBuilder;

    List<FormattedText> getContents() {
        return contents;
    }

    @Override
    public void enterS(MrvTextBoxParser.SContext ctx) {
        contents = new ArrayList<>();
    }

    @Override
    public void enterSection(MrvTextBoxParser.SectionContext ctx) {
        sectionBuilder = new SectionBuilder();
    }

    @Override
    public void exitSection(MrvTextBoxParser.SectionContext ctx) {
        if (font != null) {
            // Stores a copy, because the shared font keeps being changed by tags in later
            // sections.
            sectionBuilder.setFont(new NoamFont(font));
        }
        contents.add(sectionBuilder.build());
    }

    @Override
    public void exitContent(MrvTextBoxParser.ContentContext ctx) {
        // The content is set only when the builder yields a value, so an empty result leaves the
        // section without content.
        textContentBuilder.build().ifPresent(sectionBuilder::setContent);
    }

    @Override
    public void enterNormalText(MrvTextBoxParser.NormalTextContext ctx) {
        textContentBuilder.append(ctx.getText());
    }

    @Override
    public void enterEscapedOpeningBrace(MrvTextBoxParser.EscapedOpeningBraceContext ctx) {
        // An escaped opening brace adds just the brace character.
        textContentBuilder.append("{");
    }

    @Override
    public void enterContent(MrvTextBoxParser.ContentContext ctx) {
        textContentBuilder = new TextContentBuilder();
    }

    @Override
    public void enterBold(MrvTextBoxParser.BoldContext ctx) {
        getFont().setBold(true);
    }

    @Override
    public void enterNobold(MrvTextBoxParser.NoboldContext ctx) {
        getFont().setBold(false);
    }

    @Override
    public void enterItalic(MrvTextBoxParser.ItalicContext ctx) {
        getFont().setItalic(true);
    }

    @Override
    public void enterNoitalic(MrvTextBoxParser.NoitalicContext ctx) {
        getFont().setItalic(false);
    }

    @Override
    public void enterFg(MrvTextBoxParser.FgContext ctx) {
        // The colour is built from the raw value text of the fg tag and is not carried to the next
        // section.
        sectionBuilder.setColor(new Color(ctx.value().getText()));
    }

    @Override
    public void enterFont(MrvTextBoxParser.FontContext ctx) {
        getFont().setFontFamily(ctx.value().getText());
    }

    @Override
    public void enterSize(MrvTextBoxParser.SizeContext ctx) {
        // A non-integer size value throws NumberFormatException and stops the walk.
        getFont().setSize(Integer.parseInt(ctx.value().getText()));
    }

    @Override
    public void enterScale(MrvTextBoxParser.ScaleContext ctx) {
        // The value is still parsed, so a malformed number throws before the warning is logged.
        double scale = Double.parseDouble(ctx.value().getText());
        LOG.warn("Textbox section property scale with value {} ignored.", scale);
    }

    @Override
    public void enterSubL(MrvTextBoxParser.SubLContext ctx) {
        // Only the sign of the value matters. For example, -1 gives subscript, 2 gives superscript
        // and 0 resets the vertical position.
        double subL = Integer.parseInt(ctx.value().getText());
        if (subL < 0) {
            getFont().setSuperScript(NoamFont.Superscript.SUBSCRIPT);
        } else if (subL > 0) {
            getFont().setSuperScript(NoamFont.Superscript.SUPERSCRIPT);
        } else {
            // if the current font is used for subs, use a new font that has only the inherited
            // parameters
            NoamFont noamFont = new NoamFont();
            getFont().getFontFamily().ifPresent(noamFont::setFontFamily);
            getFont().getSize().ifPresent(noamFont::setSize);
            getFont().getBold().ifPresent(noamFont::setBold);
            getFont().getItalic().ifPresent(noamFont::setItalic);
            font = noamFont;
        }
    }

    @Override
    public void enterDy(MrvTextBoxParser.DyContext ctx) {
        // Parsed only for the log message. The value has no effect on the built sections.
        double dy = Double.parseDouble(ctx.value().getText());
        LOG.warn("Textbox section property dy with value {} ignored.", dy);
    }

    /**
     * Creates the shared font on first use, so style tags always have a font to change.
     */
    private NoamFont getFont() {
        if (font == null) {
            font = new NoamFont();
        }
        return font;
    }
}
