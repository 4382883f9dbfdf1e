package shadows;

import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

import java.util.Arrays;

/**
 * Stand-in for the box's audio capture behind android.media.audiofx.Visualizer (a Robolectric
 * shadow over Robolectric's own ShadowVisualizer). What it captures is what the engine stand-in
 * (ShadowIjkMediaPlayer) of the Visualizer's audio session plays at its position, at the output's
 * rate: a PCM WAV file's samples, silence for anything else. The waveform is 8-bit unsigned mono, the FFT is
 * Android's layout of 8-bit values (bin 0 and N/2 real parts first, then re/im pairs), and the
 * peak and RMS are in millibels. While enabled it delivers them to the capture listener on the
 * main looper at the rate that setDataCaptureListener asked for.
 */
@Implements(Visualizer.class)
public class ShadowAudioVisualizer extends ShadowVisualizer {
    /** Android's capture sizes, and at most 20 captures a second (in mHz). */
    private static final int MIN_CAPTURE_SIZE = 128, MAX_CAPTURE_SIZE = 1024, MAX_CAPTURE_RATE = 20000;
    /** The output's sampling rate, in Hz. */
    private static final int OUTPUT_RATE = 44100;
    private static final int SILENCE_MB = -9600;

    private final Handler looper = new Handler(Looper.getMainLooper());
    private final Runnable capture = this::capture;
    private int audioSession;
    private int rateMilliHz;

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[] {MIN_CAPTURE_SIZE, MAX_CAPTURE_SIZE};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return MAX_CAPTURE_RATE;
    }

    @Implementation
    protected int native_setup(Object visualizer, int audioSession, int[] id, Parcel attributionSource) {
        this.audioSession = audioSession;
        return Visualizer.SUCCESS;
    }

    @Override
    @Implementation
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate,
                                         boolean waveform, boolean fft) {
        rateMilliHz = rate;
        return super.setDataCaptureListener(listener, rate, waveform, fft);
    }

    @Override
    @Implementation
    protected int native_setEnabled(boolean enabled) {
        int result = super.native_setEnabled(enabled);
        looper.removeCallbacks(capture);
        if (enabled && result == Visualizer.SUCCESS && rateMilliHz > 0) {
            looper.postDelayed(capture, 1_000_000L / rateMilliHz);
        }
        return result;
    }

    private void capture() {
        triggerDataCapture();
        looper.postDelayed(capture, 1_000_000L / rateMilliHz);
    }

    @Override
    @Implementation
    protected void native_release() {
        looper.removeCallbacks(capture);
        super.native_release();
    }

    /** The session's samples from its position on. */
    private void playing(float[] samples) {
        ShadowIjkMediaPlayer engine = ShadowIjkMediaPlayer.forSession(audioSession);
        if (engine == null) {
            Arrays.fill(samples, 0f);
        } else {
            engine.playingSamples(samples, OUTPUT_RATE);
        }
    }

    @Override
    @Implementation
    protected int native_getSamplingRate() {
        return OUTPUT_RATE * 1000;
    }

    @Override
    @Implementation
    protected int native_getWaveForm(byte[] waveform) {
        float[] samples = new float[waveform.length];
        playing(samples);
        for (int i = 0; i < samples.length; i++) {
            waveform[i] = (byte) Math.max(0, Math.min(255, Math.round(128 + samples[i] * 128)));
        }
        return Visualizer.SUCCESS;
    }

    @Override
    @Implementation
    protected int native_getFft(byte[] fft) {
        int n = fft.length;
        byte[] waveform = new byte[n];
        native_getWaveForm(waveform);
        double[] cos = new double[n];
        double[] sin = new double[n];
        for (int i = 0; i < n; i++) {
            cos[i] = Math.cos(2 * Math.PI * i / n);
            sin[i] = Math.sin(2 * Math.PI * i / n);
        }
        for (int k = 0; k <= n / 2; k++) {
            double re = 0;
            double im = 0;
            for (int j = 0; j < n; j++) {
                int x = (waveform[j] & 0xFF) - 128;
                int turn = (int) ((long) k * j % n);
                re += x * cos[turn];
                im -= x * sin[turn];
            }
            if (k == 0 || k == n / 2) {
                fft[k == 0 ? 0 : 1] = eightBit(re / n);
            } else {
                fft[2 * k] = eightBit(re / n);
                fft[2 * k + 1] = eightBit(im / n);
            }
        }
        return Visualizer.SUCCESS;
    }

    private static byte eightBit(double value) {
        return (byte) Math.max(-128, Math.min(127, Math.round(value)));
    }

    @Override
    @Implementation
    protected int native_getPeakRms(Visualizer.MeasurementPeakRms measurement) {
        float[] samples = new float[native_getCaptureSize()];
        playing(samples);
        double peak = 0;
        double sumSquares = 0;
        for (float sample : samples) {
            peak = Math.max(peak, Math.abs(sample));
            sumSquares += sample * sample;
        }
        measurement.mPeak = millibels(peak);
        measurement.mRms = millibels(Math.sqrt(sumSquares / Math.max(1, samples.length)));
        return Visualizer.SUCCESS;
    }

    private static int millibels(double amplitude) {
        return amplitude <= 0 ? SILENCE_MB : (int) Math.max(SILENCE_MB, Math.round(2000 * Math.log10(amplitude)));
    }
}
