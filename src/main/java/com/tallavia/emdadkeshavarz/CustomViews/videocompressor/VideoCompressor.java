/*
 * Compresses a video off the main thread with an AsyncTask that hands the input and output paths
 * to VideoController.convertVideo and relays its progress and result to a CompressListener.
 * compress builds the task, starts it with execute(inputPath, outputPath) and returns it. The
 * listener then gets onStart, any onProgress calls, and then onSuccess or onFailure, all on the
 * main thread.
 */
package com.tallavia.emdadkeshavarz.CustomViews.videocompressor;

import android.os.AsyncTask;

import java.io.File;

public class VideoCompressor{
    private final static String TAG = "h";

    public static class CompressTask extends AsyncTask<String, Float, Boolean> {
        private CompressListener listener;
        private int mode;

        public CompressTask(CompressListener listener, int mode) {
            this.listener = listener;
            // the requested mode is not applied; quality is always 2
            this.mode = 2;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // strings[0] is the input path and strings[1] the output path, in the order compress
            // passes them to execute. Each progress value goes through publishProgress so that it
            // reaches onProgressUpdate on the main thread.
            return VideoController.getInstance().convertVideo(strings[0], strings[1], mode, new VideoController.CompressProgressListener() {
                @Override
                public void onProgress(float progress) {
                    publishProgress(progress);
                }
            });
        }

        /**
         * Deliver result to the listener
         * @param res if compress was successful
         */
        protected void deliverResult(Boolean res) {
            super.onPostExecute(res);
            // With a null listener the task still compresses, but it reports nothing.
            if (listener != null) {
                if (res) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        }

        /**
         * Deliver progress of compress
         * @param progress the progress
         */
        protected void deliverProgress(Float...progress) {
            // Only the first value is forwarded, because doInBackground publishes one float per
            // call.
            super.onProgressUpdate(progress);
            if (listener != null) {
                listener.onProgress(progress[0]);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            deliverProgress(values);
        }

        @Override
        protected void onPostExecute(Boolean data) {
            deliverResult(data);
        }

    }

    /**
     * Compress video using Task class
     *
     * @param inputPath  the input file path for which should be compressed.
     * @param outputPath the output.
     */
    public static CompressTask compress(String inputPath, String outputPath, CompressListener compressListener) {
        CompressTask compressTask;
        File inputFile = new File(inputPath);
        // Whole megabytes by integer division, so a 20.9 MB file gives 20 and takes the else
        // branch; a missing file has length 0.
        long videoSize = inputFile.length() / 1024 / 1024;
        if (videoSize > 20) {
            compressTask = new CompressTask(compressListener, 3);
        } else {
            compressTask = new CompressTask(compressListener, 2);
        }
        // execute returns at once, and the conversion runs on the AsyncTask background thread.
        compressTask.execute(inputPath, outputPath);
        return compressTask;
    }

    /**
     * Interface for video compress task
     */
    public interface CompressListener {


        /**
         * Called from onPreExecute on the main thread, before doInBackground starts.
         */
        void onStart();

        void onProgress(float progress);

        void onSuccess();

        void onFailure();
    }

}
