package un.asyexpress.authorization;

/**
 * Event ids of the Express Authorisation: the server's middle events, the page's buttons and the
 * window's commands.
 */
public interface C_expressAuthorization {

	/**
	 * Ids run from 2001 to 2010. They stay clear of the configurator's 1001 range and the
	 * declaration's 3001 range.
	 */
	int INIT_USR_PROPERTIES = 2001;
	int CHK_DEC = 2002;
	int CHK_CMP = 2003;
	int CHK_ACC = 2004;
	int ADD_SCI = 2005;
	int ADD_HSC = 2006;
	int ADD_REGIME = 2007;
	int UPD_REGIME = 2008;
	int IMP_XML = 2009;
	int EXP_XML = 2010;
}
