package beldetia.marvin.util;

import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps abbreviation names to their left and right forms, read from the bundled default
 * abbreviation group file.
 */
public class ImportUtil {

	private static final Logger LOG = LoggerFactory.getLogger(ImportUtil.class);
	
	/**
	 * Null until first lookup; both maps are then filled together and never change.
	 */
	static Map<String, String> leftNames = null;
	static Map<String, String> rightNames = null;

	private static void initMaps() {
		Map<String, String> leftMap = new HashMap<String, String>();
		Map<String, String> rightMap = new HashMap<String, String>();

		InputStream input = AbbrevGroupStorage.class
				.getResourceAsStream("/beldetia/util/abbrevgroup/default.abbrevgroup");
		BufferedReader br = new BufferedReader(new InputStreamReader(input));
		try {
			String line = br.readLine();
			while (line != null) {
				// Only lines with at least four whitespace-separated fields, whose fourth field
				// holds key=value, are used.
				String[] lineArray = line.split("\\s+");
				if (lineArray.length > 3) {
					String name1 = lineArray[0];
					if (lineArray[3].contains("=")) {
						String direction = lineArray[3].split("=")[0];
						String name2 = lineArray[3].split("=")[1];
						// Either form of a pair fills both maps, so a lookup works by either name.
						// A line "Ph ... leftName=hP" gives leftMap Ph->hP and rightMap hP->Ph.
						if (direction.equals("leftName")) {
							leftMap.put(name1, name2);
							rightMap.put(name2, name1);
						} else if (direction.equals("rightName")) {
							leftMap.put(name2, name1);
							rightMap.put(name1, name2);
						}
					}
				}

				line = br.readLine();
			}
		} catch (IOException e) {
			// On read error the maps keep whatever lines were read before it, and are still
			// published.
			LOG.error("ImportUtil.initMaps", e);
		}
		leftNames = Collections.unmodifiableMap(leftMap);
		rightNames = Collections.unmodifiableMap(rightMap);
	}

	/**
	 * return the left or right name from the .abbrevgroup file, if left is true,
	 * it returns the left name
	 * 
	 * @param abbrevGroup name of the group
	 * @param left if true, than returns the leftname
	 * @return the leftname if left is true, else the rightname if false, null
	 *         if abbrevGroup is not exist
	 */
	public static String getAbbrevGroupName(String abbrevGroup, boolean left) {

		// Lazy init is not synchronized; two first callers may both load the file.
		if (leftNames == null) {
			initMaps();
		}

		String leftName = null;
		String rightName = null;
		// The result is null for both sides when the name is in neither map.
		if (leftNames.containsKey(abbrevGroup)) {
			leftName = leftNames.get(abbrevGroup);
			rightName = abbrevGroup;
		} else if (rightNames.containsKey(abbrevGroup)) {
			leftName = abbrevGroup;
			rightName = rightNames.get(abbrevGroup);
		}

		return left ? leftName : rightName;
	}

	/**
	 * Sets the leftName and rightName of SuperAtomSgroups that do not contain
	 * these names, using the names from the .abbrevgroup file.
	 * 
	 * @param mol input molecule
	 */
	public static void fixAbbreviation(Molecule mol) {
		for (Sgroup sg : mol.getSgroupArray()) {
			if (sg instanceof SuperatomSgroup) {
				SuperatomSgroup sasg = (SuperatomSgroup) sg;
				// Overwrites when the left name is null, or when both names are empty or null.
				if (sasg.getSuperAtom().getLeftName() == null
						|| (sasg.getSuperAtom().getLeftName().isEmpty() && (sasg.getSuperAtom().getRightName() == null || sasg
								.getSuperAtom().getRightName().isEmpty()))) {

					// Unknown subscripts set both names to null.
					sasg.getSuperAtom().setLeftName(getAbbrevGroupName(sasg.getSubscript(), true));
					sasg.getSuperAtom().setRightName(getAbbrevGroupName(sasg.getSubscript(), false));
				}
			}
		}
	}

}
