/*
 * Checks that SoundFile.create reads 16-bit PCM WAV data from a local path and from a URL, and
 * throws IOException for other files. The wav helper builds a little-endian RIFF file at 22050 Hz
 * with a fmt chunk, an odd-sized LIST chunk and the given samples, so the reader must skip unknown
 * chunks.
 */
package com.solbevel.uzbekmuzika.surakahaba.soundfile;

import com.solbevel.uzbekmuzika.surakahaba.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import stub.CatalogueServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SoundFileTest {

    @Test
    public void readsPcmWavFromFileAndUrlAndRefusesOthers() throws Exception {
        File f = File.createTempFile("snd", ".wav");
        f.deleteOnExit();
        // Six interleaved samples over two channels make 3 frames, and sample 5 is the last value,
        // -6.
        SoundFile s = SoundFile.create(write(f, wav(2, 16, 1, -2, 3, -4, 5, -6)));
        assertEquals(22050, s.getSampleRate());
        assertEquals(2, s.getChannels());
        assertEquals(3, s.getNumFrames());
        assertEquals(-6, s.getSamples().get(5));
        // The form tag reads WAVX instead of WAVE, so the file must be rejected.
        refused(write(f, "RIFF0000WAVX".getBytes()));
        // An 8-bit header must be rejected even though the data is stored as 16-bit values.
        refused(write(f, wav(1, 8, 1, 2)));
        CatalogueServer.start();
        s = SoundFile.create(AppConfig.baseUrl + "/track/t1.wav");
        // The served t1.wav is 8000 Hz mono with 16000 frames, i.e. 2 s.
        assertEquals(8000, s.getSampleRate());
        assertEquals(1, s.getChannels());
        assertEquals(16000, s.getNumFrames());
    }

    private static void refused(String path) {
        try {
            SoundFile.create(path);
            fail();
        } catch (IOException expected) {
        }
    }

    private static String write(File f, byte[] b) throws IOException {
        Files.write(f.toPath(), b);
        return f.getPath();
    }

    private static byte[] wav(int ch, int bits, int... data) {
        ByteBuffer b = ByteBuffer.allocate(56 + 2 * data.length).order(ByteOrder.LITTLE_ENDIAN);
        // The header is 56 bytes and the RIFF size counts everything after the first 8 bytes,
        // giving 48 + 2n for n samples. The LIST chunk declares 3 bytes but is followed by 4,
        // matching the RIFF rule that an odd-sized chunk is padded to an even length.
        b.put("RIFF".getBytes()).putInt(48 + 2 * data.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) ch).putInt(22050).putInt(22050 * ch * 2)
                .putShort((short) (ch * 2)).putShort((short) bits)
                .put("LIST".getBytes()).putInt(3).putInt(0).put("data".getBytes()).putInt(2 * data.length);
        for (int v : data) {
            // Samples are written as little-endian 16-bit values in the given order, so stereo
            // data alternates left and right.
            b.putShort((short) v);
        }
        return b.array();
    }
}
