/*
 * Builds a label from an atom's query properties, wrapped in parentheses, and joins it to the
 * atom's own query string.
 */
package beldetia.struc.util.atomutil;

import beldetia.struc.MolAtom;

/**
 * Generates labels for atom queries.
 */

public class QueryLabel
{
	public static String generate(MolAtom ma)
	{

		String querystr = ma.getQueryString();

		if (querystr == null)
		{
			querystr = "";
		}

		int atno = ma.getAtno();

		// Non-query atoms and atno 134 return only the query string, unless they carry a valence
		// property.
		if ((!ma.isQuery() || atno == 134) && ma.getValenceProp() < 0)
		{
			return querystr;
		}

		StringBuffer qlbuf = new StringBuffer();

		//
		// Element symbol or number
		//
		boolean islist = (atno == 128 || atno == 129);
		boolean empty = (atno == 0);

		// A negated list writes "!" before the brackets, and its members are separated by ';'.
		if (islist)
		{
			boolean notlist = atno == 129;
			int[] alist = ma.getList();
			if (notlist)
			{
				qlbuf.append('!');
			}
			qlbuf.append('[');
			if (alist != null)
			{
				for (int j = 0; j < alist.length; ++j)
				{
					String s = MolAtom.symbolOf(alist[j]);
					qlbuf.append(s);
					if (j != alist.length - 1)
					{
						qlbuf.append(';');
					}
				}
			}
			qlbuf.append(']');
		}


		if (qlbuf.length() > 0)
		{
			qlbuf.append(";");
		}

		// Each property below appends its own ';' terminator, and the trailing cleanup turns the
		// last one into ')'.
		qlbuf.append("(");

		if (!empty)
		{

			int qhcount = ma.getQPropAsInt("H");
			int v = ma.getValenceProp();

			boolean app = false;

			if (qhcount != -1)
			{
				app |= LabelHelper.appendQProp(qlbuf, 'H', qhcount);
			}

			if (app)
			{
				qlbuf.append(';');
			}

			app = LabelHelper.appendQProp(qlbuf, 'h',
							ma.getQPropAsInt("h"));
			if (app)
			{
				qlbuf.append(';');
			}

			if (LabelHelper.appendQProp(qlbuf, 'v', v))
			{
				qlbuf.append(';');
			}

			if (LabelHelper.appendQProp(qlbuf, 'X', ma.getQPropAsInt("X")))
			{
				qlbuf.append(';');
			}

			if (LabelHelper.appendQProp(qlbuf, 'D', ma.getQPropAsInt("D")))
			{
				qlbuf.append(';');
			}

			if (LabelHelper.appendQProp(qlbuf, 'R', ma.getQPropAsInt("R")))
			{
				qlbuf.append(';');
			}

			if (LabelHelper.appendQProp(qlbuf, 'r', ma.getQPropAsInt("r")))
			{
				qlbuf.append(';');
			}

			if (LabelHelper.appendQProp(ma, qlbuf, "rb"))
			{
				qlbuf.append(';');
			}

			if (LabelHelper.appendQProp(ma, qlbuf, "s"))
			{
				qlbuf.append(';');
			}

			if (LabelHelper.appendQProp(ma, qlbuf, "u"))
			{
				qlbuf.append(';');
			}

			int arom = ma.getQueryAromaticity();
			if (arom != 0)
			{
				LabelHelper.appendQueryAromaticity(qlbuf, arom);
				qlbuf.append(";");
			}
		}

		int length = qlbuf.length();
		String qls = qlbuf.toString();

		// Length 1 means only "(" was written, so the label is empty.
		if (length == 1)
		{
			qls = "";
		}
		else if (qls.startsWith(";(", length - 2))
		{
			qls = qls.substring(0, length - 2);
		}
		else if (qls.charAt(length - 1) == ';')
		{
			// Example: "[C;N];(H2;" becomes "[C;N];(H2)".
			qls = qls.substring(0, length - 1) + ")";
		}
		// A ';' joins the two parts only when both are longer than one character.
		return qls + (qls.length() > 1 && querystr.length() > 1 ? ";" : "") + querystr;
	}
}
