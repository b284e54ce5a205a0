// Stand-in for com.buihha.audiorecorder.Mp3Recorder (an MP3 recorder library, not served by Maven
// Central). No microphone is used: stopRecording writes silent MP3 frames (MPEG-1 Layer III,
// 128 kbit/s, 44.1 kHz) lasting as long as the recording, at the path given; the decibel
// listener hears one quiet level (0) when recording starts.
package com.buihha.audiorecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Mp3Recorder {

    public interface RecordDecibelListener {
        void callback(double decibel);
    }

    /** Bytes of one frame at 128 kbit/s, 44.1 kHz: 144 * 128000 / 44100. */
    private static final int FRAME_BYTES = 417;
    /** Frames per second: 44100 / 1152. */
    private static final double FRAMES_PER_SECOND = 44100.0 / 1152.0;

    private final String filePath;
    private RecordDecibelListener decibelListener;
    private boolean recording;
    private long startTime;

    public Mp3Recorder(String filePath) {
        this.filePath = filePath;
    }

    public void setRecordDecibelListener(RecordDecibelListener listener) {
        decibelListener = listener;
    }

    public void startRecording() throws IOException {
        if (recording) {
            return;
        }
        File file = new File(filePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        recording = true;
        startTime = System.currentTimeMillis();
        if (decibelListener != null) {
            decibelListener.callback(0);
        }
    }

    public void stopRecording() throws IOException {
        if (!recording) {
            return;
        }
        recording = false;
        long millis = System.currentTimeMillis() - startTime;
        int frames = Math.max(1, (int) (millis / 1000.0 * FRAMES_PER_SECOND));
        byte[] frame = new byte[FRAME_BYTES];
        // Frame header: sync, MPEG-1 Layer III without CRC, 128 kbit/s, 44.1 kHz, mono. The rest
        // (side info and data) is zero, which decodes to silence.
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        OutputStream out = new FileOutputStream(filePath);
        try {
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        } finally {
            out.close();
        }
    }
}
