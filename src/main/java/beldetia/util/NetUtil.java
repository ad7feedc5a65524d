package beldetia.util;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Network helpers of the desktop programs.
 */
public final class NetUtil {

    private static final Logger LOG = LoggerFactory.getLogger(NetUtil.class);

    private NetUtil() {
    }

    /**
     * Opens the address in the user's web browser, or a mailto address in the mail program. A
     * failure is logged.
     *
     * @param url the address
     */
    public static void openURL(String url) {
        try {
            URI uri = URI.create(url);
            if (!Desktop.isDesktopSupported()) {
                LOG.warn("No desktop to open {}", url);
                return;
            }
            if ("mailto".equalsIgnoreCase(uri.getScheme())) {
                Desktop.getDesktop().mail(uri);
            } else {
                Desktop.getDesktop().browse(uri);
            }
        } catch (Exception e) {
            LOG.warn("Cannot open {}", url, e);
        }
    }

    /**
     * Opens the address as {@link #openURL(String)} does.
     *
     * @param url the address
     */
    public static void openURL(URL url) {
        openURL(url.toString());
    }
}
