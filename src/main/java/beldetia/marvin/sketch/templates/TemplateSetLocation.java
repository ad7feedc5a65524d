package beldetia.marvin.sketch.templates;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Where a template set of the library comes from: its name, its location (a file, a URL or a
 * class path resource holding the template structures) or the dictionary it is built from, and
 * its place (index) in the library. The set itself is read on first use. Locations sort by
 * index.
 */
public class TemplateSetLocation implements Comparable<TemplateSetLocation> {

    private static final Logger LOG = LoggerFactory.getLogger(TemplateSetLocation.class);

    private final String name;
    private final String location;
    private final String dictionary;
    private final int behaviour;
    private boolean editable;
    private int index = -1;
    private TemplateSet templateSet;

    public TemplateSetLocation(String name, String location, String dictionary) {
        this(name, location, dictionary, false, 0);
    }

    /**
     * @param name the name shown to the user
     * @param location the file, URL or class path resource of the templates; empty for a set
     *        built from a dictionary
     * @param dictionary the dictionary the set is built from, or empty
     * @param editable true if the user may change the set
     * @param behaviour the cleaning behaviour of the templates
     */
    public TemplateSetLocation(String name, String location, String dictionary, boolean editable, int behaviour) {
        this.name = name;
        this.location = location == null ? "" : location;
        this.dictionary = dictionary == null ? "" : dictionary;
        this.editable = editable;
        this.behaviour = behaviour;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getDictionary() {
        return dictionary;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        if (templateSet != null) {
            templateSet.setEditable(editable);
        }
    }

    /**
     * @return the template set, read from the location or built from the dictionary on first use
     */
    public synchronized TemplateSet getTemplateSet() {
        if (templateSet == null) {
            if (location.isEmpty() && !dictionary.isEmpty()) {
                templateSet = new TemplateSetAminoAcidDictionaryBased(dictionary, dictionary, behaviour);
            } else {
                templateSet = new LocationTemplateSet(location, behaviour);
                templateSet.setDictionary(dictionary);
            }
            templateSet.setName(name);
            templateSet.setLocation(location);
            templateSet.setEditable(editable);
        }
        return templateSet;
    }

    /**
     * @return true if the set can be read: it is built from a dictionary, or its location holds at
     *         least one template
     */
    public boolean isValidTemplateSet() {
        if (location.isEmpty()) {
            return !dictionary.isEmpty();
        }
        try (InputStream in = open(location)) {
            return in != null && !readTemplates(in, behaviour, 1).isEmpty();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Replaces the templates of the set.
     *
     * @param templates the new templates
     */
    public void setTemplates(ArrayList<Template> templates) {
        getTemplateSet().setTemplates(templates);
    }

    /**
     * Writes the templates of the set to its location, which must be a file.
     *
     * @throws IOException if the file cannot be written
     */
    public void save() throws IOException {
        if (location.isEmpty()) {
            throw new IOException("Template set " + name + " has no location");
        }
        File f = new File(getValidPath(location));
        File dir = f.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        try (OutputStream out = new FileOutputStream(f)) {
            MolExporter exporter = new MolExporter(out, "mrv");
            for (Template t : getTemplateSet().getTemplates()) {
                exporter.write(t.getMolecule());
            }
            exporter.close();
        }
    }

    /**
     * Reads the templates of a location.
     *
     * @param spec the location (file, URL or class path resource); empty gives no templates
     * @param behaviour the cleaning behaviour of the templates
     * @return the templates, empty if the location cannot be read
     */
    public static ArrayList<Template> convertToTemplates(String spec, int behaviour) {
        if (spec == null || spec.trim().isEmpty()) {
            return new ArrayList<>();
        }
        try (InputStream in = open(spec.trim())) {
            if (in != null) {
                return readTemplates(in, behaviour, -1);
            }
        } catch (IOException e) {
            LOG.warn("Cannot read templates from {}", spec, e);
        }
        return new ArrayList<>();
    }

    /**
     * @param path a file path or a file URL
     * @return the file path of a file URL, the path itself otherwise
     */
    public static String getValidPath(String path) {
        if (path != null && path.startsWith("file:")) {
            try {
                return new File(new URL(path).toURI()).getPath();
            } catch (Exception e) {
                return path.substring("file:".length());
            }
        }
        return path;
    }

    private static InputStream open(String loc) throws IOException {
        File f = new File(getValidPath(loc));
        if (f.isFile()) {
            return new java.io.FileInputStream(f);
        }
        try {
            return new URL(loc).openStream();
        } catch (MalformedURLException e) {
            String res = loc.startsWith("/") ? loc.substring(1) : loc;
            return TemplateSetLocation.class.getClassLoader().getResourceAsStream(res);
        }
    }

    private static ArrayList<Template> readTemplates(InputStream in, int behaviour, int maxCount) throws IOException {
        ArrayList<Template> list = new ArrayList<>();
        MolImporter importer = new MolImporter(in);
        try {
            Molecule m;
            while ((maxCount < 0 || list.size() < maxCount) && (m = importer.read()) != null) {
                list.add(Template.createTemplate(m, behaviour));
            }
        } finally {
            importer.close();
        }
        return list;
    }

    @Override
    public int compareTo(TemplateSetLocation o) {
        return Integer.compare(index, o.index);
    }

    /**
     * A template set read from a location.
     */
    private static final class LocationTemplateSet extends TemplateSet {

        LocationTemplateSet(String location, int behaviour) {
            super(location, behaviour);
        }

        @Override
        public ArrayList<Template> getTemplates(int maxCount) {
            if (templates == null) {
                templates = convertToTemplates(location, behaviour);
                for (Template t : templates) {
                    t.setEditable(editable);
                }
            }
            if (maxCount >= 0 && templates.size() > maxCount) {
                return new ArrayList<>(templates.subList(0, maxCount));
            }
            return templates;
        }
    }
}
