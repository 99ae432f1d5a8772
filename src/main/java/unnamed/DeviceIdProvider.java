package unnamed;

/**
 * Despite its name this gives no device id (that is LoginPrefs.getDeviceId()): it gives the
 * version of the face capture control, which every face call sends as pictureControlsVersion,
 * next to idCardControlsVersion "4050" for the ID card reader.
 */
public final class DeviceIdProvider {

    /**
     * Every face call sends this value, so changing it changes what the server is told.
     */
    private static final String PICTURE_CONTROLS_VERSION = "1.0";

    /**
     * Static access only.
     */
    private DeviceIdProvider() {
    }

    public static String getPictureControlsVersion() {
        return PICTURE_CONTROLS_VERSION;
    }

    /**
     * The same as {@link #getPictureControlsVersion()}.
     */
    public static String get() {
        return getPictureControlsVersion();
    }
}
