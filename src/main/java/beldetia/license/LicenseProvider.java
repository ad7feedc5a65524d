package beldetia.license;

import java.util.List;

/**
 * Provides the installed licences. The project holds no licence, and none can be installed, so no
 * licence is ever found.
 */
public final class LicenseProvider {

    private LicenseProvider() {
    }

    /**
     * @param product the name of the product
     * @return the installed licences of the product; always empty
     */
    public static List<License> getAvailableLicenses(String product) {
        return List.of();
    }

    /**
     * Writes licences as an XML document, one {@code License} element each.
     *
     * @param licenses the licences
     * @return the XML text
     */
    public static String createLicenseXML(List<License> licenses) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Licenses>\n");
        for (License license : licenses) {
            sb.append("  <License>\n");
            appendElement(sb, "Product", license.getProduct());
            appendElement(sb, "Licensee", license.getLicensee());
            appendElement(sb, "LicenseTerm", license.getLicenseTerm());
            appendElement(sb, "ExpirationDate", String.valueOf(license.getExpirationDate()));
            sb.append("  </License>\n");
        }
        return sb.append("</Licenses>\n").toString();
    }

    private static void appendElement(StringBuilder sb, String name, String value) {
        String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        sb.append("    <").append(name).append('>').append(text).append("</").append(name).append(">\n");
    }
}
