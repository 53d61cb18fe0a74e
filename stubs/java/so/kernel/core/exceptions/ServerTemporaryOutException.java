// Stand-in for the host's exception of a server that is out for a while.
package so.kernel.core.exceptions;

public class ServerTemporaryOutException extends Exception {

    private static final long serialVersionUID = 1L;
}
