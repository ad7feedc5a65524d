package beldetia.marvin.modules.win;

import beldetia.common.util.ResourceCleaner;

import com.jacob.com.Dispatch;

import java.lang.ref.Cleaner;

/**
 * Base class for Windows COM Objects, cleans up COM object references.
 * 
 *
 */
public abstract class WinObject {
    /**
     * The wrapped Windows COM object.
     */
    private Dispatch winObject = null;
    /**
     * The cleaner for the wrapped COM object.
     */
    private Cleaner.Cleanable winObjectCleanable = () -> {};

    /**
     * Leaves the object null until setObject is called.
     */
    protected WinObject() {
    }

    protected WinObject(String progId) {
        // An object created here is not registered with the cleaner; only setObject registers one.
        winObject = new Dispatch(progId);
    }
    
    /**
     * Returns the wrapped COM object.
     * @return the wrapped COM object
     */
    protected Dispatch getObject() {
        return winObject;
    }

    /**
     * Registers a COM object for cleanup and releases any previously wrapped object.
     * @param dispatch the COM object
     */
    protected void setObject(Dispatch dispatch) {
        // Releases the previous object first, so replacing it does not leak a COM reference; the
        // initial no-op cleanable makes the first call safe.
        winObjectCleanable.clean();
        this.winObject = dispatch;
        // Registered against this wrapper, so the COM object is released when the wrapper becomes
        // unreachable or the next setObject call runs.
        winObjectCleanable = ResourceCleaner.register(this, winObject,
                obj -> obj.safeRelease());
    }
}
