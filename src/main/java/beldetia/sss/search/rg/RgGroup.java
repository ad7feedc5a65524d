/*
 * Holds the members of one R-group together with its RgroupLogic. setRgGroupLogic must be called
 * before the occurrence, restH or dependency getters, because rgroupLogic starts as null and
 * reading it would throw NullPointerException.
 */
package beldetia.sss.search.rg;

import com.beldetia.util.rgmol.RgroupLogic;

import java.util.ArrayList;

class RgGroup {
    private final ArrayList<RgMember> members = new ArrayList<>();
    private RgroupLogic rgroupLogic = null;

    void addMember(RgMember member) {
        members.add(member);
    }

    RgMember getMember(int i) {
        return members.get(i);
    }

    int getMemberCount() {
        return members.size();
    }

    String getOccurrence() {
        return rgroupLogic.occurrence;
    }

    boolean isRestH() {
        return rgroupLogic.restH;
    }

    int getDependency() {
        return rgroupLogic.dependency;
    }

    void setRgGroupLogic(RgroupLogic rgGroupLogic) {
        this.rgroupLogic = rgGroupLogic;
    }

}
