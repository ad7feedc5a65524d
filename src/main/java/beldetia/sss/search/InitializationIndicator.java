/*
 * Holds public boolean flags, each false by default, that mark which molecule properties must be
 * computed. Several indicators combine through fill, which ORs another instance's flags into this
 * one, so requirements only accumulate and are never cleared. toString renders every flag as
 * name=value.
 */
package beldetia.sss.search;

import java.util.StringJoiner;

public class InitializationIndicator {
  // Molecule related fields:
  public boolean isAromaticityNeeded = false;
  public boolean isChiralityNeeded = false;
  public boolean isMapNeeded = false;
  public boolean isHydrogenCountNeeded = false;
  public boolean isRingMembershipNeeded = false;
  public boolean isRingCountNeeded = false;
  public boolean isRingBondCountNeeded = false;
  public boolean isExplicitConnectionsNeeded = false;
  public boolean isValenceNeeded = false;
  public boolean isConnectionNeeded = false;
  public boolean isRingSizeNeeded  = false;
  public boolean isAllHydrogensNeeded  = false;
  public boolean isDoubleBondStereoNeeded = false;

  /**
   * Merges by logical OR, so a flag that is true in either instance ends up true here. Calling
   * fill once for each of several indicators therefore yields their union. The argument itself is
   * only read.
   */
  public void fill(InitializationIndicator other) {
    // A null argument adds no requirements and returns quietly instead of throwing.
    if (other == null) return;
    isAromaticityNeeded |= other.isAromaticityNeeded;
    isChiralityNeeded |= other.isChiralityNeeded;
    isConnectionNeeded |= other.isConnectionNeeded;
    isExplicitConnectionsNeeded |= other.isExplicitConnectionsNeeded;
    isHydrogenCountNeeded |= other.isHydrogenCountNeeded;
    isMapNeeded |= other.isMapNeeded;
    isRingCountNeeded |= other.isRingCountNeeded;
    isRingBondCountNeeded |= other.isRingBondCountNeeded;
    isRingMembershipNeeded |= other.isRingMembershipNeeded;
    isRingSizeNeeded |= other.isRingSizeNeeded;
    isValenceNeeded |= other.isValenceNeeded;
    isAllHydrogensNeeded |= other.isAllHydrogensNeeded;
    isDoubleBondStereoNeeded |= other.isDoubleBondStereoNeeded;
  }

  @Override
  public String toString() {
    // The runtime class name opens the output, for example
    // beldetia.sss.search.InitializationIndicator{isAromaticityNeeded=false, ...}, so a subclass
    // prints its own name.
    StringJoiner sj = new StringJoiner(", ", this.getClass().getName() + "{", "}");
    sj.add("isAromaticityNeeded=" + isAromaticityNeeded);
    sj.add("isChiralityNeeded=" + isChiralityNeeded);
    sj.add("isMapNeeded=" + isMapNeeded);
    sj.add("isHydrogenCountNeeded=" + isHydrogenCountNeeded);
    sj.add("isRingMembershipNeeded=" + isRingMembershipNeeded);
    sj.add("isRingCountNeeded=" + isRingCountNeeded);
    sj.add("isRingBondCountNeeded=" + isRingBondCountNeeded);
    sj.add("isExplicitConnectionsNeeded=" + isExplicitConnectionsNeeded);
    sj.add("isValenceNeeded=" + isValenceNeeded);
    sj.add("isConnectionNeeded=" + isConnectionNeeded);
    sj.add("isRingSizeNeeded=" + isRingSizeNeeded);
    sj.add("isAllHydrogensNeeded=" + isAllHydrogensNeeded);
    sj.add("isDoubleBondStereoNeeded=" + isDoubleBondStereoNeeded);
    return sj.toString();
  }
}
