package beldetia.struc;

public interface RgMoleculeGraphIface {

	MoleculeGraph getRootG();

	int getRgroupCount();

	int getRgroupMemberCount(int rgroupIndex);

	MoleculeGraph getRgroupMemberG(int rgroupIndex, int rgroupMemberIndex);

	int getRgroupId(int rgroupIndex);

	default int getRgroupIndex(int rgid) {
		// Default delegates, so both names return the same index for an R-group id.
		return findRgroupIndex(rgid);
	}

	int findRgroupIndex(int rgid);

	int getRlogic(int rgroupIndex);

	String getRlogicRange(int rgroupIndex);

	/**
	 * @return the Rgroup id of the <tt>atom</tt> or -1 if <tt>atom</tt> is not
	 *         an Rgroup atom in case of non-scaffold atom and is not member of
	 *         an Rgroup in case of non-scaffold atom.
	 */
	int rgroupIdOf(MolAtom atom);

	/**
	 * @return the known (valid) index of the <tt>Rgroup</tt> what the
	 *         <tt>atom</tt> is member of or -1 if <tt>atom</tt> is not an
	 *         Rgroup atom, in case of non-scaffold atom and is not member of an
	 *         Rgroup in case of non-Rgroup atom.
	 */
	int rgroupIndexOf(MolAtom atom);

	long getRgroupMemberId(MolAtom atom);

	// The member id holds the R-group index in the upper 32 bits and the member index in the lower 32 bits.
	default int getRgroupIndexFromMemberId(long memberId) {
		// The arithmetic shift takes the upper 32 bits as the R-group index; -1 marks "not a
		// member" and maps to -1 for both parts.
		return memberId != -1 ? (int) (memberId >> 32) : -1;
	}

	default int getRgroupMemberIndexFromMemberId(long memberId) {
		// The int cast keeps only the lower 32 bits, the member index.
		return memberId != -1 ? (int) memberId : -1;
	}

	/**
	 * Invalidates the reference to the molecule graph, does not remove the
	 * actual molecule graph, and changes the atom and bond references to the
	 * root graph atoms and bonds.
	 */
	void cleanupRemovedRgroupMember(final MoleculeGraph rgroupMemberToBeRemoved, final int rgroupIndex);

	String getRgroupDisplayLabel(int rgroupIndex);

	/**
	 * @param id
	 *            RgroupBridgeId to look for
	 * @return The rgroupId that is bridged to a given group. Returns -1 if there
	 *         are no matches.
	 * @throws IllegalArgumentException
	 *             The id param is null.
	 */
	int getRgroupId(RgroupBridgeId id);
}
