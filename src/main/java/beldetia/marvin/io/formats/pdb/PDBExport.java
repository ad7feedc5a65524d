/*
 * Builds the complete PDB text for one molecule in the inherited string buffer, in this order: a
 * HEADER line, the title records, REVDAT lines, one ATOM or HETATM line per atom, optional CONECT
 * lines, then MASTER and END. Header and title values come from molecule properties named
 * "pdb.<field>", and each has a fallback when the property is missing. The option handling sets
 * storeConnections, and convert reads that flag to decide whether CONECT lines are written.
 * Columns are filled through the appendLeft and appendRight helpers; this class adds only a
 * fixed-width formatter for coordinates.
 */
package beldetia.marvin.io.formats.pdb;

import beldetia.core.util.ResidueInfo;
import beldetia.marvin.io.MPropHandler;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.io.formats.util.LocaleUtil;
import beldetia.marvin.util.OptionDescriptor;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Exports molecules in PDB format.
 */
public class PDBExport extends MolExportModule {

    /**
     * Scratch buffer that appendRight(double) clears and reuses on every call, so formatting a
     * coordinate needs no new buffer.
     */
    private final StringBuffer tmpsbuf = new StringBuffer();

    /**
     * When true, convert writes CONECT records; open sets it to true and the "c" option can change
     * it.
     */
    private boolean storeConnections;

    @Override
    protected void getOptionDescriptors(String fmtname, String optnames,
                                        List<OptionDescriptor> l) {
        // The base class is asked only for its H and -H options; the format-specific options are
        // read from this class's resource bundle.
        super.getOptionDescriptors(fmtname, "H -H", l);
        ResourceBundle rc =
            LocaleUtil.getResourceBundle(PDBExport.class.getName(), null);
        getOptionDescriptors(rc, fmtname, null, l);
    }

    @Override
    public Object open(String fmtopts) throws MolExportException {
        // The default is restored on each open, so a "c" setting from an earlier open does not
        // carry over.
        storeConnections = true;
        return super.open(fmtopts);
    }

    @Override
    protected int parseOption(String opts, int i)
            throws IllegalArgumentException {
        // Options the base class recognizes are consumed there, which moves the index; only
        // unrecognized characters fall through to this method.
        int ii = super.parseOption(opts, i);
        if (ii != i)
            return ii;
        // Skips any sign character in front of the option; if nothing follows the sign, parsing
        // stops at the end of the string.
        if ((i = parseCharIfOptionSign(opts, i)) >= opts.length())
            return i;
        char c = opts.charAt(i);
        if (c == 'c') {
            // A non-negative sign keeps CONECT records and a negative sign drops them. Any other
            // character leaves the index unchanged for the caller to handle.
            storeConnections = getOptionSign() >= 0;
            i++;
        }
        return i;
    }

    public Object convert(Molecule mol) {
        mol = preconvert(mol);
        StringBuffer sb = stringBuffer;
        sb.setLength(0);
        sb.append("HEADER    ");
        String classification =
            MPropHandler.getPropertyString(mol, "pdb.classfication");
        // A missing or empty classification falls back to PROTEIN.
        if (classification == null || classification.isEmpty()) {
            classification = "PROTEIN";
        }
        appendLeft(classification, 40);
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        // The deprecated Date getters are used: getDate is the day of the month, getMonth counts
        // from 0 and getYear counts years since 1900. Day 5, month index 2 and year 107 give
        // "05-MAR-07".
        int mday = date.getDate();
        StringBuilder sb1 = new StringBuilder(mday < 10 ? "0" + mday : String
                .valueOf(mday));
        sb1.append('-');
        StringTokenizer st =
            new StringTokenizer("JAN FEB MAR APR MAY JUN JUL AUG SEP OCT "
                                + "NOV DEC");
        // The month index is 0-based, so it equals the number of tokens to skip; index 2 skips JAN
        // and FEB and lands on MAR.
        for (int i = date.getMonth(); i > 0; i--) {
            st.nextToken();
        }
        sb1.append(st.nextToken());
        sb1.append('-');
        if (date.getYear() % 100 < 10) {
            sb1.append('0');
        }
        sb1.append(date.getYear() % 100);
        String modDate = sb1.toString();
        appendLeft(modDate, 12);
        String idCode = MPropHandler.getPropertyString(mol, "pdb.idcode");
        if (idCode == null || idCode.isEmpty()) {
            idCode = "NONE";
        }
        appendLeft(idCode, 4);
        sb.append('\n');
        st =
            new StringTokenizer("title compnd source keywds expdta "
                                + "author");
        while (st.hasMoreTokens()) {
            String field = st.nextToken();
            String val = MPropHandler.getPropertyString(mol, "pdb." + field);
            if (val == null || val.isEmpty()) {
                // Only COMPND and AUTHOR have fallbacks, the molecule name and a fixed author
                // string. Every other empty field, and COMPND when the molecule has no name, is
                // written as the literal NULL.
                if (field.equals("compnd")) {
                    String name = mol.getName();
                    if (name != null && name.length() != 0) {
                        val = "MOLECULE: " + name;
                    }
                } else if (field.equals("author")) {
                    val = "Marvin";
                } else {
                    val = null;
                }
            }
            if (val == null) {
                val = "NULL";
            }
            // A value that spans several lines gives one record per line. The first record has two
            // blanks after the record name; each later record has a continuation number (1, 2,
            // ...) right-aligned in two columns, followed by a blank.
            StringTokenizer st1 = new StringTokenizer(val, "\n");
            for (int i = 0; st1.hasMoreElements(); i++) {
                appendLeft(field.toUpperCase(), 8);
                if (i > 0) {
                    appendRight(i, 2, ' ');
                    sb.append(' ');
                } else {
                    sb.append("  ");
                }
                appendLeft(st1.nextToken(), 60);
                sb.append('\n');
            }
        }
        String value = MPropHandler.getPropertyString(mol, "pdb.revdat");
        int modNum = 0;
        if (value != null) {
            try {
                // The previous revision number is read from characters 1 to 3 of the stored REVDAT
                // text; text that is not a number leaves it at 0.
                modNum = Integer.parseInt(value.substring(1, 4).trim());
            } catch (NumberFormatException nfe) {
                ;
            }
        }
        // The new REVDAT record gets the next number: a stored value of 2 makes it 3, and with no
        // stored value it is 1.
        modNum++;
        sb.append("REVDAT ");
        appendRight(modNum, 3, ' ');
        sb.append("   ");
        sb.append(modDate);
        sb.append("         ");
        // Modification type 3 is written when earlier revisions exist, and 0 for the first
        // revision.
        sb.append(modNum > 1 ? '3' : '0');
        appendChars(34, ' ');
        sb.append('\n');
        // The stored REVDAT lines are written again, unchanged, after the new record.
        if (value != null) {
            st = new StringTokenizer(value, "\n");
            while (st.hasMoreTokens()) {
                sb.append("REVDAT ");
                appendLeft(st.nextToken(), 67);
                sb.append('\n');
            }
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            int resType = a.getResidueType();
            // Only a positive residue type gives an ATOM record. Serial numbers are the 1-based
            // atom index.
            sb.append(resType > 0 ? "ATOM  " : "HETATM");
            appendRight(i + 1, 5, ' ');
            String sym = a.getSymbol();
            int atomId = a.getResidueAtomId();
            String atomName = ResidueInfo.getAtomName(resType, atomId);
            if (atomName == null) {
                atomName = sym;
            }
            // An atom name with a one-letter element starts one column later than one with a
            // two-letter element (two blanks plus 3 columns, against one blank plus 4 columns), so
            // the element part of the name lines up.
            if (sym.length() == 1) {
                stringBuffer.append("  ");
                appendLeft(atomName, 3);
            } else {
                stringBuffer.append(' ');
                appendLeft(atomName, 4);
            }
            stringBuffer.append(' ');
            String resName = null;
            int resSeq = 0;
            // A nonzero residue type, including a negative one, takes its name and sequence number
            // from the residue. Other atoms use the subscript of the Sgroup that contains them and
            // that Sgroup's 1-based index, or UNK and 0 if no Sgroup contains them.
            if (resType != 0) {
                resName = Molecule.residueSymbolOf(resType);
                if (resName != null) {
                    resName = resName.toUpperCase();
                }
                resSeq = a.getResidueSeq();
            } else {
                Sgroup sg = mol.findSgroupContaining(a);
                if (sg != null) {
                    resName = sg.getSubscript();
                    resSeq = mol.indexOf(sg) + 1;
                }
            }
            appendRight(resName != null ? resName : "UNK", 3, ' ');
            stringBuffer.append("  ");
            appendRight(resSeq, 4, ' ');
            stringBuffer.append("    ");
            appendRight(a.getX());
            appendRight(a.getY());
            appendRight(a.getZ());
            // occupancy 1.00 (the atom is there), temperature factor 0.00
            stringBuffer.append("  1.00  0.00          ");
            appendRight(a.getSymbol(), 2, ' ');
            // The charge is written digit then sign, as PDB reads it: 0 prints as "0+" and -1 as
            // "1-".
            sb.append(Math.abs(a.getCharge()));
            // The sign is taken from the charge itself, so a charge of 2 prints as "2+".
            sb.append(a.getCharge() < 0 ? '-' : '+');
            sb.append('\n');
        }
        // Counts every bonded-partner entry written to CONECT records; the MASTER line reports
        // this count.
        int nb = 0;
        if (storeConnections) {
            for (int i = 0; i < mol.getAtomCount(); i++) {
                MolAtom a = mol.getAtom(i);
                int nba = 0;
                for (int j = 0; j < a.getBondCount(); j++) {
                    MolAtom aa = a.getLigand(j);
                    // The bond is skipped only when both atoms have a residue atom id, share the
                    // same positive residue type and have the same sequence number. Each kept bond
                    // is listed once from each of its two atoms.
                    if (a.getResidueAtomId() <= 0
                        || aa.getResidueAtomId() <= 0
                        || a.getResidueSeq() != aa.getResidueSeq()
                        || a.getResidueType() != aa.getResidueType()
                        || a.getResidueType() <= 0) {
                        int ii = mol.indexOf(aa);
                        // A ligand that the molecule cannot find (negative index) is left out.
                        if (ii >= 0) {
                            // A CONECT record holds at most four partners; a fifth partner starts
                            // a new record that repeats the atom's serial number.
                            if (nba % 4 == 0) {
                                if (nba > 0) {
                                    appendChars(65 - nba * 5, ' ');
                                    sb.append('\n');
                                }
                                sb.append("CONECT");
                                appendRight(i + 1, 5, ' ');
                            }
                            appendRight(ii + 1, 5, ' ');
                            nba++;
                            nb++;
                        }
                    }
                }
                if (nba > 0) {
                    appendChars(65 - nba * 5, ' ');
                    sb.append('\n');
                }
            }
        }
        // Every MASTER count is zero except the atom count and the CONECT entry count.
        sb.append("MASTER        0    0    0    0    0    0    0    0");
        appendRight(mol.getAtomCount(), 5, ' ');
        sb.append("    0");
        appendRight(nb, 5, ' ');
        sb.append("    0\nEND\n");
        return sb.toString();
    }

    /**
     * Writes the value with three decimals, right-aligned, as the last 8 characters. For -1.2346
     * the fraction rounds to 235, which gives "  -1.235". For 2.9996 the fraction rounds to 1000,
     * so the integer part carries to 3 and taking the last three digits of "0001000" gives "
     * 3.000". The sign comes from t itself, so a tiny negative value prints as "  -0.000".
     */
    private void appendRight(double t) {
        double y = Math.abs(t);
        int iy = (int) y;
        int a = (int) (1000. * (y - (double) iy) + 0.5);
        if (a == 1000) {
            iy++;
        }
        String sa = "000" + a;
        int l = sa.length();
        StringBuffer sb = tmpsbuf;
        sb.setLength(0);
        sb.append(t < 0. ? "  -" : "   ");
        sb.append(iy);
        sb.append('.');
        sb.append(sa, l - 3, l);
        String s = sb.toString();
        l = s.length();
        stringBuffer.append(s, l - 8, l);
    }

}
