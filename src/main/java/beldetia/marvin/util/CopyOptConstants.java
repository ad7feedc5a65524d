package beldetia.marvin.util;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

@PublicApi
/**
 * Defines constants for setting the properties "copy option" and "export option". You can find the constants applicable
 * to the different formats below:
 * 
 * format and copy option <th>SMILES</th>  <th>MRV</th>  <th>MOL/RXN</th>  <th>EMF</th>  <th>RTF, PLAINTEXT</th>  <th>Image (PNG, JPG, BMP, GIF)</th>
 * text                   X           X          X                                  X
 * emf                                                     X
 * bitmap                                                                                                      X
 * ole                    	          X          X        X         X
 * <p>
 * The <code>text</code> copy format can be used to copy the typed character when it does not represent a molecular formula, an atom, a
 * bond, a fragment or a molecule.
 * If this option is selected, the typed character is copied in plain text format. Moreover this will copy the non-chemical objects
 * (pluses, arrows, etc) as text to the clipboard.
 * </li>
 * <li>
 * <code>bitmap</code>: copies the structure whose atom is clicked to the clipboard in image format (PNG). This option is available by
 * default.
 * </li>
 * <li>
 * <code>ole</code>: to copy a structure in MRV/smiles format to the clipboard. This option is only available if the default <a
 * href="../../../applet2_help/copycut.html">java.policy</a> file exists in the directory: java\jre\lib\security".
 * </li>
 * <li>
 * <code>emf</code>: to copy a structure in EMF (enhanced metafile) format to the clipboard (only for WINDOWS). This option is only
 * available if the default <a href="../../../applet2_help/copycut.html">java.policy</a> file exists in the directory:
 * java\jre\lib\security".
 * </li>
 * <p>
 * The applicable options for the different formats:
 * <p>
 * <table border="0" cellspacing="0" cellpadding="3" align="center"> <tr> <td><b>format and copy option</b></td> <td><b>SMILES</b></td>
 * <td><b>MRV</b></td> <td><b>MOL/RXN</b></td> <td><b>EMF</b></td>  <td><b>RTF, PLAINTEXT</b></td>  <td><b>Image (PNG, JPG, BMP,
 * GIF)</b></td></tr> <tr> <td><code>text</code></td> <td>X</td> <td>X</td> <td>X</td> <td></td> <td>X</td> <td></td></tr> <tr>
 * <td><code>emf</code></td> <td></td></td> <td></td> <td></td> <td>X</td> <td></td> <td></td></tr> <tr> <td><code>bitmap</code></td>
 * <td></td> <td></td> <td></td> <td></td> <td></td> <td>X</td></tr> <tr> <td><code>ole</code></td>	<td></td>	<td>X</td>	<td>X</td>
 * <td>X</td> <td>X</td></tr> </table>
 * 
 */
@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
public interface CopyOptConstants {

    /**
     * <p>Used for copying the selected part of a molecular document in <b>text</b> format, such as SMILES, MRV, RTF, PlainText, etc.</p>
     *
     * <p>This option is available even without applying extra configuration.</p>
     *
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    String COPY_AS_TEXT = "text";

    /**
     * <p>Used for copying the selected part of a molecular document in <b>image</b> format (i.e. <b>PNG</b>).</p>
     *
     * <p>This option is available even without applying extra configuration.</p>
     *
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    String COPY_AS_IMAGE_BITMAP = "bitmap";

    /**
     * <p>Used for copying the selected part of a molecular document in <b>image</b> format (i.e. <b>PNG</b>),
     * and in other Windows format (such as <b>EMF</b> or <b>OLE</b>), too.</p>
     *
     * <p>In the case of EMF format the following extra configuration is necessary.</p>
     *
     * <p><b>Java 5:</b></p>
     *
     * <p>The following permission should be granted to the application.</p>
     *
     * <p>Implementing the <a href="../../../../java/sec.html#security">Java security</a> JMarvin module for optional OLE copy/paste feature.<br/>
     * Additional configuration is necessary in order to use the new <b>OLE</b>/<b>EMF</b> copy and paste features introduced by the module.</p>
     *
     * <pre>
     * permission java.awt.AWTPermission "accessEventQueue";
     * </pre>
     *
     * <br/>
     *
     * <p>If the permission is applied then an addition option will be available:</p>
     *
     * <p><b>Java 6:</b></p>
     *
     * <p>The following permission should be granted to the application.</p>
     *
     * <pre>
     * permission java.awt.AWTPermission "watchMousePointer"; (??)
     * </pre>
     *
     * <br/>
     *
     * <p>If the permission is applied then an addition option will be available:</p>
     *
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    String COPY_AS_IMAGE_EMF = "emf";

    /**
     * <p>Constant for selecting the format type for the selected structure, such as SMILES or MRV values.</p>
     * <p>Valid values are: "smiles", "mol". In case of other values e.g. <code>null</code>, the given <code>Molecule</code> will be
     * copied without any modification.</p>
     *
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    String FMT_STRUCTURE = "structure";

    /**
     * <p>This constant is for one of the two possible formats (see: {@link beldetia.marvin.util.CopyOptConstants#FMT_STRUCTURE},
     * {@link beldetia.marvin.util.CopyOptConstants#FMT_STRING}) in which the selected part of the document(s) can be copied. This value
     * can be set on selected parts and whole documents. A selected part or document can be in only one of the two possible formats, no
     * mixing is possible.</p>
     *
     * <p>Setting {@link #FMT_MRV} on a whole document means that the flavor= of the <b>COPY_AS</b> property will be set to
     * {@link beldetia.marvin.util.CopyOptConstants#FMT_MRV}.</p>
     *
     * <p>This is the <b>default</b> value for the format.</p>
     *
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    String FMT_MRV = "mrv";

    /**
     * <p>This constant is for one of the two possible formats (see: {@link #FMT_STRUCTURE} or {@link #FMT_STRING}) in which the selected part of the
     * document(s) can be copied. This value can be set on selected parts and whole documents. A selected part or document can be in only
     * one of the two possible formats. Mixing is not possible.</p>
     *
     * <p>Setting {@link #FMT_MOL} on a whole document means that the <b>molfile= </b>flavor of the <b>COPY_AS</b> property will be set
     * to <code>FMT_MOL</code>.</p>
     *
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    String FMT_MOL = "mol";

    /**
     * <p>Used for copying the selected structures in <b>RXN</b> format.
     * If the selection only contains molecules then they will be added in <b>MRV</b> format.</p>
     *
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    String FMT_RXN = "rxn";

    /**
     * <p>In this format the selection is saved to the Windows clipboard in <b>EMF</b> format.</p>
     *
     * <p>In the case of this option the following extra configuration is necessary.</p>
     *
     * <p><b>Java 5</b></p>
     *
     * <p>Configure the Java security policy for the application.</p>
     *
     * <p>Implementing the <a href="../../../../java/sec.html#security">Java security</a> JMarvin module for optional OLE copy/paste feature.<br/>
     * Additional configuration is necessary in order to use the new <b>OLE</b>/<b>EMF</b> copy and paste features introduced by the module.</p>
     *
     * <pre>
     * permission java.awt.AWTPermission "accessEventQueue";
     * </pre>
     *
     * <br/>
     *
     * <b>Java 6</b>
     *
     * <pre>
     * permission java.awt.AWTPermission "watchMousePointer";
     * </pre>
     *
     * <br/>
     *
     * <p>If the permission is applied then an addition option will be available:</p>
     *
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    String FMT_EMF = "emf";

    /**
     * <p>Copies the selected part of a molecular document in image format (i.e. <b>PNG</b>).</p>
     * <p>This option is available even without applying extra configuration.</p>
     *
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    String FMT_IMAGE = "image";

    /**
     * <p>Copies the selected structure and other objects in PlainText format.</p>
     *
     * <p>All the structures / query molecules / reactions are copied as text. All other objects (atoms, bonds, fragments, +, &gt;, etc)
     * are copied in character format, similarly as they were typed.</p>
     *
     * <p>This option is available even without applying extra configuration.</p>
     *
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    String FMT_PLAINTEXT = "PlainText";

    /**
     * <p>this flavor of the "copy as" property enables the copy-paste of full as well as partial text strings to or from the clipboard.</p>
     *
     * <p>Copying strings between the text fields of the jchemical picture applet implementation and other programs than marvinview (MS
     * Word, e.g.) is also possible. Pasting strings to marvinsketch using this flavor is <b>NOT</b> possible.</p>
     *
     * <pre>
     *
     *     &lt;param name="COPY_AS" value="String"&gt;
     *
     * </pre>
     *
     * <p>This feature can be used to export the values "Structure", or "Name" identifiers, etc. to the clipboard which can then be used
     * in other applications such as spreadsheets, or text documents.</p>
     *
     * <p>In case of "Structure"-identifiers the managed text does not only include the molfile/SMILES code but it contains the
     * full-lined molfile header information (if these exist) as well.</p>
     *
     * <p>When parts of a structure are selected and copied as String then only the text representation of these parts will be placed in
     * the clipboard.</p>
     *
     * <p><b>Note 1:</b> if a text line is selected then with the {@link #COPY_AS_TEXT} a "real text structure" is retrieved from the
     * clipboard and handled by the PlainText module of marvinview separately. However, if this flavor of <b>COPY_AS</b> is used then the
     * "real" molecular structure originally represented by this text structure is transferred.</p>
     *
     * <p><b>Note 2:</b> Since the String flavor covers the task of {@link #FMT_SMILES} and {@link #FMT_MOL} flavors of the <b>COPY_AS</b>
     * property the latter two have the status deprecated.</p>
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    String FMT_STRING = "String";

    /**
     * <p>Instructs <b>marvinview</b> to copy the atoms, bonds, and fragments of a molecular graph to the clipboard in SMILES format by
     * selecting them and pressing Ctrl + C (or, Ctrl + X).</p>
     *
     * <pre>
     *
     *     &lt;param name="copy_as" value="smiles"&gt;
     *
     * </pre>
     *
     * <p>The {@code copy_as="String"} option provides for copying the <b>marvinview</b> strings to the clipboard so that they can be
     * pasted into a text editor program like NotePad.</p>
     *
     * <p><b>Note:</b> Since the <i>String</i> flavor covers the task of {@link #FMT_SMILES} flavor of the <b>COPY_AS</b> property
     * transferring the {@link #FMT_SMILES} flavor to lower scope has practically the effect of invoking SMILES records in an
     * {@link #FMT_STRING} format. (FMT_MOL has already been substituted to FMT_STRING)</p>
     *
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    String FMT_SMILES = "smiles";

    /**
     * <p>Used for copying the selected structures in <b>OLE</b> format.</p>
     *
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    String FMT_OLE = "ole";

}
