package gedi;

/**
 * Callback with no overrides beyond the generated Stub.
 */
class DefaultShellMonitorCallback extends InstructionSendDataCallback.Stub {
    DefaultShellMonitorCallback() {
    }

}
