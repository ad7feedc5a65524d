package com.beldetia.webservices.autoconfigure;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Condition for loading external XML configs from the directory given by the property
 * <code>cxn.jms.external.config.dir</code>. If the conditions are met, the external configs are loaded.
 *
 * This is a soft validation. The directory must exist and contain matching files, however the content is not
 * checked to be an xml; the validation is only on file name level.
 */
public class OnConfigsAreAvailableCondition implements Condition {

    public static final String CXN_JMS_EXTERNAL_CONFIG_DIR_PROPERTY_KEY = "cxn.jms.external.config.dir";

    private static final Logger LOG = LoggerFactory.getLogger(OnConfigsAreAvailableCondition.class);

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata meta) {
        // A null property means not configured; an empty string still reaches the directory
        // checks.
        String dirPath = context.getEnvironment().getProperty(CXN_JMS_EXTERNAL_CONFIG_DIR_PROPERTY_KEY);
        if (isPropertySet(dirPath)) {
            return checkDirectory(new File(dirPath));
        }
        return false;
    }

    /**
     * Checks that the external config directory property is set.
     */
    private boolean isPropertySet(String dirPath) {
        if (null == dirPath) {
            LOG.debug("{} is not set skipping loading of external configs", CXN_JMS_EXTERNAL_CONFIG_DIR_PROPERTY_KEY);
            return false;
        }
        return true;
    }

    /**
     * Directory checks must come first, because listFiles is only called on a path proven to be an
     * existing directory.
     */
    private boolean checkDirectory(File dir) {
        boolean isValid = validateDirectory(dir);
        if (!isValid) {
            return false;
        }
        return checkConfigFiles(dir);
    }

    private boolean checkConfigFiles(File dir) {
        List<File> configs = getConfigs(dir);
        if (!validateConfigs(dir, configs)) {
            return false;
        }
        LOG.info("These external config files will be loaded: {}", configs);
        return true;
    }

    /**
     * Check if any file matches the pattern .*Config.xml
     */
    private boolean validateConfigs(File dir, List<File> configs) {
        // An empty match list fails the condition, so a set but empty directory loads nothing
        // instead of importing zero resources.
        if (configs.isEmpty()) {
            LOG.error("Extrenal configuration directory s set but no config xmls are available in folder: {}",
                    dir.getAbsoluteFile());
            // Only plain files are listed here, to show which names failed the 'Config.xml' suffix
            // rule.
            LOG.error("Available files are: {} but non of them ends as 'Config.xml'",
                    Arrays.stream(dir.listFiles()).filter(File::isFile).map(File::getName).collect(Collectors.toList()));
            return false;
        }
        return true;
    }

    private List<File> getConfigs(File dir) {
        LOG.info("Looking for external configs in folder: {}", dir.getAbsolutePath());
        // The match is case sensitive and on the name only, so "config.xml" is skipped and
        // "MyConfig.xml" is accepted. This mirrors the *Config.xml pattern on the loader.
        return Arrays.asList(dir.listFiles(pathname -> pathname.getName().endsWith("Config.xml")));
    }

    /**
     * Existence and type are reported separately, so the log says whether the path is missing or
     * is a file.
     */
    private boolean validateDirectory(File dir) {
        if (!dir.exists()) {
            LOG.error("external config dir is set to: '{}' which is a not existing directory", dir.getAbsolutePath());
            return false;
        }
        if (!dir.isDirectory()) {
            LOG.error("external config dir is set to: '{}' which is a not a directory", dir.getAbsolutePath());
            return false;
        }
        return true;
    }
}
