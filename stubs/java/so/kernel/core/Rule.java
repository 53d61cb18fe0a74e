// Stand-in for the host kernel's Rule: behaviour run when an event it is registered on is fired.
package so.kernel.core;

public abstract class Rule {

    protected abstract void apply(KernelEvent e);

    /** Runs the rule (the host's dispatch). */
    public static void run(Rule rule, KernelEvent e) {
        rule.apply(e);
    }
}
