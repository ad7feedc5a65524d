package beldetia.marvin.collecting;

import beldetia.license.License;
import beldetia.license.LicenseHandler;
import beldetia.license.LicenseManagerProperties;

import jakarta.xml.bind.annotation.adapters.HexBinaryAdapter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

import oshi.SystemInfo;
import oshi.hardware.Baseboard;
import oshi.hardware.HardwareAbstractionLayer;

/**
 * Stores user and machine data
 */
public enum User {

    /**
     * Singleton; the license is chosen once, when the enum is first used.
     */
    INFO;

    private final static String UNKNOWN = "UNKNOWN";
    /**
     * Fixed at class initialization, so licenses installed later are not reflected.
     */
    private final Optional<License> mostPermissiveValidLicense = Optional.ofNullable(getMostPermissiveValidLicense());

    /**
     * @return the license of the user with highest priority
     */
    private License getMostPermissiveValidLicense() {
        License bestLicense = null;
        for (License license : LicenseHandler.getInstance().getTechnicalLicenses("Marvin Beans")) {
            // Licenses that are about to expire still count. A later commercial or developer
            // license replaces a non-commercial one, but never the reverse.
            if ((license.isValid() || license.isAboutToExpire()) && isMorePermissiveThan(license, bestLicense)) {
                bestLicense = license;
            }
        }
        return bestLicense;
    }

    /**
     * @return if {@code relativeTo} is missing, or {@code query} is a commercial or developer license
     * while {@code relativeTo} is not
     */
    private boolean isMorePermissiveThan(License query, License relativeTo) {
        // Between two licenses of the same kind, the first one found is kept.
        return relativeTo == null ||
                isCommercialOrDeveloper(query) && !isCommercialOrDeveloper(relativeTo);
    }

    /**
     * @return if the license term is a commercial or developer one
     */
    private boolean isCommercialOrDeveloper(License license) {
        if (license == null) {
            return false;
        }
        String term = license.getLicenseTerm();
        return term.equals("Annual") ||
                term.equals("Perpetual") ||
                term.equals("VAR Developer License") ||
                term.equals("CXN Developer License");
    }

    /**
     * @return whether a license key is setup on the machine
     */
    public boolean hasLicenseKey() {
        return getLicenseKey().isPresent();
    }

    /**
     * @return whether the user has an academic, evaluation or unknown license
     */
    public boolean isFreeUser() {
        String term = getLicenseTerm();
        return term.equals("Academic") ||
                term.equals("Academic Research") ||
                term.equals("Academic Teaching") ||
                term.equals("Evaluation") ||
                term.equals(UNKNOWN);
    }

    /**
     * Exact match on the term string; UNKNOWN yields false.
     */
    public boolean isAcademicTeaching() {
        return getLicenseTerm().equals("Academic Teaching");
    }

    /**
     * @return the license type of the user
     */
    public String getLicenseTerm() {
        // Falls back to UNKNOWN when no valid license exists, which isFreeUser treats as free.
        return mostPermissiveValidLicense.map(License::getLicenseTerm).orElse(UNKNOWN);
    }

    /**
     * @return the license key of the user
     */
    private Optional<String> getLicenseKey() {
        return Optional.ofNullable(LicenseManagerProperties.getInstance().getLicenseKey());
    }

    /**
     * @return the hash of the most important data of the machine
     */
    public String getHardwareID() {
        return hash(getHardwareString());
    }

    /**
     * Depends only on the install uuid, so it stays the same across sessions on the same
     * installation.
     */
    public String getUserID(String installUuid) {
        return hash(installUuid);
    }

    /**
     * Differs per editor through panelHash, but is otherwise stable for the same install and
     * hardware.
     */
    public String getSessionID(int panelHash, String installUuid) {
        StringBuilder sb = new StringBuilder();
        sb.append(panelHash).append(installUuid).append(getHardwareString());
        return hash(sb.toString());
    }

    /**
     * @return the concatenation of the strings of the motherboard
     */
    private String getHardwareString() {
        // Queries the hardware on every call; the result is not cached.
        SystemInfo si = new SystemInfo();
        HardwareAbstractionLayer hal = si.getHardware();
        Baseboard baseboard = hal.getComputerSystem().getBaseboard();
        return new StringBuilder()
                .append(baseboard.getManufacturer())
                .append(baseboard.getModel())
                .append(baseboard.getVersion())
                .append(baseboard.getSerialNumber())
                .toString();

    }

    /**
     * @param str a usually user and/or machine dependent string
     * @return the SHA-256 hash of {@code str}
     */
    private String hash(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            HexBinaryAdapter adapter = new HexBinaryAdapter();
            // Hex-encodes the 32-byte digest, which gives 64 characters; getBytes uses the
            // platform charset.
            return adapter.marshal(digest.digest(str.getBytes()));

        } catch (NoSuchAlgorithmException e) {
            // Fallback used if SHA-256 is unavailable; it gives a short hex string of the 32-bit
            // hashCode.
            return Integer.toHexString(str.hashCode());
        }
    }

}
