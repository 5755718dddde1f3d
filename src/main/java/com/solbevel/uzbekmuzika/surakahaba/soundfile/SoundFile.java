/*
 * Loads a WAV file fully into memory, then walks its chunks to find the format and the sample
 * data. create reads the bytes and calls read once. Afterwards the getters expose the samples as a
 * little-endian ShortBuffer over the loaded bytes, along with the rate, the channel count and the
 * frame count.
 */
package com.solbevel.uzbekmuzika.surakahaba.soundfile;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * A 16-bit PCM WAV file, read whole from a local file or an http URL.
 */
public class SoundFile {
    private ShortBuffer samples;
    private int sampleRate;
    private int channels;
    private int numFrames;

    public static SoundFile create(String path) throws IOException {
        InputStream in = path.startsWith("http") ? new URL(path).openStream() : new FileInputStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
        } finally {
            in.close();
        }
        SoundFile soundFile = new SoundFile();
        soundFile.read(ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN));
        return soundFile;
    }

    private void read(ByteBuffer wav) throws IOException {
        // The file must be at least 12 bytes long and have the expected container markers at
        // offsets 0 and 8.
        if (wav.remaining() < 12 || wav.getInt(0) != 0x46464952 || wav.getInt(8) != 0x45564157) {
            throw new IOException("not a WAV file");
        }
        wav.position(12);
        while (wav.remaining() >= 8) {
            int id = wav.getInt();
            int size = wav.getInt();
            // A negative size, which comes from an unsigned length above the int range, or a size
            // past the end is cut to the bytes left, so a truncated file still reads.
            if (size < 0 || size > wav.remaining()) {
                size = wav.remaining();
            }
            if (id == 0x20746d66) { // "fmt "
                // The format code must be 1, and the bits-per-sample field 14 bytes into the chunk
                // must be 16.
                if (wav.getShort(wav.position()) != 1 || wav.getShort(wav.position() + 14) != 16) {
                    throw new IOException("not 16-bit PCM");
                }
                channels = wav.getShort(wav.position() + 2);
                sampleRate = wav.getInt(wav.position() + 4);
            } else if (id == 0x61746164 && channels > 0) { // "data"
                // slice starts big-endian, so the order is set again. Frames are shorts divided by
                // channels: for example, 8000 bytes of stereo give 4000 shorts and 2000 frames.
                ByteBuffer data = wav.slice().order(ByteOrder.LITTLE_ENDIAN);
                data.limit(size);
                samples = data.asShortBuffer();
                numFrames = samples.limit() / channels;
                return;
            }
            // A chunk of odd size is followed by one pad byte. Math.min stops the position from
            // passing the end.
            wav.position(Math.min(wav.limit(), wav.position() + size + (size & 1)));
        }
        throw new IOException("no PCM data");
    }

    public ShortBuffer getSamples() {
        return samples;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getNumFrames() {
        return numFrames;
    }
}
