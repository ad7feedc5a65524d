/*
 * Base for listeners that hold their target and source only through weak references, so
 * registering a listener keeps neither alive. The target reference is registered with a shared
 * queue that a daemon thread drains. When the target is collected, that thread calls the
 * listener's removeListener. removeListener looks up a method named "remove" plus the listener
 * interface's simple name on the source and invokes it reflectively with this listener. getTarget
 * also triggers removal when it finds the target gone. Serialization writes the referents strongly
 * and rebuilds the weak references on read.
 */
package beldetia.marvin.uif.util.listener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class AbstractWeakListener implements Serializable {

    /**
     * Transient because weak references are not serializable; writeObject and readObject carry the
     * referents instead.
     */
    private transient OwnedWeakReference target;
    private transient OwnedWeakReference source;

    /**
     * Shared by all instances and created lazily by getQueue, together with its cleanup thread.
     */
    private static ListenerQueue queue;
    
    private final Class listenerType;

    /**
     * listenerType must be an interface, or IllegalArgumentException is thrown; it is also the
     * parameter type used to look up the remove method.
     */
    protected AbstractWeakListener(Object target, Object source, Class listenerType) {
        if (!listenerType.isInterface()) {
            throw new IllegalArgumentException();
        }
        setTarget(target);
        setSource(source);
        this.listenerType = listenerType;
    }

    /**
     * For PropertyChangeListener this yields removePropertyChangeListener.
     */
    protected String getRemoveMethodName() {
        return "remove" + listenerType.getSimpleName();
    }

    private void cleanUp() {
        source = null;
        target = null;
    }

    /**
     * If a reflective step fails, the exception is printed and both references are kept, so a
     * later call tries the removal again.
     */
    public synchronized void removeListener() {
        try {
            final Object sourceObject = getSource();
            if (sourceObject == null) {
                cleanUp();
                return;
            }

            final Method removeListener = sourceObject.getClass().getMethod(getRemoveMethodName(), listenerType);

            removeListener.invoke(sourceObject, this);
            
            cleanUp();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void setTarget(Object c) {
        target = new OwnedWeakReference(c, this, getQueue());
    }

    /**
     * Only the target is registered with the queue, so collecting the source alone does not
     * trigger removal.
     */
    private void setSource(Object c) {
        source = new OwnedWeakReference(c, this, null);
    }

    WeakReference getTargetRef() {
        return target;
    }

    WeakReference getSourceRef() {
        return source;
    }

    public Object getTarget() {
        if (target == null) {
            return null;
        }
        final Object result = target.get();
        // A collected target makes the listener useless, so it detaches itself from the source.
        if (result == null) {
            removeListener();
        }
        return result;
    }

    public Object getSource() {
        if (source == null) {
            return null;
        }
        final Object result = source.get();
        
        return result;
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();
        s.writeObject(getTarget());
        s.writeObject(getSource());
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        final Object target = s.readObject();
        if (target != null) {
            setTarget(target);
        }
        final Object source = s.readObject();
        if (source != null) {
            setSource(source);
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls create one queue and start one thread.
     */
    private synchronized static ReferenceQueue getQueue() {
        if (queue == null) {
            queue = new ListenerQueue();
            queue.startCleanUpThread();
        }
        return queue;
    }

    /**
     * Keeps a strong link to its listener so the cleanup thread can reach the listener from the
     * dequeued reference.
     */
    private static class OwnedWeakReference extends WeakReference {

        private final AbstractWeakListener owner;

        OwnedWeakReference(Object target, AbstractWeakListener owner, ReferenceQueue queue) {
            super(target, queue);
            this.owner = owner;
        }

        public AbstractWeakListener getOwner() {
            return owner;
        }
    }

    private static class ListenerQueue extends ReferenceQueue implements Runnable {

        public void run() {
            while (true) {
                try {
                    // remove(0) blocks until a reference is enqueued. Every element is an
                    // OwnedWeakReference because only setTarget passes this queue.
                    OwnedWeakReference ref = (OwnedWeakReference)remove(0);
                    try {
                        ref.getOwner().removeListener();
                        ref = null;
                    } catch (Throwable t) {
                        t.printStackTrace();
                    } finally {
                        ref = null;
                    }
                } catch (InterruptedException e) {
					// ignore
                }
            }
        }

        private synchronized void startCleanUpThread() {
            final Thread cleanUpThread = new Thread(this, "Reference cleanup thread");
            // Daemon status keeps this endless loop from holding the JVM open at exit.
            cleanUpThread.setDaemon(true);
            cleanUpThread.setPriority(Thread.MIN_PRIORITY);
            cleanUpThread.start();
        }
    }
}
