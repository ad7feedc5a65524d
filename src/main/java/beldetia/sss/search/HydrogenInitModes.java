/*
 * Pairs one HydrogenInitMode for the query with one for the target; both are set only in the
 * constructor and read back through getters.
 */
package beldetia.sss.search;

class HydrogenInitModes {
  private final HydrogenInitMode queryInitMode;
  private final HydrogenInitMode targetInitMode;

  HydrogenInitModes(HydrogenInitMode queryInitMode, HydrogenInitMode targetInitMode) {
    this.queryInitMode = queryInitMode;
    this.targetInitMode = targetInitMode;
  }

  public HydrogenInitMode getQueryInitMode() {
    return queryInitMode;
  }

  public HydrogenInitMode getTargetInitMode() {
    return targetInitMode;
  }
}
