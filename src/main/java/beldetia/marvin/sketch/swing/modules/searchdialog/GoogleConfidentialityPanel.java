package beldetia.marvin.sketch.swing.modules.searchdialog;

public class GoogleConfidentialityPanel extends AbstractConfidentialityPanel {
	
	/**
	 * Instance field, so GOOGLE_SECURITY is read at construction time, after static initialisation
	 * has set it.
	 */
	private final String TEXT_HEAD = 
			"<span style='color: #ff0000'><strong>Notice</strong></span>: Your structure search will be sent to Google Patents, which has a different "
					+"<a href='"+GOOGLE_SECURITY+"'>"+"Privacy Policy and Terms of Service"+"</a>. ";
	private final String TEXT_TAIL = 
			"Please ensure that these terms are acceptable for the structures being searched. You are taking full responsibility, and Beldetia shall assume no liability whatsoever if you proceed further.";
	
	private static final String GOOGLE_SECURITY = "https://support.google.com/faqs/answer/6391039?hl=en&ref_topic=6390989"; 
	
	/**
     * Creates a panel with the given alert width (as panel size) that shows
     * the full message without a "more" link.
     *
     * @param width                 width of the text area. Height will be calculated according to the message length.
     */
	public GoogleConfidentialityPanel(int width) {
		// No "more"/"less" link, so both messages are the same full text.
		super(width, false);
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.swing.modules.searchdialog.AbstractConfidentialityPanel#getShortMessage()
	 */
	@Override
	public final String getShortMessage() {
		// TEXT_HEAD ends with ". ", so no separator is added before the tail.
		return TEXT_HEAD + TEXT_TAIL;
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.swing.modules.searchdialog.AbstractConfidentialityPanel#getLongMessage()
	 */
	@Override
	public final String getLongMessage() {
		return TEXT_HEAD + TEXT_TAIL;
	}
}
