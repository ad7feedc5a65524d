package beldetia.marvin.collecting;

/**
 * Available licenses of Marvin
 */
public enum LastLicense {
    /**
     * UNKNOWN covers the case where no license could be determined.
     */
    FREE,
    COMMERCIAL,
    UNKNOWN
}
