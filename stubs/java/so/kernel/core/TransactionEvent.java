// Stand-in for the host kernel's TransactionEvent: the server's answer to a middle event.
package so.kernel.core;

public class TransactionEvent {

    private final DataSet source;
    private final DataSet result;
    private final Exception exception;

    public TransactionEvent(DataSet source, DataSet result, Exception exception) {
        this.source = source;
        this.result = result;
        this.exception = exception;
    }

    public DataSet getSource() {
        return source;
    }

    public DataSet getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
