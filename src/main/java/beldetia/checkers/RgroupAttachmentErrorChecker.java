/*
 * Reports R-group attachment errors by running a series of RgroupAttachmentChecker checks on the
 * molecule. A permissive option, read once from params, is passed to the illegal attachment point
 * check and selects the mode for both inconsistency checks. A scaffold failure counts as one
 * error, and each invalid R-group ID collected from the checker's R-group infos counts as one
 * more. The result carries the checker's atoms, bonds and those IDs.
 */
package beldetia.checkers;

import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.util.rgmol.RgroupAttachmentChecker;
import com.beldetia.util.rgmol.RgroupAttachmentException;
import com.beldetia.util.rgmol.RgroupInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@CheckerInfo(
        name = "R-group Attachment Checker",
        localMenuName = "R-group Attachment Error",
        description = "Detects molecules containing invalid or inconsistent R-group attachments",
        noErrorMessage = "No R-group attachment errors found",
        oneErrorMessage = "R-group has attachment error",
        moreErrorMessage = "R-groups have attachment errors",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "rgroupattachmenterror",
        helpText = "Checker detects invalid or inconsistent attachment points of R-groups and R-group atoms."
)
@PublicApi
public class RgroupAttachmentErrorChecker extends AbstractStructureChecker {

	private static final String PROP_PERMISSIVE = "permissive";

	private final boolean permissive;

	public RgroupAttachmentErrorChecker() {
		// An empty map leaves permissive false, so the default checker runs in strict mode.
		this(Collections.emptyMap());
	}

	public RgroupAttachmentErrorChecker(Map<String, String> params) {
		super(StructureCheckerErrorType.RGROUP_ATTACHMENT_ERROR);

		String value = params.get(PROP_PERMISSIVE);
		// A missing value, or any value other than "true" ignoring case, gives false.
		permissive = Boolean.parseBoolean(value);
	}

	@Override
	protected StructureCheckerResult check1(final Molecule mol) {
		RgroupAttachmentChecker checker = new RgroupAttachmentChecker(mol);

		// Only the scaffold check has its exception recorded here. Exceptions from the later
		// checks are caught so that each following check still runs.
		boolean errorOnScaffold = false;
		try {
			checker.checkAttachmentAtomsOnScaffold();
		} catch (RgroupAttachmentException e) {
			errorOnScaffold = true;
		}

		try {
			checker.checkIllegalAttachmentPoints(permissive);
		} catch (RgroupAttachmentException e) {
		}

		// The same mode is used for both inconsistency checks below.
		RgroupAttachmentChecker.CheckingMode checkingMode = permissive
			? RgroupAttachmentChecker.CheckingMode.PERMISSIVE
			: RgroupAttachmentChecker.CheckingMode.STRICT;

		try {
			checker.checkInconsistentAttachmentBonds(checkingMode);

		} catch (RgroupAttachmentException e) {

		}
		try {
			checker.checkInconsistentAttachmentBondsOfBridges(checkingMode);

		} catch (RgroupAttachmentException e) {
		}

		List<Integer> rgroupIds = RgroupInfo.collectInvalidRgroupIds(checker.getRgroupInfos());

		// For example, a scaffold error plus two invalid R-group IDs gives an error count of 3.
		int errorCount = rgroupIds.size() + (errorOnScaffold ? 1 : 0);
		if (errorCount == 0) {
			return null;
		}

		// The atoms and bonds are taken from the checker after all checks have run and are put
		// into new lists.
		List<MolAtom> atoms = new ArrayList<>(checker.getAtoms());
		List<MolBond> bonds = new ArrayList<>(checker.getBonds());
		return new RgroupCheckerResult(this, getErrorType(), atoms, bonds, rgroupIds, mol,
			getErrorDescription(errorCount), getName(), getLocalMenuName(), getHelpText(), getIcon(), errorCount);
	}

}
