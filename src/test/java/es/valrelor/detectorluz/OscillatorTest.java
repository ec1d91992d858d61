/*
 * Records every buffer the app writes to the audio track and checks three things. The tone starts
 * on launch. At 50 percent its frequency, measured by zero crossings, is 600 Hz. Switching sound
 * off stops the writes, and switching it back on resumes them.
 */
package es.valrelor.detectorluz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OscillatorTest extends AppHost {

    /**
     * A concurrent queue, because the test thread polls it while the writes arrive from the
     * audio-writing side.
     */
    private final ConcurrentLinkedQueue<byte[]> writes = new ConcurrentLinkedQueue<>();

    @Test
    public void theToneFollowsTheReadingAndTheSoundSwitch() throws Exception {
        // Cloned because Oscillator reuses one byte array for every write.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> writes.add(data.clone()));
        addLightSensor();
        start();
        awaitWrites(1);

        sendLux(500);
        writes.clear();
        awaitWrites(12);
        // Expected 200 + 8·50 = 600 Hz at 50 percent, within 5 Hz.
        assertEquals(200 + 8 * 50, frequency(), 5);

        view(R.id.switchSonidos).performClick();
        // After a settling pause, the write count must not grow during the next 100 ms.
        Thread.sleep(100);
        int written = writes.size();
        Thread.sleep(100);
        assertEquals(written, writes.size());

        view(R.id.switchSonidos).performClick();
        awaitWrites(written + 1);
    }

    private void awaitWrites(int count) throws InterruptedException {
        // Waits up to 200 × 10 ms, about 2 seconds, before the assertion fails.
        for (int i = 0; i < 200 && writes.size() < count; i++) {
            Thread.sleep(10);
        }
        assertTrue(writes.size() >= count);
    }

    /** Counts the zero crossings of the 16-bit samples, skipping the two writes under way at the reading. */
    private double frequency() {
        // Buffers 2 to 11: ten buffers of 1024 samples, 10240 samples in all.
        List<byte[]> buffers = new ArrayList<>(writes).subList(2, 12);
        int crossings = 0;
        int samples = 0;
        short previous = 0;
        for (byte[] buffer : buffers) {
            for (int i = 0; i < buffer.length; i += 2, samples++) {
                // Rebuilds each sample little-endian, the low byte first, as Oscillator writes
                // them.
                short sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
                if (samples > 0 && (previous < 0) != (sample < 0)) {
                    crossings++;
                }
                previous = sample;
            }
        }
        // Two crossings per cycle. At 600 Hz, 10240 samples span about 0.232 s, or about 139
        // cycles and 279 crossings, giving 279/2 × 44100/10240 ≈ 601.
        return crossings / 2.0 * 44100 / samples;
    }
}
