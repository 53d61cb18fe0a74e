package un.asyexpress.expressDeclaration;

import so.kernel.core.KNumberedSubDocument;

/**
 * A tax line of the declaration (TAX.LIN): code, base, rate, amount, mode of payment ("1" counts
 * towards the total) and type.
 */
public class DS_Tax extends KNumberedSubDocument {

	private static final long serialVersionUID = 1L;

	public DS_Tax() {
		// This is the row template for TAX.LIN, set in D_expressDeclaration.
		super("COD", "BSE", "RAT", "AMT", "MOP", "TYP");
	}
}
