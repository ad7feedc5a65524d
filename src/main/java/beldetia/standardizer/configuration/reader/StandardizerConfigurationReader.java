package beldetia.standardizer.configuration.reader;

import beldetia.common.util.DotfileUtil;
import beldetia.standardizer.configuration.StandardizerConfiguration;

import com.beldetia.common.annotations.PublicApi;

/**
 * Reads a given standardizer configuration and delivers a
 * {@link StandardizerConfiguration} for further initializing a
 * {@link Standardizer}.
 *
 */
@PublicApi
public interface StandardizerConfigurationReader {

    /*config file of user configured standardizers*/
    public static final String USER_STANDARDIZERS_CONFIG_PATH =
            DotfileUtil.getDotFile("/standardizers.xml").getAbsolutePath();
    /*config file with predefined configurations*/
    public static final String DEFAULT_STANDARDIZERS_CONFIG_PATH =
            "/beldetia/standardizer/resource/default.xml";

    /**
     * Reads and parses a standardizer configuration.
     *
     * @return Standardizer action sequence as a {@link StandardizerConfiguration}
     * @see StandardizerConfiguration
     * @see Standardizer
     */
    public StandardizerConfiguration getConfiguration();

    /**
     * Sets the standardizer configuration origin (e.g. a filename).
     *
     * @param path Standardization configuration origin.
     */
    public void setPath(String path);
}
