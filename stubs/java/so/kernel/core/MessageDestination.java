// Stand-in for the host kernel's MessageDestination: anything a rule's error message can be attached to.
package so.kernel.core;

public interface MessageDestination {
}
