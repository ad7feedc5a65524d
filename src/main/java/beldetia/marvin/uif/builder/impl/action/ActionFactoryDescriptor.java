package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

/**
 * This class represents the descriptor of action factories.
 */

public class ActionFactoryDescriptor implements Externalizable {

    private static final long serialVersionUID = 0L;

    private String className;

    private String categoryID;


    public ActionFactoryDescriptor() {
    }


    public String getFactoryClassName() {
        return className;
    }


    public void setFactoryClassName(final String aClassName) {
        className = aClassName;
    }


    public String getCategoryID() {
        return categoryID;
    }


    public void setCategoryID(final String aCategoryID) {
        categoryID = aCategoryID;
    }


    /**
     * Creates an <code>ActionFactory</code> instance from this descriptor.
     *
     * @throws  InstantiationException if the factory class cannot be
     *                                      instantiated
     * @throws  IllegalAccessException if the constructor of the factory class
     *                                      is not accessible
     * @throws ClassNotFoundException if the factory class was not found
     * @throws NoSuchMethodException This exception is thrown when a
     *                               particular method cannot be found.
     * @throws InvocationTargetException thrown if the constructor of the
     *                                   factory throws an exception
     * @return  the factory instance
     */

    public Object createInstance() throws InstantiationException,
                                          IllegalAccessException,
                                          ClassNotFoundException,
                                          NoSuchMethodException,
                                          InvocationTargetException {
        // A missing class name makes this throw NullPointerException instead of returning null.
        if (className != null) {
            Class<?> clazz = Class.forName(className);
            // The factory class needs a no-argument constructor.
            return clazz.getDeclaredConstructor().newInstance();
        }
        throw new NullPointerException();
    }


    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Utils.hash(className, categoryID);
    }


    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof ActionFactoryDescriptor)) {
            return false;
        }
        ActionFactoryDescriptor other = (ActionFactoryDescriptor) obj;
        return Objects.equals(className, other.className) &&
               Objects.equals(categoryID, other.categoryID);
    }


    /**
     * Reads in the same order writeExternal writes: class name first, then category.
     */
    public void readExternal(final ObjectInput in)
            throws IOException, ClassNotFoundException {
        className = SerialUtils.readString(in);
        categoryID = SerialUtils.readString(in);
    }


    public void writeExternal(final ObjectOutput out) throws IOException {
        SerialUtils.writeString(out, className);
        SerialUtils.writeString(out, categoryID);
    }

}
