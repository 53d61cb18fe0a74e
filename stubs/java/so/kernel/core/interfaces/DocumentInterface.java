// Stand-in for the host kernel's DocumentInterface: a row of a numbered list.
package so.kernel.core.interfaces;

public interface DocumentInterface {
}
