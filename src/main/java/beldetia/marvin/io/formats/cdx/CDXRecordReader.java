/*
 * Reads an entire CDX input as one record. nextRecord drains the stream into a byte array, parses
 * it with CDXParser and keeps the tree root. It then packs the bytes, both Base64 encoded and raw,
 * into an MRecord named after the root's Name property. getMarvinProperties converts
 * document-level settings on that stored root into Marvin display properties, and returns an empty
 * container until nextRecord has run.
 */
package beldetia.marvin.io.formats.cdx;

import beldetia.marvin.io.MPropertyReader;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.formats.AbstractMRecordReader;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.prop.MDoubleProp;
import beldetia.struc.prop.MFontProp;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

/**
 * Reads record of an .cdx/.cdxml file.
 */
public class CDXRecordReader extends AbstractMRecordReader implements MPropertyReader {
	/** default CDX value for 1.54 bond length */
	private static final int DEFAULT_SCALE = 28;
	/**
	 * Lengths are stored in units of 1/65536 point.
	 */
	private static final int CDX_ONE_PT_IN_CHEMDRAW_UNIT = 65536;
	private CDXObject root;

	public CDXRecordReader(InputStream istr, String opts) throws IOException {
		super(istr, opts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MRecord nextRecord() throws IOException {
		// A second call finds the file pointer past 0 and returns null, which ends iteration after
		// one record.
		long startpos = getFilePointer();
		// the whole input is read as a single record
		if (startpos != 0) {
			return null;
		}
		int lineno = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		int end = 0;

		while (end > -1) {
			end = getMolInputStream().read();
			if (end > -1) {
				baos.write(end);
			}
		}

		this.root = CDXParser.parseCDX(baos.toByteArray());
		byte[] rawData = baos.toByteArray();
		long endpos = getFilePointer();

		int[] map = new int[] { 0 };
		String base64Data = Base64.getEncoder().encodeToString(rawData);

		MRecord mR = new MRecord(startpos, endpos, lineno, base64Data, null, map, 0,
				(String) root.getProperty(CDXConstants.PROPERTY_NAME));
		mR.setMolBytes(rawData);
		return mR;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MRecord skipRecord() throws IOException {
		return nextRecord();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MPropertyContainer getMarvinProperties() {
		MPropertyContainer props = new MPropertyContainer();
		if (root == null) {
			return props;
		}
		// This default is used only by the BondSpacing calculation below; it reaches props only
		// when BondLength is present.
		float bondLength = 30f;
		if (root.hasProp("BondLength")) {
			// For example, 1966080 / 65536 gives 30.
			bondLength = root.getPropertyAsFloat("BondLength") / CDX_ONE_PT_IN_CHEMDRAW_UNIT;
			props.set("bondLength", new MDoubleProp(bondLength));
		}
		if (root.hasProp("LineWidth")) {
			float lineWidth = (float) (root.getPropertyAsFloat("LineWidth") / CDX_ONE_PT_IN_CHEMDRAW_UNIT
					/ DEFAULT_SCALE * 1.54);
			props.set("wireThickness", new MDoubleProp(lineWidth));
		}
		if (root.hasProp("BoldWidth")) {
			float boldBondWidth = root.getPropertyAsFloat("BoldWidth") / CDX_ONE_PT_IN_CHEMDRAW_UNIT;
			props.set("boldBondWidth", new MDoubleProp(boldBondWidth));
		}
		if (root.hasProp("BondSpacing")) {
			// Takes a per-mille fraction of the bond length and divides it by 28. BondLength 30
			// with BondSpacing 180 gives 30 × 180 / 1000 / 28 ≈ 0.19. Results that are not smaller
			// than the bond length are dropped.
			float bondSpacing = bondLength * root.getPropertyAsFloat("BondSpacing") / 1000f / DEFAULT_SCALE;
			if (bondSpacing < bondLength) {
				props.set("bondSpacing", new MDoubleProp(bondSpacing));
			}
		}
		if (root.hasProp("HashSpacing")) {
			float hashSpacing = (float) (root.getPropertyAsFloat("HashSpacing") / CDX_ONE_PT_IN_CHEMDRAW_UNIT
					/ DEFAULT_SCALE * 1.54);
			props.set("bondHashSpacing", new MDoubleProp(hashSpacing));
		}
		if (root.hasProp("MarginWidth")) {
			float marginSize = root.getPropertyAsFloat("MarginWidth") / CDX_ONE_PT_IN_CHEMDRAW_UNIT;
			props.set("marginSize", new MDoubleProp(marginSize));
		}
		if (root.hasProp("fonttable")) {
			CDXObject fonttable = (CDXObject) root.getProperty("fonttable");
			// A table whose first child has no next sibling holds exactly one font.
			if (fonttable.hasChild() && fonttable.firstChild().Next() == null) {
				// if there is only one font in the fonttable use that
				MFontProp font = new MFontProp(new Font(fonttable.firstChild().getPropertyAsString("name"), Font.PLAIN, 10));
				props.set("atomFont", font);
			}

			if (root.hasProp("defaultAtomFontStyleId")) {
				// The style id string is used as a property key on the fonttable itself.
				CDXObject defaultAtomFontStyleId = (CDXObject) fonttable.getProperty(root.getPropertyAsString("defaultAtomFontStyleId"));
				// Uses integer division, so a size of 200 gives 10 and an atomSize of 10 / 28 ≈
				// 0.357. A missing size reads as -1 and becomes 0.
				int fontSize = root.getPropertyAsInt("defaultAtomFontStyleSize") / 20; //point size x 20
				MFontProp font = new MFontProp(new Font(defaultAtomFontStyleId.getPropertyAsString("name"), Font.PLAIN, fontSize));
				props.set("atomFont", font);
				props.set("atomSize", new MDoubleProp(fontSize / 28.0));
			}
		}
		return props;
	}
}
