/*
 * Turns one parsed short TeX tree into an ordered list of FormattedText runs by listening to the
 * parser's walk. enterS must come first, because it creates the list, the font stack and a default
 * font that every later callback uses. Style tags change the one current font in place. A section
 * saves a copy of that font and restores it on exit, so style changes made inside it stay scoped
 * to it. Each text node collects its segments in a fresh builder and, on exit, becomes a
 * non-formula entry that holds a copy of the font in force at that moment.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.generative.grammars.MrvShortTeXParser;
import com.beldetia.noam.generative.grammars.MrvShortTeXParserBaseListener;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.text.FormattedText;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * A {@code MrvShortTeXParser} listener for building a {@link List} of {@link FormattedText}
 * instances ordinately from a parsed short MRV'sh TeX structure.
 */
public class MrvShortTeXBuildListener extends MrvShortTeXParserBaseListener {

    /**
     * Filled in walk order: one entry for each exited text node.
     */
    private List<FormattedText> contents;
    /**
     * Holds the saved copies of the current font for sections that are still open, most recent on
     * top.
     */
    private Deque<NoamFont> parentFonts;
    /**
     * Changed in place by the style callbacks, so anything stored from it has to be a copy.
     */
    private NoamFont currentFont;
    private StringBuilder currentContentBuilder;

    /**
     * Get the constructed contents.
     *
     * @return the {@link List} of constructed contents
     */
    public List<FormattedText> getContents() {
        // Copies the list, so callers cannot change the listener's state through it.
        return new ArrayList<>(contents);
    }

    @Override
    public void enterS(MrvShortTeXParser.SContext ctx) {
        contents      = new ArrayList<>();
        parentFonts   = new ArrayDeque<>();
        // Starts from a default font, so text outside any tag gets no styling.
        currentFont   = new NoamFont();
    }

    @Override
    public void enterSection(MrvShortTeXParser.SectionContext ctx) {
        // Pushes a copy, not the live font, so style changes inside the section leave the saved
        // state untouched. For example, a plain font saved here survives a bold tag inside the
        // section.
        parentFonts.push(new NoamFont(currentFont));
    }

    @Override
    public void exitSection(MrvShortTeXParser.SectionContext ctx) {
        // Restores the font saved when this section was entered. Without this step, a tag such as
        // bold would keep applying to all text after the section.
        currentFont   = parentFonts.pop();
    }

    @Override
    public void enterText(MrvShortTeXParser.TextContext ctx) {
        currentContentBuilder = new StringBuilder();
    }

    @Override
    public void enterOrdinaryTextSegment(MrvShortTeXParser.OrdinaryTextSegmentContext ctx) {
        currentContentBuilder.append(ctx.getText());
    }

    @Override
    public void enterEscapedTextSegment(MrvShortTeXParser.EscapedTextSegmentContext ctx) {
        // take the escaped character only for ignoring the backslash
        currentContentBuilder.append(ctx.getText().substring(1));
    }

    @Override
    public void exitText(MrvShortTeXParser.TextContext ctx) {
        FormattedText formattedText = new FormattedText(currentContentBuilder.toString());
        formattedText.setFormula(false);
        // Copies the font, because later tags mutate currentFont and would otherwise restyle runs
        // that were already stored.
        formattedText.setFont(new NoamFont(currentFont));
        contents.add(formattedText);
    }

    @Override
    public void enterSmall(MrvShortTeXParser.SmallContext ctx) {
        // Small text is a fixed size of 8.
        currentFont.setSize(8);
    }

    @Override
    public void enterBold(MrvShortTeXParser.BoldContext ctx) {
        currentFont.setBold(true);
    }

    @Override
    public void enterItalic(MrvShortTeXParser.ItalicContext ctx) {
        currentFont.setItalic(true);
    }

    @Override
    public void enterSubscript(MrvShortTeXParser.SubscriptContext ctx) {
        currentFont.setSuperScript(NoamFont.Superscript.SUBSCRIPT);
    }

    @Override
    public void enterSuperscript(MrvShortTeXParser.SuperscriptContext ctx) {
        currentFont.setSuperScript(NoamFont.Superscript.SUPERSCRIPT);
    }

    @Override
    public void enterNormal(MrvShortTeXParser.NormalContext ctx) {
        // Resets every style at once by replacing the font rather than clearing its flags.
        currentFont = new NoamFont();
    }

}
