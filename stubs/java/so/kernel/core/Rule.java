// Stand-in for the host kernel's Rule: behaviour run when an event it is registered on is fired.
package so.kernel.core;

public abstract class Rule {

    /** The event the rule is applying, while it runs. */
    protected KernelEvent applying;

    protected abstract void apply(KernelEvent e);

    /** Runs the rule (the host's dispatch). */
    public static void run(Rule rule, KernelEvent e) {
        KernelEvent before = rule.applying;
        rule.applying = e;
        try {
            rule.apply(e);
        } finally {
            rule.applying = before;
        }
    }
}
