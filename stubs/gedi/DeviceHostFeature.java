package gedi;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the terminal's feature table: the ids of the hardware fitted (0 printer, 1 back
 * camera, 2 front camera, 3 flash, 4 NFC, 5 SIM, 6 magnetic stripe, 7 keyboard, 8 barcode).
 */
public class DeviceHostFeature extends FeatureService.Stub {
    public final Set<Integer> fitted = new HashSet<>();

    public DeviceHostFeature() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public boolean checkFeature(int featureId) {
        return fitted.contains(featureId);
    }
}
