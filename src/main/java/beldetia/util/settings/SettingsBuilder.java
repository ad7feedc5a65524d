/*
 * Assembles a settings object of type T from layered sources, loading each layer with a
 * SettingsLoader and merging it over the previous result with a SettingsMerger. The fluent setters
 * configure the builder, and the loader and merger must be set before building. buildDefaults
 * caches its layered result, and build adds a per-user file on top of it.
 */
package beldetia.util.settings;

import beldetia.util.settings.source.StreamSettingsSource;
import beldetia.util.settings.source.StringSettingsSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class SettingsBuilder<T> {

    private final List<SettingsSource> sources = new LinkedList<SettingsSource>();
    private SettingsLoader<T> loader;
    private SettingsMerger<T> merger;
    private SystemInfo sysinfo = SystemInfo.DEFAULT;
    private String settingsResourceName;
    private Class<?> requestorClass;
    /**
     * Cached buildDefaults result; once it is set, later configuration no longer changes the
     * default layers.
     */
    private T sysDefault;

    public SettingsBuilder<T> addSource(final SettingsSource source) {
        sources.add(source);
        return this;
    }

    public SettingsBuilder<T> withLoader(final SettingsLoader<T> loader) {
        this.loader = loader;
        return this;
    }

    public SettingsBuilder<T> withMerger(final SettingsMerger<T> merger) {
        this.merger = merger;
        return this;
    }

    public SettingsBuilder<T> addSettingsResourceName(final String name) {
        settingsResourceName = name;

        return this;
    }

    public SettingsBuilder<T> forSettingsRequestorClass(final Class<?> clazz) {
        requestorClass = clazz;

        return this;
    }

    public SettingsBuilder<T> addSystemInfo(final SystemInfo sysinfo) {
        this.sysinfo = sysinfo;
        return this;
    }

    /**
     * When a resource name is set, the file of that name in the user settings directory is merged
     * last, over every default layer.
     */
    public synchronized T build() {
        T settings = buildDefaults();

        if (settingsResourceName != null) {
            final File f = new File(sysinfo.getUserSettingsDir(), settingsResourceName);
            SettingsSource source = new StringSettingsSource("");
            try {
                // A missing or unreadable file throws an IOException here, so the empty string
                // source is loaded instead.
                source = new StreamSettingsSource(new FileInputStream(f));
            } catch (final IOException e) {}
            // Before loading, the loader's working directory is set to the directory the file came
            // from.
            loader.setCWD(sysinfo.getUserSettingsDir());
            settings = merger.merge(settings, loader.load(source));
        }

        return settings;
    }

    /**
     * Layers are merged with later ones on top: the class's SimpleName.properties resource, then
     * the named resource resolved against the class, then the added sources in order, then the
     * system settings file. For example, class Foo with name app.properties reads Foo.properties
     * first.
     */
    public synchronized T buildDefaults() {
        if (sysDefault != null) {
            return sysDefault;
        }

        T settings = null;
        T classDefault = null;
        if (requestorClass != null) {
            classDefault = loader.load(new StreamSettingsSource(requestorClass.getResourceAsStream(requestorClass.getSimpleName()
                    + ".properties")));
        }
        settings = merger.merge(settings, classDefault);

        T settingDefault = null;
        if (requestorClass != null && settingsResourceName != null) {
            settingDefault = loader.load(new StreamSettingsSource(
                    requestorClass.getResourceAsStream(settingsResourceName)));
        }
        settings = merger.merge(settings, settingDefault);

        for (final SettingsSource source : sources) {
            settings = merger.merge(settings, loader.load(source));
        }

        if (settingsResourceName != null) {
            final File f = new File(sysinfo.getSystemSettingsDir(), settingsResourceName);
            SettingsSource source = new StringSettingsSource("");
            try {
                source = new StreamSettingsSource(new FileInputStream(f));
            } catch (final IOException e) {}
            loader.setCWD(sysinfo.getSystemSettingsDir());
            settings = merger.merge(settings, loader.load(source));
        }
        sysDefault = settings;
        return settings;
    }

}
