// Stand-in for the host's variables shared by the taxation rules of one calculation (none are set yet).
package un.kernel.util.rulecompiler;

public class GlobalVariables {
}
