package beldetia.marvin.uif.builder;

import beldetia.marvin.uif.action.Category;
import beldetia.marvin.uif.action.support.DefaultActionProperties;
import beldetia.marvin.uif.builder.impl.action.ActionDescriptor;
import beldetia.marvin.uif.builder.impl.action.ActionFactoryDescriptor;
import beldetia.marvin.uif.builder.impl.action.ActionGroupDescriptor;
import beldetia.marvin.uif.builder.impl.action.ActionSet;
import beldetia.marvin.uif.builder.impl.action.SchemeInfo;
import beldetia.marvin.uif.builder.impl.action.ShortcutInfo;
import beldetia.marvin.uif.builder.impl.action.ShortcutsInfo;
import beldetia.marvin.uif.builder.impl.config.AddConfigurationEntry;
import beldetia.marvin.uif.builder.impl.config.Configuration;
import beldetia.marvin.uif.builder.impl.config.CustomizationInfo;
import beldetia.marvin.uif.builder.impl.config.MenuBarEntry;
import beldetia.marvin.uif.builder.impl.config.ModifyConfigurationEntry;
import beldetia.marvin.uif.builder.impl.config.OrderConfigurationEntry;
import beldetia.marvin.uif.builder.impl.config.PopupConfigurationEntry;
import beldetia.marvin.uif.builder.impl.config.RemoveConfigurationEntry;
import beldetia.marvin.uif.builder.impl.config.ToolBarEntry;
import beldetia.marvin.uif.model.DefaultItem;
import beldetia.marvin.uif.model.DefaultItemGroup;
import beldetia.marvin.uif.model.DefaultToolbarGroup;
import beldetia.marvin.uif.model.DisplayProperties;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.model.SeparatorItem;
import beldetia.marvin.uif.module.support.DefaultGUIRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads GUI customizations and shortcut sets written in XML.
 * <p>
 * A customization: {@code <customization active="ID">} holding {@code <configuration id name
 * parent largeIcons>} elements, whose entries are applied in order: {@code <add path anchor>},
 * {@code <remove path>}, {@code <modify path name icon visible style anchor row index>},
 * {@code <order path order>}, {@code <menubar>}, {@code <toolbar id name style anchor row
 * index>} and {@code <popup id basedOn>}. Items are {@code <item id name icon/>},
 * {@code <separator/>}, {@code <menu id name icon>}, or a {@code <toolbar>}.
 * <p>
 * A shortcut set: {@code <shortcuts active="ID">} holding {@code <scheme id parent name
 * deleted>} and {@code <shortcut key command scheme>} elements; keys are in the form of
 * {@link beldetia.marvin.uif.shortcut.ShortcutUtil}.
 * <p>
 * A module: {@code <module>} holding categories ({@code <category id name>}), actions
 * ({@code <action id class category name icon description>}, whose {@code <action id>} children
 * make it an enumerated action, and whose {@code <properties context name icon description>}
 * children give its display values in a context), action groups ({@code <group id class
 * default category>} of {@code <entry id>}), action factories ({@code <factory class
 * category>}), schemes and shortcuts as above, and configurations as above; each configuration
 * builds a GUI registry of its ID, on top of the registry of its parent if it has one. The first
 * registry is the active one.
 */
public final class XMLConfigurationReader {

    private XMLConfigurationReader() {
    }

    private static Element parse(InputStream in, String root) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Element result = builder.parse(in).getDocumentElement();
            if (!root.equals(result.getTagName())) {
                throw new IOException("Expected <" + root + "> but found <" + result.getTagName() + ">");
            }
            return result;
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Invalid XML configuration", e);
        }
    }

    private static List<Element> children(Element parent) {
        List<Element> result = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                result.add((Element) n);
            }
        }
        return result;
    }

    /**
     * @return the attribute's value, or null when it is missing
     */
    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static Integer intAttr(Element e, String name) {
        String value = attr(e, name);
        return value != null ? Integer.valueOf(value.trim()) : null;
    }

    private static Boolean boolAttr(Element e, String name) {
        String value = attr(e, name);
        return value != null ? Boolean.valueOf(value.trim()) : null;
    }

    public static CustomizationInfo readCustomization(InputStream in) throws IOException {
        Element root = parse(in, "customization");
        CustomizationInfo result = new CustomizationInfo(attr(root, "active"));
        for (Element e : children(root)) {
            if (!"configuration".equals(e.getTagName())) {
                throw new IOException("Unknown element <" + e.getTagName() + "> in <customization>");
            }
            result.addConfiguration(readConfiguration(e));
        }
        return result;
    }

    private static Configuration readConfiguration(Element element) throws IOException {
        Configuration result = new Configuration(attr(element, "id"), attr(element, "parent"),
                attr(element, "name"));
        result.setLargeIcons(boolAttr(element, "largeIcons"));
        for (Element e : children(element)) {
            switch (e.getTagName()) {
                case "add" -> result.addEntry(new AddConfigurationEntry(attr(e, "path"), readItems(e),
                        attr(e, "anchor")));
                case "remove" -> result.addEntry(new RemoveConfigurationEntry(attr(e, "path")));
                case "modify" -> result.addEntry(new ModifyConfigurationEntry(attr(e, "path"),
                        attr(e, "name"), attr(e, "icon"), boolAttr(e, "visible"), intAttr(e, "style"),
                        attr(e, "anchor"), intAttr(e, "row"), intAttr(e, "index")));
                case "order" -> result.addEntry(new OrderConfigurationEntry(attr(e, "path"), attr(e, "order")));
                case "menubar" -> result.addEntry(new MenuBarEntry(readGroup(new DefaultItemGroup("menubar"), e)));
                case "toolbar" -> result.addEntry(new ToolBarEntry(readToolBar(e)));
                case "popup" -> result.addEntry(new PopupConfigurationEntry(
                        readGroup(new DefaultItemGroup(attr(e, "id"), readProperties(e)), e), attr(e, "basedOn")));
                default -> throw new IOException("Unknown configuration entry <" + e.getTagName() + ">");
            }
        }
        return result;
    }

    /**
     * @return the display properties given by the name and icon attributes, or null if neither
     */
    private static DisplayProperties readProperties(Element e) {
        if (attr(e, "name") == null && attr(e, "icon") == null) {
            return null;
        }
        DisplayProperties result = new DisplayProperties(attr(e, "name"));
        if (attr(e, "icon") != null) {
            result.setIconPath(attr(e, "icon"));
        }
        return result;
    }

    private static DefaultToolbarGroup readToolBar(Element e) throws IOException {
        Integer style = intAttr(e, "style");
        DefaultToolbarGroup result = new DefaultToolbarGroup(attr(e, "id"), attr(e, "name"),
                style != null ? style : 0);
        result.setAnchor(attr(e, "anchor"));
        if (intAttr(e, "row") != null) {
            result.setRow(intAttr(e, "row"));
        }
        if (intAttr(e, "index") != null) {
            result.setIndex(intAttr(e, "index"));
        }
        return readGroup(result, e);
    }

    private static <G extends ItemGroup> G readGroup(G group, Element element) throws IOException {
        for (Item item : readItems(element)) {
            group.add(item);
        }
        return group;
    }

    private static List<Item> readItems(Element element) throws IOException {
        List<Item> result = new ArrayList<Item>();
        for (Element e : children(element)) {
            Item item = switch (e.getTagName()) {
                case "item" -> new DefaultItem(attr(e, "id"), readProperties(e));
                case "separator" -> new SeparatorItem();
                case "menu" -> readGroup(new DefaultItemGroup(attr(e, "id"), readProperties(e)), e);
                case "toolbar" -> readToolBar(e);
                default -> throw new IOException("Unknown item <" + e.getTagName() + ">");
            };
            if (Boolean.FALSE.equals(boolAttr(e, "visible"))) {
                item.setVisible(false);
            }
            result.add(item);
        }
        return result;
    }

    public static ShortcutsInfo readShortcuts(InputStream in) throws IOException {
        Element root = parse(in, "shortcuts");
        ShortcutsInfo result = new ShortcutsInfo();
        result.setActive(attr(root, "active"));
        for (Element e : children(root)) {
            switch (e.getTagName()) {
                case "scheme" -> result.addScheme(new SchemeInfo(attr(e, "id"), attr(e, "parent"),
                        attr(e, "name"), Boolean.TRUE.equals(boolAttr(e, "deleted"))));
                case "shortcut" -> result.addShortcut(new ShortcutInfo(attr(e, "key"), attr(e, "command"),
                        attr(e, "scheme")));
                default -> throw new IOException("Unknown element <" + e.getTagName() + "> in <shortcuts>");
            }
        }
        return result;
    }

    public static SimpleModuleConfiguration readModule(InputStream in) throws IOException {
        Element root = parse(in, "module");
        ActionSet actions = new ActionSet();
        Map<String, Configuration> configurations = new LinkedHashMap<String, Configuration>();
        for (Element e : children(root)) {
            switch (e.getTagName()) {
                case "category" -> actions.addCategory(new Category(attr(e, "id"), attr(e, "name")));
                case "action" -> actions.addAction(readAction(new ActionDescriptor(), e));
                case "group" -> {
                    ActionGroupDescriptor group = readAction(new ActionGroupDescriptor(), e);
                    group.setDefaultID(attr(e, "default"));
                    for (Element entry : children(e)) {
                        if (!"properties".equals(entry.getTagName())) {
                            group.addEntry(attr(entry, "id"));
                        }
                    }
                    actions.addAction(group);
                }
                case "factory" -> {
                    ActionFactoryDescriptor factory = new ActionFactoryDescriptor();
                    factory.setFactoryClassName(attr(e, "class"));
                    factory.setCategoryID(attr(e, "category"));
                    actions.addFactory(factory);
                }
                case "scheme" -> actions.addShortcutSchema(new SchemeInfo(attr(e, "id"), attr(e, "parent"),
                        attr(e, "name")));
                case "shortcut" -> actions.addShortcut(new ShortcutInfo(attr(e, "key"), attr(e, "command"),
                        attr(e, "scheme")));
                case "configuration" -> {
                    Configuration config = readConfiguration(e);
                    configurations.put(config.getID(), config);
                }
                default -> throw new IOException("Unknown element <" + e.getTagName() + "> in <module>");
            }
        }
        SimpleModuleConfiguration result = new SimpleModuleConfiguration(actions);
        Map<String, GUIRegistry> built = new LinkedHashMap<String, GUIRegistry>();
        for (Configuration config : configurations.values()) {
            result.addRegistry(build(config, configurations, built, new ArrayList<String>()));
        }
        return result;
    }

    /**
     * Builds the registry of a configuration: a copy of its parent's registry, if it has a parent,
     * with the configuration applied.
     */
    private static GUIRegistry build(Configuration config, Map<String, Configuration> configurations,
            Map<String, GUIRegistry> built, List<String> path) throws IOException {
        GUIRegistry result = built.get(config.getID());
        if (result != null) {
            return result;
        }
        if (path.contains(config.getID())) {
            throw new IOException("Cyclic parent of configuration " + config.getID());
        }
        path.add(config.getID());
        if (config.getParent() != null) {
            Configuration parentConfig = configurations.get(config.getParent());
            if (parentConfig == null) {
                throw new IOException("Missing parent configuration " + config.getParent());
            }
            result = new DefaultGUIRegistry(config.getID(), config.getDisplayName(),
                    build(parentConfig, configurations, built, path).clone());
        } else {
            result = new DefaultGUIRegistry(config.getID(), config.getDisplayName());
        }
        config.configure(result);
        built.put(config.getID(), result);
        return result;
    }

    private static <D extends ActionDescriptor> D readAction(D result, Element e) {
        result.setId(attr(e, "id"));
        result.setClassName(attr(e, "class"));
        result.setCategoryID(attr(e, "category"));
        DefaultActionProperties properties = readActionProperties(e);
        if (properties != null) {
            result.addProperties(null, properties);
        }
        for (Element child : children(e)) {
            if ("action".equals(child.getTagName())) {
                result.addChild(readAction(new ActionDescriptor(), child));
            } else if ("properties".equals(child.getTagName())) {
                DefaultActionProperties context = readActionProperties(child);
                if (context != null) {
                    result.addProperties(attr(child, "context"), context);
                }
            }
        }
        return result;
    }

    /**
     * @return the properties given by the name, icon and description attributes, or null if none
     */
    private static DefaultActionProperties readActionProperties(Element e) {
        if (attr(e, "name") == null && attr(e, "icon") == null && attr(e, "description") == null) {
            return null;
        }
        DefaultActionProperties result = new DefaultActionProperties();
        result.setName(attr(e, "name"));
        if (attr(e, "icon") != null) {
            result.setSmallIconResource(attr(e, "icon"));
        }
        result.setShortDescription(attr(e, "description"));
        return result;
    }
}
