package com.obsatix.mmdhoopoe.editer;

/** Progress callback of SoundFileUtils while it reads a file; returning false stops the read. */
public interface ProgressListener
{
    /**
     * fractionComplete is the bytes scanned over the file length, rising towards 1.
     */
    boolean reportProgress(double fractionComplete);
}
