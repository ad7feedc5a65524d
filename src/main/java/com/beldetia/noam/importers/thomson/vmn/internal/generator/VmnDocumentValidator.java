/*
 * Checks a parsed VMN document's declared counts against the number of entries each part actually
 * holds, and reports every mismatch as a log warning rather than an error, so a mismatched
 * document is still accepted. validate compares the header's element count with a total the caller
 * supplies, and the header's group count with the connection table's group list. It then walks
 * each group's atoms and each atom's bonds, and ends with the father–son connections, moieties and
 * attributes.
 */
package com.beldetia.noam.importers.thomson.vmn.internal.generator;

import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnAtomInformation;
import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnDocument;
import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnGroupInformation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class VmnDocumentValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(VmnDocumentValidator.class);

    /**
     * elementsCounted comes from the caller and is not worked out here. Each getGroupInfos or
     * getAtomInfos call returns a fresh copy, so the loops read a snapshot of each list.
     */
    void validate(VmnDocument vmnDocument, int elementsCounted) {
        validateCount("Element count", vmnDocument.getStructureIdentificationHeader().getNumberOfElements(), elementsCounted);
        validateCount("Group count", vmnDocument.getStructureIdentificationHeader().getNumberOfGroupsInMolecule(), vmnDocument.getConnectionTableInformation().getGroupInfos().size());
        for (int i = 0; i < vmnDocument.getConnectionTableInformation().getGroupInfos().size(); i++) {
            VmnGroupInformation groupInfo = vmnDocument.getConnectionTableInformation().getGroupInfos().get(i);
            // The label uses the zero-based list position i, not the group's stored group number,
            // so the two can differ in the logged text.
            validateCount("Atom count (group " + i + ")", groupInfo.getNumberOfAtomsInGroup(), groupInfo.getAtomInfos().size());
            for (int j = 0; j < groupInfo.getAtomInfos().size(); j++) {
                VmnAtomInformation atomInfo = groupInfo.getAtomInfos().get(j);
                validateCount("Bond count (atom " + j + " of group " + i + ")", atomInfo.getNumberOfConnectionsToThisAtom(), atomInfo.getBonds().size());
            }
        }
        validateCount("Father son connection count", vmnDocument.getFatherSonConnectionTable().getNumberOfFatherSonConnections(), vmnDocument.getFatherSonConnectionTable().getFatherSonConnections().size());
        validateCount("Moiety count", vmnDocument.getCoefficientsInGO().getNumberOfMoietiesInGO(), vmnDocument.getCoefficientsInGO().getMoieties().size());
        validateCount("Attribute count", vmnDocument.getAttributeInformation().getNumberOfAttributesInList(), vmnDocument.getAttributeInformation().getAttributes().size());
    }

    /**
     * Declared value first, counted value second. For example, a header that declares 3 groups
     * while the list holds 2 logs "Group count mismatch. 3 is given in input, while 2 is counted."
     * Equal values log nothing.
     */
    private void validateCount(String countType, int elementCountInInput, int elementsCounted) {
        if (elementsCounted != elementCountInInput) {
            LOGGER.warn("{} mismatch. {} is given in input, while {} is counted.", countType, elementCountInInput, elementsCounted);
        }
    }
}
