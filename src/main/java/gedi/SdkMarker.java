package gedi;

/** Empty marker interface. */
public interface SdkMarker {
}
