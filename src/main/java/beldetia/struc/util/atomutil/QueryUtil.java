/*
 * Reports whether an atom carries any query property from a fixed set of names, minus the names to
 * ignore.
 */
package beldetia.struc.util.atomutil;

import beldetia.struc.MolAtom;

import java.util.Iterator;
import java.util.Set;

public class QueryUtil
{
	public static boolean hasQueryProp(MolAtom ma, String ignore)
	{
		Set<String> props = ma.getQPropNameSet();
		Iterator<String> it;
		if (props == null)
		{
			return false;
		}
		it = props.iterator();
		while (it.hasNext())
		{
			String s = it.next();
			if (s.length() == 1)
			{
				char c = s.charAt(0);
				// ignore is matched character by character, so "Hac" skips H, a and c; "rb" is
				// skipped only if ignore contains "rb".
				if (ignore.indexOf(c) < 0 && "HXDRrahsuc".indexOf(c) >= 0)
				{
					return true;
				}
			}
			else if ("rb".equals(s) && !ignore.contains("rb"))
			{
				return true;
			}
		}
		return false;
	}
}
