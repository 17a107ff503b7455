package com.soldetra.jiaojiao.custom.glide.progress;

/**
 * Told how far the download of one URL has got. Called on the download thread.
 */
public interface ProgressListener {
    /** progress: 0..100 percent of the response body read so far. */
    void onProgress(int progress);
}
