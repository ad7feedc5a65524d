package com.beldetia.hitdisplay.alignment;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.clean.fixers.Fixer2D;
import beldetia.marvin.alignment.MolAligner;
import beldetia.sss.search.BaseMolSearch;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.search.mcs.MaxCommonSubstructure;
import com.beldetia.search.mcs.McsCustomMatcher;
import com.beldetia.search.mcs.McsCustomMatcherFactory;
import com.beldetia.search.mcs.McsSearchOptions;
import com.beldetia.search.mcs.McsSearchResult;
import com.beldetia.search.mcs.RingHandlingMode;
import com.beldetia.search.mcs.util.McsSearchUtil;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

/**
 * Provides methods for partial clean based alignment for two molecules.
 * The method uses {@link MaxCommonSubstructure MCS} for calculating the best overlays.
 */
public final class PartialCleanAligner {

	/**
	 * Aligns molecule {@code target} to the molecule {@code reference}. The reference is copied internally
	 * and is not modified; the coordinates of {@code target} are changed in place.
	 * @param reference the reference molecule
	 * @param target the molecule to be aligned to reference
	 */
	public static void align(Molecule reference, Molecule target) {
		align(reference, target, false);
	}

	/**
	 * Aligns molecule {@code target} to the molecule {@code reference}. The reference is copied internally
	 * and is not modified; the coordinates of {@code target} are changed in place. Target atoms matched to the
	 * reference get set sequence 1 (see {@link MolAtom#getSetSeq()}), all other atoms and bonds get 0.
	 * @param reference the reference molecule
	 * @param target the molecule to be aligned to reference
	 */
	public static void alignWithColoring(Molecule reference, Molecule target) {
		align(reference, target, true);
	}

	private static void align(Molecule referenceInp, Molecule mol, boolean withColoring) {
		// The clone keeps the bond types from before aromatize, so they can be copied back after
		// alignment.
		Molecule molOrig = mol.clone();
		// The caller's reference stays unchanged, because aromatize runs on the copy.
		Molecule reference = referenceInp.clone();
		mol.aromatize();
		reference.aromatize();

		// first try without cis-trans stereo checking, then with it
		for (boolean checkCTStereo : List.of(false, true)) {
			McsAndMapping mcsAndMapping = getMcsAndMapping(mol, reference, checkCTStereo);
			Molecule mcs = mcsAndMapping.mcs;
			int[] mcs2InputAtomMap = mcsAndMapping.mcs2InputAtomMap;
			int[] hit = getMcsOnInput(mol, mcs, mcs2InputAtomMap);
			if (hit != null) {
				// The MCS is first moved onto the centroid of the hit atoms, so the partial clean
				// starts from nearby positions. For example, a hit centroid of (5,2) and an MCS
				// centroid of (1,1) shifts the MCS by (4,1).
				adjustCoordinates(mcs, mol, hit);
				Cleaner.partialClean(mol, mcs, hit, null);
				Fixer2D.fixStructure(mol);
				MolAligner.align(mcs, mol, hit);
				// Bonds are matched by index, so the clone and mol must keep the same bond order
				// through cleaning.
				restoreOriginalBondTypes(molOrig, mol);
				if (withColoring) {
					mol.setAtomSetSeqs(0);
					mol.setBondSetSeqs(0);
					// Indices in mcs2InputAtomMap are atom indices of mol, the MCS query, so only
					// matched atoms get set sequence 1.
					Arrays.stream(mcs2InputAtomMap).forEach(atomInd -> mol.getAtom(atomInd).setSetSeq(1));
				}
				break;
			}
		}
	}

	private static void restoreOriginalBondTypes(Molecule molInp, Molecule mol) {
		for (int i = 0; i < mol.getBondCount(); i++) {
			mol.getBond(i).setType(molInp.getBond(i).getType());
		}
	}

	private static void adjustCoordinates(Molecule mcs, Molecule ret, int[] hit) {
		// average() is empty only for an empty hit, and then the shift is 0.
		double targetXAvg = Arrays.stream(hit).mapToDouble(i -> ret.getAtom(i).getX()).average().orElse(0.0);
		double targetYAvg = Arrays.stream(hit).mapToDouble(i -> ret.getAtom(i).getY()).average().orElse(0.0);
		double mcsXAvg = mcs.atoms().stream().mapToDouble(MolAtom::getX).average().orElse(0.0);
		double mcsYAvg = mcs.atoms().stream().mapToDouble(MolAtom::getY).average().orElse(0.0);

		double mcsXTrafo = targetXAvg - mcsXAvg;
		double mcsYTrafo = targetYAvg - mcsYAvg;

		mcs.atoms().forEach(a -> a.setX(a.getX() + mcsXTrafo));
		mcs.atoms().forEach(a -> a.setY(a.getY() + mcsYTrafo));
	}

	private static int[] getMcsOnInput(Molecule mol, Molecule mcs, int[] mcsToMolMap) {
		MolSearchOptions searchOptions = new MolSearchOptions(2);
		searchOptions.setDoubleBondStereoMatchingMode(0);
		searchOptions.setIgnoreTetrahedralStereo(true);
		searchOptions.setChargeMatching(2);
		searchOptions.setIsotopeMatching(2);
		searchOptions.setRadicalMatching(2);
		BaseMolSearch search = new BaseMolSearch(searchOptions);
		search.setQuery(mcs);
		search.setTarget(mol);
		// restrict the search to the mapping found by the MCS
		search.addMatch(
						IntStream
										.range(0, mcsToMolMap.length)
										.toArray(),
						mcsToMolMap,
						mcsToMolMap.length);
		try {
			return search.findFirst();
		} catch (SearchException e) {
			// SearchException is checked and is rethrown unchecked, so align declares no
			// exceptions.
			throw new RuntimeException(e);
		}
	}

	private static record McsAndMapping(Molecule mcs, int[] mcs2InputAtomMap, int[] mcs2InputBondMap) {
	}

	private static McsAndMapping getMcsAndMapping(Molecule mol, Molecule reference, boolean checkCTStereo) {
		McsSearchOptions opts = new McsSearchOptions.Builder()
						.ringHandlingMode(RingHandlingMode.MATCH_RING_BONDS)
						.connectedMode(true)
						.build();

		// The first MCS matches ring bonds without keeping rings whole. The second keeps whole
		// rings, ignores element type and must agree with the first wherever the first mapped an
		// atom or bond.
		McsSearchResult mcsSearchResultNotFullRing = getMcsSearchResult(mol, reference, opts);

		McsSearchOptions optsFullRingIgnoreAtomType = new McsSearchOptions.Builder()
						.ringHandlingMode(RingHandlingMode.KEEP_RINGS)
						.atomTypeMatching(false)
						.connectedMode(true)
						.customMatching(getMatcherFactoryEnforcingOtherMcsHitWhereItExists(mcsSearchResultNotFullRing, checkCTStereo))
						.build();

		McsSearchResult mcsSearchResultFullRingIgnoreAtomType = getMcsSearchResult(mol, reference, optsFullRingIgnoreAtomType);

		int[] correctedAtomMap = mcsSearchResultNotFullRing.getAtomReverseMapping();
		int[] fullRingAtomMap = mcsSearchResultFullRingIgnoreAtomType.getAtomReverseMapping();
		// An atom stays mapped only where both searches give the same mapping. This drops, for
		// example, partial rings that the first search mapped but the full-ring search did not.
		for (int i = 0; i < correctedAtomMap.length; i++) {
			if (fullRingAtomMap[i] != correctedAtomMap[i]) {
				correctedAtomMap[i] = -1;
			}
		}

		int[] correctedBondMap = mcsSearchResultNotFullRing.getBondReverseMapping();
		int[] fullRingBondMap = mcsSearchResultFullRingIgnoreAtomType.getBondReverseMapping();
		// The same agreement rule as for atoms applies to bonds.
		for (int i = 0; i < correctedBondMap.length; i++) {
			if (fullRingBondMap[i] != correctedBondMap[i]) {
				correctedBondMap[i] = -1;
			}
		}

		Molecule mcs = McsSearchUtil.getMatchingSubstructure(reference, correctedAtomMap, correctedBondMap);

		// remove -1s
		int[] mcsToMolAtomMap = Arrays.stream(correctedAtomMap).filter(map -> map != -1).toArray();
		int[] mcsToMolBondMap = Arrays.stream(correctedBondMap).filter(map -> map != -1).toArray();
		return new McsAndMapping(mcs, mcsToMolAtomMap, mcsToMolBondMap);
	}

	private static McsCustomMatcherFactory getMatcherFactoryEnforcingOtherMcsHitWhereItExists(McsSearchResult mcsSearchResultNotFullRing, boolean checkCTStereo) {
		return (query, target) ->
						new McsCustomMatcher() {
							@Override
							public boolean match(MolAtom queryAtom, MolAtom targetAtom) {
								// A query atom left unmapped by the first search (-1) may match
								// any target atom; otherwise it must hit the same target atom.
								int prevMcsTarget = mcsSearchResultNotFullRing.getAtomMapping()[query.indexOf(queryAtom)];
								return prevMcsTarget == -1 || target.indexOf(targetAtom) == prevMcsTarget;
							}

							@Override
							public boolean match(MolBond queryBond, MolBond targetBond) {
								// with cis-trans checking, a bond whose stereo value marks cis-trans on either side
								// and whose atoms all have single bonds is treated as different
								if (checkCTStereo) {
									// Stereo2 values 64 and 128 are the ones treated as cis-trans
									// marks here.
									int qStereo2 = query.getStereo2(queryBond);
									int tStereo2 = target.getStereo2(targetBond);
									if ((qStereo2 == 128 || qStereo2 == 64 ||
											tStereo2 == 128 || tStereo2 == 64)
													&& hasSingleBond(queryBond.getAtom1()) && hasSingleBond(queryBond.getAtom2())
													&& hasSingleBond(targetBond.getAtom1()) && hasSingleBond(targetBond.getAtom2())) {
										return false;
									}
								}
								int prevMcsTarget = mcsSearchResultNotFullRing.getBondMapping()[query.indexOf(queryBond)];
								return prevMcsTarget == -1 || target.indexOf(targetBond) == prevMcsTarget;
							}

							private static boolean hasSingleBond(MolAtom atom) {
								return atom.bonds().stream().anyMatch(b -> b.getBondType() == BondType.SINGLE);
							}
						};
	}

	private static McsSearchResult getMcsSearchResult(Molecule mol, Molecule reference, McsSearchOptions opts) {
		MaxCommonSubstructure mcsSearch = MaxCommonSubstructure.newInstance(opts);
		mcsSearch.setQuery(mol);
		mcsSearch.setTarget(reference);
		return mcsSearch.find();
	}

}
