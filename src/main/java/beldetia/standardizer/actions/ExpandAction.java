/*
 * Expands stoichiometry written as "m/n" or as a decimal in data S-groups whose field name equals
 * the configured field. For a reaction, each component gets a fraction from an S-group covering
 * the whole component, combined with the factor returned by expanding the component's inner
 * groups. calcMultiplicities turns these fractions into integer counts, and each component is then
 * cloned into its own side that many extra times. For a plain molecule only expandComponent runs.
 * The changes field is reset by each standardize1 call and filled by expandComponent, so it
 * describes only the latest call.
 */
package beldetia.standardizer.actions;

import beldetia.marvin.util.CleanUtil;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.standardizer.util.NumberUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Expands the stoichiometry: if a component have molecular Data S-group with
 * Data: "m/n" then it is replaced proportionally with n or m (or with m*k/n*k
 * where k is the smallest numbers for which both m*k and n*k are integers) in
 * the given reaction. If a non-reaction structure is given then it will be
 * replaced proportionally with an other: m/n replaced with n/m.
 *
 * Property keys:

 * <ul>
 * <li>"data" (optional) <BR>
 * </ul>
 */
@StandardizerActionInfo(
		name = "Expand Stoichiometry",
		description = "Expands stoichiometry",
		actionStringToken = "expand",
		iconPath = "/beldetia/standardizer/actions/icons/expand_stoichiometry24.png",
		editorClassName = "beldetia.standardizer.actions.editors.ExpandActionEditor",
		xmlToken = "Expand",
		tags = "Data",
		helpText = "Expands stoichiometry")
@PublicApi
public final class ExpandAction extends AbstractStandardizerAction {

	public static final String STOICHIOMETRY_KEY = "data";

	@Persistent(alias = "Data")
	private String stoichiometry = "Stoichiometry";
	/**
	 * Created on first need in standardize1 or expandComponent, before any findFraction call,
	 * because findFraction uses it to convert decimal data.
	 */
	private NumberUtil numberUtil = null;
	/**
	 * Shared by standardize1 and expandComponent: standardize1 replaces it on every call, and
	 * expandComponent appends the atoms of the copies it fuses in.
	 */
	private Changes changes;

	/**
	 * Creates an expand action object.
	 *
	 * @param params Configuration parameters are supplied within a map.
	 */
	public ExpandAction(Map<String, String> params) {
		super(params);
		if (params != null) {
			// Only the "data" key is read; a null map or a missing key keeps the default field
			// name "Stoichiometry".
			if (params.containsKey(STOICHIOMETRY_KEY)) {
				stoichiometry = params.get(STOICHIOMETRY_KEY);
			}
		}
	}

	/**
	 * Sets the field name of the stoichiometry data.
	 */
	public void setStoichiometry(String stoichiometryData) {
		String old = stoichiometry;
		stoichiometry = stoichiometryData;
		this.support.firePropertyChange(STOICHIOMETRY_KEY, old, stoichiometryData);
	}

	public String getStoichiometry() {
		return stoichiometry;
	}

	@Override
	protected Changes standardize1(final Molecule molecule) {
		changes = new Changes(molecule);
		// A null result is handled by the else branch as a single structure.
		RxnMolecule rxmol = RxnMolecule.getReaction(molecule);
		if (rxmol != null) {
			DataSgroup[] dgroups = getDataSgroups(rxmol, stoichiometry);
			// If no group in the reaction matches, nothing can be scaled, so the empty record is
			// returned and the 2D arrangement is skipped.
			if (dgroups.length == 0) {
				return changes;
			}
			if (numberUtil == null) {
				numberUtil = new NumberUtil();
			}
			// One row per component, filled for the three component kinds i = 0, 1, 2, each from
			// its last component down; the cloning pass below walks the same order, so index k
			// refers to the same component in both passes.
			int[][] coefficients = new int[rxmol.getReactantCount() + rxmol.getProductCount() + rxmol.getAgentCount()][];
			int i, j, k;
			k = 0;
			for (i = 0; i < 3; ++i) {
				for (j = rxmol.getComponentCount(i) - 1; j >= 0; --j) {
					Molecule structure = rxmol.getComponent(i, j);
					for (int t = 0; t < dgroups.length; ++t) {
						// Only a group that covers exactly this component's atoms supplies its
						// fraction, and it is ungrouped at once so expandComponent does not expand
						// it again.
						if (outerDataSgroup(dgroups[t], structure)) {
							coefficients[k] = findFraction(dgroups[t].getData());
							structure.ungroupSgroup(dgroups[t]);
							break;
						}
					}
					// expandComponent returns {denominator, gcd}; the numerator is multiplied by
					// gcd and the denominator by denominator, e.g. outer 1/2 with factor {2,1}
					// gives 1/4, and with no outer group the row becomes {gcd, denominator}.
					int[] factor = expandComponent(structure);
					if (coefficients[k] != null) {
						coefficients[k][0] *= factor[1];
						coefficients[k][1] *= factor[0];
					} else {
						coefficients[k] = new int[]{factor[1], factor[0]};
					}
					++k;
				}
			}
			int[] multiplicities = new int[coefficients.length];
			// Example: rows {1,2} and {1,1} give denominator 2 and multiplicities 1 and 2, so only
			// the second component gets one clone.
			calcMultiplicities(multiplicities, coefficients);
			boolean allOnes = true;
			for (i = 0; i < multiplicities.length; ++i) {
				if (multiplicities[i] != 1) {
					allOnes = false;
					break;
				}
			}
			// When every component stays single, nothing is cloned and the reaction is returned
			// without being arranged.
			if (allOnes) {
				return changes;
			}
			k = 0;
			for (i = 0; i < 3; ++i) {
				for (j = rxmol.getComponentCount(i) - 1; j >= 0; --j) {
					Molecule structure = rxmol.getComponent(i, j);
					int multiplicity = multiplicities[k++];
					// The pre-decrement adds multiplicity − 1 clones, so 3 adds two copies beside
					// the original, and 1 or less adds none.
					while (--multiplicity > 0) {
						rxmol.addComponent(structure.clone(), i);
					}
				}
			}
			// Structures are rebuilt once after all clones have been added, then every atom of the
			// reaction is recorded as changed.
			rxmol.rebuildStructures();
			changes.addAllAtoms(Arrays.asList(rxmol.getAtomArray()));
		} else {
			expandComponent(molecule);
		}
		// Runs for both the reaction branch and the plain-molecule branch once expansion has
		// changed the layout.
		if (molecule.getDim() == 2) {
			CleanUtil.arrangeComponents(molecule);
		}
		return changes;
	}

	@Override
	protected List<Molecule> getComponents(final Molecule molecule) {
		return null;
	}

	private static boolean outerDataSgroup(final DataSgroup dgroup, final Molecule mol) {
		// A group covers the whole molecule only if the atom counts match and every group atom has
		// mol as its parent.
		if (dgroup.getAtomCount() != mol.getAtomCount()) {
			return false;
		}
		for (int i = dgroup.getAtomCount() - 1; i >= 0; --i) {
			if (dgroup.getAtom(i).getParent() != mol) {
				return false;
			}
		}
		return true;
	}

	private int[] expandComponent(Molecule mol) {
		DataSgroup[] dgroups = getDataSgroups(mol, stoichiometry);
		if (dgroups.length == 0) {
			return new int[]{1, 1};
		}
		if (numberUtil == null) {
			numberUtil = new NumberUtil();
		}
		SelectionMolecule[] parts = findParts(mol, dgroups);
		// The last part holds fragments under no group; it takes part with an implied 1/1 only
		// when it is not empty.
		int mcount = parts[dgroups.length].isEmpty() ? dgroups.length : dgroups.length + 1;
		int[][] coefficients = new int[mcount][];
		for (int i = 0; i < dgroups.length; ++i) {
			coefficients[i] = findFraction(dgroups[i].getData());
		}
		if (mcount == dgroups.length + 1) {
			coefficients[dgroups.length] = new int[]{1, 1};
		}
		int[] multiplicities = new int[mcount];
		int[] factor = calcMultiplicities(multiplicities, coefficients);
		// Copies are collected in a separate graph and fused only after the groups are ungrouped,
		// so changes records just the copies' atoms.
		MoleculeGraph newpart = mol.newInstance();
		for (int i = 0; i < multiplicities.length; ++i) {
			int multiplicity = multiplicities[i];
			while (--multiplicity > 0) {
				newpart.fuse(parts[i].clone());
			}
		}
		for (int i = 0; i < dgroups.length; ++i) {
			mol.ungroupSgroup(dgroups[i]);
		}
		mol.fuse(newpart);
		changes.addAllAtoms(Arrays.asList(newpart.getAtomArray()));
		return factor;
	}

	/**
	 * A null field matches every data group; otherwise the field name must be exactly equal.
	 */
	private static DataSgroup[] getDataSgroups(final Molecule mol, String field) {
		int i, count = mol.getSgroupCount();
		ArrayList<DataSgroup> dgroupList = new ArrayList<DataSgroup>(count);
		for (i = 0; i < count; ++i) {
			Sgroup sgroup = mol.getSgroup(i);
			// type 10: data S-group
			if (sgroup.getType() == 10
					&& (field == null || field.equals(((DataSgroup) sgroup).getFieldName()))) {
				dgroupList.add((DataSgroup) sgroup);
			}
		}
		DataSgroup[] dgroups = new DataSgroup[dgroupList.size()];
		dgroupList.toArray(dgroups);
		return dgroups;
	}

	private static SelectionMolecule[] findParts(final Molecule mol, final DataSgroup[] dgroups) {
		int i, j, fragid, index;
		int dcount = dgroups.length;
		// fragid2dgroup holds the last group index that claimed each fragment, with dcount meaning
		// unclaimed. Each group adds a fragment once even if several of its atoms lie in that
		// group. A fragment touched by two groups is added to both parts.
		int[] fragids = mol.getFragIds(1);
		int[] fragid2dgroup = new int[fragids.length];
		java.util.Arrays.fill(fragid2dgroup, dcount);
		SelectionMolecule[] parts = new SelectionMolecule[dcount + 1];
		for (i = 0; i < dcount; ++i) {
			parts[i] = new SelectionMolecule();
			DataSgroup dgroup = dgroups[i];
			for (j = dgroup.getAtomCount() - 1; j >= 0; --j) {
				MolAtom atom = dgroup.getAtom(j);
				index = mol.indexOf(atom);
				fragid = fragids[index];
				if (fragid2dgroup[fragid] != i) {
					mol.findFrag(index, 1, parts[i]);
					fragid2dgroup[fragid] = i;
				}
			}
		}

		parts[dcount] = new SelectionMolecule();
		for (fragid = 0; fragid < fragid2dgroup.length; ++fragid) {
			if (fragid2dgroup[fragid] == dcount) {
				mol.findFragById(fragid, 1, parts[dcount]);
			}
		}
		return parts;
	}

	/*
	 * input example: data = "1/2"
	 */
	private int[] findFraction(String data) {
		// Null gives 1/1. " 3 / 4 " is trimmed and gives {3,4}. Text without a slash is parsed as
		// a decimal and converted by NumberUtil. A zero denominator or text that cannot be parsed
		// raises IllegalArgumentException naming the data.
		if (data == null) {
			return new int[]{1, 1};
		}
		try {
			int k = data.indexOf('/');
			if (k != -1) {
				int a = Integer.parseInt(data.substring(0, k).trim());
				int b = Integer.parseInt(data.substring(k + 1).trim());
				if (b == 0) {
					throw new IllegalArgumentException("Expand: attached data format error: " + data);
				}
				return new int[]{a, b};
			}
			double m = Double.parseDouble(data.trim());
			return numberUtil.findFraction(m);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Expand: attached data format error: " + data, e);
		}
	}

	/*
	 * Example: [{1,5}, {2,1}, {0,1}, ...] coefficient[i][0]/coefficient[i][1]
	 */
	private int[] calcMultiplicities(int[] multiplicities, final int[][] coefficients) {
		// Uses the product of all denominators, then divides by the gcd. [{1,5},{2,1}] gives
		// denominator 5, multiplicities 1 and 10, gcd 1, returns {5,1}. [{1,2},{1,2}] gives
		// denominator 4, multiplicities 2 and 2, which are reduced by gcd 2 to 1 and 1, and
		// returns {4,2}. A single row skips the gcd step.
		int i, denominator = 1;
		for (i = 0; i < coefficients.length; ++i) {
			denominator *= coefficients[i][1];
		}
		for (i = 0; i < coefficients.length; ++i) {
			multiplicities[i] = coefficients[i][0] * denominator / coefficients[i][1];
		}
		int gcd = 1;
		if (multiplicities.length > 1) {
			gcd = NumberUtil.findGreatestCommonDivisor(multiplicities);
			for (i = 0; i < coefficients.length; ++i) {
				multiplicities[i] /= gcd;
			}
		}
		return new int[]{denominator, gcd};
	}

	@Override
	public ExpandAction clone() throws CloneNotSupportedException {
		ExpandAction clone = (ExpandAction) super.clone();
		// Only stoichiometry is reassigned; numberUtil and changes keep the values super.clone
		// copied.
		clone.stoichiometry = this.stoichiometry;
		return clone;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(super.toString());
		result.append("[stoichiometry=");
		result.append(stoichiometry);
		result.append("]");
		return result.toString();
	}
}
