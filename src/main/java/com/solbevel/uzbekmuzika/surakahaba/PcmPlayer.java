package com.solbevel.uzbekmuzika.surakahaba;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.solbevel.uzbekmuzika.surakahaba.soundfile.SoundFile;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * Uses AudioTrack to play raw PCM data interleaved as 16-bit samples in a short buffer
 * Can select a subrange to play
 *
 */
class PcmPlayer
{
    private ShortBuffer samples;  // PCM samples, interleaved as 16 bit values
    private short[] buffer;
    private int channels;  //number of channels
    private int totalFrames;  //end of range to play, in frames
    private int currentFrame; //start of range to play
    private int sampleRate;
    private Thread playThread;  //playback thread
    private boolean keepPlaying;
    private AudioTrack audioTrack;
    private PlaybackCompleteListener completionListener;

    /**
     * Constructs the player from the given PCM samples and associated info.
     *
     * @param samples  buffer containing 16 bit PCM values
     * @param sampleRate  sample rate used to create the pcm
     * @param channels  how many channels of audio
     * @param totalFrames  number of frames to play
     */
    public PcmPlayer(ShortBuffer samples, int sampleRate, int channels, int totalFrames)
    {
        this.samples = samples;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.totalFrames = totalFrames;
        this.currentFrame = 0;
        int channelConfig = (channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO);

        //we have to pass AudioTrack a buffer size at least as big as what getMinBufferSize returns
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // Forces the buffer to hold at least one second of audio: channels × rate × 2 bytes. For
        // 44100 Hz stereo that is 176 400 bytes.
        if (minBufferSize < channels * sampleRate * 2)  {
            minBufferSize = channels * sampleRate * 2;
        }
        // 16-bit samples are 2 bytes each, so 176 400 bytes gives 88 200 shorts.
        buffer = new short[minBufferSize / 2];
        //short buffer is half the size of a byte buffer

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
				buffer.length * 2,
				AudioTrack.MODE_STREAM);
        // The marker counts frames from the start of this playback. It fires on the last frame,
        // which stops the player and notifies the listener.
        audioTrack.setNotificationMarkerPosition(totalFrames - 1);
        audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
			@Override
			public void onMarkerReached(AudioTrack track) {
				stop();
				if (completionListener != null) {
					completionListener.onComplete();
				}
			}

			@Override
			public void onPeriodicNotification(AudioTrack track) {
			}
		});
        playThread = null;
        keepPlaying = true;
        completionListener = null;
    }

    public PcmPlayer(SoundFile soundFile)
    {
        this(soundFile.getSamples(), soundFile.getSampleRate(), soundFile.getChannels(),
                soundFile.getNumFrames());
    }

    public void setCompletionListener(PlaybackCompleteListener completionListener) {
        this.completionListener = completionListener;
    }

    public boolean isPlaying() {
        return (audioTrack.getPlayState() ==
				AudioTrack.PLAYSTATE_PLAYING);
    }

    public boolean isPaused() {
        return (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED);
    }

    /**
     * Plays the audio over the subrange using AudioTrack
     *
     */
    public void play() {
        // A paused track resumes where it stopped, with the feeder thread it already has.
        if (isPaused()) {
            audioTrack.play();
        } else if (!isPlaying()) {
            keepPlaying = true;
            // Clears leftover data, so playback resumes cleanly from currentFrame after a stop.
            audioTrack.flush();
            audioTrack.play();
            playThread = new Thread() {
                public void run() {
                    //write the samples to the audiotrack
                    int startpos = PcmPlayer.this.currentFrame * channels; //from frames to samples
                    ((Buffer) samples).position(startpos);
                    // Frame positions are multiplied by the channel count to index the interleaved
                    // samples.
                    int endpos = PcmPlayer.this.totalFrames * channels; //from frames to samples
                    //use AudioTrack.write to give it one buffer at a time
                    while (
							samples.position() < endpos && keepPlaying) {
                        // Number of samples left before the end of the range.
                        int buffEnd = endpos - samples.position();
                        if (buffEnd >= buffer.length) {
                            samples.get(buffer);
                        } else {
                            // For the final partial chunk, the tail is zeroed first so the
                            // full-length write pads with silence instead of stale samples.
                            for(int i = buffEnd; i < buffer.length; i++) {
                                buffer[i] = 0;
                            }
                            samples.get(buffer, 0, buffEnd);
                        }
                        // Always writes the whole buffer. keepPlaying is checked only between
                        // chunks.
                        audioTrack.write(buffer, 0, buffer.length);
                    }
                }

            };
            playThread.start();
        }
    }

    /**
     * Pause playing the audio
     *
     */
    public void pause() {
        if (isPlaying()) {
            audioTrack.pause();
        }
    }

    /**
     * Stop playing the audio
     *
     */
    public void stop() {
        // A paused track is also stopped, so seekTo and release work from either state.
        if (isPlaying() || isPaused()) {
            keepPlaying = false;
            // The track is halted before joining, so a write blocked on the full buffer can return
            // and the thread can exit.
            audioTrack.pause();
            audioTrack.stop();
            if (playThread != null) {
                try {
                    playThread.join();
                } catch (java.lang.InterruptedException e) {
                    //do nothing
                }
                playThread = null;
            }
            audioTrack.flush();
        }
    }

    public void release() {
        stop();
        audioTrack.release();
    }

    public void seekTo(int msec) {
        boolean wasPlaying = isPlaying();
        stop();
        // Converts milliseconds to frames: 1500 ms at 44100 Hz gives frame 66150. The result is
        // clamped to the end of the range.
        currentFrame = (int) (msec * (sampleRate / 1000.0));
        if (currentFrame > totalFrames) {
			currentFrame = totalFrames;
		}
        // After stop, the head position counts from currentFrame, so the marker is set relative to
        // the new start.
        audioTrack.setNotificationMarkerPosition(totalFrames - 1 - currentFrame); // set new marker
        // Playback resumes only if it was running before the seek. A paused player stays stopped.
        if (wasPlaying) {
			play();
		}
    }

    public int getPositionMs() {
        // Adds the seek offset to the frames played since the last start. For example, 44100 +
        // 22050 frames at 44100 Hz gives 1500 ms.
        return (int) ((currentFrame + audioTrack.getPlaybackHeadPosition()) * (1000. / sampleRate));
    }

    public static interface PlaybackCompleteListener {
        void onComplete();
    }
}
