package un.asyexpress.configurator;

/**
 * XML mapping of the configurator: the parts of the document an XML file carries, the same for
 * import and export. The TMP entry fields are left out.
 */
public class X_expressConfigurator {

	public static String[] getDocumentToXMLSpec() {
		// The names must match the top-level parts of D_expressConfigurator. TMP is left out.
		return new String[] {"PTY", "CHECKS", "OFFICES", "CLASSIFICATIONS", "REGIMES", "TYPES", "AUTHORITIES"};
	}
}
