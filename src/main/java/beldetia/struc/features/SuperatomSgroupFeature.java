package beldetia.struc.features;

/**
 * Features of superatom S-groups that a molecule may use, as collected by
 * {@link SuperatomSgroupFeatureCollector}.
 */
public enum SuperatomSgroupFeature {
    /** A left name (label used left of the attachment) is set. */
    LEFTNAME,
    /** A right name (label used right of the attachment) is set. */
    RIGHTNAME,
    /** The label letter that bonds point to is set explicitly. */
    LABEL_CENTER,
    /** The label letter that bonds point to is chosen automatically. */
    LABEL_CENTER_AUTO,
    /** The group has attachment points. */
    ATTACHMENT_POINT,
    /** The attachment points are ordered. */
    ATTACHMENT_POINT_ORDER
}
