// Stand-in for the host kernel's ServerEvent: a data set sent to or returned by the server.
package so.kernel.core.events;

import so.kernel.core.DataSet;

public class ServerEvent {

    private final DataSet dataSet;
    private final int id;
    private Object destination;

    public ServerEvent(DataSet dataSet, int id) {
        this.dataSet = dataSet;
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    public Object getSource() {
        return dataSet;
    }

    public Object getDestination() {
        return destination;
    }

    public void setDestination(Object destination) {
        this.destination = destination;
    }
}
