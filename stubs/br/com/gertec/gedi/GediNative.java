package br.com.gertec.gedi;

/**
 * Stand-in for the terminal's native GEDI layer (a JNI library on the device). It keeps the
 * facade it was registered with and the private directory the app hands it, and reports the
 * native layer's version.
 */
public class GediNative {
    private static GediNative instance;
    private final GEDI gedi;
    private String privateDir;

    private GediNative(GEDI gedi) {
        this.gedi = gedi;
    }

    public static synchronized GediNative getInstance(GEDI gedi) {
        if (instance == null || instance.gedi != gedi) {
            instance = new GediNative(gedi);
        }
        return instance;
    }

    public void setPrivateDir(String dir) {
        this.privateDir = dir;
    }

    /** Writes the version as L1.L2.L3.patch, one number per array. */
    public void VersionGet(int[] l1, int[] l2, int[] l3, int[] patch) {
        l1[0] = 1;
        l2[0] = 0;
        l3[0] = 0;
        patch[0] = 0;
    }
}
