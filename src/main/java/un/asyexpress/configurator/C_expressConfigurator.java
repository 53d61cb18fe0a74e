package un.asyexpress.configurator;

/**
 * Event ids of the Express Configurator: the page's buttons, the window's commands and the
 * server's middle event.
 */
public interface C_expressConfigurator {

	/**
	 * Ids run from 1001 to 1012. They stay clear of the authorisation's 2001 range and the
	 * declaration's 3001 range.
	 */
	int GET_USR_AUTHORIZED_CUOS = 1001;
	int ADD_CUO = 1002;
	int ADD_ALL_CUO = 1003;
	int ADD_HSC = 1004;
	int ADD_REGIME = 1005;
	int UPD_REGIME = 1006;
	int ADD_TYPE = 1007;
	int UPD_TYPE = 1008;
	int ADD_AUT = 1009;
	int UPD_AUT = 1010;
	int IMP_XML = 1011;
	int EXP_XML = 1012;
}
