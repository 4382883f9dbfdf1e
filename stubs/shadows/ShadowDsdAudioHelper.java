package shadows;

import com.sydelix.nativeplayer.dsd.DsdAudioHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for DsdAudioHelper's native part (a Robolectric shadow). The probes answer as a box
 * with neither USB audio nor a built-in DAC; DSD leaves as DoP or natively only when one of them
 * is there, so here every mode resolves to PCM.
 */
@Implements(DsdAudioHelper.class)
public class ShadowDsdAudioHelper {
    @Implementation
    protected static int nativeResolveMode(int requestedMode, boolean isDsdContent) {
        boolean dac = nativeHasUsbAudio() > 0 || nativeHasBuiltinDac() > 0;
        if (!isDsdContent || !dac
                || (requestedMode != DsdAudioHelper.MODE_DOP && requestedMode != DsdAudioHelper.MODE_NATIVE)) {
            return DsdAudioHelper.MODE_PCM;
        }
        return requestedMode;
    }

    @Implementation
    protected static int nativeHasUsbAudio() {
        return 0;
    }

    @Implementation
    protected static int nativeHasBuiltinDac() {
        return 0;
    }
}
