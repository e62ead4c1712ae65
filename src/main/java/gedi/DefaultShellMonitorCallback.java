package gedi;

/**
 * Callback that ignores the reply it is handed.
 */
class DefaultShellMonitorCallback extends InstructionSendDataCallback.Stub {
    DefaultShellMonitorCallback() {
    }

    @Override
    public void onInstructionData(byte cmd1, byte[] cmd2) {
    }
}
