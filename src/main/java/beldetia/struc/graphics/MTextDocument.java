/*
 * A rich-text document keeps its characters as an ordered array of Section runs, each with a start
 * position, its text and one MTextAttributes value, and answers charAt and substring through a
 * table that maps every character index to its section index. Text edits such as insert, remove
 * and replace rewrite that table, the section positions and docLength together, then clear the
 * cached plain text. setAttributes splits runs where formatting changes and merges neighbours
 * whose attributes report equalsNext. The helpers that add, remove, split or join sections also
 * recompute a per-section vertical shift from sub- and superscript levels, which the Portion inner
 * class uses along with cached FontMetrics to measure a character range for drawing. The whole
 * document is serialized as one escaped string with brace-delimited attribute changes, written by
 * toString and parsed by readFromString.
 */
package beldetia.struc.graphics;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * The document passes itself as the font creator to MTextAttributes decode,
 * getCompatibleAttributes and createCompatible. As an Externalizable it is rebuilt through the
 * public no-arg constructor followed by readExternal.
 */
@PublicApi
public class MTextDocument implements Externalizable, MTextAttributes.MFontCreator {

    private static final long serialVersionUID = 6305880304790247656L;

    /** Maximum number of sections; section indices are stored in a short array. */
    private static final int MAX_SECTIONS = 32766;
    /**
     * toString compares defaultFont with this instance by reference, so only this exact object
     * suppresses the {D ...} header; an equal but separate font still writes it.
     */
    private static final MFont FONT_DEFAULT = new MFont("SansSerif", 0, 10.0);
    /**
     * readFromString leaves a header size that rounds to this value unscaled by
     * fontSizeCorrection.
     */
    private static final int FONT_DEFAULT_SIZE = 10;

    /**
     * Used for sections without a base font, and by getAttrFont for every font property whose set
     * bit is clear.
     */
    private MFont defaultFont;
    /**
     * Kept equal to charIndexToSectionIndex.length and to the sum of all section lengths; every
     * edit helper adjusts it by the number of characters added or removed.
     */
    private int docLength;
    /**
     * Lazily rebuilt plain text; edits set it to null and getPlainText rebuilds it.
     */
    private String docText;
    /**
     * Never left empty: remove and replaceSectionContent fall back to setPlainText(""), which
     * leaves one empty section. Positions are contiguous, so section k starts where section k-1
     * ends.
     */
    private Section[] sections;
    /**
     * Entry i holds the index of the section that contains character i; it must be rebuilt
     * whenever sections are inserted, removed, split or joined.
     */
    private short[] charIndexToSectionIndex;
    /**
     * Cumulative vertical offset of each section, one entry per section, filled by updateShiftY.
     */
    private double[] sectionShiftY;

    /**
     * Multiplier for font sizes parsed by readFromString. The copy constructor does not copy it,
     * so a copy starts at 1.0.
     */
    private double fontSizeCorrection = 1.0;

    /**
     * Starts with one empty section; readFromString, and so readExternal, then fills that section
     * before adding more.
     */
    public MTextDocument() {
        this("");
    }

    /**
     * The Section(int, String) constructor gives the single section MTextAttributes.DEFAULT.
     */
    public MTextDocument(String plainText) {
        setPlainText(plainText);
        this.defaultFont = FONT_DEFAULT;
    }

    /**
     * Each Section is duplicated so later edits to positions, text or attributes of the copy leave
     * the source untouched. The index table and shift array are copied for the same reason.
     */
    public MTextDocument(MTextDocument source) {
        docLength = source.docLength;
        docText = source.docText;
        defaultFont = source.defaultFont;

        sections = new Section[source.sections.length];
        System.arraycopy(source.sections, 0, sections, 0, sections.length);
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new Section(source.sections[i]);
        }

        this.charIndexToSectionIndex = new short[source.charIndexToSectionIndex.length];
        System.arraycopy(source.charIndexToSectionIndex, 0, this.charIndexToSectionIndex, 0,
                this.charIndexToSectionIndex.length);

        this.sectionShiftY = new double[source.sectionShiftY.length];
        System.arraycopy(source.sectionShiftY, 0, this.sectionShiftY, 0, this.sectionShiftY.length);
    }

    /**
     * Concatenates the section texts in order when the cache has been cleared by an edit.
     */
    public final String getPlainText() {
        if (docText == null) {
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < sections.length; k++) {
                sb.append(sections[k].getString());
            }
            docText = sb.toString();
        }
        return docText;
    }

    /**
     * Discards all formatting and leaves one section at position 0 with default attributes;
     * defaultFont is kept. A null argument fails at t.length().
     */
    public void setPlainText(String t) {
        docText = t;
        sections = new Section[1];
        sections[0] = new Section(0, t);
        charIndexToSectionIndex = new short[t.length()];
        Arrays.fill(charIndexToSectionIndex, (short)0);
        sectionShiftY = new double[1];
        docLength = t.length();
    }

    public final int length() {
        return docLength;
    }

    /**
     * Example: with sections "ab" at 0 and "cde" at 2, charAt(3) looks up section 1 and reads
     * index 3-2 = 1 of "cde", giving 'd'.
     */
    public final char charAt(int i) {
        int k = charIndexToSectionIndex[i];
        String s = sections[k].getString();
        return s.charAt(i-sections[k].getPosition());
    }

    public boolean endsWith(char c) {
        return docLength != 0 && charAt(docLength-1) == c;
    }

    /**
     * start == length() has no table entry, so it is answered before the lookup. Otherwise the
     * tail of the first section is followed by every later section.
     */
    public final String substring(int start) {
        if (start == length())
            return "";
        int startk = charIndexToSectionIndex[start];
        int secPos = sections[startk].getPosition();
        StringBuilder sb = new StringBuilder();
        sb.append(sections[startk].substring(start-secPos));
        for (int k = startk+1; k < sections.length; k++) {
            sb.append(sections[k].getString());
        }
        return sb.toString();
    }

    /**
     * The end index may equal length(); then endk is the section count and getSectionPos returns
     * length(), so the final branch takes the rest of the document. A start past the end, or start
     * == length() with a nonzero range, raises ArrayIndexOutOfBoundsException.
     */
    public final String substring(int start, int end) {
        if (start < length()) {
            int startk = getSectionIndexOfCharAt(start);
            int endk = getSectionIndexOfCharAt(end);
            int startPos = getSectionPos(startk);
            int endPos = getSectionPos(endk);
            StringBuilder sb = new StringBuilder();
            if (startk == endk) {
                String s = sections[startk].getString();
                sb.append(s, start-startPos, end-startPos);
            } else if (startk == endk-1 && endPos == 0) {
                String s = sections[startk].getString();
                sb.append(s.substring(start-startPos));
            } else if (endk > startk) {
                String s = sections[startk].getString();
                sb.append(s.substring(start-startPos));
                for (int k = startk+1; k < endk; k++) {
                    sb.append(sections[k].getString());
                }
                // When end == length(), endk equals the section count and the loop above has
                // already appended the last section.
                if (endk < sections.length) {
                    s = sections[endk].getString();
                    sb.append(s, 0, end-sections[endk].getPosition());
                }
            }
            return sb.toString();
        }
        if (start == length() && end == start)
            return "";
        throw new ArrayIndexOutOfBoundsException(
            "invalid substring("+start+", "+end+") call, text length is "+
            length());
    }

    /**
     * The end index is inclusive: for "abcdef", getSubDocument(1, 3) first removes "ef" with
     * remove(4, 2), then "a" with remove(0, 1), leaving "bcd". An empty document is returned as a
     * plain copy.
     */
    public MTextDocument getSubDocument(int start, int end) {
        MTextDocument d = new MTextDocument(this);
        if (docLength != 0) {
            d.remove(end + 1, d.docLength - end - 1);
            d.remove(0, start);
        }
        return d;
    }

    /**
     * Removes len characters from start. There are three cases: a range inside one section, a
     * range ending exactly at a section end, and a range spanning sections, where the first and
     * last sections are trimmed and the ones between are dropped. remove(length(), 0) does
     * nothing, because deleteSubstringFromSection ignores an empty range at the end sentinel.
     */
    public final void remove(int start, int len) {
        int end = start+len;
        int startk = getSectionIndexOfCharAt(start);
        int endk = getSectionIndexOfCharAt(start+len);
        int startOff = start-getSectionPos(startk);
        int endOff = end-getSectionPos(endk);
        if (startk == endk) {
            // remove in the same section
            deleteSubstringFromSection(startk, startOff, endOff);
        } else if (startk == endk-1 && endOff == 0) {
            // remove until the end of this section
            if (startOff == 0) {
                // whole sections are deleted
                deleteSections(startk, startk+1);
                // After a whole section is dropped, the sections on either side of the gap are now
                // neighbours and may merge.
                joinSectionsIfPossible(startk-1);
            } else {
                // last section is not deleted completely, only its ending part
                deleteSubstringFromSection(startk, startOff,
                    getSection(startk).length());
            }
        } else {
            // remove the end of the first section, whole middle sections and the beginning of the last one
            // delete beginning part of section #endk
            int firstk = startk;
            // The end section is trimmed first so the index of firstk is not disturbed. At the
            // document end the call is a no-op.
            deleteSubstringFromSection(endk, 0, endOff);

            if (startOff == 0) {
                // whole sections are deleted
                deleteSections(firstk, endk);
                // The first section is gone as well, so the join check moves to the section before
                // the gap.
                firstk--;
            } else {
                deleteSections(firstk+1, endk);
                deleteSubstringFromSection(firstk, startOff,
                    getSection(firstk).length());
            }
            joinSectionsIfPossible(firstk);
        }
        // Cannot be reached through an empty range, but a removal of all text may delete every
        // section; this restores the one-empty-section invariant.
        if (sections.length == 0) {
            setPlainText("");
        }
        docText = null;
    }

    /**
     * Extends the last section when it is empty, when attr is null, or when its attributes report
     * equalsNext for attr; otherwise a new section is added. An empty last section first takes
     * attr, so text appended to an empty document gets that formatting.
     */
    public final void append(String s, MTextAttributes attr) {
        if (!s.isEmpty()) {
            int k = sections.length-1;
            Section last = sections[k];
            if (last.length() == 0 || attr == null ||
                    last.getAttributes().equalsNext(attr)) {
                if (last.length() == 0 && attr != null) {
                    last.setAttributes(attr);
                    updateShiftY();
                }
                replaceSectionContent(k, last.getString()+s);
                docText = null;
            } else {
                addSection(s, attr);
            }
        }
    }

    /**
     * Inserts src as plain text. Its formatting is first folded into a single attribute value over
     * its whole length with set mask 1023 (0x3FF), so per-section formatting inside src is not
     * kept.
     */
    public final void insert(int i, MTextDocument src) {
        String t = src.getPlainText();
        MTextAttributes attr = src.getAttributes(0, src.docLength, 1023);
        insert(i, t, attr);
    }

    /**
     * Inserting at length() delegates to append. Otherwise the text goes into the section
     * containing index i, or that section is split around it when attr differs.
     */
    public final void insert(int i, String s, MTextAttributes attr) {
        if (s.isEmpty()) {
            return;
        }
        if (i == length()) {
            append(s, attr);
            return;
        }
        int k = getSectionIndexOfCharAt(i);
        int offset = i-getSectionPos(k);
        Section sec = getSection(k);
        MTextAttributes secattr = sec.getAttributes();
        String before = sec.substring(0, offset);
        String after = sec.substring(offset);
        // A new section is needed only when attr is given and does not match the section. At
        // offset 0 the test is equals; inside the section it is equalsNext. A null attr always
        // merges into the current section.
        if (attr != null && (offset != 0 || !secattr.equals(attr)) && (offset == 0 || !secattr.equalsNext(attr))) {
            // we don't insert into the current section - we split it or add new ones
            if (k == sections.length-1) {
                // last section
                if (offset != 0) {
                    // part of section before and new section with attr
                    replaceSectionContent(k, before);
                    // addSection places the new text after the shortened last section, because
                    // that section is the last one in the array.
                    addSection(s, attr);
                } else {
                    // new section with attr, then section with secattr
                    replaceSectionContent(k, s);
                    sec.setAttributes(attr);
                    // The new text now starts section k, so it may merge with the section before.
                    joinSectionsIfPossible(k-1);
                }
                if (after.length() != 0) {
                    // The tail of the split section gets back its original attributes as a new
                    // last section.
                    addSection(after, secattr);
                }
            } else {
                if (offset != 0) {
                    // split section into three
                    replaceSectionContent(k, before);
                    insertSection(k+1, s, attr);
                    if (after.length() != 0) {
                        // The tail is a continuation of the split run, so it gets createNext of
                        // the original attributes.
                        insertSection(k+2, after, secattr.createNext());
                    }
                    // inserted text may reverse the script
                    int subl = attr.getSubLevel();
                    int prevsubl = secattr.getSubLevel();
                    // Example: typing level -1 text inside a level 1 run. The remainder of that
                    // run, from the tail section to its last script section, is flipped to -1 by
                    // invertScript, then the inserted section and the tail may merge.
                    if (subl == -prevsubl) {
                        invertScript(k+2, prevsubl);
                        joinSectionsIfPossible(k+1);
                    }
                } else {
                    // insert new section then change the current
                    replaceSectionContent(k, s);
                    sec.setAttributes(attr);
                    if (after.length() != 0) {
                        insertSection(k+1, after, secattr);
                    }
                    // inserted text may reverse the script
                    int subl = attr.getSubLevel();
                    int prevsubl = secattr.getSubLevel();
                    if (subl == -prevsubl) {
                        invertScript(k+1, prevsubl);
                        joinSectionsIfPossible(k);
                    }
                    joinSectionsIfPossible(k-1);
                }
            }
        } else {
            // attributes are equal or next to current section
            replaceSectionContent(k, before+s+after);
        }
        docText = null;
    }

    /**
     * Flips the sublevel sign of every section from k to the end of the script run whose level is
     * exactly origsubl; deeper sections inside the run keep their level. Each change builds a new
     * MTextAttributes that copies every other property.
     */
    private void invertScript(int k, int origsubl) {
        int subl = -origsubl;
        // find the last section of the moved script
        int end = findScriptLastSectionIndex(k, origsubl);
        for (int kk = k; kk <= end; kk++) {
            Section seckk = getSection(kk);
            MTextAttributes aa = seckk.getAttributes();
            if (aa.getSubLevel() == origsubl) {
                aa = new MTextAttributes(aa.getSet(), subl, aa.getForeground(),
                    aa.getBaseFont(), aa.getScale(), aa.getDx(), aa.getDy());
                seckk.setAttributes(aa);
            }
        }
    }

    /**
     * The new text takes the attributes of the section containing start. The sections the range
     * reaches into are trimmed or removed as in remove, and an empty replacement is a plain
     * removal.
     */
    public final void replace(int start, int len, String s) {
        if (s.isEmpty()) {
            remove(start, len);
            return;
        }
        int end = start+len;
        int startk = getSectionIndexOfCharAt(start);
        int endk = getSectionIndexOfCharAt(end);
        int startOff = start-getSectionPos(startk);
        int endOff = end-getSectionPos(endk);
        Section sec = getSection(startk);
        String before = sec.substring(0, startOff);
        if (startk == endk) {
            // replace in the same section
            String after = sec.substring(endOff);
            replaceSectionContent(startk, before+s+after);
        } else if (startk == endk-1 && endOff == 0) {
            // replace until the end of this section
            replaceSectionContent(startk, before+s);
        } else {
            // Trim the end section before removing the middle ones so that endk still points at
            // it.
            deleteSubstringFromSection(endk, 0, endOff);
            deleteSections(startk+1, endk);
            replaceSectionContent(startk, before+s);
            joinSectionsIfPossible(startk);
        }
        docText = null;
    }

    /**
     * Combines the attributes of every section the range [start, start+len) touches. A section
     * that only begins at start+len, or the end sentinel, is excluded by decrementing endk. The
     * set mask starts as set0 and, after each further section, becomes the set of the combined
     * result.
     */
    public final MTextAttributes getAttributes(int start, int len, int set0) {
        int set = set0;
        int startk = getSectionIndexOfCharAt(start);
        int endk = getSectionIndexOfCharAt(start+len);
        if (start+len == docLength || (endk < getSectionCount() &&
                getSection(endk).getPosition() == start+len)) {
            endk--;
        }
        MTextAttributes attr0 = getSection(startk).getAttributes();
        attr0 = attr0.getCompatibleAttributes(attr0, defaultFont, this, set);
        for (int k = startk+1; k <= endk; k++) {
            MTextAttributes attr = getSection(k).getAttributes();
            attr0 = attr0.getCompatibleAttributes(attr, defaultFont, this, set);
            set = attr0.getSet();
        }
        return attr0;
    }

    /**
     * Returns false as soon as any section in the range fails isFontDefault against the document
     * default font; the range bounds are computed as in getAttributes.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public final boolean isFontDefaultInRange(int start, int len) {
        int startk = getSectionIndexOfCharAt(start);
        int endk = getSectionIndexOfCharAt(start+len);
        if (start+len == docLength || (endk < getSectionCount() && getSection(endk).getPosition() == start+len)) {
            endk--;
        }

        for (int k = startk; k <= endk; k++) {
            MTextAttributes attr = getSection(k).getAttributes();

            if (!attr.isFontDefault(getDefaultFont())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same range walk as isFontDefaultInRange, testing isFontRegular on each section.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public final boolean isFontRegularInRange(int start, int len) {
        int startk = getSectionIndexOfCharAt(start);
        int endk = getSectionIndexOfCharAt(start+len);
        if (start+len == docLength || (endk < getSectionCount() && getSection(endk).getPosition() == start+len)) {
            endk--;
        }

        for (int k = startk; k <= endk; k++) {
            MTextAttributes attr = getSection(k).getAttributes();

            if (!attr.isFontRegular()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies attr over [start, start+len) while keeping section boundaries minimal. The first and
     * last sections are split when the range covers only part of them, the middle sections are
     * adapted with createCompatible, and the boundary neighbours are then merged where possible.
     * origAttr, the combined attributes of the range before the change, guides both the
     * compatibility test and each new value.
     */
    public final void setAttributes(int start, int len, MTextAttributes attr) {
        if (len == 0)
            return;
        MTextAttributes origAttr = getAttributes(start, len, 0);
        int startk = getSectionIndexOfCharAt(start);
        int endk = getSectionIndexOfCharAt(start+len);
        MTextDocument.Section sec = getSection(startk);
        MTextAttributes secattr = sec.getAttributes();
        int secPos = sec.getPosition();
        if (!secattr.isCompatible(attr, origAttr, defaultFont)) {
            MTextAttributes newattr = secattr.createCompatible(attr, origAttr, defaultFont, this);
            if (startk == endk) {
                if (secPos == start) {
                    // formatted text begins at this section,
                    // splitting at end of section if needed
                    // changing the section itself
                    splitSection(startk, start+len-secPos);
                    // splitSection replaced the section object, so it is fetched again rather than
                    // changed through sec.
                    getSection(startk).attributes = newattr;
                    updateShiftY();
                    return;
                } else {
                    // we must separate the first formatted section from
                    // its start, we want to remove font if it is included
                    // in new attributes
                    splitSection(startk, start-secPos);
                    // Example: a section "abcdef" at 0 with start 2 and len 2 becomes "ab", "cd",
                    // "ef", and only "cd" at startk+1 is reformatted.
                    splitSection(startk+1, len);
                    // When bit 0x200 of attr's set is clear, the reformatted part uses createNext
                    // of the new attributes.
                    if ((attr.getSet()&0x200) == 0) {
                        newattr = newattr.createNext();
                    }
                    getSection(startk+1).attributes = newattr;
                }
                updateShiftY();
                return;
            } else {
                if (secPos == start) {
                    // texts begins at this section
                    // changing the section itself, the next is also to be changed
                    sec.attributes = newattr;
                } else {
                    // we don't want to change text attributes technically
                    // - we split this section into two
                    splitSection(startk, start-secPos);
                    if ((attr.getSet()&0x200) == 0) {
                        newattr = newattr.createNext();
                    }
                    getSection(startk+1).attributes = newattr;
                    // The split added a section before the range, so both indices move one step
                    // right.
                    startk++;
                    endk++;
                }
            }
        }
        // Middle sections get compatible versions based on createNext of attr rather than attr
        // itself.
        MTextAttributes attrnext = attr.createNext();
        for (int k = startk+1; k < endk; k++) {
            sec = getSection(k);
            secattr = sec.getAttributes();
            if (!secattr.isCompatible(attr, origAttr, defaultFont)) {
                // this section is to be changed as a whole
                sec.attributes = secattr.createCompatible(attrnext, origAttr,
                    defaultFont, this);
            }
        }
        if (endk < getSectionCount()) {
            sec = getSection(endk);
            secPos = sec.getPosition();
            // The range ends inside this section, so only its head is reformatted. splitSection
            // gives the tail createNext of the old attributes.
            if (secPos < start+len) {
                secattr = sec.getAttributes();
                // we have to apply attributes at the beginning part of this section
                splitSection(endk, start+len-secPos);
                MTextAttributes newattr = secattr.createCompatible(attrnext, origAttr,
                    defaultFont, this);
                getSection(endk).attributes = newattr.createNext();
            }
        }
        // Checks the pairs from endk-1 down to startk-1, so the range edges can merge with their
        // outer neighbours too.
        joinSectionsIfPossible(startk, endk);
        updateShiftY();
    }

    /**
     * Creates a live view of [start, end) with end exclusive; its bounds are not adjusted by later
     * edits.
     */
    public final Portion getPortion(int start, int end) {
        return new Portion(start, end);
    }

    public MFont getDefaultFont() {
        return defaultFont;
    }

    /**
     * Sections with a base font get a recomputed font through getAttrFont, because properties not
     * taken from the base font come from the new default. Shifts are recomputed since font sizes
     * feed updateShiftY.
     */
    public void setDefaultFont(MFont font) {
        this.defaultFont = font;
        for (int sectionIndex = 0; sectionIndex < getSectionCount(); sectionIndex++) {
            Section section = getSection(sectionIndex);
            MTextAttributes attributes = section.getAttributes();
            MFont sectionAttributeBaseFont = attributes.getBaseFont();
            if (sectionAttributeBaseFont != null) {
                MFont attributeFont = getAttrFont(attributes);
                if (!attributeFont.equals(sectionAttributeBaseFont)) {
                    MTextAttributes textAttributes =
                            new MTextAttributes(attributes.getSet(), attributes.getSubLevel(), attributes.getForeground(), attributeFont,
                                    attributes.getScale(), attributes.getDx(), attributes.getDy());
                    section.setAttributes(textAttributes);
                }
            }
        }
        updateShiftY();
    }

    public final int getSectionCount() {
        return sections.length;
    }

    /**
     * At the end of the text this returns the section count as an end sentinel, or 0 for an empty
     * document, where section 0 is the single empty section.
     */
    public final int getSectionIndexOfCharAt(int i) {
        if (i == length()) {
            return (i != 0 ? getSectionCount() : 0);
        }
        return charIndexToSectionIndex[i];
    }

    public final Section getSection(int k) {
        return sections[k];
    }

    public final double getSectionShiftY(int k) {
        return sectionShiftY[k];
    }

    /**
     * Walks forward from `from` while sections are at level subl or deeper, and returns the last
     * index of that run, or from-1 if the first section does not qualify. Example: levels [0, 1,
     * 2, 1, 0] with from 1 and subl 1 return 3.
     */
    public final int findScriptLastSectionIndex(int from, int subl) {
        int k = from-1;
        int l;
        do {
            k++;
            MTextAttributes attr = getSection(k).getAttributes();
            l = attr.getSubLevel();
        } while ((l == subl ||
                Math.abs(l) > Math.abs(subl)) &&
                k < getSectionCount()-1);
        if (l == subl ||
                Math.abs(l) > Math.abs(subl)) {
            return k;
        }
        return k-1;
    }

    /**
     * Counts the separate script runs at exactly level subl inside the deeper block around
     * charIndex. The backward scan finds the block start, and the forward scan stops at the first
     * shallower section. Example: levels [0, 1, -1, 1, 0], a character in section 2 and subl 1
     * give 2.
     */
    public final int getScriptCount(int charIndex, int subl) {
        int secIndex, l;
        int scank;
        MTextAttributes attr;
        if (charIndex == charIndexToSectionIndex.length) {
            scank = secIndex = getSectionCount()-1;
            MTextAttributes attr1 = getSection(secIndex).getAttributes();
            l = attr1.getSubLevel();
        } else {
            scank = secIndex = charIndexToSectionIndex[charIndex];
            attr = getSection(secIndex).getAttributes();
            l = attr.getSubLevel();
            // A position in a shallower section may still belong to the script just before it, so
            // scanning starts one section back.
            if(secIndex >= 0 && Math.abs(l) < Math.abs(subl) && scank > 0) {
                scank--;
            }
        }
        if (Math.abs(l) < Math.abs(subl)) {
            Section sec = getSection(secIndex);
            int secpos = sec.getPosition();
            // A shallower section counts only when the position is its first character and the
            // section before is at least as deep; otherwise there is no script here.
            if (charIndex != secpos)
                return 0;

            if (secIndex > 0) {
                l = getSection(secIndex-1).getAttributes().getSubLevel();
                if (Math.abs(l) < Math.abs(subl))
                    return 0;
            }
        }
        for (; scank >= 0; scank--) {
            attr = getSection(scank).getAttributes();
            l = attr.getSubLevel();
            if (Math.abs(l) < Math.abs(subl))
                break;
        }
        int n = 0;
        for (int k = scank+1; k < getSectionCount(); k++) {
            attr = getSection(k).getAttributes();
            l = attr.getSubLevel();
            if (l == subl) {
                n++;
                k = findScriptLastSectionIndex(k, l);
            } else {
                if (Math.abs(l) < Math.abs(subl))
                    return n;
            }
        }
        return n;
    }

    /**
     * Builds the effective font. Bit 4 takes the base font whole; otherwise bits 8, 0x10, 0x20 and
     * 0x40 take family, size, bold and italic from the base font instead of the default. Example:
     * set 0x10, a 14 pt base font and a SansSerif 10 pt plain default give SansSerif plain 14 pt.
     */
    public MFont getAttrFont(MTextAttributes attr) {
        MFont deffnt = defaultFont;
        if (attr == null)
            return deffnt;
        int set = attr.getSet();
        MFont basefnt = attr.getBaseFont();
        if (basefnt == null)
            return deffnt;
        if ((set&4) != 0)
            return basefnt;

        String name = ((set&8) != 0 ?
            basefnt : deffnt).getFamily();
        double size = ((set&0x10) != 0 ?
            basefnt : deffnt).getSizeDouble();
        int style = 0;
        if (((set&0x20) != 0 ?
                basefnt : deffnt).isBold()) {
            style |= 1;
        }
        if (((set&0x40) != 0 ?
                basefnt : deffnt).isItalic()) {
            style |= 2;
        }

        return reuseFont(name, style, size);
    }

    /**
     * Writes the optional default-font header, then for each section the encoded attribute change
     * relative to the previous section followed by its escaped text. The first section writes
     * attributes only when they are not default, later ones only when they differ.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // D - default
        if (defaultFont != FONT_DEFAULT) {
            sb.append("{D font=");
            sb.append(defaultFont.getFamily());
            sb.append(",size=");
            double size = defaultFont.getSizeDouble();
            sb.append(MFont.sizeToString(size));
            if (defaultFont.isBold()) {
                sb.append(",bold");
            }
            if (defaultFont.isItalic()) {
                sb.append(",italic");
            }
            sb.append("}");
        }
        MTextAttributes prevattr = null;
        for (int k = 0; k < sections.length; k++) {
            MTextDocument.Section sec = sections[k];
            MTextAttributes secattr = sec.getAttributes();
            if ((prevattr == null && !secattr.isDefault()) ||
                    (prevattr != null && !secattr.equals(prevattr))) {
                sb.append(secattr.encode(defaultFont, prevattr));
            }
            String str = sec.getString();
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (c == '\\') {
                    sb.append("\\\\");
                } else if (c == '{') {
                    sb.append("\\{");
                } else if (c != (c&0x007F)) {
                    sb.append("\\u");
                    String s = "000"+Integer.toString(c, 16);
                    sb.append(s.substring(s.length()-4));
                } else {
                    sb.append(c);
                }
            }
            prevattr = secattr;
        }
        return sb.toString();
    }

    /**
     * Parses the toString format. defaultFont is reset, but existing sections are kept and parsed
     * text is appended after them. Each {...} block is decoded relative to the previous
     * attributes, and buffered text becomes a section before the block is read.
     */
    public void readFromString(String str) throws IllegalArgumentException {
        StringBuilder sb = new StringBuilder();
        MTextAttributes secattr = MTextAttributes.DEFAULT;
        int i = 0;
        defaultFont = FONT_DEFAULT;

        if (str.startsWith("{D ")) {
            // document attributes
            int j = str.indexOf('}');
            StringTokenizer st = new StringTokenizer(str.substring(3, j), ",");
            String fontfamily = null;
            double size = 0;
            int style = 0;
            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                if (s.startsWith("font=")) {
                    fontfamily = s.substring(5);
                } else if (s.startsWith("size=")) {
                    try {
                        size = Double.parseDouble(s.substring(5));
                    } catch (NumberFormatException ex) {
                        throw new IllegalArgumentException(
                            "Cannot read font size: "+s);
                    }
                } else if (s.equals("bold")) {
                    style |= 1;
                } else if (s.equals("italic")) {
                    style |= 2;
                }
            }
            if (fontfamily != null || size != 0 || style != 0) {
                if (fontfamily == null) {
                    fontfamily = FONT_DEFAULT.getFamily();
                }
                if (size == 0) {
                    size = FONT_DEFAULT.getSizeDouble();
                }
                // Non-default sizes are rounded even with a correction of 1.0: a size of 12.5
                // rounds to 13, differs from 10, and becomes round(12.5 * 1.0) = 13. With a
                // correction of 1.5, a size of 12 becomes 18.
                if (Math.round(size) != FONT_DEFAULT_SIZE) {
                    // Scaling the default font size
                    size = Math.round(size * fontSizeCorrection);
                }
                defaultFont = new MFont(fontfamily, style, size);
            }
            i = j+1;
        }
        for (; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\\' && i < str.length()-1) {
                char prev = c;
                c = str.charAt(++i);
                // A u escape must be followed by four hex digits; bad digits raise
                // IllegalArgumentException, and too few characters make substring throw.
                if (c == 'u') {
                    String s = str.substring(i+1, i+5);
                    try {
                        int hex = Integer.parseInt(s, 16);
                        c = (char)hex;
                        i += 4;
                    } catch (NumberFormatException ex) {
                        throw new IllegalArgumentException(
                            "Unicode escape is in bad format: \""+s+'"');
                    }
                } else if (c != '{' && c != '}' && c != '\\') {
                    sb.append(prev);
                }
                sb.append(c);
            } else if (c == '{') {
                if (!sb.isEmpty()) {
                    if (sections.length == MAX_SECTIONS)
                        throw new IllegalArgumentException(
                            "Cannot add more than "+MAX_SECTIONS+" sections");
                    addSection(sb.toString(), secattr);
                    sb.setLength(0);
                }
                // A '{' with no closing '}' starts no attribute block and is dropped, and parsing
                // continues after it.
                int j = str.indexOf('}', i+1);
                if (j != -1) {
                    secattr = secattr.decode(str.substring(i, j+1), defaultFont, this,
                        fontSizeCorrection);
                    i = j;
                }
            } else if (c != '\\' || str.length() != 1) {
                sb.append(c);
            }
        }
        if (!sb.isEmpty()) {
            if (sections.length == MAX_SECTIONS)
                throw new IllegalArgumentException(
                    "Cannot add more than "+MAX_SECTIONS+" sections");
            addSection(sb.toString(), secattr);
        }
    }

    /**
     * Returns the base font of an existing section when family, style and size all match, so equal
     * fonts share one instance; otherwise it creates a new one.
     */
    public MFont reuseFont(String name, int style, double size) {
        for (int k = 0; k < sections.length; k++) {
            MFont f = sections[k].getAttributes().getBaseFont();
            if (f == null)
                continue;
            if (f.getStyle() == style && f.getSizeDouble() == size &&
                    f.getFamily().equals(name))
                return f;
        }
        return new MFont(name, style, size);
    }

    /**
     * Records x as the current horizontal position for the level of section k. Levels skipped
     * between the previous section's level and this one get the previous level's x. Example:
     * previous level 0 with sublevX[0] = 20 and level 3 at x = 35 give sublevX[1] = sublevX[2] =
     * 20 and sublevX[3] = 35.
     */
    public void updateSubLevel(double[] sublevX, double x, int k) {
        Section sec = getSection(k);
        Section prevsec = (k > 0 ? getSection(k-1) : null);

        int l = sec.getAttributes().getSubLevel();
        if (prevsec != null) {
            int prevl = prevsec.getAttributes().getSubLevel();
            double prevx = sublevX[Math.abs(prevl)];
            for (int i = Math.abs(prevl)+1; i < Math.abs(l); i++) {
                sublevX[i] = prevx;
            }
        }
        sublevX[Math.abs(l)] = x;
    }

    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        // Parse errors are rethrown as IOException, as readExternal declares.
        String str = (String)in.readObject();
        try {
            readFromString(str);
        } catch (IllegalArgumentException ex) {
            throw new IOException(ex.toString());
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        String s = toString();
        out.writeObject(s);
    }

// =========================================================================
// protected and private
//

    private int getSectionPos(int k) {
        // Index getSectionCount() stands for the end of the text and yields length().
        return (k == getSectionCount() ? length() : sections[k].getPosition());
    }

    /**
     * Drops sections [startk, endk) and their characters. Later positions move down by the removed
     * character count, and later table entries by the removed section count. Example: "ab", "cde",
     * "f" with table [0,0,1,1,1,2] and deleteSections(1, 2) leave "f" at position 2 and the table
     * [0,0,1].
     */
    private void deleteSections(int startk, int endk) {
        int dnsecs = endk-startk;
        if (dnsecs > 0) {
            int starti = getSectionPos(startk);
            int endi = getSectionPos(endk);
            int dnchars = endi-starti;
            Section[] newsections = new Section[sections.length-dnsecs];
            System.arraycopy(sections, 0, newsections, 0, startk);
            System.arraycopy(sections, endk, newsections, startk, newsections.length-startk);
            for (int k = startk; k < newsections.length; k++) {
                newsections[k].position -= dnchars;
            }
            sections = newsections;
            short[] tmpcs = new short[charIndexToSectionIndex.length-dnchars];
            System.arraycopy(charIndexToSectionIndex, 0, tmpcs, 0, starti);
            for (int i = starti; i < tmpcs.length; i++) {
                tmpcs[i] = (short)(charIndexToSectionIndex[i+dnchars]-dnsecs);
            }
            charIndexToSectionIndex = tmpcs;
            docLength -= dnchars;
            docText = null;
            updateShiftY();
        }
    }

    /**
     * Replaces the text of section k and resizes the table in place. Callers must clear docText,
     * because this method leaves it unchanged and does not recompute shifts. Example: "cde" at 2
     * becoming "cdexy" grows a length 6 table to 8: five entries are copied, the old tail entry
     * moves to index 7, and indices 5 and 6 get k.
     */
    private void replaceSectionContent(int k, String s) {
        int k0 = k;
        if (s.isEmpty()) {
            deleteSections(k0, k0+1);
            if (sections.length == 0) {
                setPlainText("");
            }
        } else {
            Section sec = sections[k0];
            int secPos = sec.getPosition();
            String olds = sec.getString();
            int dnchars = s.length()-olds.length();
            sec.text = s;

            short[] tmpcs = new short[charIndexToSectionIndex.length+dnchars];
            int copyEnd = secPos + Math.min(s.length(), olds.length());
            System.arraycopy(charIndexToSectionIndex, 0, tmpcs, 0, copyEnd);
            System.arraycopy(charIndexToSectionIndex, secPos+olds.length(), tmpcs,
                secPos+s.length(), tmpcs.length-secPos-s.length());
            // original section index
            if (s.length() > olds.length()) {
                for (int j = olds.length(); j < s.length(); j++) {
                    tmpcs[secPos+j] = (short)k0;
                }
            }
            charIndexToSectionIndex = tmpcs;
            k0++;
            while (k0 < sections.length) {
                sections[k0++].position += dnchars;
            }
            docLength += dnchars;
        }
    }

    /**
     * start and end are offsets within section k. The section may be left empty, and docText and
     * shifts are left to the caller. The early return covers an empty range at the end sentinel.
     */
    private void deleteSubstringFromSection(int k, int start, int end) {
        int idx = k;
        if (idx == sections.length && start == 0 && start == end) {
            return;
        }
        Section sec = sections[idx];
        String s = sec.getString();
        int secPos = sec.getPosition();
        int starti = secPos + start;
        int endi = secPos + end;
        int dnchars = end-start;
        sec.text = s.substring(0, start)+s.substring(end);

        short[] tmpcs = new short[charIndexToSectionIndex.length-dnchars];
        System.arraycopy(charIndexToSectionIndex, 0, tmpcs, 0, starti);
        System.arraycopy(charIndexToSectionIndex, endi, tmpcs, starti,
            tmpcs.length-starti);
        charIndexToSectionIndex = tmpcs;
        idx++;
        while (idx < sections.length) {
            sections[idx++].position -= dnchars;
        }
        docLength -= dnchars;
    }

    /**
     * Works backwards because a join removes section k+1 and shifts every later index; going from
     * high to low keeps the indices still to be checked valid.
     */
    private void joinSectionsIfPossible(int startk, int endk) {
        for (int k = endk-1; k >= startk-1; k--) {
            joinSectionsIfPossible(k);
        }
    }

    /**
     * k must have a following section. On a join, k keeps its own attributes, and every table
     * entry from the join point on is decremented: the merged characters now belong to k, and
     * later sections move down one.
     */
    private void joinSectionsIfPossible(int k) {
        if (k < 0 || k >= sections.length-1)
            return;
        Section sec = sections[k];
        Section next = sections[k+1];
        if (sec.getAttributes().equalsNext(next.getAttributes())) {
            int leftLen = sec.text.length();
            int joinPos = getSectionPos(k)+leftLen;
            sec.text += next.text;
            Section[] newsections = new Section[sections.length-1];
            System.arraycopy(sections, 0, newsections, 0, k+1);
            System.arraycopy(sections, k+2, newsections, k+1,
                newsections.length-k-1);
            sections = newsections;
            for (int i = joinPos; i < charIndexToSectionIndex.length; i++) {
                charIndexToSectionIndex[i]--;
            }
            updateShiftY();
        }
    }

    /**
     * Replaces section k with two new Section objects at offset. The head keeps the attributes and
     * the tail gets createNext. Any reference to the old section is stale afterwards, and the
     * table is incremented from the split point.
     */
    private void splitSection(int k, int offset) {
        Section sec = sections[k];
        int secpos = sec.getPosition();
        MTextAttributes secattr = sec.getAttributes();
        Section[] newsections = new Section[sections.length+1];
        System.arraycopy(sections, 0, newsections, 0, k);
        System.arraycopy(sections, k+1, newsections, k+2, newsections.length-k-2);
        newsections[k] = new Section(secpos, sec.substring(0, offset), secattr);
        secattr = secattr.createNext();
        newsections[k+1] = new Section(secpos+offset, sec.substring(offset), secattr);
        sections = newsections;
        for (int i = secpos+offset; i < charIndexToSectionIndex.length; i++) {
            charIndexToSectionIndex[i]++;
        }
        updateShiftY();
    }

    /**
     * An empty last section is reused instead of followed, which keeps a fresh document from
     * keeping its initial empty section. This method does not check MAX_SECTIONS.
     */
    private void addSection(String s, MTextAttributes attr) {
        int k = sections.length-1;
        int dnchars = s.length();
        if (sections[k].length() == 0) {
            Section sec = sections[k];
            sec.text = s;
            sec.setAttributes(attr);
        } else {
            k++;
            Section[] tmp = new Section[sections.length+1];
            System.arraycopy(sections, 0, tmp, 0, sections.length);
            sections = tmp;
            sections[k] = new Section(docLength, s, attr);
        }

        short[] tmpcs = new short[charIndexToSectionIndex.length+dnchars];
        System.arraycopy(charIndexToSectionIndex, 0, tmpcs, 0, charIndexToSectionIndex.length);
        for (int i = charIndexToSectionIndex.length; i < tmpcs.length; i++) {
            tmpcs[i] = (short)k;
        }
        charIndexToSectionIndex = tmpcs;

        docLength += dnchars;
        docText = null;
        updateShiftY();
    }

    /**
     * Inserts before the existing section k, so k must be below the section count. The new section
     * takes over k's position, and everything after it moves right by s.length() characters and
     * one section index.
     */
    private void insertSection(int k, String s, MTextAttributes attr) {
        Section old = sections[k];
        int pos = old.getPosition();

        int dnchars = s.length();
        Section[] tmp = new Section[sections.length+1];
        System.arraycopy(sections, 0, tmp, 0, k);
        System.arraycopy(sections, k, tmp, k+1, tmp.length-k-1);
        tmp[k] = new Section(pos, s, attr);
        for (int j = k+1; j < tmp.length; j++) {
            tmp[j].position += dnchars;
        }
        sections = tmp;

        short[] tmpcs = new short[charIndexToSectionIndex.length+dnchars];
        System.arraycopy(charIndexToSectionIndex, 0, tmpcs, 0, pos);
        for (int i = pos; i < pos+dnchars; i++) {
            tmpcs[i] = (short)k;
        }
        for (int i = pos+dnchars; i < tmpcs.length; i++) {
            tmpcs[i] = (short)(charIndexToSectionIndex[i-dnchars]+1);
        }
        charIndexToSectionIndex = tmpcs;

        docLength += dnchars;
        docText = null;
        updateShiftY();
    }

    /**
     * Walks the sections in order, keeping a running shift per sublevel. dy is the attribute's dy
     * times the scaled font size, so getDy 0.5 with a 10 pt font at scale 0.8 gives 4.0. A deeper
     * level adds dy to the previous level's sum, a return to the same or a shallower level adds dy
     * to that level's own running sum, and a sign flip at equal depth adds dy to the parent level.
     */
    private void updateShiftY() {
        if (sectionShiftY.length != sections.length) {
            sectionShiftY = new double[sections.length];
        }
        // sublevels are indexed by their low byte, so negative ones map to the upper half
        double[] sumdy = new double[256];
        int[] lastpos = new int[256];
        Arrays.fill(lastpos, -1);
        int prevsubl = 0;
        for (int k = 0; k < sections.length; k++) {
            Section sec = sections[k];
            MTextAttributes attr = sec.getAttributes();
            MFont mft = attr.getBaseFont();
            if (mft == null) {
                mft = defaultFont;
            }
            int subl = attr.getSubLevel();
            int i = subl & 0xFF;
            double ftsz = mft.getSizeDouble()*attr.getScale();
            double dy = attr.getDy()*ftsz;

            if (Math.abs(subl) > Math.abs(prevsubl)) {
                // level increased
                sumdy[i] = sumdy[prevsubl & 0xFF] + dy;
            } else if (subl != 0 && subl == -prevsubl) {
                // For subl 2 or -2 the parent depth is 1. The sign chosen is whichever of +1 and
                // -1 appeared most recently according to lastpos.
                int abspl = (subl > 0 ? subl-1 : -subl-1);
                int parentl = (lastpos[abspl] > lastpos[-abspl & 0xFF] ? abspl : -abspl);
                sumdy[i] = sumdy[parentl & 0xFF] + dy;
            } else {
                sumdy[i] += dy;
            }

            sectionShiftY[k] = sumdy[i];
            prevsubl = subl;
            lastpos[subl & 0xFF] = k;
        }
    }
    
    /**
     * Sets the correction factor applied to font sizes read from strings.
     * @param fontSizeCorrection the font size correction
     */
    void setFontSizeCorrection(double fontSizeCorrection) {
        // Affects only strings parsed afterwards, so it must be set before readFromString or
        // readExternal.
        this.fontSizeCorrection = fontSizeCorrection;
    }

// =========================================================================
// inner classes
//

    public static class Section {
        /**
         * Absolute index of the first character; the document code updates it directly when
         * earlier text changes.
         */
        private int position;
        private String text;
        private MTextAttributes attributes;
        /**
         * Cache filled by getFontMetrics and doubleStringWidth, and cleared by setAttributes.
         */
        private FontMetrics fontMetrics;

        public Section(int pos, String s) {
            this(pos, s, null);
        }

        public Section(int pos, String s, MTextAttributes attr) {
            this.position = pos;
            this.text = s;
            fontMetrics = null;
            // A null attribute is stored as MTextAttributes.DEFAULT.
            this.attributes = (attr != null ? attr : MTextAttributes.DEFAULT);
        }

        public Section(Section sec) {
            this.position = sec.position;
            this.text = sec.text;
            this.fontMetrics = sec.fontMetrics;
            this.attributes = sec.attributes;
        }

        public int getPosition() {
            return position;
        }

        public String getString() {
            return text;
        }

        public String substring(int start) {
            return text.substring(start);
        }

        public String substring(int start, int end) {
            return text.substring(start, end);
        }

        public int length() {
            return text.length();
        }

        public MTextAttributes getAttributes() {
            return attributes;
        }

        /**
         * With a Graphics this measures the base font, or the given default when there is none,
         * scaled by the attribute scale, and caches the result. Without one it returns whatever is
         * cached, which may be null.
         */
        public FontMetrics getFontMetrics(Graphics g, MFont deffnt) {
            if (g != null) {
                MTextAttributes attr = getAttributes();
                MFont mft = attr.getBaseFont();
                if (mft == null) {
                    mft = deffnt;
                }
                Font ft = mft.getScaledAWTFont((float)attr.getScale());
                FontMetrics fm = g.getFontMetrics(ft);
                fontMetrics = fm;
                return fm;
            }
            return fontMetrics;
        }

        /**
         * Uses the cache first, then metrics computed from g, then the fallback fm, which is
         * stored in the cache too. Fractional widths come from getStringBounds; integer
         * stringWidth is used only when no metrics are found.
         */
        public double  doubleStringWidth(String s, MFont dmf, FontMetrics fm, Graphics g) {
            fontMetrics = fontMetrics == null && g != null ?
            getFontMetrics(g, dmf) : fontMetrics == null ?
                fm : fontMetrics;
            if (fontMetrics == null) {
                return fm.stringWidth(s);
            }
            return fontMetrics.getStringBounds(s, g).getWidth();
        }

        /**
         * The cached metrics depend on the attributes' font and scale, so they are dropped here.
         */
        private void setAttributes(MTextAttributes attr) {
            this.attributes = attr;
            fontMetrics = null;
        }
    }

    /**
     * A half-open range [start, end) of the enclosing document, measured through that document's
     * current sections each time.
     */
    public class Portion {
        private final int startPosition;
        private final int endPosition;

        public final int getStartPos() {
            return startPosition;
        }

        public final int getEndPos() {
            return endPosition;
        }

        public final int length() {
            return endPosition-startPosition;
        }

        public final double portionWidth(Graphics g, MFont dmfont, FontMetrics fm0) {
            return portionXAdvance(g, dmfont, fm0, false);
        }

        public final double portionXAdvance(Graphics g, MFont dmf, FontMetrics fm0) {
            return portionXAdvance(g, dmf, fm0, true);
        }

        /**
         * Sums the widths of the section pieces in the range plus their dx values. When a section
         * flips to the opposite sign of the same script depth, x goes back to where the enclosing
         * level ended, so the sub- and superscript stack. Example: "x" (level 0, width 6), "2"
         * (level 1, width 4) and "i" (level -1, width 3) over the whole text give 6, then 10, then
         * 6 + 3 = 9. lastxadv also applies the dx and set-back of a section that starts exactly at
         * the end.
         */
        public final double portionXAdvance(Graphics g, MFont dmfont, FontMetrics fm0, boolean lastxadv) {
            if (startPosition == endPosition && startPosition == docLength)
                return 0;

            double[] sublevX = new double[256];
            int startk = getSectionIndexOfCharAt(startPosition);
            int endk = getSectionIndexOfCharAt(endPosition);

            int startOff = startPosition-getSectionPos(startk);
            if (startk == endk) {
                int endOff = endPosition-getSectionPos(endk);
                Section sec = getSection(startk);
                String s = sec.substring(startOff, endOff);
                double w = sec.doubleStringWidth(s, dmfont, fm0, g);

                return w+sec.getAttributes().getDx();
            }
            Section sec = getSection(startk);
            MTextAttributes secattr = sec.getAttributes();

            String s = sec.substring(startOff);
            int sublev = secattr.getSubLevel();
            double w = sec.doubleStringWidth(s, dmfont, fm0, g);

            updateSubLevel(sublevX, w, startk);
            for (int k = startk+1; k < endk; k++) {
                sec = getSection(k);
                secattr = sec.getAttributes();
                int newsublev = secattr.getSubLevel();
                // Returns to the recorded x of the next shallower level.
                if (newsublev != 0 && newsublev == -sublev) {
                    // secpos is set-back one step only
                    // this is enough when using with one level script
                    // but may not work for combined scripts
                    w = sublevX[Math.abs(sublev)-1];
                }
                sublev = newsublev;
                s = sec.getString();
                w += sec.doubleStringWidth(s, dmfont, fm0, g);

                w += sec.getAttributes().getDx();

                updateSubLevel(sublevX, w, k);
            }
            if (endk < getSectionCount()) {
                sec = getSection(endk);
                secattr = sec.getAttributes();

                int endOff = endPosition-getSectionPos(endk);
                int newsublev = secattr.getSubLevel();
                if (newsublev != 0 && newsublev == -sublev && (endOff != 0 || lastxadv)) {
                    // secpos is set-back one step only
                    // this is enough when using with one level script
                    // but may not work for combined scripts
                    w = sublevX[Math.abs(sublev)-1];
                }
                sublev = newsublev;
                if (endOff != 0 || lastxadv) {
                    s = sec.substring(0, endOff);
                    w += sec.doubleStringWidth(s, dmfont, fm0, g);
                    w += sec.getAttributes().getDx();
                    updateSubLevel(sublevX, w, endk);
                }
            }
            return w;
        }

        /**
         * Non-zero only when the range ends exactly at a section start; then that section's dx is
         * returned.
         */
        public final double getEndDx() {
            int endk = getSectionIndexOfCharAt(endPosition);
            if (endk < getSectionCount()) {
                int endi = getSectionPos(endk);
                if (endPosition == endi) {
                    Section sec = getSection(endk);
                    return sec.getAttributes().getDx();
                }
            }
            return 0;
        }

        /**
         * Largest ascent plus vertical shift over the sections the range touches. The end section
         * counts only when the range reaches into it, and an empty range at the document end falls
         * back to fm0.
         */
        public final double getAscent(Graphics g, FontMetrics fm0) {
            if (startPosition == endPosition && startPosition == docLength)
                return fm0.getAscent();

            final int startk = getSectionIndexOfCharAt(startPosition);
            final int endk = getSectionIndexOfCharAt(endPosition);

            FontMetrics fm;
            double dy;

            fm = getFontMetrics(startk, g, fm0);
            dy = sectionShiftY[startk];
            double maxascent = fm.getAscent()+dy;

            if(startk < endk) {
                for (int k = startk+1; k < endk; k++) {
                    fm = getFontMetrics(k, g, fm0);
                    dy = sectionShiftY[k];

                    double ascent = fm.getAscent()+dy;
                    if (ascent > maxascent) {
                        maxascent = ascent;
                    }
                }

                if (endk < getSectionCount()) {
                    int endi = getSectionPos(endk);
                    if (endPosition > endi) {
                        fm = getFontMetrics(endk, g, fm0);
                        dy = sectionShiftY[endk];

                        double ascent = fm.getAscent()+dy;
                        if (ascent > maxascent) {
                            maxascent = ascent;
                        }
                    }
                }
            }
            return maxascent;
        }

        /**
         * As getAscent, but with descent minus the shift, so a positive shift lowers the bottom
         * edge of the text.
         */
        public final double getDescent(Graphics g, FontMetrics fm0) {
            if (startPosition == endPosition && startPosition == docLength) {
                return fm0.getDescent();
            }
            final int startk = getSectionIndexOfCharAt(startPosition);
            final int endk = getSectionIndexOfCharAt(endPosition);

            FontMetrics fm;
            double dy;

            fm = getFontMetrics(startk, g, fm0);
            dy = sectionShiftY[startk];
            double maxdescent = fm.getDescent()-dy;

            if(startk < endk) {
                for (int k = startk+1; k < endk; k++) {
                    fm = getFontMetrics(k, g, fm0);
                    dy = sectionShiftY[k];

                    double descent = fm.getDescent()-dy;
                    if (descent > maxdescent) {
                        maxdescent = descent;
                    }
                }
                if (endk < getSectionCount()) {
                    int endi = getSectionPos(endk);
                    if (endPosition > endi) {
                        fm = getFontMetrics(endk, g, fm0);
                        dy = sectionShiftY[endk];
                        double descent = fm.getDescent()-dy;
                        if (descent > maxdescent) {
                            maxdescent = descent;
                        }
                    }
                }
            }
            return maxdescent;
        }

        /**
         * start and end are relative to this portion's start.
         */
        public final Portion getPortion(int start, int end) {
            return new Portion(startPosition+start, startPosition+end);
        }

        public final String getPlainText() {
            return substring(startPosition, endPosition);
        }
        
        /**
         * Shows an inclusive range: [3, 6) prints "3..5", a single character prints its index, and
         * an empty portion prints empty brackets.
         */
        public final String toString() {
            int start = getStartPos();
            int end = getEndPos();
            StringBuilder sb = new StringBuilder("MTextDocument$Portion[");
            if (end == start+1) {
                sb.append(start);
            } else if (end > start+1) {
                sb.append(start);
                sb.append("..");
                sb.append(end-1);
            }
            sb.append(']');
            return sb.toString();
        }

        public boolean endsWith(char c) {
            return endPosition > startPosition && MTextDocument.this.charAt(endPosition-1) == c;
        }

        private Portion(int start, int end) {
            startPosition = start;
            endPosition = end;
        }

        /**
         * Sections without cached metrics, and calls without a Graphics, fall back to fm0.
         */
        private FontMetrics getFontMetrics(int k, Graphics g, FontMetrics fm0) {
            FontMetrics fm = getSection(k).getFontMetrics(g, getDefaultFont());
            return (fm != null ? fm : fm0);
        }

    }


}
