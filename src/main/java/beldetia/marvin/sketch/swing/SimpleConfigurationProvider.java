/*
 * Loads GUI configuration objects, a GUI registry and an action set, by deserializing named
 * resources. Each lookup first tries the name with ".ser" appended and falls back to the plain
 * name when that attempt fails. A resource is found relative to the given class, or else through a
 * general utility lookup, and is read either as an Externalizable or as an ordinary serialized
 * object, depending on the version header that the wrapping stream detects. Every failure surfaces
 * as a ConfigurationException.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.uif.builder.SimpleModuleConfiguration;
import beldetia.marvin.uif.builder.impl.action.ActionSet;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.marvin.uif.module.ConfigurationProvider;
import beldetia.marvin.uif.module.ModuleConfiguration;
import beldetia.marvin.uif.module.support.DefaultGUIRegistry;
import beldetia.marvin.uif.util.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;

/**
 * Simple implementation of the ConfigurationProvider class
 */
public class SimpleConfigurationProvider extends ConfigurationProvider {


    @Override
    public ModuleConfiguration getConfiguration(Class<?> clazz, String resource, String actionsResource) throws ConfigurationException {
        // The registry and the action set are read independently; a ConfigurationException from
        // either one propagates and no configuration is built.
        return new SimpleModuleConfiguration(
            read(clazz,DefaultGUIRegistry.class,resource),
            read(clazz,ActionSet.class,actionsResource)
        );
    }


    @Override
    public GUIRegistry getRegistry(Class<?> clazz, String resource) throws ConfigurationException {
        return read(clazz,DefaultGUIRegistry.class,resource);
    }

    
    private static <E> E read(Class<?> clazz, Class<E> target, String name) throws ConfigurationException {
        // Both shown callers pass DefaultGUIRegistry or ActionSet, so the ".ser" variant is tried
        // first: "menus" tries "menus.ser" and then "menus", while "menus.ser" is tried only once.
        if ((target!=GUIRegistry.class)&&!name.endsWith(".ser")) {
            try {
                return readImpl(clazz,target,name+".ser");
            } catch (ConfigurationException ex) {
                // no serialized variant, fall back to the plain resource name
            }
        }
        // Reached either when the ".ser" attempt was skipped or after it failed; an error here is
        // no longer caught and goes to the caller.
        return readImpl(clazz,target,name);
    }


    private static <E> E readImpl(Class<?> clazz, Class<E> target, String name) throws ConfigurationException {
        InputStream is = null;
        ObjectInputStream ois = null;
        try {
            is = SimpleConfigurationProvider.getStream(clazz,name);                    
            // A missing resource becomes a ConfigurationException, which in read is what triggers
            // the fallback to the plain name.
            if (is == null) {
                throw new ConfigurationException("Missing resource: "+name);
            }            
            Utils.VersionedInputStream vis = new Utils.VersionedInputStream(is);
            ois = new ObjectInputStream(vis);
            Object result = null;
            // A version other than -1 means the data was written through Externalizable: the
            // target needs a public no-argument constructor and must implement Externalizable,
            // since it is cast to that type before reading.
            if (vis.getVersion()!=-1) {
                result = target.getDeclaredConstructor().newInstance();
                ((Externalizable)result).readExternal(ois);
            }
            else {
                result = ois.readObject();
            }
            // A result of the wrong type throws ClassCastException here and is reported as
            // "Invalid resource", the same as an unknown class in the stream.
            return target.cast(result);
        } catch (InstantiationException | IllegalAccessException | IOException | InvocationTargetException | NoSuchMethodException e) {
            throw new ConfigurationException(e);
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new ConfigurationException("Invalid resource",e);
        } finally {
            // Both streams are closed in finally, so they are released on success as well as on
            // every failure.
            Utils.close(ois);
            Utils.close(is);
        }
    }


    private static InputStream getStream(Class<?> clazz, String resource) {
        InputStream result = clazz.getResourceAsStream(resource);
        // Class.getResourceAsStream resolves names relative to the class's package unless they
        // start with "/"; only when it finds nothing is the utility lookup tried.
        if (result==null) {
            result = Utils.getInputStream(resource);
        }
        return result;
    }

    
}
