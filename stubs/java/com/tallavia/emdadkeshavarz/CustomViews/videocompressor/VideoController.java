// Stand-in for the video transcoder that VideoCompressor drives, which no served library provides:
// it copies the video and reports progress.
package com.tallavia.emdadkeshavarz.CustomViews.videocompressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the video transcoder that VideoCompressor drives, which no served library provides.
 * It does not re-encode: it copies the input video to the output path and reports the share
 * copied, in percent, as it goes.
 */
public class VideoController {
    private static VideoController instance;

    public interface CompressProgressListener {
        void onProgress(float percent);
    }

    public static synchronized VideoController getInstance() {
        if (instance == null)
            instance = new VideoController();
        return instance;
    }

    /**
     * quality (1 high, 2 medium, 3 low) is not applied by the copy. Returns false when the input
     * cannot be read or the output cannot be written.
     */
    public boolean convertVideo(String sourcePath, String destinationPath, int quality, CompressProgressListener listener) {
        File source = new File(sourcePath);
        long total = source.length();
        long copied = 0;
        try (InputStream input = new FileInputStream(source);
             OutputStream output = new FileOutputStream(destinationPath)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                copied += read;
                if (listener != null && total > 0)
                    listener.onProgress(copied * 100f / total);
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
