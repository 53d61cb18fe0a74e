package un.asyexpress.authorization;

import so.kernel.core.KNumberedSubDocument;

/**
 * A row of the specific circumstance indicators list: the indicator's code and description.
 */
public class DS_sci extends KNumberedSubDocument {

	private static final long serialVersionUID = 1L;

	public DS_sci() {
		// The row fields are SCI_COD and SCI_DSC, not the COD and DSC used in TMP.SCI.
		super("SCI_COD", "SCI_DSC");
	}
}
