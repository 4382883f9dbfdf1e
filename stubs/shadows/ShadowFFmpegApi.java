package shadows;

import com.sydelix.nativeplayer.ffmpeg.FFmpegApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Base64;

/** Stand-in for FFmpegApi's native base64 encoder (a Robolectric shadow), on java.util.Base64. */
@Implements(FFmpegApi.class)
public class ShadowFFmpegApi {
    @Implementation
    protected static String av_base64_encode(byte[] in) {
        return in == null ? null : Base64.getEncoder().encodeToString(in);
    }
}
