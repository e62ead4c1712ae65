package gedi;

/**
 * The device service the factory hands out; GediService only creates it.
 */
public interface DeviceService2 {
}
