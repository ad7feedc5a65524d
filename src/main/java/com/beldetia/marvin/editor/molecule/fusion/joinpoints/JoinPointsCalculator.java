/*
 * Finds the atom pairs at which a guest structure is fused onto a host structure, and produces a
 * copy of the guest moved into place. The constructor runs two phases in a fixed order. The
 * primary phase picks up to two host/guest pairs by 2D distance under the view transform, stored
 * flat as host, guest, host, guest, then transforms a clone of the guest onto them. The secondary
 * phase then pulls clone atoms within the merge distance onto the remaining host atoms. Both
 * phases share a lazily built list of host atoms that are not in the guest, and each accepted host
 * atom leaves that list so it cannot be paired twice.
 */
package com.beldetia.marvin.editor.molecule.fusion.joinpoints;

import beldetia.struc.CTransform3D;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.util.moleculeutil.MergeUtil;

import com.beldetia.marvin.editor.model.AtomPair;
import com.beldetia.marvin.editor.model.AtomWrapper;
import com.beldetia.marvin.editor.model.MoleculeWrapper;
import com.beldetia.marvin.editor.molecule.fusion.filter.JoinPointFilter;
import com.beldetia.marvin.editor.molecule.fusion.merge.BondMerger;

import java.util.ArrayList;
import java.util.List;

public class JoinPointsCalculator {

	/**
	 * Flat list laid out as host, guest[, host, guest]; null unless the primary search ended with
	 * exactly 2 or 4 entries.
	 */
	private List<MolAtom> primaryJoinPoints;
	/**
	 * Holds the caller's guest only during construction; findPrimaryJoinPoints replaces it with a
	 * clone, which is transformed only when primary joins exist.
	 */
	private MoleculeGraph transformedGuest;
	private final MoleculeGraph hostGraphUnion;
	private final MoleculeGraph guestGraphUnion;
	/**
	 * Built on first use by getFilteredHostAtoms and shrunk by both phases, so its contents depend
	 * on how far construction has run.
	 */
	private List<MolAtom> filteredHostAtoms;
	/**
	 * Null when there are no primary joins, otherwise a list that may be empty, so
	 * hasSecondaryJoins reports whether the search ran, not whether it found pairs.
	 */
	private List<MolAtom> secondaryJoinPoints;

	/**
	 * The order matters: the secondary search reads primaryJoinPoints, the snapped
	 * transformedGuest and the host list already reduced by the primary phase.
	 */
	JoinPointsCalculator(final MoleculeGraph hostMolecule, final MoleculeGraph guestMolecule, final double stickDistance, final double mergeDistance, final MolAtom rotationCenter,
			final CTransform3D viewTranformation, final int opts) {
		hostGraphUnion = hostMolecule.getGraphUnion();
		guestGraphUnion = guestMolecule.getGraphUnion();
		transformedGuest = guestMolecule;
		findPrimaryJoinPoints(stickDistance, rotationCenter, viewTranformation, opts);
		findSecondaryJoinPoints(mergeDistance);
	}

	public List<MolAtom> getPrimaryJoins(final JoinPointFilter ... filters) {
		return filterJoinPoints(primaryJoinPoints, filters);
	}

	/**
	 * True when the unfiltered list holds at least two atoms, which is one complete pair.
	 */
	public boolean thereAreMoreThan2PrimaryJoinPoints() {
		return getPrimaryJoins() != null && getPrimaryJoins().size() >= 2;
	}

	public List<MolAtom> getSecondaryJoins(final JoinPointFilter ... filter) {
		return filterJoinPoints(secondaryJoinPoints, filter);
	}

	public boolean hasSecondaryJoins() {
		return (secondaryJoinPoints != null);
	}

	public boolean thereAreMoreThan2SecondaryJoinPoints() {
		return getSecondaryJoins() != null && getSecondaryJoins().size() >= 2;
	}

	/**
	 * The secondary list is consulted only when there are no primary joins.
	 */
	public boolean isJoin(final MolAtom molAtom) {
		if (primaryJoinPoints != null) {
			return primaryJoinPoints.contains(molAtom);
		} else if (secondaryJoinPoints != null) {
			return secondaryJoinPoints.contains(molAtom);
		} else {
			return false;
		}
	}

	public MoleculeGraph getTransformedGuest() {
		return transformedGuest;
	}

	/**
	 * Walks the list two entries at a time and keeps a pair only if every filter accepts it. For
	 * example, [h1,g1,h2,g2] with a filter that rejects (h2,g2) gives [h1,g1]. With no filters, or
	 * a null or empty list, the same list instance is returned rather than a copy.
	 */
	private List<MolAtom> filterJoinPoints(final List<MolAtom> list, final JoinPointFilter ... filters) {
		if (filters.length > 0 && list != null && list.size() > 0) {
			final List<MolAtom> retval = new ArrayList<>();
			for (int i = 0; i < list.size() - 1; i += 2) {
				boolean valid = true;
				for (int j = 0; j < filters.length && valid; j++) {
					if (!filters[j].isValidJoin(list.get(i), list.get(i + 1))) {
						valid = false;
					}
				}
				if (valid) {
					retval.add(list.get(i));
					retval.add(list.get(i + 1));
				}
			}
			return retval;
		} else {
			return list;
		}
	}

	/**
	 * Collects the host fragments reached from each join atom. Guest atoms are stripped only after
	 * the primary pass, so guest atoms reached through secondary joins stay in the result.
	 */
	public MoleculeGraph getActiveFrag() {
		final SelectionMolecule frag = new SelectionMolecule();
		if (primaryJoinPoints != null) {
			for (final MolAtom ja : primaryJoinPoints) {
				final int j = hostGraphUnion.indexOf(ja);
				if (j >= 0) {
					hostGraphUnion.findFrag(j, 1, frag);
				}
			}

			// Iterates backwards so that removing an atom does not shift the indices still to be
			// visited.
			for (int i = frag.getAtomCount() - 1; i >= 0; i--) {
				final MolAtom a = frag.getAtom(i);
				if (guestGraphUnion.contains(a)) {
					frag.removeAtom(i);
				}
			}
		}
		if (secondaryJoinPoints != null) {
			for (final MolAtom ja : secondaryJoinPoints) {
				final int j = hostGraphUnion.indexOf(ja);
				if (j >= 0) {
					hostGraphUnion.findFrag(j, 1, frag);
				}
			}
		}
		return frag;
	}

	/**
	 * Tries one case, in this order: a given atom joined to itself; two single atoms where one
	 * atom's label contains the other; a single atom on one side matched by
	 * findJoinablePairToAtom; otherwise the closest host/guest pair. If an atom pair is found, a
	 * second pair may be added. If none is found, the nearest guest atom to a host bond is tried
	 * instead.
	 */
	private void findPrimaryJoinPoints(final double stickDistance, final MolAtom pimaryJoinAtom, final CTransform3D viewTransformation, final int opts) {
		MolAtom firstHostJoinAtom = null, firstGuestJoinAtom = null, secondHostJoinAtom = null, secondGuestJoinAtom = null;
		final List<MolAtom> foundJoins = new ArrayList<>();
		final DistanceCalculations distanceCalculations = new DistanceCalculations(viewTransformation);
		if (pimaryJoinAtom != null) {
			firstGuestJoinAtom = pimaryJoinAtom;
			firstHostJoinAtom = pimaryJoinAtom;

		} else if (hostGraphUnion.getAtomCount() == 1 && guestGraphUnion.getAtomCount() == 1) {
			// If the guest atom is an Sgroup atom, the host atom's bond count must fit within the
			// Sgroup's free attachment points; the cast is reached only in that case.
			if ((!(guestGraphUnion.getAtom(0) instanceof SgroupAtom) || hostGraphUnion.getAtom(0).getBondCount() <= ((SgroupAtom) guestGraphUnion.getAtom(0)).getSgroup().getFreeAttachmentPointCount())
					&& (distanceCalculations.isLabelOfAtomContainingAtom(hostGraphUnion.getAtom(0), guestGraphUnion.getAtom(0)) || distanceCalculations.isLabelOfAtomContainingAtom(guestGraphUnion.getAtom(0), hostGraphUnion.getAtom(0)))) {
				firstHostJoinAtom = hostGraphUnion.getAtom(0);
				firstGuestJoinAtom = guestGraphUnion.getAtom(0);
			}
		} else if (hostGraphUnion.getAtomCount() == 1) {
			final MolAtom atom = findJoinablePairToAtom(viewTransformation, stickDistance, hostGraphUnion.getAtom(0), true, guestGraphUnion.getAtomArray());
			if (atom != null && isAllowedMerge(atom, hostGraphUnion.getAtom(0))) {
				firstHostJoinAtom = hostGraphUnion.getAtom(0);
				firstGuestJoinAtom = atom;
			}
		} else if (guestGraphUnion.getAtomCount() == 1) {
			final MolAtom atom = findJoinablePairToAtom(viewTransformation, stickDistance, guestGraphUnion.getAtom(0), false, hostGraphUnion.getAtomArray());
			if (atom != null && isAllowedMerge(atom, guestGraphUnion.getAtom(0))) {
				firstHostJoinAtom = atom;
				firstGuestJoinAtom = guestGraphUnion.getAtom(0);
			}
		} else if (guestGraphUnion.getAtomCount() > 1) {
			// Starts the bound at stickDistance and tightens it with each better pair, so only
			// strictly closer pairs win. For example, with a stick distance of 1.0 and candidates
			// at 0.8 then 0.5, the final pair is the one at 0.5.
			double minimalDistance = stickDistance;
			for (final MolAtom atom : hostGraphUnion.getAtomArray()) {
				final MolAtom nearest = distanceCalculations.findNearestAtom(atom, guestGraphUnion.getAtomArray());
				if (nearest != null) {
					final double currentMinimalDistance = distanceCalculations.calculate2DDistance(atom, nearest);
					if (!isSameAtom(atom, nearest) && currentMinimalDistance < minimalDistance && isAllowedMerge(atom, nearest)) {
						minimalDistance = currentMinimalDistance;
						firstHostJoinAtom = atom;
						firstGuestJoinAtom = nearest;
					}
				}
			}
		}
		if (firstHostJoinAtom != null && firstGuestJoinAtom != null) {
			foundJoins.add(firstHostJoinAtom);
			foundJoins.add(firstGuestJoinAtom);
			//a second join pair is only searched when the SIMPLE_MERGE option bit is not set
			if ((opts & JoinConstants.SIMPLE_MERGE) == 0 && guestGraphUnion.getAtomCount() > 1 && hostGraphUnion.getAtomCount() > 1) {
				double minimalDistance = stickDistance;
				// Second-pair candidates are the first guest atom's ligands that are in the guest,
				// are not hydrogen (atno 1) and are not Sgroup atoms. Host candidates exclude the
				// first pair, the ligand itself and atoms already bonded to the first host atom
				// (unless both are Sgroup atoms), so the two pairs span a bond on each side.
				for (final MolAtom ligand : firstGuestJoinAtom.getLigands()) {
					if (guestGraphUnion.contains(ligand) && ligand.getAtno() != 1 && !(ligand instanceof SgroupAtom)) {

						for (final MolAtom atom : getFilteredHostAtoms()) {
							if (atom != firstHostJoinAtom && atom != firstGuestJoinAtom && atom != ligand && (atom.getBondTo(firstHostJoinAtom) == null || (atom instanceof SgroupAtom && firstHostJoinAtom instanceof SgroupAtom))) {
								final double currentDistance = distanceCalculations.calculate2DDistance(atom, ligand);
								if (currentDistance < minimalDistance) {
									secondHostJoinAtom = atom;
									secondGuestJoinAtom = ligand;
									minimalDistance = currentDistance;
								}
							}
						}
					}
				}
			}
			if (secondHostJoinAtom != null && secondGuestJoinAtom != null) {
				foundJoins.add(secondHostJoinAtom);
				foundJoins.add(secondGuestJoinAtom);
			}
		} else {
			// Fallback when no atom pair was found: considers host bonds with neither end in the
			// guest and keeps the guest atom nearest to any such bond, measured strictly under
			// stickDistance.
			double distance = stickDistance;
			MolBond joinBond = null;
			final MoleculeWrapper wrapped = new MoleculeWrapper(guestGraphUnion);
			for (final MolBond bond : hostGraphUnion.getBondArray()) {
				if (!guestGraphUnion.contains(bond.getAtom1()) && !guestGraphUnion.contains(bond.getAtom2())) {
					if (!wrapped.isSimpleBond() || !(bond.getAtom1() instanceof SgroupAtom) || ((SgroupAtom) bond.getAtom1()).getSgroup().getFreeAttachAtoms().length == 0) {
						if (!wrapped.isSimpleBond() || !(bond.getAtom2() instanceof SgroupAtom) || ((SgroupAtom) bond.getAtom2()).getSgroup().getFreeAttachAtoms().length == 0) {
							//for bond joins, we can only accept bonds where neither end is H.
							if (guestGraphUnion.getAtomCount() == 1 || (bond.getAtom1().getAtno() != 1 && bond.getAtom2().getAtno() != 1)) {
								for (final MolAtom atom : guestGraphUnion.getAtomArray()) {
									final double currentDistance = distanceCalculations.distanceFromBond(bond, atom);
									if (currentDistance < distance) {
										distance = currentDistance;
										firstGuestJoinAtom = atom;
										joinBond = bond;
									}
								}
							}
						}
					}
				}
			}
			// Attaches the guest atom to whichever bond end is nearer; an Sgroup atom on either
			// side cancels the join, leaving foundJoins empty.
			if (firstGuestJoinAtom != null && joinBond != null && !(firstGuestJoinAtom instanceof SgroupAtom)) {
				final double distanceToAtom1 = distanceCalculations.calculate2DDistance(joinBond.getAtom1(), firstGuestJoinAtom);
				final double distanceToAtom2 = distanceCalculations.calculate2DDistance(joinBond.getAtom2(), firstGuestJoinAtom);
				firstHostJoinAtom = distanceToAtom1 < distanceToAtom2 ? joinBond.getAtom1() : joinBond.getAtom2();
				if (firstHostJoinAtom instanceof SgroupAtom) {
					firstHostJoinAtom = null;
				} else {
					foundJoins.add(firstHostJoinAtom);
					foundJoins.add(firstGuestJoinAtom);
				}
			}
		}
		if (foundJoins.size() == 2 || foundJoins.size() == 4) {
			// Accepted pairs remove their host atom from the filtered host list, so the secondary
			// phase cannot reuse it.
			for (int i = 0; i < foundJoins.size(); i += 2) {
				//pairs of R-group attachment points with more than one bond in total are kept regardless of distance
				if ((foundJoins.get(i).getAtno() != 138
						&& foundJoins.get(i + 1).getAtno() != 138)
						|| foundJoins.get(i).getRgroupAttachmentPointOrder() == -1
						|| foundJoins.get(i + 1).getRgroupAttachmentPointOrder() == -1
						|| foundJoins.get(i).getBondCount() + foundJoins.get(i + 1).getBondCount() <= 1) {
					//a single atom guest is fused even if it is in the same fragment as the host
					if (AtomWrapper.inSameFragment(foundJoins.get(i), foundJoins.get(i + 1)) && guestGraphUnion.getAtomCount() != 1) {
						//we don't allow intra-fragment merge if there is a large enough distance between the atoms
						if (foundJoins.get(i).getLocation().distance(foundJoins.get(i + 1).getLocation()) > stickDistance) {
							foundJoins.remove(i);
							foundJoins.remove(i);
							// Steps back so that the loop's += 2 revisits index i, which now holds
							// the next pair. For example, removing pair 0 from [h1,g1,h2,g2]
							// leaves [h2,g2], and i goes to -2 and then back to 0.
							i-=2;
						} else {
							getFilteredHostAtoms().remove(foundJoins.get(i));
						}
					} else {
						getFilteredHostAtoms().remove(foundJoins.get(i));
					}
				} else {
					getFilteredHostAtoms().remove(foundJoins.get(i));
				}
			}
		}
		// Removals above can leave 0 or 2 entries. When the list is null, snapToHost returns the
		// clone without transforming it.
		primaryJoinPoints = foundJoins.size() == 2 || foundJoins.size() == 4 ? foundJoins : null;
		transformedGuest = snapToHost(primaryJoinPoints, transformedGuest.clone(), viewTransformation);
	}

	/**
	 * When exactly one side is an Sgroup atom, its free attachment points must cover the other
	 * atom's bonds. For example, a guest Sgroup with 1 free point and a host atom with 2 bonds
	 * gives false. The host-side check is skipped when the guest union is a SelectionMolecule, and
	 * two Sgroup atoms are left to MergeUtil.
	 */
	private boolean isAllowedMerge(final MolAtom atomFromHost, final MolAtom nearestAtomFromGuest) {
		if (atomFromHost instanceof SgroupAtom && nearestAtomFromGuest instanceof SgroupAtom) {
			return MergeUtil.isMergePossible(atomFromHost, nearestAtomFromGuest);
		} else if (nearestAtomFromGuest instanceof SgroupAtom) {
			return ((SgroupAtom) nearestAtomFromGuest).getSgroup().getFreeAttachmentPointCount() >= atomFromHost.getBondCount();
		} else if (atomFromHost instanceof SgroupAtom && !(guestGraphUnion instanceof SelectionMolecule)) {
			return ((SgroupAtom) atomFromHost).getSgroup().getFreeAttachmentPointCount() >= nearestAtomFromGuest.getBondCount();
		} else {
			return true;
		}
	}

	private boolean isSameAtom(final MolAtom atom, final MolAtom nearest) {
		return atom == nearest;
	}

	/**
	 * Returns the nearest qualifying atom strictly within stickDistance, or null if there is none.
	 * When the sole atom is on the host side, an atom whose label contains the sole atom also
	 * qualifies at any distance, provided it is nearer than the current best. Math.min keeps such
	 * a far match from raising the bound.
	 */
	private MolAtom findJoinablePairToAtom(final CTransform3D viewTransformation, final double stickDistance, final MolAtom soleAtom, final boolean soleIsHost, final MolAtom ... atomsToExamine) {
		MolAtom retval = null;
		double prefferedMaxDistance = stickDistance;
		final DistanceCalculations distanceCalculations = new DistanceCalculations(viewTransformation);
		for (final MolAtom atom : atomsToExamine) {
			if (!isSameAtom(atom, soleAtom)) {
				final boolean isNotSgroupAtom = !(atom instanceof SgroupAtom);
				final boolean soleAtomisNotSgroupAtom = !(soleAtom instanceof SgroupAtom);
				// Because && binds tighter than ||, these are two alternatives chosen by
				// soleIsHost, and each cast runs only after its Sgroup test has failed.
				if (soleIsHost && (isNotSgroupAtom || soleAtom.getBondCount() <= ((SgroupAtom) atom).getSgroup().getFreeAttachmentPointCount())
						|| !soleIsHost && (soleAtomisNotSgroupAtom || atom.getBondCount() <= ((SgroupAtom) soleAtom).getSgroup().getFreeAttachmentPointCount())) {
					final double distanceOfAtoms = distanceCalculations.calculate2DDistance(soleAtom, atom);
					if ((distanceOfAtoms < prefferedMaxDistance) || (
							//so we propose labels that contain the soleatom regardless of distance
							soleIsHost && distanceCalculations.isLabelOfAtomContainingAtom(soleAtom, atom)
											&& (retval == null || distanceCalculations.calculate2DDistance(retval, soleAtom) > distanceOfAtoms))) {
						retval = atom;
						prefferedMaxDistance = Math.min(prefferedMaxDistance, distanceOfAtoms);
					}
				}
			}

		}
		return retval;
	}

	/**
	 * For each guest atom index, the clone atom is aligned with the original guest atom. Guest
	 * atoms of primary pairs are placed exactly on their host partners. Other eligible clone atoms
	 * snap onto any remaining host atom within mergedst, and each such match records a host/guest
	 * pair.
	 */
	private void findSecondaryJoinPoints(final double mergedst) {
		if (primaryJoinPoints == null) {
			return;
		}
		secondaryJoinPoints = new ArrayList<>();
		final MoleculeGraph transformedGuestGraphUnion = transformedGuest.getGraphUnion();
        for (int i = 0; i < transformedGuestGraphUnion.getAtomCount(); i++) {
            final MolAtom examinedTransformedGuestAtom = transformedGuestGraphUnion.getAtom(i);
            // Pairs the clone and the original by index, so it depends on both unions listing
            // atoms in the same order.
            final MolAtom equvivalentOfExaminedAtomInGuest = guestGraphUnion.getAtom(i);
			//we match the rotation axis to its sibling in the host
			if (primaryJoinPoints.indexOf(equvivalentOfExaminedAtomInGuest) == 1 || primaryJoinPoints.indexOf(equvivalentOfExaminedAtomInGuest) == 3) {
				final MolAtom correspondingHostAtom = primaryJoinPoints.get(primaryJoinPoints.indexOf(equvivalentOfExaminedAtomInGuest) - 1);
				examinedTransformedGuestAtom.setLocation(correspondingHostAtom.getLocation());
			}

            // Hydrogens are skipped unless the guest has at most one atom; Sgroup atoms and atoms
            // at host positions 0 or 2 are skipped too.
            if ((transformedGuest.getAtomCount() <= 1 || examinedTransformedGuestAtom.getAtno() != 1) && !(examinedTransformedGuestAtom instanceof SgroupAtom) &&
                (primaryJoinPoints.indexOf(equvivalentOfExaminedAtomInGuest) != 0) && (primaryJoinPoints.indexOf(equvivalentOfExaminedAtomInGuest) != 2)) {
                // Runs backwards because matched host atoms are removed from the list during the
                // loop.
                for (int j = this.getFilteredHostAtoms().size() - 1; j >= 0; j--) {
					final MolAtom examinedHostAtom = this.getFilteredHostAtoms().get(j);
					//the merge is not forced if the selected host atom and the equivalent guest atom are the same.
					if (examinedHostAtom != equvivalentOfExaminedAtomInGuest && examinedTransformedGuestAtom.getLocation().distance(examinedHostAtom.getLocation()) < mergedst) {
						// the merging is done based on the exact location, so this does the merging
						examinedTransformedGuestAtom.setLocation(examinedHostAtom.getLocation());
                        this.secondaryJoinPoints.add(examinedHostAtom);
                        this.secondaryJoinPoints.add(equvivalentOfExaminedAtomInGuest);
                        //we call the two atoms non-related from this point onwards
                       this.getFilteredHostAtoms().remove(j);
                    }
					// A host atom that is the guest atom itself is dropped from the candidates
					// without being paired.
					if (examinedHostAtom == equvivalentOfExaminedAtomInGuest) {
						this.getFilteredHostAtoms().remove(j);
					}
                }
            }
        }
	}

	/**
	 * Holds host atoms not contained in the guest. Callers remove entries from the returned list
	 * directly, so the removals persist between calls.
	 */
	private List<MolAtom> getFilteredHostAtoms() {
		if (filteredHostAtoms == null) {
			filteredHostAtoms = new ArrayList<>();
			for (final MolAtom a :hostGraphUnion.getAtomArray()) {
				if (!guestGraphUnion.contains(a)) {
					filteredHostAtoms.add(a);
				}
			}
		}
		return filteredHostAtoms;
	}

	/**
	 * Applies the BondMerger transform to the given structure in place; with no join points the
	 * structure is returned unchanged.
	 */
	private MoleculeGraph snapToHost(final List<MolAtom> joinPoints, final MoleculeGraph struct, final CTransform3D currentViewTransform) {
		if (joinPoints == null) {
			return struct;
		}
		final BondMerger bondMerger = getBondMerger(joinPoints, currentViewTransform);
		struct.transform(bondMerger.getTransform());
		return struct;
	}

	private BondMerger getBondMerger(final List<MolAtom> joinPoints, final CTransform3D currentViewTransform) {
		final BondMerger bondMerger;
		// Regroups four entries as (host1, host2) and (guest1, guest2), which are the host bond
		// and the guest bond to overlay; two entries give a single host atom and guest atom.
		if (joinPoints.size() == 4) {
			final AtomPair firstAtomPair = new AtomPair(joinPoints.get(0), joinPoints.get(2));
			final AtomPair secondAtomPair = new AtomPair(joinPoints.get(1), joinPoints.get(3));
			bondMerger = new BondMerger(firstAtomPair, secondAtomPair, currentViewTransform);
		} else {
			bondMerger = new BondMerger(joinPoints.get(0), joinPoints.get(1), currentViewTransform);
		}
		return bondMerger;
	}

	public static JoinPointsCalculatorBuilder builder() {
		return new JoinPointsCalculatorBuilder();
	}

}
