/*
 * Builds the text label shown for a MolAtom in one of two forms, chosen by bit 1 of opts in
 * generate. The bracket form writes a SMARTS-like query string in a fixed order: mass, element or
 * list, parity marks, hydrogen and query properties, aromaticity, charge, the atom's own query
 * string and the map number. The normal form writes a TeX-style label with ^{} and _{} groups, and
 * places implicit hydrogens and charge around the symbol using a direction from
 * AtomLabelDirection. A static table, built once, maps generic-atom keys to SMARTS text and to
 * atomic-number lists; the bracket form and the two lookup methods read it.
 */
package beldetia.struc.util.atomutil;

import beldetia.common.util.tex.shorttex.ShortTeXDocument;
import beldetia.common.util.tex.simpletex.SimpleTeXTokenExchanger;
import beldetia.struc.CTransform3D;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Generates labels for atoms for molecule/reaction editing forms.
 */

public class AtomSymbol
{
	/**
	 * U+2013 (en dash); appendCharge uses it in place of '-' only for a charge of exactly -1.
	 */
	public final static char NEGATIVE_CHARGE_CHAR = 0x2013;


	/**
	 * Generic-atom key to the SMARTS text written for it in bracket labels.
	 */
	private static final Map<String, String> GENERIC_HASH;
	/**
	 * Same keys as GENERIC_HASH, mapped to the atomic numbers that the key covers.
	 */
	private static final Map<String, int[]> GENERIC_HASH_ATOMLIST;


	static
	{
		GENERIC_HASH = new HashMap<String, String>();
		GENERIC_HASH_ATOMLIST = new HashMap<String, int[]>();

		// Each newline-separated token is one entry: the first two characters hold the key, padded
		// with a space when the key is one letter, and the rest is the SMARTS text.
		StringTokenizer st = new StringTokenizer(
						"AH*,#1\nQH#1,!#6\nX F,Cl,Br,I\nXHF,Cl,Br,I,#1\n" +
						"M !#1!#2!#5!#6!#7!#8!#9!#10!#14!#15!#16!#17!#18!#33!#34!#35!#36!#52!#53!#54!#85!#86\n" +
						"MH!#2!#5!#6!#7!#8!#9!#10!#14!#15!#16!#17!#18!#33!#34!#35!#36!#52!#53!#54!#85!#86\n",
						"\n");

		// Rows are paired with tokens by position, so the i-th row belongs to the i-th token;
		// reordering one without the other mismatches keys and lists.
		int[][] atomList = new int[][]{
						new int[]{1, 131},
						new int[]{1, 132},
						new int[]{9, 17, 35, 53},
						new int[]{1, 9, 17, 35, 53},
						new int[]{3, 4, 11, 12, 13, 19, 20, 21, 22, 23, 24, 25,
							26, 27, 28, 29, 30, 31, 32, 37, 38, 39, 40, 41,
							42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 55, 56,
							57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68,
							69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80,
							81, 82, 83, 84, 87, 88, 89, 90, 91, 92, 93, 94,
							95, 96, 97, 98, 99, 100, 101, 102, 103, 104, 105,
							106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116},
						new int[]{1, 3, 4, 11, 12, 13, 19, 20, 21, 22, 23, 24, 25,
							26, 27, 28, 29, 30, 31, 32, 37, 38, 39, 40, 41,
							42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 55, 56,
							57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68,
							69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80,
							81, 82, 83, 84, 87, 88, 89, 90, 91, 92, 93, 94,
							95, 96, 97, 98, 99, 100, 101, 102, 103, 104, 105,
							106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116}
										};

		// i indexes atomList, so a token with no matching row ends in an
		// ArrayIndexOutOfBoundsException while the class initializes.
		for (int i = 0; st.hasMoreTokens(); ++i)
		{
			String s = st.nextToken();
			// Example: "X F,Cl,Br,I" gives key "X" and text "F,Cl,Br,I", and "XHF,Cl,Br,I,#1"
			// gives key "XH"; every token must have at least two characters.
			String sym = s.substring(0, 2).trim();
			String smarts = s.substring(2);
			GENERIC_HASH.put(sym, smarts);
			GENERIC_HASH_ATOMLIST.put(sym, atomList[i]);
		}
	}

	/**
	 * aflags of -1 means the atom's own flags are used; preTransform only reaches the normal form.
	 */
	public static String generate(MolAtom ma, int opts, int aflags, CTransform3D preTransform)
	{
		// bit 1 of opts forces the square bracket (SMARTS-like) form
		if ((opts & 1) == 0 && ma.getAtno() != 136 && ma.getAliasstr() != null)
		{
			// A non-empty alias replaces the whole label after TeX token replacement; an empty
			// alias falls through to the normal build.
			String s = ma.getAliasstr();
			if (!s.equals(""))
			{
				return ShortTeXDocument.replaceTokens(new SimpleTeXTokenExchanger(), s);
			}
		}
		StringBuffer sbuf = new StringBuffer();
		boolean arom = false;


		// The scan for an aromatic bond only runs in bracket mode, so arom stays false for the
		// normal form.
		if ((opts & 1) != 0)
		{
			for (int i = ma.getBondCount() - 1; i >= 0; --i)
			{
				MolBond b = ma.getBond(i);
				// bond type 4: aromatic
				if (b.getType() == MolBond.AROMATIC)
				{
					arom = true;
					break;
				}
			}
		}

		if (aflags == -1)
		{
			aflags = ma.getFlags();
		}

		//
		// Atom label, mass, stereo
		//
		if ((opts & 1) != 0)
		{
			toStringSqBrackets(ma, sbuf, opts, aflags, arom);
			return sbuf.toString();
		}

		toStringNormal(ma, sbuf, opts, aflags, arom, preTransform);
		return sbuf.toString();
	}

	/**
	 * Appends a complete "[...]" label; later sections check what was already written, so the
	 * sections must stay in this order.
	 */
	private static void toStringSqBrackets(MolAtom ma, StringBuffer sbuf, int opts, int flags, boolean arom)
	{
		sbuf.append('[');

		int atno = ma.getAtno();
		// 129 is the negated list: it prefixes '!' to each entry and drops the commas.
		boolean islist = atno == 128 || atno == 129;
		boolean notlist = atno == 129;

		String querystr = ma.getQueryString();
		boolean hasQueryStr = (querystr != null);
		int qArom = ma.getQueryAromaticity();

		// With a query string, no negation and no explicit aromaticity, a free valence is
		// estimated; when it exceeds 2, qArom is set to 3, which makes the element branch write
		// the bare "#n" form.
		if (
						(querystr != null) &&
										(!notlist) &&
										(qArom == 0)
						)
		{
			// Uses the magnitude of the first oxidation state, or 4 if the element has none.
			int absOx = (MolAtom.numoxstatesOf(atno) > 0) ? Math.abs(MolAtom.oxstateOf(atno, 0)) : 4;

			int twicesb = ma.twicesumbonds(true, false);
			int charge = Math.abs(ma.getCharge());

			// Example: absOx 4, twicesb 4 and charge 0 give 4 - 2 - 0 = 2, which is not above 2,
			// so qArom stays 0.
			int freeValence = absOx - twicesb / 2 - charge;

			// Treat X property in queries.
			int x = ma.getQPropAsInt("X");
			int h = ma.getImplicitHcount();
			if (x >= 0)
			{
				// An X property replaces the estimate, and any result above 1 becomes 3; for
				// example x=4, h=0 and one bond give 3, which sets qArom to 3.
				freeValence = x - h - ma.getBondCount();
				freeValence = (freeValence > 1) ? 3 : freeValence;
			}
			// Treat v property in queries.
			int qv = ma.getValenceProp();
			if (qv >= 0)
			{
				// A v property overrides both earlier estimates.
				freeValence = qv - twicesb / 2;
			}
			// add 1 to limited valence elements
			if ((atno == 7) || (atno == 8) || (atno == 16))
			{
				// This runs after the overrides, so atomic numbers 7, 8 and 16 get one more even
				// when X or v is set.
				freeValence += 1;
			}

			// do we need to display aromaticity props?
			if ((atno != 132) && (freeValence > 2))
			{
				qArom = 3;
			}
		}

		/*******************************************************************************************
		 * mass number
		 ******************************************************************************************/

		boolean atomWritten = false;
		boolean propWritten = false;

		int massno = ma.getMassno();
		// Bit 0x20 suppresses the mass number.
		if (massno != 0 && (opts & 0x20) == 0)
		{
			sbuf.append(massno);
		}

		boolean empty = (atno == 0);

		//
		// Element symbol or number
		//
		int[] alist = ma.getList();
		if (islist && alist != null)
		{
			for (int j = 0; j < alist.length; ++j)
			{
				int atomicNumber = alist[j];
				if (notlist)
				{
					// A negated list of 6 and 7 gives "!C!N", while a plain list gives "C,N".
					sbuf.append('!');
				}
				String s = MolAtom.symbolOf(atomicNumber);
				if (qArom != 0)
				{
					// Any aromaticity value switches list members to the "#n" form.
					s = "#" + atomicNumber;
				}
				// Under bit 0x10 hydrogen becomes "#1", or "#1A" or "#1a" in a plain list, so it
				// keeps its case meaning.
				if ((opts & 0x10) != 0)
				{
					if (s.equals("H") || s.equals("h"))
					{
						if (notlist)
						{
							s = "#1";
						}
						else if (s.equals("H"))
						{
							s = "#1A";
						}
						else if (s.equals("h"))
						{
							s = "#1a";
						}
					}
				}
				sbuf.append(s);
				if (!(j == alist.length - 1 || notlist))
				{
					sbuf.append(',');
				}
			}
			sbuf.append(getAromaticityAppendix(qArom));
			atomWritten = true;
		}
		else if (islist && alist == null)
		{
			// A list atom with no members is written as the wildcard "*".
			sbuf.append("*");
			atomWritten = true;
		}
		else if (!empty || (flags & 7) != 0)
		{
			String s = null;

			int symAtno = atno;
			String generic_atom_smarts = null;

			// 136: generic atom, looked up by its alias
			if (symAtno == 136)
			{
				generic_atom_smarts = GENERIC_HASH.get(ma.getAliasstr());
			}

			if (generic_atom_smarts != null)
			{
				s = generic_atom_smarts;
				atomWritten = true;
				// Marking the generic SMARTS as a list makes the later ';' separator logic treat
				// it like an atom list.
				islist = true;
			}
			else if (symAtno == 131 || symAtno == 136)
			{
				if ((qArom == 1) || (qArom == 2))
				{
					s = "*" + getAromaticityAppendix(qArom);
					atomWritten = true;
				}
				else
				{
					// With a query string and no aromaticity, s stays null and atomWritten stays
					// false, so the query string alone describes the atom.
					if (!hasQueryStr)
					{
						s = "*";
						atomWritten = true;
					}
				}
			}
			else if (symAtno == 132)
			{
				s = "!#1!#6" + getAromaticityAppendix(qArom);
				atomWritten = true;
			}
			else if (symAtno == 134)
			{
				int rgid = ma.getRgroup();
				s = "R" + rgid;
				atomWritten = true;
			}
			else
			{
				s = MolAtom.symbolOf(symAtno);
				if (arom && qArom == 0)
				{
					// With an aromatic bond, the symbol is lowercased when bit 0x40 is set without
					// 0x10, or when isAromaticSMILESSubset holds; otherwise it becomes "#n;a".
					if ((opts & 0x10) == 0 && (opts &
									0x40) != 0 ||

									MolAtom.isAromaticSMILESSubset(symAtno))
					{
						s = s.toLowerCase();
					}
					else
					{
						s = "#" + symAtno + ";a";
					}
				}
				else if (!arom && qArom == 0 && (opts & 0x20) != 0)
				{
					s = "#" + symAtno;
				}
				else if (qArom == 1)
				{
					s = "#" + symAtno + ";a";
				}
				else if (qArom == 3 || (qArom > 0 && (opts & 0x10) == 0))
				{
					s = "#" + symAtno;
				}
				else if (qArom == 2)
				{
					s = "#" + symAtno + ";A";
				}

				// A lowercased hydrogen "h" is rewritten to "#1a" under bit 0x10.
				if ((opts & 0x10) != 0)
				{
					if (s.equals("h"))
					{
						s = "#1a";
					}
				}
				atomWritten = true;
			}

			sbuf.append(s == null ? "" : s);
			// Under bit 0x20 with a query string, the aliphatic mark "A" follows a ';'.
			if (qArom == 2 && (opts & 0x20) != 0 && hasQueryStr)
			{
				if (sbuf.length() > 0 && sbuf.charAt(sbuf.length() - 1) != ';')
				{
					sbuf.append(";");
				}

				LabelHelper.appendQueryAromaticity(sbuf, qArom);
			}
		}

		//
		// Atom parity
		//
		boolean hWritten = addChiSyms(sbuf, ma.getBondCount(), flags, ma.getAtno());

		//
		// Charge
		//
		int charge = ma.getCharge();
		// Implicit hydrogens are written only when neither 0x10 nor 0x20 is set; the "H" query
		// property is handled separately below.
		int hcount = ma.getNonQueryImplicitHcount();
		int qhcount = ma.getQPropAsInt("H");

		boolean queryPropSepWritten = false;
		// A ';' separates the atom from query properties only when a valence property, a hydrogen
		// or charge on a list or generic atom, or another query property makes the label need one.
		if (atomWritten && (!empty) && (opts & 0x30) != 0)
		{
			if ((ma.getValenceProp() != -1 || ma.isQuery()) &&
							(((islist || notlist || atno == 132 || atno == 131) &&
											(hcount > 0 || charge != 0)) ||
							ma.getValenceProp() >= 0 ||
							QueryUtil.hasQueryProp(ma, "Hac") ||
							qhcount != -1 && (islist || notlist || atno == 132))
					)
			{
				sbuf.append(';');
				queryPropSepWritten = true;
			}
		}

		//
		// Implied H's
		//

		if (hcount > 0 && (opts & 0x30) == 0)
		{
			// addChiSyms may already have written 'H' after the parity marks, so only the count is
			// added here.
			if (!hWritten)
			{
				sbuf.append('H');
			}
			if (hcount > 1)
			{
				sbuf.append(hcount);
			}
		}
		if (qhcount != -1)
		{
			// A parity mark without the earlier separator needs a ';' before the H property.
			if (sbuf.indexOf("@") != -1 && !queryPropSepWritten)
			{
				sbuf.append(";");
			}
			propWritten |= LabelHelper.appendQProp(sbuf, 'H', qhcount);
		}

		propWritten |= LabelHelper.appendQProp(sbuf, 'h',
						ma.getQPropAsInt("h"));
		if ((opts & 0x30) != 0)
		{
			propWritten |= LabelHelper.appendQProp(sbuf, 'v', ma.getValenceProp());
		}
		propWritten |= LabelHelper.appendQProp(sbuf, 'X', ma.getQPropAsInt("X"));


		if ((opts & 0x20) == 0)
		{
			int val = ma.getQPropAsInt("rb");
			// -2: count the ring bonds of the atom
			if (val == -2)
			{
				val = 0;
				if (ma.getParent() != null)
				{
					// Only bonds in the parent's SSSR set are counted; an atom with no parent gets
					// 0.
					BitSet sssrBondSet = ma.getParent().getSSSRBondSet();
					for (int i = ma.getBondCount() - 1; i >= 0; --i)
					{
						int bondIdx = ma.getParent().indexOf(ma.getBond(i));
						if (sssrBondSet.get(bondIdx))
						{
							val++;
						}
					}
				}

			}
			propWritten |= LabelHelper.appendQProp(sbuf, 'x', val);
		}
		propWritten |= LabelHelper.appendQProp(sbuf, 'D', ma.getQPropAsInt("D"));
		propWritten |= LabelHelper.appendQProp(sbuf, 'R', ma.getQPropAsInt("R"));
		propWritten |= LabelHelper.appendQProp(sbuf, 'r', ma.getQPropAsInt("r"));


		if ((opts & 0x20) == 0)
		{
			int val = ma.getQPropAsInt("s");
			// -2: count the heavy atom neighbours
			if (val == -2)
			{
				val = 0;
				for (int i = ma.getBondCount() - 1; i >= 0; --i)
				{
					MolAtom ligand = ma.getLigand(i);
					if (!ligand.isPlainHydrogen())
					{
						val++;
					}
				}
			}
			propWritten |= LabelHelper.appendQProp(sbuf, 'D', val);

			val = ma.getQPropAsInt("u");
			// A value of 1 writes a recursive SMARTS that matches an atom with a double, triple or
			// aromatic bond.
			if (val == 1)
			{
				sbuf.append("$([*,#1]=,#,:[*,#1])");
				propWritten = true;
			}
		}


		// The aromaticity mark is written here for 0x20 labels without a query string, negated
		// lists and atno 132, but not under 0x10 and not for qArom 3 or atno 131.
		if (((opts & 0x20) != 0 && (!hasQueryStr) || notlist || atno == 132) &&
						qArom != 0 && (opts & 0x10) == 0 && qArom != 3 && atno != 131)
		{
			if (sbuf.length() > 0 && sbuf.charAt(sbuf.length() - 1) != ';')
			{
				sbuf.append(";");
			}

			LabelHelper.appendQueryAromaticity(sbuf, qArom);
		}

		// Examples: +1 gives "+", +2 "++", +3 "+3", -1 "-", -2 "--", -3 "-3".
		if (charge != 0)
		{
			if (charge > 0)
			{
				sbuf.append('+');
			}
			if (charge == 2)
			{
				sbuf.append('+');
			}
			else if (charge == -2)
			{
				sbuf.append("--");
			}
			else if (charge == -1)
			{
				sbuf.append('-');
			}
			else if (charge != 1)
			{
				sbuf.append(charge);
			}
			propWritten = true;
		}

		//
		// query string, atom map
		//

		if (hasQueryStr)
		{
			// A ';' joins the query string to earlier content unless one already ends the buffer.
			if ((propWritten || atomWritten) && sbuf.length() > 0 && sbuf.charAt(sbuf.length() - 1) != ';')
			{
				sbuf.append(";");
			}

			// The first and last characters of the query string are dropped, so it needs at least
			// two characters.
			sbuf.append(querystr, 1, querystr.length() - 1);
		}

		// The atom map number sits in flag bits 18 to 27; for example, flags 0x40000 give map 1.
		int aamap = (flags & 0xffc0000) >> 18;
		if (aamap != 0)
		{
			sbuf.append(':');
			sbuf.append(aamap);
		}

		sbuf.append(']');
	}


	/**
	 * Gives ";a" for 1, ";A" for 2 and "" for any other value, so it can be appended
	 * unconditionally.
	 */
	private static String getAromaticityAppendix(int qArom)
	{
		String s = null;
		switch (qArom)
		{
			case 1:
				s = ";a";
				break;
			case 2:
				s = ";A";
				break;
			default:
				s = "";
		}
		return s;
	}

	/**
	 * Builds the TeX-style label in place of the bracket form.
	 */
	private static void toStringNormal(MolAtom ma, StringBuffer sbuf, int opts, int flags, boolean arom, CTransform3D preTransform)
	{
		int atno = ma.getAtno();
		int massno = ma.getMassno();

		String isotope = "";
		String sa = null;

		// The mass becomes a superscript group unless the atom uses a special isotope symbol.
		if (massno != 0 && !ma.isSpecIsotopeSymbolUsed())
		{
			isotope = "^{" + massno + "}";
		}

		// Bits 2 and 4 turn on hydrogen display, except for query atoms.
		boolean hydrit = ((opts & 6) != 0) && !ma.isQuery();

		if (atno == 131)
		{
			sa = "A";
		}
		else if (atno == 134)
		{
			int rgid = ma.getRgroup();
			sa = rgid != 0 ? "R" + rgid : "R";
		}
		else if (atno == 136)
		{
			sa = ma.getSymbol();
			if (sa == null)
			{
				sa = "";
			}
		}
		else
		{
			sa = ma.getSymbol();
		}

		// An empty atom shows only its query properties, with no symbol.
		if (atno == 0)
		{
			LabelHelper.appendQProp(sbuf, 'v', ma.getValenceProp());
			LabelHelper.appendQProp(sbuf, 'X', ma.getQPropAsInt("X"));
			LabelHelper.appendQProp(sbuf, 'D', ma.getQPropAsInt("D"));
			LabelHelper.appendQProp(sbuf, 'R', ma.getQPropAsInt("R"));
			LabelHelper.appendQProp(sbuf, 'r', ma.getQPropAsInt("r"));
			LabelHelper.appendQProp(sbuf, 'H', ma.getQPropAsInt("H"));
			LabelHelper.appendQProp(sbuf, 'h', ma.getQPropAsInt("h"));
			LabelHelper.appendQProp(ma, sbuf, "u");
			appendQProp(sbuf, "rb", ma.getQPropAsInt("rb"));
			LabelHelper.appendQProp(sbuf, 's', ma.getQPropAsInt("s"));

			int arom_ = ma.getQueryAromaticity();
			if (arom_ != 0)
			{
				LabelHelper.appendQueryAromaticity(sbuf, arom_);
			}

		}

		// Bit 8 hides the charge.
		int charge = ((opts & 8) != 0) ? 0 : ma.getCharge();
		int hcount = ma.getNonQueryImplicitHcount();
		int h = hcount;

		boolean explhvis = true;

		// Bit 4 adds explicit hydrogens to the shown count and tells the direction code that they
		// are not drawn separately.
		if ((opts & 4) != 0)
		{
			h += ma.getExplicitHcount();
			explhvis = false;
		}

		int hdir = AtomLabelDirection.getPreferredLabelDir0(ma, preTransform, h, explhvis);

		// Direction 2 is moved to 3 when there is a charge and more than one hydrogen.
		if (hdir == 2 && charge != 0 && hcount > 1)
		{
			hdir = 3;
		}

		if (atno != 0)
		{
			// direction 1 puts the hydrogens before the symbol
			if (hdir != 1)
			{
				// Direction 2 puts the hydrogens on a tab-indented line before the symbol,
				// direction 0 puts them right after it, and direction 3 puts them on a line after
				// the charge.
				if (hydrit && h != 0 && hdir == 2)
				{
					sbuf.append('\t');
					appendImplH(sbuf, h);
					sbuf.append('\n');
				}

				sbuf.append(isotope);
				sbuf.append(sa);

				if (hydrit && h != 0 && hdir == 0)
				{
					appendImplH(sbuf, h);
				}

				if (charge != 0)
				{
					appendCharge(ma, sbuf, charge);
				}

				if (hydrit && h != 0 && hdir == 3)
				{
					sbuf.append('\n');
					sbuf.append('\t');
					appendImplH(sbuf, h);
				}
			}
			else
			{
				if (charge != 0)
				{
					appendCharge(ma, sbuf, charge);
				}
				if (hydrit && h != 0)
				{
					appendImplH(sbuf, h);
				}
				sbuf.append(isotope);
				sbuf.append(sa);
			}
		}
		else
		{
			if (charge != 0)
			{
				appendCharge(ma, sbuf, charge);
			}
		}
	}

	/**
	 * Example: 3 gives "rb3", 256 gives "rb", 257 "rb+", 255 "rb-", -2 "rb*"; any other negative
	 * value writes nothing and returns false.
	 */
	private static boolean appendQProp(StringBuffer s, String queryProp, int x)
	{
		if (x >= 0)
		{
			s.append(queryProp);
			if (x != 256)
			{
				s.append(x == 257 ? "+" : (x == 255 ? "-" : String.valueOf(x)));
			}
			return true;
		}
		else if (x == -2)
		{
			s.append(queryProp + "*");
			return true;
		}
		return false;
	}


	/**
	 * Writes "H" for one hydrogen and "H_{3}" for three.
	 */
	private static void appendImplH(StringBuffer sbuf, int h)
	{
		sbuf.append('H');
		if (h > 1)
		{
			sbuf.append("_{");
			sbuf.append(h);
			sbuf.append('}');
		}
	}


	/**
	 * Parity 1 gives "@", 2 gives "@@" and 3 gives "@"; bit 4 adds "?", so 6 gives "@@?". With
	 * exactly three bonds, an "H" follows and true is returned, except for atomic numbers 7, 15
	 * and 16.
	 */
	private static boolean addChiSyms(StringBuffer sb, int nb, int flags, int atno)
	{

		boolean hWritten = false;
		int par = flags & 7;

		if (par > 0)
		{
			sb.append("@");
		}
		else return false;

		if ((par & 3) == 2)
		{
			sb.append("@");
		}
		if ((par & 4) == 4)
		{
			sb.append("?");
		}
		if (nb == 3)
		{
			if (atno == 7 || atno == 15 || atno == 16)
			{
				return false;
			}
			sb.append("H");
			hWritten = true;
		}
		return hWritten;
	}


	/**
	 * Example: -2 gives "^{2-}" and -1 gives "^{" + en dash + "}"; atno 137 gets no braces.
	 */
	private static void appendCharge(MolAtom ma, StringBuffer sbuf, int charge)
	{
		boolean pos = charge > 0;
		char sign = pos ? '+' : (charge == -1 ? NEGATIVE_CHARGE_CHAR : '-');
		int abscharge = pos ? charge : -charge;

		if (ma.getAtno() != 137)
		{
			sbuf.append("^{");
		}
		if (abscharge <= 1)
		{
			sbuf.append(sign);
		}
		else
		{
			sbuf.append(abscharge);
			sbuf.append(sign);
		}
		if (ma.getAtno() != 137)
		{
			sbuf.append('}');
		}
	}

	/**
	 * The key is trimmed, so " X " matches "X"; a null string throws.
	 */
	public static boolean isGenericAtom(String s)
	{
		return GENERIC_HASH.containsKey(s.trim());
	}

	/**
	 * Returns null for an unknown key.
	 */
	public static int[] getGenericAtomAsList(String s)
	{
		return GENERIC_HASH_ATOMLIST.get(s.trim());
	}

}
