/*
 * Renders template molecules as square Swing icons: each public getter rebuilds the shared
 * MolPrinter with a document style ("Small" for toolbar icons, "BeldeTia" for tooltip and library
 * icons), loads and prepares the template's molecule, then paints it into a transparent image. The
 * painter field carries state across these steps, so createPainter, preparePainter and createIcon
 * must run in that order for one icon. Group templates get a small blue bracket mark in a corner.
 */
package beldetia.marvin.sketch.swing.templates;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.MolPrinter;
import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.swing.modules.documentstyle.DocumentStyle;
import beldetia.marvin.sketch.swing.modules.documentstyle.DocumentStyleRepository;
import beldetia.marvin.sketch.templates.Template;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A factory to create icons for templates.
 */
public class TemplateIconFactory {

	/**
	 * Replaced by each createPainter call and read by preparePainter and createIcon.
	 */
	private MolPrinter painter = null;

	/** Default size of a tooltip icon. */
    public static final int DEFAULT_TOOLTIP_IMAGE_SIZE = 240;

	private TemplateIconFactory(){
		createPainter("Small");
	}

	/**
	 * Hides implicit hydrogens, atom mapping, atom properties, attachment points, lone pairs,
	 * numbering and graph invariants, then applies the style's sizes.
	 */
	private void createPainter(String documentstyle){
		painter = new MolPrinter();
		painter.setTransparent(true);
		painter.setImplicitH("off");
        painter.setAtomMappingVisible(false);
        painter.setAtomPropertiesVisible(false);
		painter.setAttachmentPointsVisible(false);
		painter.setLonePairsVisible(false);
		painter.setAtomNumberingType(0);
        painter.setGraphInvariantVisible(false);
		stylePainter(painter, documentstyle);
	}

	private void stylePainter(MolPrinter painter, String docstyle){
		// Each key read below must exist in the style and hold a number, or Double.parseDouble
		// throws and no painter is styled.
		DocumentStyleRepository styles = new DocumentStyleRepository();
		DocumentStyle style = styles.getDocumentStyle(docstyle);

		painter.setAtomSize(Double.parseDouble(style.getProperty("atomsize")));
		painter.setBoldBondWidth(Double.parseDouble(style.getProperty("boldBondWidth")));
		painter.setMarginInPt(style.getDoubleProperty("marginSize"));
		painter.setBondSpacing(Double.parseDouble(style.getProperty("bondSpacing")));
		painter.setWireThickness(Double.parseDouble(style.getProperty("wireThickness")));
		painter.setBondHashSpacing(Double.parseDouble(style.getProperty("bondHashSpacing")));
		painter.setBondLength(Double.parseDouble(style.getProperty("bondLength")));
	}

	/**
	 * Returns an icon for a template.
	 *
	 * @param template a template
	 * @return an icon
	 */
	public synchronized Icon getIcon(Template template, TemplateDisplayOption options) {
		// The icon is a square with sides of options.getSize() pixels.
		createPainter("Small");
		preparePainter(template, options);
		return createIcon(options.getSize(), isGroup(template));
	}

	/**
	 * Returns a larger icon usually for tool tips.
	 *
	 * @param template a template
	 * @return an icon
	 */
	public Icon getTooltipIcon(Template template, TemplateDisplayOption displayOptions) {
		// The size is fixed at 240 pixels, whatever the display options say.
		createPainter("BeldeTia");
		preparePainter(template, displayOptions);
		return createIcon(DEFAULT_TOOLTIP_IMAGE_SIZE, isGroup(template));
	}

	/**
	 * Returns an icon of a template drawn with the "BeldeTia" document style.
	 *
	 * @param template a template
	 * @return an icon
	 */
	public Icon getLibraryIcon(Template template, TemplateDisplayOption displayOptions) {
		createPainter("BeldeTia");
		preparePainter(template, displayOptions);
		return createIcon(displayOptions.getSize(), isGroup(template));
	}

	private void preparePainter(Template template, TemplateDisplayOption options) {
		Molecule mol = template.getMolecule();
		mol = fixMolecule(mol);
		mol.expandSgroups(2);
		// createIcon later replaces this scale with painter.maxScale for the icon size.
		painter.setScale(getSimpleMoleculeScale(options, mol));
		// Mode 1 expands and mode 2 contracts sgroups; any other mode keeps the state left by
		// expandSgroups(2).
		if (options.getDisplayMode() == 1) {
			mol.setProperty("sgroupState", "expand");
			mol.expandSgroups();
		} else if (options.getDisplayMode() == 2) {
			mol.setProperty("sgroupState", "contract");
			mol.contractSgroups();
		}
		// Icons narrower than 30 pixels are passed as a template molecule, larger ones as a normal
		// molecule.
		if (options.getSize() < 30) {
			painter.setMolTemplate(mol);
		} else {
			painter.setMol(mol);
		}
	}

	private Molecule fixMolecule(Molecule mol) {
		if (mol != null && mol.getDim() == 0) { //A template without coordinates
			// Cleaning a clone in 2D leaves the template's own molecule without coordinates; a
			// null molecule is returned as it came.
			Molecule cloneMol = mol.clone();
			Cleaner.clean(cloneMol, 2);
			return cloneMol;
		} else {
			return mol;
		}
	}

	private double getSimpleMoleculeScale(TemplateDisplayOption options, Molecule m) {
		// A lone atom or bond gets the fixed scale from the options; -1 is returned for anything
		// else.
		if (MoleculeDrawingUtil.isAtom(m) || MoleculeDrawingUtil.isBond(m)) {
			return options.getSimpleMoleculeScale();
		} else {
			return -1;
		}
	}

	private Icon createIcon(int size, boolean markGroup){
		// The ABGR type keeps an alpha channel, so the transparent painter leaves the background
		// see-through.
		BufferedImage result = new BufferedImage(size, size, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g = result.createGraphics();
		g.setClip(0,0,size, size);
		Dimension dim = new Dimension(size,size);
		double scale = painter.maxScale(dim);
		// Capping keeps small molecules from being blown up; for example, a single ring in a
		// 240-pixel tooltip is drawn no larger than the default paint scale.
		if (scale > MolPainterCommon.DEFAULT_PAINT_SCALE) {
			scale = MolPainterCommon.DEFAULT_PAINT_SCALE;
		}
		painter.setScale(scale);
		painter.paint(g, dim);
		if (markGroup) {
			markAsGroup(g, size);
		}
		g.dispose();
		return new ImageIcon(result);
	}

	/**
	 * A template counts as a group when it has a left abbreviation.
	 */
	private boolean isGroup(Template t) {
		return t.getLeftAbbreviation() != null;
	}

	/**
	 * Draws two bracket shapes at the bottom-left corner, over columns 0 to 1 and 3 to 4 and rows
	 * size-5 to size-1; for a 32-pixel icon these are rows 27 to 31.
	 */
	private void markAsGroup(Graphics2D g, int size) {
		g.setColor(Color.blue);
		int x1 = 0;
		int x2 = 1;
		int x3 = 3;
		int x4 = 4;
		int y1 = (size - 1);
		int y2 = (size - 5);
		g.drawLine(x2, y2, x1, y2);
		g.drawLine(x1, y2, x1, y1);
		g.drawLine(x1, y1, x2, y1);

		g.drawLine(x3, y1, x4, y1);
		g.drawLine(x4, y1, x4, y2);
		g.drawLine(x4, y2, x3, y2);
	}

	public static TemplateIconFactory getInstance(){
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The instance is created on the first getInstance call, through the JVM's class
	 * initialization.
	 */
	private static class SingletonHolder {
		private static final TemplateIconFactory INSTANCE = new TemplateIconFactory();
	}

}
