/*
 * Stand-in for the Windows-only native facility (see the README): the panel that shows a Marvin
 * document embedded as an OLE object in a Windows application needs the Windows COM libraries,
 * which this build does not have. It refuses to be made.
 */
package beldetia.marvin.util;

import beldetia.marvin.modules.win.UnsupportedPlatformException;

import javax.swing.JPanel;

/**
 * Windows OLE panel of the embedded sketcher: not usable in this build.
 */
public class MarvinOLEPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * @throws UnsupportedPlatformException always, OLE embedding needs Windows
     */
    public MarvinOLEPanel() {
        throw new UnsupportedPlatformException("OLE embedding is only available on Windows.");
    }
}
