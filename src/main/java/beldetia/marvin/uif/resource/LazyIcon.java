package beldetia.marvin.uif.resource;

import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons of the GUI configuration, named by classpath resource (or URL) and loaded the first time
 * they are measured or painted.
 */
public final class LazyIcon implements Icon {

    private final String resource;
    private Icon icon;

    private LazyIcon(String resource) {
        this.resource = resource;
    }

    public static Icon createIcon(String resource) {
        return new LazyIcon(resource);
    }

    private synchronized Icon getIcon() {
        if (icon == null) {
            String name = resource.startsWith("/") ? resource.substring(1) : resource;
            URL url = LazyIcon.class.getClassLoader().getResource(name);
            if (url == null) {
                try {
                    url = new URL(resource);
                } catch (java.net.MalformedURLException e) {
                    url = null;
                }
            }
            icon = url != null ? new ImageIcon(url) : new ImageIcon();
        }
        return icon;
    }

    public String getResource() {
        return resource;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (getIcon().getIconWidth() > 0) {
            getIcon().paintIcon(c, g, x, y);
        }
    }

    @Override
    public int getIconWidth() {
        return Math.max(0, getIcon().getIconWidth());
    }

    @Override
    public int getIconHeight() {
        return Math.max(0, getIcon().getIconHeight());
    }
}
