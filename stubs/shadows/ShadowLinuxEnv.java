package shadows;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sydelix.nativeplayer.utils.LinuxEnv;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for LinuxEnv's native library (a Robolectric shadow): sets the variable in this
 * process's environment with the C library's setenv, through JNA.
 */
@Implements(LinuxEnv.class)
public class ShadowLinuxEnv {
    private interface LibC extends Library {
        LibC INSTANCE = Native.load("c", LibC.class);

        int setenv(String name, String value, int overwrite);
    }

    @Implementation
    protected static int nativeSetenv(String name, String value) {
        return LibC.INSTANCE.setenv(name, value, 1);
    }
}
