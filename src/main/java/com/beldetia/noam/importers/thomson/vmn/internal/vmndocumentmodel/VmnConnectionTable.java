/*
 * Holds the document's groups in insertion order. It has no count of its own; the validator checks
 * the list size against the header's group count.
 */
package com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VmnConnectionTable {
    private List<VmnGroupInformation> groupInfos = new LinkedList<>();

    public List<VmnGroupInformation> getGroupInfos() {
        return new ArrayList<>(groupInfos);
    }

    public boolean addGroupInfo(VmnGroupInformation groupInfo) {
        return groupInfos.add(groupInfo);
    }
}
