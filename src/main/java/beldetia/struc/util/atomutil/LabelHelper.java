/*
 * Appends single query properties and aromaticity marks to a label buffer; AtomSymbol and
 * QueryLabel both use it.
 */
package beldetia.struc.util.atomutil;

import beldetia.struc.MolAtom;

class LabelHelper
{
	/**
	 * @return <code>true</code> if the parameterized atom property has a non-default parameter
	 */
	static boolean appendQProp(StringBuffer s, char c, int x)
	{
		// 256 writes only the letter; 255 and 257 add '-' and '+'; -2 adds '*'; any other negative
		// value except -1 writes the letter alone.
		if (x != -1)
		{
			s.append(c);

			if (x == 256)
			{
				return true;
			}

			if (x == 255)
			{
				s.append('-');
			}
			else if (x == 257)
			{
				s.append('+');
			}
			else if (x >= 0)
			{
				s.append(x);
			}
			else if (x == -2)
			{
				s.append('*');
			}

			return true;
		}
		return false;
	}

	/**
	 * "u" writes only its name; other properties get their value, or '*' for -2.
	 */
	static boolean appendQProp(MolAtom ma, StringBuffer qlbuf, String queryProp)
	{
		int v = ma.getQPropAsInt(queryProp);
		if (v != -1)
		{
			qlbuf.append(queryProp);
			if (queryProp.equals("u"))
			{
				return true;
			}
			qlbuf.append(v == -2 ? "*" : String.valueOf(v));
			return true;
		}
		return false;
	}

	/**
	 * 1 gives "a", 2 gives "A" and 3 gives "A,a"; other values write nothing.
	 */
	static void appendQueryAromaticity(StringBuffer s, int arom)
	{
		if (arom == 2)
		{
			s.append("A");
		}
		else if (arom == 1)
		{
			s.append("a");
		}
		else if (arom == 3)
		{
			s.append("A,a");
		}
	}
}
