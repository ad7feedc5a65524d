/*
 * Wraps a sketch panel as a bean-style pane. The constructor checks the license, builds a
 * SketchPanel and listens to its property changes. Most public methods forward to that panel, many
 * of them through a getter that rechecks the license on each call. Sketch tools are chosen by an
 * int code: the low 8 bits pick the tool and the higher bits carry an atomic number or bond type.
 * Pane settings are saved as "beldetia.*" string properties in a document's property container and
 * read back by a matching reader, a pair used both by Java externalization (after a version int)
 * and by the mrv-string methods.
 */
package beldetia.marvin.beans;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.action.CommonActions;
import beldetia.marvin.io.MPropHandler;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.util.GUIContracter;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.AbstractSelectSM;
import beldetia.marvin.sketch.tool.AtomSM;
import beldetia.marvin.sketch.tool.BondSM;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.LassoSelectSM;
import beldetia.marvin.sketch.tool.RectangleSelectSM;
import beldetia.marvin.sketch.tool.RubberSM;
import beldetia.struc.CTransform3D;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.prop.MIntegerProp;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;

@PublicApi
public class MSketchPane extends MarvinPane {

  private static final long serialVersionUID = 602496692422927170L;

  /**
   * Sketch mode codes occupy the low 8 bits of a mode int; setSketchMode separates them with
   * SM_MASK, and getSketchMode returns the same numbers as literals.
   */
  public static final int SM_SELECT = 0;

  public static final int SM_DELETE = 1;

  public static final int SM_ATOM = 2;

  public static final int SM_BOND = 3;

  public static final int SM_SELECT_LASSO = 4;

  /**
   * Masks the tool code out of a mode int, for example 1538 & 255 = 2, the atom tool.
   */
  public static final int SM_MASK = 255;

  /**
   * Bit offset of the per-tool argument in a mode int; setSketchMode and getSketchMode shift by
   * the literal 8, which must stay equal to this value.
   */
  public static final int SM_FLAGS_OFF = 8;
  /**
   * Created lazily by getCommonActions and then reused for the life of the pane.
   */
  private CommonActions commonActions;

  static {
    // Loads the class's property resource once, when the class is first initialized.
    MarvinPane.readResources(MSketchPane.class, "MSketchPane.properties");

  }

  public MSketchPane() {
    // Defaults to no user settings and template loading turned on.
    this(null, true);
  }

  public MSketchPane(UserSettings settings) {
    this(settings, true);
  }

  public MSketchPane(UserSettings settings, boolean loadtmpl) {
    this(settings, loadtmpl, null);
  }

  public MSketchPane(UserSettings settings, boolean loadtmpl, JComponent parent) {
    // The license check runs before any panel is built.
    LicenseHandler.getInstance().checkLicense("Marvin Beans");
    // The SketchPanel becomes the inherited molPanel, which every later delegate call relies on.
    init(molPanel = new SketchPanel(parent, 2, this, settings), loadtmpl);
    // Registers this pane so that panel events, including "winmode", reach propertyChange below.
    molPanel.addPropertyChangeListener(this);
    // Auto-scaling starts off and can be turned on through setAutoScale.
    molPanel.setAutoScale(false);
  }

  public JComponent getCanvasComponent() {
    return getSketchPanel().getCanvas();
  }

  public void setAutoScale(boolean as) {
    molPanel.setAutoScale(as);
  }

  public boolean getAutoScale() {
    return molPanel.getAutoScale();
  }

  @Override
  public void propertyChange(PropertyChangeEvent ev) {
    super.propertyChange(ev);
    String name = ev.getPropertyName();
    Object value = ev.getNewValue();

    // When the panel leaves window mode, the pane closes its own windows and then closes its
    // nearest enclosing container. If it is nested in neither a Window nor a JInternalFrame, only
    // closeWindows runs.
    if (name.equals("winmode") && value.equals(Boolean.FALSE)) {
      closeWindows();
      Container p = this;
      // Walks up the parent chain and stops at the first Window or JInternalFrame. That container
      // is hidden and disposed, so outer containers are left alone.
      while ((p = p.getParent()) != null) {
        if (p instanceof Window) {
          Window w = (Window) p;
          w.setVisible(false);
          w.dispose();
          break;
        }
        if (p instanceof JInternalFrame) {
          JInternalFrame f = (JInternalFrame) p;
          f.setVisible(false);
          f.dispose();
          break;
        }
      }
    }
  }

  @Override
  public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    // The property name is ignored. The listener is registered through the unnamed overload and so
    // receives every property change, not only the named one.
    super.addPropertyChangeListener(listener);
  }

  public Molecule getMol() {
    // Returns a copy rather than the editor's molecule. When the molecule has a document, its main
    // molecule is cloned from there; otherwise the molecule itself is cloned. A null molecule is
    // returned as null.
    Molecule m = getSketchPanel().getMol();

    if (m != null) {
      MDocument doc = m.getDocument();
      m = ((doc != null) ? doc.cloneMainMolecule() : m.clone());
      // Applied to the copy, so the molecule in the editor is left as it is.
      GUIContracter.setExpanded(m);
    }
    return m;
  }

  public String getMol(String fmt) {
    try {
      // Exports the copy from getMol(). The checked IOException is rethrown as an unchecked
      // IllegalArgumentException, as in getPiece and getMrvWithSettings.
      return MolExporter.exportToFormat(getMol(), fmt);
    } catch (IOException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public void setMol(Molecule m) {
    getSketchPanel().setMol(m);
  }

  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public void setMol(Molecule m, boolean init) {
    setMol(m);
  }

  public void setMol(String s) {
    setMol(s, null);
  }

  public void setMol(String s, String opts) {
    getSketchPanel().setMol(s, opts);
  }

  public void setMol(File f, String opts) {
    getSketchPanel().setMol(f, opts);
  }

  public MDocument getDocument() {
    // Returns null when the panel holds no molecule.
    Molecule m = getSketchPanel().getMol();
    return (m != null) ? m.getDocument() : null;
  }

  public void setDocument(MDocument doc) {
    Molecule m = null;
    if (doc != null) {
      // The document's main molecule graph must be a Molecule, or this cast throws. A null
      // document clears the panel through setMol(null).
      m = (Molecule) doc.getMainMoleculeGraph();
    }
    setMol(m);
  }

  public Molecule getSelection() {
    return getSketchPanel().getEditor().getMolSelection();
  }

  public Object getObjectAtPointer() {
    return getSketchPanel().getObjectAtPointer();
  }

  public String getPiece(String fmt) {
    try {
      return MolExporter.exportToFormat(getSketchPanel().getPiece(), fmt);
    } catch (IOException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public void setPiece(String s) {
    // Sends the text to the panel's loader instead of setMol, and passes the numeric argument and
    // the false flag unchanged.
    molPanel.startLoader(s, null, 131072L, false);
  }

  public Image getImage(double scale) {
    return getSketchPanel().getImage(scale);
  }

  public Image getImage(Dimension size) {
    return getSketchPanel().getImage(size);
  }

  public double[] getBoundRectSize() {
    return getSketchPanel().getBoundRectSize();
  }

  public static double getDefaultScale() {
    return MolPainterCommon.DEFAULT_PAINT_SCALE;
  }

  public synchronized double getScale() {
    return getSketchPanel().getScale();
  }

  public void setScale(double m) {
    getSketchPanel().setScale(m);
  }

  public double getStickdst() {
    return getSketchPanel().getStickdst();
  }

  public void setStickdst(double d) {
    getSketchPanel().setStickdst(d);
  }

  public double getMergedst() {
    return getSketchPanel().getMergedst();
  }

  public void setMergedst(double d) {
    getSketchPanel().setMergedst(d);
  }

  public int getUndo() {
    return getSketchPanel().getUndo();
  }

  public void setUndo(int u) {
    getSketchPanel().setUndo(u);
  }

  public boolean getReactionSupport() {
    return getSketchPanel().getReactionSupport();
  }

  public void setReactionSupport(boolean v) {
    getSketchPanel().setReactionSupport(v);
  }

  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public boolean isReactionErrorVisible() {
    // Always false; nothing in the panel is consulted.
    return false;
  }


  public boolean isValenceErrorVisible() {
    return getSketchPanel().getUserSettings().isValenceErrorVisible();
  }

  public synchronized void setValenceErrorVisible(boolean v) {
    getSketchPanel().setValenceErrorVisible(v);
  }

  public boolean isBondDraggedAlong() {
    return getSketchPanel().getUserSettings().isBondDraggedAlong();
  }

  public void setBondDraggedAlong(boolean v) {
    getSketchPanel().setBondDraggedAlong(v);
  }

  public void setSketchMode(int mode) {
    SketchPanel sp = getSketchPanel();
    MolEditor ed = sp.getEditor();
    EditorTool sm = null;
    // Splits the code into a tool part and an argument part. For 1538 = 2 | (6 << 8), smmode is 2
    // and flags is 6, so an AtomSM is built with new MolAtom(6). For a bond code, flags goes to
    // BondSM.createBond. The select, lasso and delete tools ignore flags.
    int flags = mode >> 8;
    int smmode = mode & SM_MASK;

    if (smmode == SM_SELECT) {
      sm = new RectangleSelectSM(ed, sp);
    } else if (smmode == SM_SELECT_LASSO) {
      sm = new LassoSelectSM(ed, sp);
    } else if (smmode == SM_DELETE) {
      sm = new RubberSM(ed, sp, getSketchPanel().getCanvas());
    } else if (smmode == SM_ATOM) {
      sm = new AtomSM(ed, sp, new MolAtom(flags));
    } else if (smmode == SM_BOND) {
      sm = new BondSM(ed, sp, BondSM.createBond(flags));
    } else {
      // Tool codes other than 0 to 4 are rejected before the panel's tool is changed.
      throw new IllegalArgumentException("invalid sketch mode " + smmode);
    }
    sp.setSketchMode(sm, false, false, false, true);
  }

  public int getSketchMode() {
    // Rebuilds the code that setSketchMode accepts. An atom tool with atomic number 6 gives 2 | (6
    // << 8) = 1538, and a bond tool gives 3 | (type << 8). A missing or unknown tool gives -1.
    EditorTool sm = getSketchPanel().getTool();

    if (sm != null) {
      // The lasso test comes before the general AbstractSelectSM test, so a lasso tool reports 4
      // even if it also matches that broader branch.
      if (sm instanceof LassoSelectSM) {
        return 4;
      } else if (sm instanceof AbstractSelectSM) {
        return 0;
      } else if (sm instanceof RubberSM) {
        return 1;
      } else if (sm instanceof AtomSM) {
        MolAtom a = ((AtomSM) sm).getAtom();
        return 2 | (a.getAtno() << 8);
      } else if (sm instanceof BondSM) {
        int f = ((BondSM) sm).getType();
        return 3 | (f << 8);
      }
    }
    return -1;
  }

  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public int getSimpView() {
    // Maps the old view flag onto bond dragging: 0 means bonds are dragged along, and any other
    // value means they are not.
    return isBondDraggedAlong() ? 0 : 1;
  }

  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public void setSimpView(int v) {
    setBondDraggedAlong(v == 0);
  }

  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public double getMag() {
    return getScale();
  }

  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public synchronized void setMag(double m) {
    setScale(m);
  }

  private SketchPanel getSketchPanel() {
    // Each call through this getter repeats the license check and throws LicenseException when it
    // fails. The delegates that call getMolPanel directly skip this check.
    if (!LicenseHandler.getInstance().isLicensed("Marvin Beans")) throw new LicenseException("No valid license found for Marvin Beans integration.");
    return getMolPanel();
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    // Always writes the version 2 layout; readExternal still accepts version 0 and 1 streams.
    mrvSerialize(out);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException {
    // The version int comes first in every stream. Versions below 2 use the field-by-field layout,
    // and 2 or higher uses the document layout.
    int version = in.readInt();
    if (version < 2) {
      readExternal0(in, version);
    } else {
      mrvDeserialize(in, version);
    }
  }

  private void readExternal0(ObjectInput in, int version) throws IOException {
    if (version > 1) {
      throw new IOException("Cannot deserialize MSketchPane with future version (" + version + ")");
    }
    // The old layout is read in a fixed order: superclass state, then scale, stick distance, merge
    // distance, a flags int and the document. Bit 1 of the flags int holds reaction support.
    super.readExternal(in);
    setScale(in.readDouble());
    setStickdst(in.readDouble());
    setMergedst(in.readDouble());
    int flags = in.readInt();
    setReactionSupport((flags & 1) != 0);
    setDocument(readDoc(in));
  }

  private void mrvSerialize(ObjectOutput out) throws IOException {
    // Writes the settings into the properties of the document that getMol returns, so the
    // serialized document carries them. The version int goes out before the molecule.
    Molecule m = getMol();
    writeProperties(m.getDocument().properties());
    out.writeInt(2);
    writeMol(out, m);
  }

  private void mrvDeserialize(ObjectInput in, int version) throws IOException {
    if (version > 2) {
      throw new IOException("Cannot deserialize MSketchPane with future version (" + version + ")");
    }
    MDocument doc = readDoc(in);
    // The document is installed before its properties are read, so the stored settings are applied
    // to the pane after the new document is in place.
    setDocument(doc);
    readProperties(doc.properties());
  }

  /**
   * Writes the pane state as string properties named "beldetia.<type>.<name>". readProperties
   * reads the same keys, so the two must change together.
   */
  void writeProperties(MPropertyContainer ppc) {

    //Aggregate sketch related options:
    ppc.setString("beldetia.double.scale", Double.toString(getScale()));
    ppc.setString("beldetia.double.stickdst", Double.toString(getStickdst()));
    ppc.setString("beldetia.double.mergedst", Double.toString(getMergedst()));
    // Reaction support is stored as bit 1 of an int string: "1" when on, "0" when off.
    int flags = 0;
    flags |= (getReactionSupport() ? 1 : 0);
    ppc.setString("beldetia.int.reactionsupport",
            Integer.toString(flags));


    writeCommonProperties(ppc);
    //Rotation matrix
    MolPainter painter = getSketchPanel().getCanvas().getPainter();
    // Saves the inverse view transform as its toString text. readProperties parses that text back
    // cell by cell.
    CTransform3D t = painter.getTransformations().getInvViewTransform();
    ppc.setString("beldetia.string.ctransform3d", t.toString());
  }

  private void writeCommonProperties(MPropertyContainer ppc) {

    UserSettings settings = molPanel.getUserSettings();
    //get one-flag properties
    int flags = 0;
    flags |= (arePopupMenusEnabled() ? 1 : 0);
    flags |= (isSetColoringEnabled() ? 2 : 0);
    flags |= (isAtomSymbolsVisible() ? 4 : 0);
    flags |= (isAtomMappingVisible() ? 16 : 0);
    flags |= (isGrinvVisible() ? 32 : 0);
    flags |= (isEzVisible() ? 256 : 0);
    flags |= (isBondLengthVisible() ? 512 : 0);

    flags |= (settings.isBondDraggedAlong() ? 1024 : 0);
    flags |= (settings.isValenceErrorVisible() ? 2048 : 0);
    flags |= (settings.isValenceErrorVisibleInView() ? 8192 : 0);
    ppc.setString("beldetia.int.flags", Integer.toString(flags));
    //get rgb properties
    ppc.setString("beldetia.int.background", Integer.toString(getBackground().getRGB()));
    ppc.setString("beldetia.int.molbg", Integer.toString(getMolbg().getRGB()));
    ppc.setString("beldetia.int.sketchMolbg2d", Integer.toString(settings.getSketchMolbg2d().getRGB()));
    ppc.setString("beldetia.int.sketchMolbg3d", Integer.toString(settings.getSketchMolbg3d().getRGB()));
    ppc.setString("beldetia.int.viewMolbg2d", Integer.toString(settings.getViewMolbg2d().getRGB()));
    ppc.setString("beldetia.int.viewMolbg3d", Integer.toString(settings.getViewMolbg3d().getRGB()));
    //get the rest
    ppc.setString("beldetia.int.cleanDim", Integer.toString(getCleanDim()));
    int chir = getChiralitySupport();
    // Folds the chirality setting into three stored values: 1 and 2 are both saved as 2, 3 stays
    // 3, and anything else becomes 0. readCommonProperties applies the same folding on the way
    // back.
    ppc.setString("beldetia.short.chiralitySupport", Integer.toString(((chir == 1) || (chir == 2)) ? 2 :
            ((chir == 3) ? 3 : 0)));
    ppc.setString("beldetia.long.invisibleSets", Long.toString(getInvisibleSets()));
    ppc.setString("beldetia.double.atomsize", Double.toString(getAtomsize()));
    ppc.setString("beldetia.double.bondSpacing", Double.toString(getBondSpacing()));
    ppc.setString("beldetia.double.wireThickness", Double.toString(getWireThickness()));
    ppc.setString("beldetia.double.stickThickness", Double.toString(getStickThickness()));
    ppc.setString("beldetia.double.ballRadius", Double.toString(getBallRadius()));
    ppc.setString("beldetia.double.sketchArrowHeadLength", Double.toString(settings.getSketchArrowHeadLength()));
    ppc.setString("beldetia.double.sketchArrowHeadWidth", Double.toString(settings.getSketchArrowHeadWidth()));
    ppc.setString("beldetia.double.sketchArrowTailLength", Double.toString(settings.getSketchArrowTailLength()));
    ppc.setString("beldetia.double.sketchArrowTailWidth", Double.toString(settings.getSketchArrowTailWidth()));
    ppc.setString("beldetia.string.colorScheme", molPanel.getColorScheme());
    ppc.setString("beldetia.string.sketchColorScheme", settings.getSketchColorScheme());
    ppc.setString("beldetia.string.viewColorScheme", settings.getViewColorScheme());
    ppc.setString("beldetia.string.rendering", molPanel.getRendering());
    ppc.setString("beldetia.string.sketchRendering2d", settings.getSketchRendering2d());
    ppc.setString("beldetia.string.sketchRendering3d", settings.getSketchRendering3d());
    ppc.setString("beldetia.string.viewRendering2d", settings.getViewRendering2d());
    ppc.setString("beldetia.string.viewRendering3d", settings.getViewRendering3d());
    ppc.setString("beldetia.string.navmode", molPanel.getNavmode());
    ppc.setString("beldetia.string.viewNavmode2d", settings.getViewNavmode2d());
    ppc.setString("beldetia.string.viewNavmode3d", settings.getViewNavmode3d());
    ppc.setString("beldetia.string.downWedge", getDownWedge());
    ppc.setString("beldetia.string.implicitH", molPanel.getImplicitH());
    ppc.setString("beldetia.string.sketchImplicitH", settings.getSketchImplicitH());
    ppc.setString("beldetia.string.viewImplicitH", settings.getViewImplicitH());
    ppc.setString("beldetia.string.anyBond", molPanel.getAnyBond());
    ppc.setString("beldetia.string.sketchAnyBond", settings.getSketchAnyBond());
    ppc.setString("beldetia.string.viewAnyBond", settings.getViewAnyBond());

    ppc.setString("beldetia.string.format", getFormat());

    ppc.setString("beldetia.string.clean2dOpts", settings.getClean2dOpts());
    ppc.setString("beldetia.string.clean3dOpts", settings.getClean3dOpts());
  }

  private String readStringProperty(MPropertyContainer container, String propertyName) {
    // Callers treat a null result as a missing key and leave that setting as it is.
    return MPropHandler.convertToString(container, propertyName);
  }


  void readProperties(MPropertyContainer ppc) {
    String value = null;
    // An empty container changes nothing, including the rotation. With any entries present, the
    // rotation below is always reset, even when the transform key itself is missing.
    if (ppc.size() == 0) {
      return;
    }
    //Aggregate sketch related properties
    if ((value = readStringProperty(ppc, "beldetia.double.scale")) != null) {
      setScale(Double.parseDouble(value));
    }
    if ((value = readStringProperty(ppc, "beldetia.double.stickdst")) != null) {
      setStickdst(Double.parseDouble(value));
    }
    if ((value = readStringProperty(ppc, "beldetia.double.mergedst")) != null) {
      setMergedst(Double.parseDouble(value));
    }
    if ((value = readStringProperty(ppc, "beldetia.int.reactionsupport")) != null) {
      setReactionSupport((Integer.parseInt(value) & 1) != 0);
    }

    //Common properties
    readCommonProperties(ppc);

    //Rotation matrix
    CTransform3D t = new CTransform3D();
    double[][] matrix = new double[4][4];
    String arraystr = readStringProperty(ppc, "beldetia.string.ctransform3d");
    if (arraystr != null) {
      // Expects one line per matrix row with the numbers between '[' and ']'. For a row such as
      // "[1.0, 0.0, 0.0, 0.0]", the text between the last '[' and the first ']' is split on commas
      // and spaces into four cells. At most four rows of four numbers fit the array.
      StringTokenizer rowstkn = new StringTokenizer(arraystr, "\n");
      int rowi = 0;
      while (rowstkn.hasMoreTokens()) {
        String token = rowstkn.nextToken();
        String row = token.substring(token.lastIndexOf('[') + 1, token.indexOf(']'));
        StringTokenizer elemtkn = new StringTokenizer(row, ", ");
        int coli = 0;
        while (elemtkn.hasMoreTokens()) {
          matrix[rowi][coli] = Double.parseDouble(elemtkn.nextToken());
          coli++;
        }
        rowi++;
      }

      //Copy the parsed matrix into the transformation:
      t.m00 = matrix[0][0];
      t.m01 = matrix[0][1];
      t.m02 = matrix[0][2];
      t.m03 = matrix[0][3];

      t.m10 = matrix[1][0];
      t.m11 = matrix[1][1];
      t.m12 = matrix[1][2];
      t.m13 = matrix[1][3];

      t.m20 = matrix[2][0];
      t.m21 = matrix[2][1];
      t.m22 = matrix[2][2];
      t.m23 = matrix[2][3];

      t.m30 = matrix[3][0];
      t.m31 = matrix[3][1];
      t.m32 = matrix[3][2];
      t.m33 = matrix[3][3];
    }

    //Load the rotation matrix - stored in the property container - into the painter
    MolPainter p = getSketchPanel().getCanvas().getPainter();


    // Replaces the painter's rotation with the parsed or default transform.
    p.setRTransform(t);
  }

  private void readCommonProperties(MPropertyContainer ppc) {
    String value = null;
    // Options are split between the pane, molPanel and this settings object, matching where
    // writeCommonProperties read each one.
    UserSettings settings = getUserSettings();

    //get one-flag properties
    if ((value = readStringProperty(ppc, "beldetia.int.flags")) != null) {
      // Each bit is tested separately against the same values that writeCommonProperties packs.
      // For the string "5", popups and atom symbols come on and every other flag here is turned
      // off.
      setPopupMenusEnabled((Integer.parseInt(value) & 1) != 0);
      setSetColoringEnabled((Integer.parseInt(value) & 2) != 0);
      setAtomSymbolsVisible((Integer.parseInt(value) & 4) != 0);
      setAtomMappingVisible((Integer.parseInt(value) & 16) != 0);
      setGrinvVisible((Integer.parseInt(value) & 32) != 0);
      setEzVisible((Integer.parseInt(value) & 256) != 0);
      setBondLengthVisible((Integer.parseInt(value) & 512) != 0);

      //settings
      molPanel.setBondDraggedAlong((Integer.parseInt(value) & 1024) != 0);
      molPanel.setValenceErrorVisible((Integer.parseInt(value) & 2048) != 0);
      molPanel.setValenceErrorVisibleInView((Integer.parseInt(value) & 8192) != 0);
    }
    //get rgb properties
    if ((value = readStringProperty(ppc, "beldetia.int.molbg")) != null) {
      // new Color(int) keeps only the red, green and blue bytes, so the color is restored as
      // opaque.
      molPanel.setMolbg(new Color(Integer.parseInt(value)));
    }
    if ((value = readStringProperty(ppc, "beldetia.int.sketchMolbg2d")) != null) {
      settings.setSketchMolbg2d(new Color(Integer.parseInt(value)));
    }
    if ((value = readStringProperty(ppc, "beldetia.int.sketchMolbg3d")) != null) {
      settings.setSketchMolbg3d(new Color(Integer.parseInt(value)));
    }
    if ((value = readStringProperty(ppc, "beldetia.int.viewMolbg2d")) != null) {
      settings.setViewMolbg2d(new Color(Integer.parseInt(value)));
    }
    if ((value = readStringProperty(ppc, "beldetia.int.viewMolbg3d")) != null) {
      settings.setViewMolbg3d(new Color(Integer.parseInt(value)));
    }
    //get the rest
    if ((value = readStringProperty(ppc, "beldetia.int.cleanDim")) != null) {
      setCleanDim(Integer.parseInt(value));
    }
    if ((value = readStringProperty(ppc, "beldetia.short.chiralitySupport")) != null) {
      short chirsupsi = Short.parseShort(value);
      int chiralitiSupport;
      // Normalizes the stored value: 1 and 2 both give 2, 3 gives 3, and anything else, including
      // 0, gives 0.
      switch (chirsupsi) {
        case 1:
        case 2:
          chiralitiSupport = 2;
          break;
        case 3:
          chiralitiSupport = 3;
          break;
        default:
          chiralitiSupport = 0;
      }
      setChiralitySupport(chiralitiSupport);
    }
    if ((value = readStringProperty(ppc, "beldetia.long.invisibleSets")) != null) {
      setInvisibleSets(Long.parseLong(value));
    }
    if ((value = readStringProperty(ppc, "beldetia.double.atomsize")) != null) {
      setAtomsize(Double.parseDouble(value));
    }
    if ((value = readStringProperty(ppc, "beldetia.double.bondSpacing")) != null) {
      setBondSpacing(Double.parseDouble(value));
    }
    if ((value = readStringProperty(ppc, "beldetia.double.wireThickness")) != null) {
      setWireThickness(Double.parseDouble(value));
    }
    if ((value = readStringProperty(ppc, "beldetia.double.stickThickness")) != null) {
      setStickThickness(Double.parseDouble(value));
    }
    if ((value = readStringProperty(ppc, "beldetia.double.ballRadius")) != null) {
      setBallRadius(Double.parseDouble(value));
    }
    if ((value = readStringProperty(ppc, "beldetia.double.sketchArrowHeadLength")) != null) {
      settings.setSketchArrowHeadLength(Double.parseDouble(value));
    }
    if ((value = readStringProperty(ppc, "beldetia.double.sketchArrowHeadWidth")) != null) {
      settings.setSketchArrowHeadWidth(Double.parseDouble(value));
    }
    if ((value = readStringProperty(ppc, "beldetia.double.sketchArrowTailLength")) != null) {
      settings.setSketchArrowTailLength(Double.parseDouble(value));
    }
    if ((value = readStringProperty(ppc, "beldetia.double.sketchArrowTailWidth")) != null) {
      settings.setSketchArrowTailWidth(Double.parseDouble(value));
    }
    if ((value = readStringProperty(ppc, "beldetia.string.colorScheme")) != null) {
      molPanel.setColorScheme(value);
    }
    if ((value = readStringProperty(ppc, "beldetia.string.sketchColorScheme")) != null) {
      settings.setSketchColorScheme(value);
    }
    if ((value = readStringProperty(ppc, "beldetia.string.viewColorScheme")) != null) {
      settings.setViewColorScheme(value);
    }
    if ((value = readStringProperty(ppc, "beldetia.string.rendering")) != null) {
      molPanel.setRendering(value);
    }
    if ((value = readStringProperty(ppc, "beldetia.string.sketchRendering2d")) != null) {
      settings.setSketchRendering2d(value);
    }
    if ((value = readStringProperty(ppc, "beldetia.string.sketchRendering3d")) != null) {
      settings.setSketchRendering3d(value);
    }
    if ((value = readStringProperty(ppc, "beldetia.string.viewRendering2d")) != null) {
      settings.setViewRendering2d(value);
    }
    if ((value = readStringProperty(ppc, "beldetia.string.viewRendering3d")) != null) {
      settings.setViewRendering3d(value);
    }
    if ((value = readStringProperty(ppc, "beldetia.string.navmode")) != null) {
      molPanel.setNavmode(value);
    }
    if ((value = readStringProperty(ppc, "beldetia.string.viewNavmode2d")) != null) {
      settings.setViewNavmode2d(value);
    }
    if ((value = readStringProperty(ppc, "beldetia.string.viewNavmode3d")) != null) {
      settings.setViewNavmode3d(value);
    }
    if ((value = readStringProperty(ppc, "beldetia.string.downWedge")) != null) {
      setDownWedge(value);
    }
    if ((value = readStringProperty(ppc, "beldetia.string.implicitH")) != null) {
      molPanel.setImplicitH(value);
    }
    if ((value = readStringProperty(ppc, "beldetia.string.sketchImplicitH")) != null) {
      settings.setSketchImplicitH(value);
    }
    if ((value = readStringProperty(ppc, "beldetia.string.viewImplicitH")) != null) {
      settings.setViewImplicitH(value);
    }
    if ((value = readStringProperty(ppc, "beldetia.string.anyBond")) != null) {
      molPanel.setAnyBond(value);
    }
    if ((value = readStringProperty(ppc, "beldetia.string.sketchAnyBond")) != null) {
      settings.setSketchAnyBond(value);
    }
    if ((value = readStringProperty(ppc, "beldetia.string.viewAnyBond")) != null) {
      settings.setViewAnyBond(value);
    }
    if ((value = readStringProperty(ppc, "beldetia.string.format")) != null) {
      setFormat(value);
    }

    if ((value = readStringProperty(ppc, "beldetia.string.clean2dOpts")) != null) {
      settings.setClean2dOpts(value);
    }
    if ((value = readStringProperty(ppc, "beldetia.string.clean3dOpts")) != null) {
      settings.setClean3dOpts(value);
    }
  }

  /**
   * Write MRV file text(with properties) to a string
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public String getMrvWithSettings() {
    // Writes the settings into the live document's properties, so they remain on the document
    // after the export. Without a loaded molecule, getDocument returns null.
    MDocument d = getDocument();

    // writes the properties of view
    writeProperties(d.properties());

    // set the GUI properties (dimension of the window) to the Molecule Graph
    MPropertyContainer guiProperties = getGUIProperties();
    d.setGUIPropertyContainer(guiProperties);

    Molecule m = (Molecule) d.getMainMoleculeGraph();

    try {
      return MolExporter.exportToFormat(m, "mrv");
    } catch (IOException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Set the view state based on a MRV file content (mrvsource parameter)
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public void setMrvWithSettings(String mrvsource) {
    if (mrvsource == null) return;

    MolImporter mi = null;
    try {
      // getBytes uses the platform default charset to turn the text into the bytes the importer
      // reads.
      ByteArrayInputStream datain = new ByteArrayInputStream(mrvsource.getBytes());
      mi = new MolImporter(datain, "mrv");
      MDocument doc = mi.nextDoc();
      MPropertyContainer gProperties = mi.getGlobalProperties();

      // sets the GUI properties (e.g.: dimension of the window)
      setGUIProperties(gProperties);
      setDocument(doc);
      readProperties(doc.properties());
    } catch (IOException ioe) {
      // On a read failure only a message is printed, and the pane keeps whatever state it had
      // reached.
      System.err.println("MRV import is failed.");
    } finally {
      if (mi != null) {
        try {
          // The importer is closed in every case, and a failure while closing is ignored.
          mi.close();
        } catch (IOException e) {
          ;
        }
      }
    }
  }

  public boolean isCloseEnabled() {
    // Returns false unless molPanel is a SketchPanel; setCloseEnabled likewise does nothing in
    // that case.
    if (molPanel instanceof SketchPanel) return getMolPanel().isCloseEnabled();
    else return false;
  }

  public void setCloseEnabled(boolean b) {
    if (molPanel instanceof SketchPanel) getMolPanel().setCloseEnabled(b);
  }

  // returns the GUI properties (only the dimension of the window)
  private MPropertyContainer getGUIProperties() {
    MPropertyContainer guiProperties = new MPropertyContainer();
    // Reads the bounds of the top-level container, not of the pane, and truncates them to int.
    Rectangle bRect = topLevelContainer.getBounds();

    MIntegerProp width = new MIntegerProp((int) bRect.getWidth());
    MIntegerProp height = new MIntegerProp((int) bRect.getHeight());
    guiProperties.set("windowwidth", width);
    guiProperties.set("windowheight", height);

    return guiProperties;
  }

  // sets the GUI properties (only the dimension of the window)
  private void setGUIProperties(MPropertyContainer gp) {
    // A null or empty container leaves the size unchanged.
    if (gp == null || gp.size() <= 0) return;

    // The pane's own bounds supply the defaults. With only "windowwidth" = 800 present, the size
    // becomes 800 by the pane's current height.
    Rectangle bRect = getBounds();
    int width = (int) bRect.getWidth();
    int height = (int) bRect.getHeight();

    String value;
    if ((value = readStringProperty(gp, "windowwidth")) != null) {
      width = Integer.parseInt(value);
    }
    if ((value = readStringProperty(gp, "windowheight")) != null) {
      height = Integer.parseInt(value);
    }

    Dimension d = new Dimension(width, height);
    // The parsed size takes effect only when a top-level container exists; validate then lays it
    // out again.
    if (topLevelContainer != null) {
      topLevelContainer.setSize(d);
      topLevelContainer.validate();
    }
  }

  public void undo() {
    getMolPanel().undo();
  }

  public void redo() {
    getMolPanel().redo();
  }

  public void setConfirmExit(boolean b) {
    getMolPanel().setConfirmExit(b);
  }

  public boolean isConfirmExit() {
    return getMolPanel().isConfirmExit();
  }

  public boolean isLoadedMolModified() {
    // True only when the document has been edited and the editor is not empty, so clearing the
    // sketch does not count as a pending change.
    return getSketchPanel().getEditor().isDocumentEdited() && !getSketchPanel().getEditor().isEmpty();
  }

  @Override
  public void doPaste() {
    molPanel.doPaste();
  }

  public void clearHistory() {
    getMolPanel().clearHistory();
  }

  /**
   * @return common actions
   */
  @Override
  @Deprecated
  public CommonActions getCommonActions() {
    if (commonActions == null) {
      // Built once with an empty int array and a null third argument, and then cached in the
      // field.
      commonActions = new CommonActions(molPanel, new int[0], null);
    }

    return commonActions;
  }

  public void centralizeMoleculeDisplay() {
    getMolPanel().centralizeMoleculeDisplay();
  }

  public void setDisabledGroupTypes(List<String> disabledGroupTypes) {
    getMolPanel().setDisabledGroupTypes(disabledGroupTypes);
  }

  public List<String> getDisabledGroupTypes() {
    return getMolPanel().getDisabledGroupTypes();
  }

  public void showStartupSelector() {
    getMolPanel().showStartupSelector();
  }

  @Override
  public SketchPanel getMolPanel() {
    // Narrows the inherited panel to SketchPanel; the constructor always stores one there.
    return (SketchPanel) super.getMolPanel();
  }

}
