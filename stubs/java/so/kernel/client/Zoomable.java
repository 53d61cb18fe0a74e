// Stand-in for the host's Zoomable: marks a client document whose fields open a lookup (event 130).
package so.kernel.client;

public interface Zoomable {
}
