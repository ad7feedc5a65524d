package beldetia.marvin;

import beldetia.common.swing.io.util.CleanHelper;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.util.GUIContracter;
import beldetia.marvin.util.ImportUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Allows printing molecules into user-managed objects of the <code>java.awt.Graphics</code>
 * type.
 * The following code fragment can be used to print a molecule by calling this
 * class to a <code>java.awt.print.PrinterJob</code> object:<br>
 *
 * <pre>
 *  class MyPrintable implements Printable {
 *
 *     Molecule m;
 *
 *     public int print(Graphics g, PageFormat pf, int pi) {
 *
 *        if(pi !=0) return Printable.NO_SUCH_PAGE;
 *
 *        Graphics2D g2d = (Graphics2D)g;
 *
 *        MolPrinter mp = new MolPrinter(m);
 *       
 *        mp.setScale(5);
 *        mp.paint(g2d,new Rectangle(50,50));
 *
 *        return Printable.PAGE_EXISTS;
 *     }
 *  }
 *
 *  PrinterJob pj=PrinterJob.getPrinterJob();
 *  pj.setPrintable(new MyPrintable());
 *
 *  if(pj.printDialog()) pj.print();
 *
 * </pre><br>
 *
 * Display options (like the scaling of atoms or the display of lone
 * pairs) are set the same way as the corresponding methods in MarvinView.
 * Likewise, the scaling of the molecule is computed in the same way for the
 * printed and the displayed picture. For correct printing, the size of the
 * Java canvas or the java.awt.print.PrinterJob object must also be
 * correctly set up. Note, however, that once the scaling, atom size, etc.
 * parameters have been set, the position, extents of the molecule can be
 * easily obtained from an appropriate method.
 */

@PublicApi
public class MolPrinter {

    /**
     * All rendering state (scale, display options, fonts, colors) lives in this painter or its
     * common settings; the class itself only holds the document.
     */
    private final MolPainter painter;

    /**
     * Replaced by every constructor, so this initial empty document only matters if no constructor
     * path sets one.
     */
    private MDocument document = new MDocument(new RgMolecule());


    /**
     * Create a new MolPrinter object.
     */
    public MolPrinter() {
        // Delegates with a null document, which takes the branch that installs an empty RgMolecule
        // document.
        this((MDocument)null);
    }

    /**
     * Create a new MolPrinter using the given Molecule as the molecule to be printed.
     *
     * @param molGraph The molecule to be displayed.
     */
    public MolPrinter(MoleculeGraph molGraph) {
        // A graph that already belongs to a document is printed with that whole document, so other
        // molecules or reaction parts in it are printed too; only an orphan graph gets a fresh
        // document of its own.
        this(molGraph != null
                ? molGraph.getDocument() != null
                        ? molGraph.getDocument()
                        : new MDocument(molGraph)
                : null
        );
    }

    /**
     * Creates a printer for a copy of the given document; a null document yields an empty one.
     */
    public MolPrinter(MDocument doc) {
        painter = new MolPainter(new MolPainterCommon());
        // Centralized painting is set before any bounds are computed, so later bounds and paints
        // use it.
        painter.setCentralized(true);
        if (doc != null) {
            // The document is cloned so that contraction and cleaning in initMol never modify the
            // caller's structure.
            setDocument(doc.cloneDocument());
            initMol();
            // Bounds must be computed after initMol, because cleaning may assign coordinates that
            // did not exist before.
            painter.setBoundsFor(getDocument());
        } else {
            setDocument(new MDocument(new RgMolecule()));
        }
    }

    public int getDispopts() {
        return painter.getCommon().getDispopts();
    }

    /**
     * Sets the display options (<CODE>dispopts</CODE>) of the MolPrinter. Note that using
     * this method might conflict with other method calls, e.g. {@link
     * MolPrinter#setAtomSymbolsVisible(boolean)}: consider using the other methods
     * instead.
     *
     * @param f display options integer.
     */
    public void setDispopts(int f) {
        // Display options can change label sizes and therefore extents, so bounds are recomputed
        // after each change.
        painter.getCommon().setDispopts(f);
        if (getDocument() != null) {
            painter.setBoundsFor(getDocument());
        }
    }

    /**
     * Sets the chosen bits of the display options (<CODE>dispopts</CODE>) attribute to
     * the corresponding bits of the argument.
     *
     * @param flags value of the display options.
     * @param mask mask for the diplay options attribute.
     */
    public void setDispopts(int flags, int mask) {
        int opts = painter.getCommon().getDispopts();

        // Clears the masked bits, then copies only the masked bits of flags. Example: opts 0b1010,
        // mask 0b0110, flags 0b0100 gives 0b1100.
        opts &= ~mask;
        opts |= flags & mask;

        // Routed through the single-argument setter so the bounds are refreshed as well.
        setDispopts(opts);
    }

    public int getDispoptsExt() {
        return painter.getCommon().getDispoptsExt();
    }

    public void setDispoptsExt(int flags) {
        // Extended options also affect extents, so bounds are refreshed the same way as for the
        // basic options.
        painter.getCommon().setDispoptsExt(flags);
        if (getDocument() != null) {
            painter.setBoundsFor(getDocument());
        }
    }

    public void setDispoptsExt(int flags, int mask) {
        int opts = painter.getCommon().getDispoptsExt();

        // Same masked merge as setDispopts(int, int): bits outside mask keep their current value.
        opts &= ~mask;
        opts |= flags & mask;

        setDispoptsExt(opts);
    }

    /**
     * Returns current scale (scaling factor) of the MolPrinter.
     * @return current scale of the MolPrinter as a double.
     * @see #setScale(double)
     */
    public double getScale() {
        return painter.getScale();
    }

    /**
     * Sets scale (scaling factor) of the MolPrinter. The scaling factor means the average bond length in pixels.
     *
     * @param s new scaling factor.
     * @see #getScale()
     */
    public void setScale(double s) {
        painter.setScale(s);
    }

    /**
     * Returns the maximum scaling ({@link #setScale(double)}), which would be used
     * to fit the current molecule to the given rectangle.
     * 
     * @param rect
     * @return the maximum scale factor
     */
    public double maxScale(Rectangle rect) {
        // Only width and height are used; the rectangle's position does not affect the scale.
        return painter.maxScale(new Dimension(rect.width, rect.height));
    }

    /**
     * Returns the maximum scaling ({@link #setScale(double)}), which would be used
     * to fit the current molecule to the given size.
     *
     * @param size
     * @return the maximum scale factor
     */
    public double maxScale(Dimension size) {
        return painter.maxScale(size);
    }

    /**
     * Returns the rectangle defined by the left upper and right lower corners
     * of the bounding boxes of molecules in MolPrinter
     * The return value of this method is independent of the scaling (ie. the
     * scale of the molecule for painting) of MolPrinter.
     * @param m Array of molecules.
     * @return Java Rectangle giving rectangle of the bounding box.
     *
     */
    public Rectangle getBoundingRectangle(MoleculeGraph[] m) {
        // Stays null until the first graph, so an empty array falls through to the zero-size
        // rectangle below.
        Rectangle2D r = null;

        for (MoleculeGraph mg : m) {
            if (r == null) {
                r = painter.getBoundsFor(mg);
            } else {
                // Grows the first bounds rectangle to cover each further graph's bounds.
                r.add(painter.getBoundsFor(mg));
            }
        }

        if (r != null) {
            // Converts to the smallest integer rectangle enclosing the double-precision bounds.
            return r.getBounds();
        }

        return new Rectangle(0, 0);
    }


    /**
     * Get current value of average atom size in points.
     *
     * @return current value of average atom size in points.
     * @see #setAtomSize(double)
     * 
     * @deprecated use {@link #getAtomSize()} instead
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public double getAtomsize() {
        return getAtomSize();
    }

    /**
     * Get current value of average atom size in points.
     *
     * @return current value of average atom size in points.
     * @see #setAtomSize(double)
     */
    public double getAtomSize() {
        return painter.getAtomSize();
    }

    /**
     * Sets the size of atom symbols. This method affects only the vertical size of atoms.
     *
     * @param size size = average size of the atom in the displayed picture in points (units of 1/72 inch). If size = 0, the option is switched off and atoms are scaled with bond lengths as usual.
     * @see #getAtomSize()
     * 
     * @deprecated use {@link #setAtomSize(double)} instead
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public synchronized void setAtomsize(double size) {
        setAtomSize(size);
    }

    /**
     * Sets the size of atom symbols. This method affects only the vertical size of atoms.
     * 
     * @param size average size of the atom in the displayed picture in points (units of 1/72 inch).
     *             If size = 0, the option is switched off and atoms are scaled with bond lengths as usual.
     * @see #getAtomSize()
     */
    public synchronized void setAtomSize(double size) {
        painter.setAtomSize(size);
    }

    /**
     * Gets the distance in pixels between the parallel lines in a
     * double bond/triple bond. The bonds are shortened by this amount,
     * so while the distance between the double bond lines is constant,
     * the double bonds become shorter with increasing scale.
     *
     * @return distance in pixels.
     * @see #setBondSpacing(double)
     */
    public double getBondSpacing() {
        return painter.getCommon().getBondSpacing();
    }

    /**
     * Gets the distance between adjacent hash marks when displaying
     * stereohashes in double/triple bonds. This is a constant distance
     * measured in pixels.
     *
     * @see #setBondHashSpacing(double)
     *
     * @return  space in pixels.
     */
    public double getBondHashSpacing() {
        return painter.getCommon().getBondHashSpacing();
    }

    /**
     * Returns the radius of the spheres used to represent atoms in the ball-and-stick
     * display mode, measured in Angstroms.  The ball radius affects only how the fluid
     * atoms are displayed, the stick display of solid atoms is not affected.
     *
     * @return ball radius in Angstroms.
     * @see #setBallRadius(double)
     */
    public double getBallRadius() {
        return painter.getCommon().getBallRadius();
    }

    /**
     * Setting the radius of spheres used when displaying atoms in ball-and-stick
     * representation.  The ball radius affects only how the fluid atoms are
     * displayed, the stick display of solid atoms is not affected.
     *
     * @see #getBallRadius()
     * @param r new ball radius
     */
    public void setBallRadius(double r) {
        painter.getCommon().setBallRadius(r);
    }

    /**
     * Gets the width of lines used to draw bonds. Unit: point (1/72 inch).
     *
     * @return line width.
     */
    public double getStickThickness() {
        return painter.getCommon().getStickThickness();
    }

    /**
     * Sets the width of lines used to draw bonds.
     *
     * @see #getStickThickness()
     * @param thickness displayed stick thickness in points.
     */
    public void setStickThickness(double thickness) {
        painter.getCommon().setStickThickness(thickness);
    }
    
    /**
     * Tells whether peptide colouring is on or off.
     *
     * @return <code><B>true</B></code> if peptide colouring is on
     *         <code><B>false</B></code> if it is off.
     * @see #setAminoAcidBondColoringEnabled(boolean)
     */
    public boolean isAminoAcidBondColoringEnabled() {
        return painter.getCommon().isAminoAcidBondColoringEnabled();
    }

    /**
     * Turns peptide colouring on or off.
     * If set to <code><B>true</B></code>, peptide chains will be coloured according to the
     * amino acid they represent.
     * @param peptide_on <code><B>true</B></code> will turn on peptide colouring
     *                   <code><B>false</B></code> will turn it off
     * @see #isAminoAcidBondColoringEnabled()
     */
    public void setAminoAcidBondColoringEnabled(boolean peptide_on) {
        painter.getCommon().setAminoAcidBondColoringEnabled(peptide_on);
    }

    /**
     * Tells whether absolute labels (e.g., R1', R3'...) are shown in the picture or not.
     *
     * @return boolean, <code><B>true</B></code> if these labels are displayed.
     */
    public boolean isAbsoluteLabelsVisible() {
        return painter.getCommon().isAbsLabelVisible();
    }

    /**
     * Sets absolute peptide labels (e.g., R1', R3'...) on or off.
     *
     * @param labels_on if <code><B>true</B></code> these labels will be displayed, if <code><B>false</B></code> they won't.
     */
    public void setAbsoluteLabelsVisible(boolean labels_on) {
        painter.getCommon().setAbsLabelVisible(labels_on);
    }


    /**
     * Sets peptide display to one letter, three letter or no special display at all.
     *
     * @param s "1-letter", "3-letter" or "off".
     */

    public void setPeptideDisplay(String s) {
        painter.getCommon().setPeptideDisplaySettings(s);
    }


    /**
     * Tells whether peptide display is set to one letter.
     *
     * @return <code><B>true</B></code> if peptide display is set to one letter.
     * @see #setPeptideDisplay(String)
     */


    public boolean isOneLetterPeptideDisplay() {
        return painter.getCommon().isOneLetterPeptideDisplay();
    }


    /**
     * Tells whether peptide display is set to three letters.
     *
     * @return <code><B>true</B></code> if peptide display is set to three letters.
     * @see #setPeptideDisplay(String)
     */

    public boolean isThreeLetterPeptideDisplay() {
        return painter.getCommon().isThreeLetterPeptideDisplay();
    }


    /**
     * Turns the display of R-group definitions on or off.
     * @param rg if <code><B>true</B></code> R-groups will be displayed.
     * @see #isRgroupsVisible()
     */

    public void setRgroupsVisible(boolean rg) {
        painter.getCommon().setRgDefinitionVisible(rg);
    }


    /**
     * Tells whether definitions of R-groups are shown or not.
     *
     * @return <code><B>true</B></code> if R-groups are shown
     * @see #setRgroupsVisible(boolean)
     */
    public boolean isRgroupsVisible() {
        return painter.getCommon().isRgDefinitionVisible();
    }

    /**
     * Sets the style of the AnyBond query bond.
     *
     * @param s <code>String</code> style of the anybond.
     */
    public void setAnyBondStyles(String s) {
        painter.getCommon().setAnyBond(s);
    }

    /**
     * Gets the string representation of the type of the AnyBond query bond.
     *
     * @return a <code>String</code> representing the type of the anybond.
     */
    public String getAnyBondStyles() {
        return painter.getCommon().getAnyBond();
    }

    /**
     * Sets the way how lone pairs are drawn: in the form of "^" or as a line.
     *
     * @param sw If set to <code><B>true</B></code>, lone pairs will always be drawn as lines.
     *             If set to <code><B>false</B></code> (default value), they will be drawn in the form of "V" or, if impossible, as a line.
     * @see #isLonePairAsLine()
     */
    public void setLonePairAsLine(boolean sw) {
        painter.getCommon().setLonePairsAsLine(sw);
    }

    /**
     * Tells whether Lone pairs are drawn as a line or in the form of "^".
     *
     * @return <code><B>true</B></code> if Lone pairs are drawn as line, <code><B>false</B></code> if they are drawn in the form of "^" (default).
     * @see #setLonePairAsLine(boolean)
     */
    public boolean isLonePairAsLine() {
        return painter.getCommon().isLonePairsAsLine();
    }

    /**
     * Turns the way charges are represented in the display on or off.
     *
     * @param b <code><B>true</B></code> indicates that charges should be represented with a circle around the sign
     *           <code><B>false</B></code> indicates that they should be represented with the sign alone, without the circle (default)
     * @see #isChargeWithCircle()
     */
    public void setChargeWithCircle(boolean b) {
        painter.getCommon().setChargeWithCircle(b);
    }


    /**
     * Tells whether charges are presented alone or according to the setting in <code>setChargeWithCircle(boolean)</code>.
     *
     * @return <code><B>true</B></code> if charges are always represented by circles, <code><B>false</B></code> otherwise.
     */
    public boolean isChargeWithCircle() {
        return painter.getCommon().isChargeWithCircle();
    }

    /**
     * Returns the font used to display charges.
     *
     * @return <code>Font</code> object
     */
    public Font getChargeFont() {
        return painter.getCommon().getBaseFontSettings().getFont();
    }

    /**
     * Sets the font used for charges, which are subject to resizings depending on bond length.
     *
     * @param f <code>Font</code>
     * @see #getChargeFont()
     * 
     * @deprecated scheduled for removal
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public void setChargeFont(Font f) {
        painter.getCommon().setChargeFont(f, null);
    }

    /**
     * Returns the size of the font used to show charge signs in units of the bond length.
     *
     * @return <code>double</code> number
     * 
     * @deprecated scheduled for removal
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public double getChargeFontSize() {
        return painter.getCommon().getChargeFontSize();
    }

    /**
     * Returns the width of the wires in the "wire" display mode, measured in Angstroms.
     *
     * @return thickness of the wires in Angstroms.
     * @see #setWireThickness(double)
     */
    public double getWireThickness() {
        return painter.getCommon().getWireThickness();
    }


    /**
     * Setting the width of the wires in the "wire" display mode, measured in Angstoms.
     * @see #getWireThickness()
     * @param thickness specified wire thickness in Angstroms.
     */
    public void setWireThickness(double thickness) {
        painter.getCommon().setWireThickness(thickness);
    }

    /**
     * Sets the distance in pixels between the parallel lines in a double bond/triple bond.
     *
     * @param w distance in Pixels.
     * @see #getBondSpacing()
     */
    public void setBondSpacing(double w) {
        painter.getCommon().setBondSpacing(w);
    }

    /**
     * Sets the distance between adjacent hash marks when displaying stereohashes in double/triple bonds.
     *
     * @param w  distance in Pixels.
     * @see #getBondHashSpacing()
     */
    public void setBondHashSpacing(double w) {
        painter.getCommon().setBondHashSpacing(w);
    }

    /**
     * Gets the string representation of the implicit hydrogen display mode.
     * @return   <CODE>String</CODE> of the implicit hydrogen display mode
     * @see #setImplicitH(String)
     */
    public String getImplicitH() {
        return painter.getCommon().getImplicitH();
    }

    /**
     * Sets the implicit hydrogen display mode.
     *
     * @param Hmode  <CODE>String</CODE> giving the display mode: "auto", "always" or "never".
     * @see #getImplicitH
     */
    public void setImplicitH(String Hmode) {
        painter.getCommon().setImplicitH(Hmode);
    }

    /**
     * Returns the actual coloring scheme for the Atom Set display.
     * @return <code>String</code> actual coloring scheme
     * @see #setColorScheme(String)
     */
    public String getColorScheme() {
        return painter.getCommon().getColorScheme();
    }

    /**
     * Sets the coloring scheme to use in painting Molecules. The coloring scheme can be set to white/black/mono to
     * paint the atoms with the specified color; custom1, customHL to customHL5 to paint according to the colors set in
     * the custom settings files; or default to paint with the usual colors for the atom types.
     *
     * @param scheme <CODE>String</CODE> to select the color. The values are: white, black, mono, default, custom1,
     * cutomHL, customHL1, customHL2, customHL3, customHL4 or customHL5.
     * @see #getColorScheme()
     */
    public void setColorScheme(String scheme) {
        painter.getCommon().setColorScheme(scheme);
    }

    /**
     * Tells whether Set color scheme is enabled or not.
     *
     * @return <code><B>true</B></code> if Set color scheme is enabled, <code><B>false</B></code> otherwise.
     */
    public boolean isSetColoringEnabled() {
        return painter.getCommon().isSetColoringEnabled();
    }


    /**
     * Turns the Set color scheme on or off.
     *
     * @param on if <CODE><B>true</B></CODE>, turns on Set coloring.
     * @see #isSetColoringEnabled
     */
    public void setSetColoringEnabled(boolean on) {
        painter.getCommon().setSetColoringEnabled(on);
    }

    /**
     * Returns the type of rendering used when displaying molecules.
     *
     * @return Current type of rendering.
     * @see #setRendering
     */
    public String getRendering() {
        return painter.getCommon().getRenderingStyle().toString();
    }


    /**
     * Sets the type of rendering of the painted molecules.
     *
     * @param rendering The type of rendering.
     * @see #getRendering
     */
    public void setRendering(String rendering) {
        painter.getCommon().setRenderingStyle(RenderingStyle.toRenderingStyle(rendering));
    }

    /**
     * Gets the background color of the panel used to display the molecule.
     *
     * @return the current color of the background.
     */
    public Color getBackgroundColor() {
        return painter.getBackground();
    }

    /**
     * Change the background color of the panel used to display the molecule to the specified one.
     *
     * @param color new background color.
     */
    public void setBackgroundColor(Color color) {
        painter.setBackground(color);
    }

    /**
     * Tells whether element symbols are shown in the picture or not.
     *
     * @return boolean, <CODE><B>true</B></CODE> if atom symbols are displayed.
     * @see #setAtomSymbolsVisible(boolean)
     */
    public boolean isAtomSymbolsVisible() {
        // Bit 0x400 of the display options holds atom symbol visibility, shared with setDispopts,
        // so a later setDispopts call can override it.
        return (getDispopts() & 0x400) != 0;
    }

    /**
     * Sets the visibility of atom symbols, i.e. element names.
     *
     * @param avis if <CODE><B>true</B></CODE>, atom symbols will be displayed,
     *             <CODE><B>false</B></CODE> otherwise.
     * @see #isAtomSymbolsVisible
     */
    public void setAtomSymbolsVisible(boolean avis) {
        int h = avis ? 0x400 : 0;

        // Only bit 0x400 is changed; all other display option bits are preserved.
        setDispopts((getDispopts() & ~0x400) | h);
    }

    /**
     * Sets the visibility of atom numbers.
     *
     * @param visible  if <CODE><B>true</B></CODE>, atom numbers will be displayed, otherwise they will not.
     * @see #isAtomNumbersVisible
     * @deprecated This method is deprecated in favour of the <code>setAtomNumberingType(int)</code> type: You can set label type to 0 to see no ulabel,
     * and to a nonzero value to see whichever ulabel is displayed in the molecule.
     * @see #setAtomNumberingType(int)
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public void setAtomNumbersVisible(boolean visible) {
        // Any visible value maps to numbering type 1, so a previously chosen nonzero type is lost.
        painter.getCommon().setAtomNumberingType(visible ? 1 : 0);
    }

    /**
     * Tells whether numbering of atoms is shown or not.
     *
     * @return <CODE><B>true</B></CODE> if semantic atom numbers are shown, <CODE><B>false</B></CODE> if they are not.
     * @deprecated If the atom numbering type is not zero, the ulabels (numbers) are displayed.
     *             If you want to know which specific type is shown, call MolPrinter.getAtomNumberingType().
     * @see #setAtomNumberingType(int)
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public boolean isAtomNumbersVisible() {
        // Every positive numbering type counts as visible.
        return painter.getCommon().getAtomNumberingType() > 0;
    }

    /**
     * Sets the type of the displayed atom numbers.
     *
     * @param b type of atom numbering.
     * @see #getAtomNumberingType()
     */
    public void setAtomNumberingType(int b) {
        painter.getCommon().setAtomNumberingType(b);
    }

    /**
     * The type of atom numbers displayed.
     *
     * @return <CODE>int</CODE> atom numbering type.
     * @see #setAtomNumberingType(int)
     */
    public int getAtomNumberingType() {
        return painter.getCommon().getAtomNumberingType();
    }

    /**
     * Sets the visibility of atom mapping in case of reactions.
     *
     * @param mapping <CODE><B>true</B></CODE> to show atom mapping
     */
    public void setAtomMappingVisible(boolean mapping) {
        painter.getCommon().setAtomMappingVisible(mapping);
    }


    /**
     * Tells whether atom mapping is shown or not in case of reactions.
     *
     * @return <CODE><B>true</B></CODE> if atom mapping is shown, <CODE><B>false</B></CODE> otherwise.
     */
    public boolean isAtomMappingVisible() {
        return painter.getCommon().isAtomMappingVisible();
    }

    /**
     * Defines stereo parity information (stereo geometry, aromatic C and N hydrogens) of atoms.
     * @return <CODE>int</CODE> value of the stereo parity information.
     */
    public int getChiralitySupport() {
        return painter.getCommon().getChiralitySupport();
    }


    /**
     * Defines stereo parity information (stereo geometry, aromatic C and N hydrogens) of atoms.
     *
     * @param csup <CODE>int</CODE> value of the stereo parity information.
     * @see #getChiralitySupport
     */
    public synchronized void setChiralitySupport(int csup) {
        // chirality support occupies bits 14-15 of the display options
        setDispopts(getDispopts() & ~0xc000 | (csup) << 14);
    }

    /**
     * Tells whether EZ labels are shown on molecules by default or not.
     *
     * @return <CODE><B>true</B></CODE> if EZ labels are shown, <CODE><B>false</B></CODE> otherwise.
     * @see #setEZLabelsVisible(boolean)
     * @see #isEZLabelsVisible
     * @deprecated use {@link #isEZLabelsVisible} instead
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public boolean isEzVisible() {
        return isEZLabelsVisible();
    }

    /**
     * The default display mode of EZ labels.
     *
     * @param ezvis <CODE><B>true</B></CODE> to switch on EZ labels, <CODE><B>false</B></CODE> to switch them off.
     * @see #isEZLabelsVisible()
     * @see #setEZLabelsVisible(boolean)
     * @deprecated use {@link #setEZLabelsVisible} instead
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public void setEzVisible(boolean ezvis) {
        setEZLabelsVisible(ezvis);
    }

    /**
     * Tells whether EZ labels are shown on molecules by default or not.
     *
     * @return <CODE><B>true</B></CODE> if EZ labels are shown, <CODE><B>false</B></CODE> otherwise.
     * @see #setEZLabelsVisible(boolean)
     */
    public boolean isEZLabelsVisible() {
        // Bit 0x10000 of the display options holds E/Z label visibility.
        return (getDispopts() & 0x10000) != 0;
    }


    /**
     * Sets the visibility of E/Z labels or T/C labels
     *
     * @param ezvis <CODE><B>true</B></CODE> to switch on EZ labels, <CODE><B>false</B></CODE> to switch them off.
     * @see #isEZLabelsVisible()
     */

    public void setEZLabelsVisible(boolean ezvis) {
        int h = ezvis ? 0x10000 : 0;

        // Only bit 0x10000 is replaced; other option bits are kept.
        setDispopts((getDispopts() & ~0x10000) | h);
    }


    /**
     * Tells whether MP labels are shown on molecules by default or not.
     *
     * @return <CODE><B>true</B></CODE> if MP labels are shown, <CODE><B>false</B></CODE> otherwise.
     * @see #setMPLabelsVisible(boolean)
     */
    public boolean isMPLabelsVisible() {
        return painter.getCommon().isMPVisible();
    }


    /**
     * Sets the visibility of MP labels
     *
     * @param mpvis <CODE><B>true</B></CODE> to switch on MP labels, <CODE><B>false</B></CODE> to switch them off.
     * @see #isMPLabelsVisible()
     */
    public void setMPLabelsVisible(boolean mpvis) {
        painter.getCommon().setMPVisible(mpvis);
    }

    /**
     * Tells whether lone pairs are visible.
     *
     * @return <code><B>true</B></code> means that the Lone Pairs will be drawn.
     * <code><B>false</B></code> means the opposite.
     * @see #setLonePairsVisible(boolean)
     */
    public boolean isLonePairsVisible() {
        return painter.getCommon().areLonePairsVisible();
    }


    /**
     * Setting the visibility of lone pairs on the molecular image.
     *
     * @param b <code><B>true</B></code> means that the Lone Pairs will be drawn.
     *          <code><B>false</B></code> means the opposite.
     * @see #isLonePairsVisible()
     */
    public void setLonePairsVisible(boolean b) {
        painter.getCommon().setLonePairsVisible(b);
    }

    /**
     * Tells whether lone pairs are automatically calculated or not.
     *
     * @return <code><B>true</B></code> if lone pairs are automatically calculated, <code><B>false</B></code> otherwise.
     * @see #setLonePairsAutoCalculated(boolean)
     */
    public boolean isLonePairsAutoCalculated() {
        return painter.getCommon().areLonePairsAutoCalc();
    }


    /**
     * Setting the automatic calculation of lone pairs.
     *
     * @see #setLonePairsVisible
     * @param v if true, lone pairs will be automatically calculated.
     */
    public synchronized void setLonePairsAutoCalculated(boolean v) {
        painter.getCommon().setLonePairsAutoCalc(v);
    }

    /**
     * Gets the display mode of carbons.
     *
     * @return  visibility of carbons. A String equal to one of the following: "except syms","all","in chains","none".
     * @see #setCarbonVisibility(String)
     */
    public String getCarbonVisibility() {
        return painter.getCommon().getCarbonVisibility();
    }


    /**
     * Sets the display mode of carbons.
     *
     * @see #getCarbonVisibility()
     * @param s The visibility of C atoms. Its value can be "except syms",
     * "all", "in chains" or "none".
     */
    public void setCarbonVisibility(String s) {
        painter.getCommon().setCarbonVisibility(s);
    }

    /**
     * Tells whether transparent background for is set in MolPrinter.
     *
     * @return <CODE>boolean</CODE>, <CODE><B>true</B></CODE> if transparent mode is set.
     */
    public boolean isTransparent() {
        return painter.isTransparent();
    }


    /**
     * Sets the transparency for the panel that prints the molecules. If transparent mode is set, the background color becomes transparent.
     *
     * @param transparency Set transparent mode on/off. If transparency == true, then the background color becomes transparent.
     */
    public void setTransparent(boolean transparency) {
        painter.setTransparent(transparency);
    }


    /**
     * Tells whether valence errors and stereo errors are shown or not.
     *
     * @return <code><B>true</B></code> if errors are shown
     * @see #setValenceErrorVisible(boolean)
     */
    public boolean isValenceErrorvisible() {
        return painter.getCommon().isValenceErrorVisible();
    }

    /**
     * Sets the visibility of valence errors and stereo errors.
     *
     * @param errors if <code><B>true</B></code>, valence errors and stereo errors will be shown.
     * @see #isValenceErrorvisible()
     */
    public void setValenceErrorVisible(boolean errors) {
        // Both flags are switched together so valence and stereo errors are shown or hidden as
        // one.
        painter.getCommon().setValenceErrorVisible(errors);
        painter.getCommon().setErrorVisible(errors);
    }

    /**
     * Gets if the ligand numbering and special color scheme is enabled.
     *
     * @return enabled/disabled.
     * @see #setLigandOrderVisibility(String)
     */
    public String getLigandOrderVisibility() {
        return painter.getCommon().getLigandOrderVisibility();
    }


    /**
     * Sets if the ligand numbering and special color scheme is enabled.
     *
     * @param s Can be enabled/disabled.
     * @see #getLigandOrderVisibility()
     */
    public void setLigandOrderVisibility(String s) {
        painter.getCommon().setLigandOrderVisibility(s);
    }

    /**
     * Tells whether atom properties are visible or not.
     *
     * @return <code><B>true</B></code> if properties are visible, <code><B>false</B></code> otherwise.
     * @see #setAtomPropertiesVisible(boolean)
     */
    public boolean isAtomPropertiesVisible() {
        return painter.getCommon().isAtomPropertiesVisible();
    }

    /**
     * Sets the visibility of the atom-attached properties.
     *
     * @param b if set to <code><B>true</B></code>, the atom-attached properties will be shown, if set to <code><B>false</B></code>, the atom-attached properties will not be shown.
     * @see #isAtomPropertiesVisible()
     */
    public synchronized void setAtomPropertiesVisible(boolean b) {
        painter.getCommon().setAtomPropertiesVisible(b);
    }

    /**
     * Tells whether R-group logic is visible or not.
     *
     * @return <code><B>true</B></code> if R-group logics are shown
     * @see #setRLogicVisible(boolean)
     */
    public boolean isRLogicVisible() {
        return painter.getCommon().isRLogicVisible();
    }

    /**
     * Specifies whether the R-logics are visible on the displayed molecule or not.
     *
     * @param b If false, logics are hidden, if true they are shown.
     * @see #isRLogicVisible()
     */
    public synchronized void setRLogicVisible(boolean b) {
        painter.getCommon().setRLogicVisible(b);
    }

    /**
     * Tells whether Valence properties are visible or not.
     *
     * @return <code><B>true</B></code> if properties are visible, <code><B>false</B></code> otherwise.
     * @see #setValencePropertyVisible(boolean)
     */
    public boolean isValencePropertyVisible() {
        return painter.getCommon().isValencePropertyVisible();
    }

    /**
     * Sets the visibility of the valence properties.
     *
     * @param b if set to <code><B>true</B></code>, the valence properties will be shown, if set to <code><B>false</B></code>, the valence properties will not be shown.
     * @see #isValencePropertyVisible()
     */
    public synchronized void setValencePropertyVisible(boolean b) {
        painter.getCommon().setValencePropertyVisible(b);
    }

    /**
     * Tells whether attachment point labels are visible or not.
     *
     * @return <code><B>true</B></code> if attachment points are visible, <code><B>false</B></code> otherwise.
     * @see #setAttachmentPointsVisible(boolean)
     */
    public boolean areAttachmentPointsVisible() {
        return painter.getCommon().areAttachmentPointsVisible();
    }

    /**
     * Sets whether attachment point labels are visible or not.
     *
     * @see #areAttachmentPointsVisible()
     * @param b if true the labels are shown, if false the attachment point labels are hidden
     */
    public void setAttachmentPointsVisible(boolean b) {
        painter.getCommon().setAttachmentPointsVisible(b);
    }

    /**
     * Tells whether ligand number error warnings for amino acid sequences are visible or not.
     *
     * @return <code><B>true</B></code> if warnings are visible, <code><B>false</B></code> otherwise.
     * @see #setLigandErrorVisible(boolean)
     */
    public boolean isLigandErrorVisible() {
        return painter.getCommon().isLigandErrorVisible();
    }


    /**
     * Sets visibility of ligand number error warnings for amino acid sequences.
     *
     * @param b if set to <code><B>true</B></code>, ligand error warnings will be shown
     *          if set to <code><B>false</B></code>, they won't.
     * @see #isLigandErrorVisible()
     */
    public synchronized void setLigandErrorVisible(boolean b) {
        painter.getCommon().setLigandErrorVisible(b);
    }

    /**
     * Defines how metal-ligand coordination bonds are drawn.
     *
     * @return the style of the metal-ligand coordination bonds.
     */
    public synchronized String getCoordinateBondStyle() {
        return painter.getCommon().getCoordinateBondStyle();
    }


    /**
     * Sets the display options controlling the style and metal-ligand coordination, ligand number visibility of metal atoms.
     *
     * @param q Definition of how metal-ligand coordination bonds are drawn. The possible values are defined in beldetia.marvin.paint.ToDisplay:
     * <ul>
     * <li> "none" (ToDisplay.CBOND_NONE): Do not show coordination bonds.
     * <li> "line" (ToDisplay.CBOND_LINES): Coordination bonds are drawn as straight lines.
     * <li> "line and number" (ToDisplay.CBOND_LINES_AND_NUMBERS): Coordination bonds are drawn as straight lines and the ligand number of the central atom is displayed.
     * <li> "hash" (ToDisplay.CBOND_DASHES): Coordination bonds are drawn as dashes and centers are displayed as normal atoms.
     * <li> "hash and colon" (ToDisplay.CBOND_DASHES_AND_COLON): Coordination bonds are drawn as dashes and centers are displayed as"M:".
     * </ul>
     */
    public synchronized void setCoordinateBondStyle(String q) {
        painter.getCommon().setCoordinateBondStyle(q);
    }


    /**
     * Gets the type of display of atoms involved in more than one coordination bond. Possible values are defined in beldetia.marvin.paint.ToDisplay.
     *
     * @return  style of coordination bonds at multicenters.
     */
    public synchronized String getCoordinateBondStyleAtMulticenter() {
        return painter.getCommon().getCoordinateBondStyleAtMulticenter();
    }


    /**
     * Sets type of display for atoms involved in more than one coordination bonds. Possible values are defined in beldetia.marvin.paint.ToDisplay.
     *
     * @param q type of display of coordination bonds at multicenters. Add the string values together to set more options:
     * <ul>
     *  <li> <b>Center display</b>: <ul>
     *          <li> "show number and symbol" (ToDisplay.CBOND_NUMBER_SYMBOL): show ligand number and atom symbol.
     *          <li> "show number" (ToDisplay.CBOND_NUMBER): show ligand number.
     *          <li> "show symbol" (ToDisplay.CBOND_SYMBOL): show atom symbol.
     *          <li> "hide number and symbol" (ToDisplay.CBOND_NO_NUMBER_NO_SYMBOL): hide ligand number and atom symbol.
     *    </ul>
     *  <li> <b>Coordination bonds display</b>: <ul>
     *          <li> "show" (ToDisplay.CBOND_SHOW): coordination bonds are visible.
     *          <li> "hide" (ToDisplay.CBOND_HIDE): coordination bonds are hidden.
     *    </ul>
     * </ul>
     */
    public synchronized void setCoordinateBondStyleAtMulticenter(String q) {
        painter.getCommon().setCoordinateBondStyleAtMulticenter(q);
    }


    /**
     * Sets the painted molecule to the given molecule.
     *
     * @param molecule the molecule to set.
     */
    public void setMol(Molecule molecule) {
        // A null molecule clears the printer to an empty document rather than failing.
        if (molecule == null) {
            setDocument(new MDocument(new RgMolecule()));
        } else if (molecule.getDocument() != null) {
            // A molecule that belongs to a document is handled as that document, so the whole
            // document is copied and printed.
            setDoc(molecule.getDocument());
        } else {
            // The molecule is cloned so contraction and cleaning do not alter the caller's object.
            Molecule clone = molecule.clone();

            setDocument(new MDocument(clone));
            initMol();
            painter.setBoundsFor(getDocument());
        }
    }

    /**
     * Sets the painted template to the given template.
     * NOTE: If the input template refers to the molecule, the document of the molecule must be set!
     *
     * @param molecule the molecule to set.
     */
    public void setMolTemplate(Molecule molecule) {

        setMol(molecule);
        // Bounds are recomputed from the template molecule itself with the second flag false,
        // replacing those computed for the document by setMol.
        painter.setBoundsFor(molecule, false);

    }

    /**
     * Sets the painted molecule to the molecule given in the parameter String.
     *
     * @param molfile a <CODE>String</CODE> representation of the
     * <CODE>Molecule</CODE> the painter will display.
     */
    public void setMol(String molfile) throws MolFormatException {
        // Only the bytes of the string are passed, using the platform default charset. A null
        // result from the import is replaced by an empty document.
        MDocument imported = MolImporter.importDoc(molfile.getBytes());
        setDocument(imported != null ? imported : new MDocument(new RgMolecule()));
        // Unlike setDoc this path does not run initMol, so an imported structure without
        // coordinates is not cleaned here; Sgroups are contracted only when none is contracted
        // yet.
        if (getDocument().getMainMoleculeGraph() instanceof Molecule) {
            Molecule mol = (Molecule) getDocument().getMainMoleculeGraph();
            if (mol != null) {
                if (!mol.hasContractedSgroup()) {
                    mol.contractSgroups();
                }
            }
        }
        painter.setBoundsFor(getDocument());
    }

    /**
     * Sets the painted molecule to the molecule found in the <CODE>MDocument</CODE>
     * object given in the parameter.
     *
     * @param doc the document containing the molecule.
     */
    public void setDoc(MDocument doc) {
        if (doc == null) {
            setDocument(new MDocument(new RgMolecule()));
        } else {
            // The document is cloned so that later preparation does not modify the caller's
            // document.
            setDocument(doc.cloneDocument());
            initMol();
            painter.setBoundsFor(getDocument());
        }
    }

    /**
     * Called after molecules have been set to this object.
     */
    private void initMol() {
        // Prepares the current document for painting: contracts Sgroups and adds coordinates when
        // there are none.
        MoleculeGraph mg = getDocument().getMainMoleculeGraph();
        Molecule mol;

        if ((mg instanceof Molecule) && (((Molecule)mg).getSgroupCount() != 0)) {
            mol = (Molecule)mg;
            // Sgroups are shown contracted, as in the graphical views.
            GUIContracter.setContracted(mol);
        }
        // A dimension of 0 means the structure has no coordinates, so it is cleaned to get a 2D
        // layout before bounds are computed.
        if (mg.getDim() == 0) {
            CleanHelper cleanHelper = CleanHelper.createNonInteractive();
            cleanHelper.clean(mg);
            // The non-interactive helper is closed right after the single clean call.
            cleanHelper.close();
        }
    }

    /**
     * Paints the molecule in an area of a screen. Nothing is painted if the graphics
     * is not a <CODE>Graphics2D</CODE>.
     *
     * @param g <CODE>Graphics</CODE> object to print on.
     * @param r Rectangle specifying the area to use on the <CODE>Graphics</CODE> object.
     */
    public void paint(Graphics g, Rectangle r) {
        // Any other Graphics implementation is silently ignored.
        if (g instanceof Graphics2D) {
            paint((Graphics2D)g, r);
        }
    }


    /**
     * Paints the molecule in an area of a screen.
     *
     * @param g <CODE>Graphics2D</CODE> object to print on.
     * @param r Rectangle specifying the area to use on the <CODE>Graphics2D</CODE> object.
     */
    public void paint(Graphics2D g, Rectangle r) {
        // The child graphics is translated and clipped to r, so the painter draws at origin 0,0
        // within r's width and height.
        Graphics2D g2 = (Graphics2D)g.create(r.x, r.y, r.width, r.height);

        // The screen size must be set before painting, because fitting and centering depend on it.
        painter.setScreen(new Dimension(r.width, r.height));

        painter.paintDocument(g2, getDocument());
        // Only the child graphics is disposed; the caller's graphics stays usable.
        g2.dispose();
    }

    /**
     * Paints the molecule on the specified graphics with the given size.
     * @param graphics Graphics to print the molecule on
     * @param size graphics size
     */
    public void paint(Graphics2D graphics, Dimension size) {
        // Sizes are truncated to int. Example: 100.9 by 50.2 paints in a 100 by 50 area at the
        // origin.
        paint(graphics, new Rectangle(0, 0, (int)size.getWidth(), (int)size.getHeight()));
    }

    /**
     * Gets the distance in pixels between the parallel lines in a double bond/triple bond. The bonds are shortened by this amount.
     *
     * @return distance in pixels.
     * @deprecated use {@link #getBondSpacing()} instead
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public double getBondWidth() {
        return getBondSpacing();
    }

    /**
     * Sets the distance in pixels between the parallel lines in a double bond/triple bond.
     *
     * @param w distance in Pixels.
     * @see #getBondSpacing()
     * @deprecated use {@link #setBondSpacing(double)} instead
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public void setBondWidth(double w) {
        setBondSpacing(w);
    }

    /**
     * Gets the coordinates of a point given in molecule coordinates for a specified MolPrinter after a molecule was painted by the method <code>Paint</code>
     *
     * @param molcoords Point given in molecule coordinates.
     * @param scrcoords Java Point for the screen coordinates.
     * @see #paint
     */
    public void molToScreenCoords(DPoint3 molcoords, Point2D scrcoords) {
        // Works on a copy so the caller's point is not changed by the transform.
        DPoint3 p = new DPoint3(molcoords);

        // The result reflects the scale and screen of the last paint, so it is meaningful only
        // after paint has been called.
        painter.calcGP(p);

        scrcoords.setLocation(p.x, p.y);
    }

    /**
     * Has no effect.
     *
     * @param a ignored.
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public void setExplicitH(boolean a) {
    }


    /**
     * Tells whether explicit hydrogens are shown.
     *
     * @return always <CODE><B>true</B></CODE>.
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public boolean isExplicitHVisible() {
        return true;
    }

    /**
     * Has no effect.
     *
     * @param ehvis ignored.
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public void setExplicitHVisible(boolean ehvis) {
    }

    /**
     * Gets the quality (antialiasing) of the displayed picture.
     *
     * @return always 1.
     * @see #setDisplayQuality(int)
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public int getDisplayQuality() {
        return 1;
    }

    /**
     * Has no effect.
     *
     * @see #getDisplayQuality()
     * @param q ignored.
     */
    @Deprecated(forRemoval=true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public void setDisplayQuality(int q) {
    }


    /**
     * Returns boolean information whether to show lengths of bonds.
     *
     * @return boolean, <CODE><B>true</B></CODE> if bondlength is visible, <CODE><B>false</B></CODE> if it is not.
     * @see #setBondLengthVisible(boolean)
     */
    public boolean isBondLengthVisible() {
        return painter.getCommon().isBondLengthVisible();
    }


    /**
     * Sets the visibility of the appropriate bond lengths to be shown.
     *
     * @param cbond if <CODE><B>true</B></CODE>, the involved bond lengths will be shown,
     *              otherwise they will not be shown.
     * @see #isBondLengthVisible()
     */
    public void setBondLengthVisible(boolean cbond) {
        painter.getCommon().setBondLengthVisible(cbond);
    }

    /**
     * Tells whether graph invariants will be shown for molecules or not.
     *
     * @return boolean, <CODE><B>true</B></CODE> if the labels are displayed.
     * @see #setGraphInvariantVisible(boolean)
     */
    public boolean isGraphInvariantVisible() {
        return painter.getCommon().isGrinvVisible();
    }


    /**
     * Setting the display of graph invariants
     *
     * @param visible if <CODE><B>true</B></CODE>, the graph invariants will be displayed, otherwise they won't.
     * @see #isGraphInvariantVisible()
     */
    public void setGraphInvariantVisible(boolean visible) {
        painter.getCommon().setGrinvVisible(visible);
    }


    /**
     * Tells the way 3D perspective is applied for double wedge bonds.
     *
     * @return How to apply 3D perspective for wedge bond. It can be "narrow", "narrow with thick line", "narrow with dashed
     *         line", or "uniform".
     * @see #setDownWedge(String)
     */

    public String getDownWedge() {
        return painter.getCommon().getDownWedge();
    }


    /**
     * Setting the way of displaying of 3D perspective for double wedge bonds.
     *
     * @param down Needs a string value of "narrow", "narrow with thick line", "narrow with dashed line", or "uniform"
     * @see #getDownWedge()
     */

    public void setDownWedge(String down) {
        painter.getCommon().setDownWedge(down);
    }

    /**
     * Sets the desired mean bondlength. The common scale will be modified with the corresponding value.
     *
     * @param bondl The given value of the mean bondlength in pixels.
     * @see #getBondLength()
     */
    public void setBondLength(double bondl) {
        painter.setBondLength(bondl);
    }

    /**
     * Gets the mean bondlength of the current molecule.
     *
     * @return The value of the mean bondlength in pixels.
     * @see #setBondLength(double)
     */
    public double getBondLength() {
        return painter.getCommon().getBondLength();
    }


    private MDocument getDocument() {
        return document;
    }


    private MDocument setDocument(MDocument document) {
        // The reaction fix runs before the document is stored, and the Sgroup repair after, so
        // every document set here gets both. A null document fails here, which is why callers pass
        // an empty document instead of null.
        ReactionEditUtils.fixReaction(document.getPrimaryMolecule(), true);
        this.document = document;
        repairSgroups(document);
        // Returning the argument lets callers test and use it in one expression.
        return document;
    }

    /**
     * Repairs *formatted* abbreviations when needed.
     * @param doc document to be fixed.
     */
    private void repairSgroups(MDocument doc) {
        // Guards against a null document or a null molecule list; each molecule is fixed in turn.
        if ((doc != null) && (doc.getAllMolecules() != null)) {
            for (Molecule mol : doc.getAllMolecules()) {
                ImportUtil.fixAbbreviation(mol);
            }
        }
    }

    /**
     * Sets the ratio of the bold bond width related to the current bond width
     * 
     * @param ratio
     */
    public void setBoldBondWidth(double ratio) {
        painter.getCommon().setBoldBondWidth(ratio);
    }

    /**
     * Sets the margin size in points.
     *
     * @param marginPt margin in points
     */
    public void setMarginInPt(double marginPt) {
        painter.getCommon().setMarginSize(marginPt);
    }

    /**
     * Sets the stereo font ratio for atom labels.
     * @param stereoFontRatio float in [0;1]
     */
    public void setStereoFontRatio(float stereoFontRatio) {
        painter.getCommon().setStereoFontRatio(stereoFontRatio);
    }

    /**
     * Returns the stereo font ratio for atom labels.
     * @return float in [0;1]
     */
    public float getStereoFontRatio() {
        return painter.getCommon().getStereoFontRatio();
    }

    /**
     * Turns on and off the formatting of Sgroup data objects.  If on, the 
     * atoms/bonds in the Sgroup data will be highlighted (and the data values
     * for display fields will be calculated only once when the document is set.)
     * If off, the data will be horizontally positioned relative to the Sgroup's
     * first atom, its height and color information will be set, but the atoms/bonds
     * of the Sgroup will not be highlighted (and the data values for display 
     * fields will be calculated every time the document is set).
     * 
     * @param isFormatted
     */
    public void setSgroupDataFormatted(boolean isFormatted) {
        painter.getCommon().setSgroupDataFormatted(isFormatted);
    }

    /**
     * Gets whether or not to format the Sgroup data objects.
     * @return boolean indicating whether Sgroup data objects are formatted.
     */
    public boolean isSgroupDataFormatted() {
        return painter.getCommon().isSgroupDataFormatted();
    }
}
