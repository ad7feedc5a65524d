/*
 * Callbacks a hosting panel provides: showing, hiding and unregistering AWT windows, and reporting
 * its program name and version.
 */
package beldetia.marvin.util;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.awt.Window;

@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
public interface ParentPanelIface {

    public void showWindow(Window w);

    public void hideWindow(Window w);

    public void unregWindow(Window w);

    public String getProgName();

    public String getVersion();

}
