/*
 * Reacts to the MediaPlayer reaching the end of what it can play from the growing cache file. It
 * raises reachedDataEnd, which makes the downloader's pauseResumeCheck pause and later resume
 * playback. It then handles one of three cases: a failed download, the true end of a fully
 * downloaded track, or a fully downloaded track whose player stopped early. Only the last case
 * keeps playing.
 */
package com.obsatix.mmdhoopoe.player.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import java.io.File;
import java.io.FileInputStream;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final StreamingDownloader owner;

    PlaybackCompletionListener(StreamingDownloader downloader) {
        super();
        this.owner = downloader;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        this.owner.service. reachedDataEnd = true;
        try {
            // If playback ended away from the estimated duration, the position in milliseconds is
            // saved and the player is started, paused and sought back to it. For example, 250,000
            // and 180,000 differ by far more than 2.
            if (Math.abs(owner.durationMs - owner.service. streamPosition) > 2) {
                owner.service. streamPosition = owner.mediaPlayer.getCurrentPosition();
                owner.mediaPlayer.start();
                owner.mediaPlayer.pause();
                owner.mediaPlayer.seekTo(owner.service. streamPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed download ends playback with a load error and removes the foreground
        // notification.
        if (this.owner.downloadStatus == -1) {
            Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_ERROR_UPDATE_LOAD);
            owner.service. sendBroadcast(intent);
            StreamingMediaPlaybackService.playbackPending = true;
            owner.service. stopForegroundService();
            ((NotificationManager) owner.service. getSystemService(Context.NOTIFICATION_SERVICE)).cancel(101);
        } else {
            // The track is over only when the whole file is on disk and playback stopped within 4
            // seconds of the estimate, or nearEnd is already set. The wake lock is held for at
            // most 30 seconds.
            if (StreamingMediaPlaybackService.playlistFinished && (Math.abs(this.owner.durationMs - this.owner.service. streamPosition) < 4000 || owner.nearEnd)) {
                StreamingMediaPlaybackService.playbackPending = true;
                owner.service. wakeLock.acquire(30000L);
                Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_PLAYBACK_COMPLETE);
                owner.service. sendBroadcast(intent);
                owner.service. stopForegroundService();
                ((NotificationManager) owner.service. getSystemService(Context.NOTIFICATION_SERVICE)).cancel(101);
            } else if (StreamingMediaPlaybackService.playlistFinished) {
                // The whole file is on disk but the player stopped short, so it is rebuilt on the
                // full file and resumed at streamPosition. While the download still runs,
                // pauseResumeCheck handles the resume instead.
                try {
                    owner.mediaPlayer.reset();
                    owner.mediaPlayer.setWakeMode(owner.service, PowerManager.PARTIAL_WAKE_LOCK);
                    FileInputStream fi = new FileInputStream(new File(owner.cacheFile.getAbsolutePath()));
                    owner.mediaPlayer.setDataSource(fi.getFD());
                    fi.close();
                    owner.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    owner.mediaPlayer.setOnCompletionListener(owner.completionListener);
                    owner.mediaPlayer.setOnErrorListener(owner.errorListener);
                    owner.mediaPlayer.prepare();
                    owner.mediaPlayer.seekTo(owner.service. streamPosition);
                    owner.mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the rebuild fails, a load error is broadcast and playback stays stopped.
                    Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_ERROR_UPDATE_LOAD);
                    owner.service. sendBroadcast(intent);
                    StreamingMediaPlaybackService.playbackPending = true;
                }
            }
        }
    }
}
