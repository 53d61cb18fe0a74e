package un.asyexpress.authorization;

/**
 * XML mapping of the authorisation: the parts of the document an XML file carries, the same for
 * import and export. The TMP entry fields, the attached files and what the host fills at opening
 * (CONFIG_TYP_1, CONFIG_TYP_2, USR_AUTHORIZED_CUOS) are left out.
 */
public class X_expressAuthorization {

	public static String[] getDocumentToXMLSpec() {
		// Each name is a top-level part built by D_expressAuthorization. A part that is not listed
		// is neither written nor read.
		return new String[] {"IDE", "DAT", "DEC", "CMP", "CONTACT", "PTY", "SCI", "TAR", "REGIMES", "INF1", "INF2"};
	}
}
