package un.asyexpress.expressDeclaration;

/**
 * Event ids of the Express Declaration: the server's middle events, the document's own events
 * (buttons, popups, the window's commands) and the release-order print.
 */
public interface C_expressDeclaration {

	int GET_USR_AUTHORIZED_CUOS = 3001;
	int INIT_USR_PROPERTIES = 3002;
	int LOAD_AUTHORIZATIONS = 3003;
	int GET_AUTHORIZATION = 3004;
	int CHK_DEC = 3005;
	int CHK_CMP = 3006;
	int CHK_MAN = 3007;
	int CHK_BARCODE = 3008;
	int CHK_REFSD_UNIQUE = 3009;
	int CHK_TAR = 3010;
	int CHK_RESERVATION = 3011;
	int GET_MAN = 3012;
	int GET_SAD = 3013;
	int GET_BOL = 3014;
	int VIEW_AUTHORIZATION = 3015;
	int VIEW_MAN = 3016;
	int VIEW_BOL = 3017;
	int VIEW_SAD = 3018;
	int FIRE_TAXATION_SIMULATION = 3019;
	int ADD_ITEM = 3020;
	int UPD_ITEM = 3021;
	int PRINT_DIRECT_RELEASE = 3022;
	int PRINT_DIRECT_RELEASE_AFTER_TRANSACTION = 3023;
}
