/*
 * Discovers MarvinAddon implementations in jar files from up to three directories: an addon folder
 * next to the jar holding this class, an addon folder inside the user's dot directory, and a
 * directory named by an environment variable. The constructor resolves the three directories,
 * builds one URLClassLoader over all their jars with this class's loader as parent, and runs the
 * service lookup through that loader at once, caching the result. A resolver returns null when its
 * directory is missing, and getJarUrls treats null as contributing no jars.
 */
package beldetia.marvin.spi.addon;

import beldetia.common.util.DotfileUtil;
import beldetia.marvin.spi.MarvinServiceLoader;
import beldetia.marvin.util.CxnJarUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MarvinAddon listing
 *
 */
public class DefaultAddonRegistry implements AddonRegistry {
    private static final Logger LOG = LoggerFactory.getLogger(DefaultAddonRegistry.class);

    private static final String ADDON_DIRECTORY_NAME = "addon";
    private static final String BELDETIA_ADDON_DIRECTORY_ENVIRONMENT_NAME = "chemaxonon_addon_dir";

    /**
     * Each of these is null when its path does not exist or is not a directory.
     */
    private final File installedAddonDirectory;
    private final File downloadedAddonDirectory;
    private final File environmentAddonDirectory;

    private URLClassLoader addonClassLoader = null;
    private final List<MarvinAddon> loadedAddons;

    public DefaultAddonRegistry(boolean experimentalEnabled) {
        this.installedAddonDirectory = getInstalledAddonDirectory();
        this.downloadedAddonDirectory = getDownloadedAddonDirectory();
        this.environmentAddonDirectory = getEnvironmentAddonDirectory();

        this.addonClassLoader = createAddonClassLoader();

        // getAddons returns this list as built here; later registerJarUrl calls change only
        // addonClassLoader.
        this.loadedAddons = MarvinServiceLoader.loadService(MarvinAddon.class, experimentalEnabled, addonClassLoader);
    }

    private URLClassLoader createAddonClassLoader() {
        List<URL> jarUrls = new ArrayList<>();
        jarUrls.addAll(getJarUrls(installedAddonDirectory));
        jarUrls.addAll(getJarUrls(downloadedAddonDirectory));
        jarUrls.addAll(getJarUrls(environmentAddonDirectory));
        URL[] urls = jarUrls.toArray(new URL[0]);
        // Jars are ordered installed, then downloaded, then environment. The parent is this
        // class's loader, so addon classes can see the host application's classes.
        return URLClassLoader.newInstance(urls, getClass().getClassLoader());
    }

    private List<URL> getJarUrls(File directory) {
        List<URL> urls = new ArrayList<>();
        if (directory != null) {
            String[] files = directory.list();
            for (String fileName : files) {
                if (fileName.endsWith(".jar")) {
                    // Only names ending in .jar are taken, and subdirectories are not searched.
                    File jar = new File(directory.getAbsolutePath() + "/" + fileName);
                    try {
                        urls.add(jar.toURI().toURL());
                    } catch (MalformedURLException mfue) {
                        LOG.error("MalformedURLException", mfue);
                    }
                }
            }
        }
        return urls;
    }

    private File getEnvironmentAddonDirectory() {
        try {
            String addonDirPath = System.getenv().get(BELDETIA_ADDON_DIRECTORY_ENVIRONMENT_NAME);
            // An unset or empty variable means there is no environment directory.
            if (addonDirPath == null || addonDirPath.equals("")) {
                return null;
            }
            File environmentAddonDirectory = new File(addonDirPath);
            if (!isValidAddonDirectory(environmentAddonDirectory)) {
                return null;
            }
            return environmentAddonDirectory;
        } catch (SecurityException sex) {
            LOG.error("SecurityException", sex);
            return null;
        }
    }

    private File getDownloadedAddonDirectory() {
        File downloadedAddonDirectory = new File(DotfileUtil.getDotDir() + "/" + ADDON_DIRECTORY_NAME + "/");
        if (isValidAddonDirectory(downloadedAddonDirectory)) {
            return downloadedAddonDirectory;
        }
        return null;
    }

    private boolean isValidAddonDirectory(File addonDirectory) {
        if (null == addonDirectory) {
            return false;
        }
        if (addonDirectory.exists() && addonDirectory.isDirectory()) {
            return true;
        }
        return false;
    }

    private File getInstalledAddonDirectory() {
        String jarPath = CxnJarUtil.getJarPath(getClass().getName());
        if (jarPath != null) {
            // Keeps the jar path up to and including its last slash and appends addon/, e.g.
            // /opt/app/lib/marvin.jar gives /opt/app/lib/addon/.
            String addonPath = jarPath.substring(0, jarPath.lastIndexOf('/') + 1) + ADDON_DIRECTORY_NAME + "/";
            File installedAddonDirectory = new File(addonPath);
            if (isValidAddonDirectory(installedAddonDirectory)) {
                return installedAddonDirectory;
            }
        }
        return null;
    }

    @Override
    public void registerJarUrl(URL... jarUrls) {
        if (jarUrls.length == 0) {
            return;
        }
        if (addonClassLoader != null) {
            // Each call stacks a new loader whose parent is the previous one, so jars added
            // earlier stay visible.
            addonClassLoader = URLClassLoader.newInstance(jarUrls, addonClassLoader);
        } else {
            addonClassLoader = URLClassLoader.newInstance(jarUrls);
        }
    }

    @Override
    public List<MarvinAddon> getAddons() {
        return loadedAddons;
    }
}
