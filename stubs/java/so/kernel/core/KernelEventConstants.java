// Stand-in for the host kernel's event ids.
package so.kernel.core;

public interface KernelEventConstants {
    int DOCUMENT_INIT = 1;
    int DATA_CHANGED = 2;
    int DATA_VERIFY = 3;
    int DOCUMENT_VERIFY = 4;
    int FINAL_ACTION_REQUESTED = 5;
    int OPERATION_DONE = 6;
    int GUI_FORM_GAIN_FOCUS = 7;
    int DO_CLOSE = 8;
    int START_OPERATION = 9;
}
