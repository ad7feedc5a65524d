package beldetia.marvin.io.image;

import beldetia.struc.MDocument;

import java.util.Properties;

/**
 * Builds option strings of {@link beldetia.marvin.io.image.exporter.ImageExport} from image
 * properties.
 */
public class ImageExportBaseUtil {

    protected ImageExportBaseUtil() {
    }

    /**
     * Creates the export format string from the properties {@code width}, {@code height} (pixels),
     * {@code scale} (pixels per Angstrom), {@code transparent} (boolean) and {@code molbg}
     * (background colour), for example {@code "png:w300,h200,scale28.0,transbg"}.
     *
     * @param props the image properties, may be null
     * @param fmt the format name; empty for the options alone
     * @param doc the document to export, not needed for the options
     * @return the format string
     */
    public static String createImageExporterParameter(Properties props, String fmt, MDocument doc) {
        StringBuilder sb = new StringBuilder();
        if (props != null) {
            appendInt(sb, "w", props.getProperty("width"));
            appendInt(sb, "h", props.getProperty("height"));
            String scale = props.getProperty("scale");
            if (scale != null && !scale.isEmpty()) {
                append(sb, "scale" + Double.parseDouble(scale));
            }
            String bg = props.getProperty("molbg");
            if (bg != null && bg.startsWith("#")) {
                append(sb, bg);
            }
            if (Boolean.parseBoolean(props.getProperty("transparent"))) {
                append(sb, "transbg");
            }
        }
        if (fmt == null || fmt.isEmpty()) {
            return sb.toString();
        }
        return sb.length() == 0 ? fmt : fmt + ":" + sb;
    }

    private static void appendInt(StringBuilder sb, String opt, String value) {
        if (value != null && !value.isEmpty()) {
            int n = (int) Double.parseDouble(value);
            if (n > 0) {
                append(sb, opt + n);
            }
        }
    }

    private static void append(StringBuilder sb, String opt) {
        if (sb.length() > 0) {
            sb.append(',');
        }
        sb.append(opt);
    }
}
