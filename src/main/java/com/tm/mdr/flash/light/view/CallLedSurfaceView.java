/*
 * Plays a video, taken from a file path or an app asset, muted and looping on this view's own
 * surface. The player is created in the constructor, and playback can only begin once the surface
 * exists. setSource prepares at once when the surface is ready; otherwise surfaceCreated later
 * loads the stored source. Preparation is asynchronous: onPrepared starts playback, and the first
 * rendered frame makes the background transparent. release frees the player and sets it to null,
 * and a later setSource builds a new one.
 */
package com.tm.mdr.flash.light.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.flashcall.app.lib.core.config.ConfigManager;
import com.c.a.a.a.f.Logger;
import com.tm.mdr.flash.light.MainApp;

import java.io.File;
import java.io.IOException;

public class CallLedSurfaceView extends SurfaceView {

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    public String source;
    /**
     * Set by the surface callback; while it is false, setSource only records the source.
     */
    private boolean surfaceReady = false;

    public CallLedSurfaceView(Context context) {
        this(context, null);
    }

    public CallLedSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallLedSurfaceView(Context context, AttributeSet attrs, int
            defStyle) {
        super(context, attrs, defStyle);
        initPlayer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * source must not be null, because equals is called on it.
     */
    public void setSource(String source) {
        Logger.verbose("test configinfo:" + ConfigManager.getConfigBean().toString());
        // Setting the same source again does not restart playback, unless release() ended the
        // player: then a new one takes the source.
        if (!source.equals(this.source) || mediaPlayer == null) {
            this.source = source;
            if (mediaPlayer == null) {
                initPlayer();
            }

            if (mediaPlayer != null) {
                if (surfaceReady) {
                    try {
                        // reset returns the player to the idle state, which setDataSource requires
                        // even when a video is already loaded.
                        mediaPlayer.reset();
                        setDataSource(source);
                        mediaPlayer.prepareAsync();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void setDataSource(String source) throws IOException {
        File file = new File(source);
        // A path with no file behind it is treated as an asset name; if the asset is missing too,
        // openFd throws IOException and the callers catch it.
        if (!file.exists()) {
            Logger.verbose("startPlay file is not exist path: " + source);
            AssetFileDescriptor afd = MainApp.getAppContext().getAssets().openFd(source);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        } else {
            mediaPlayer.setDataSource(source);
        }
    }

    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        // The holder callback is added only once, so running initPlayer again after release does
        // not register a second SurfaceCallback.
        if (surfaceHolder == null) {
            surfaceHolder = getHolder();
            surfaceHolder.addCallback(new SurfaceCallback());
        }

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Checks the field, which release sets to null, so a player released before
                // preparation finished is not started.
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    // Volume 0 on both channels mutes the video.
                    mediaPlayer.setVolume(0f, 0f);
                    mediaPlayer.setLooping(true);
                }
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Clearing the background only at the first rendered frame keeps any
                        // colour that was set visible until the video actually shows.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            setBackgroundColor(Color.TRANSPARENT);
                        }
                        return true;
                    }
                });
            }
        });
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                    surfaceReady = true;
                    // A source set before the surface existed is loaded here.
                    if (!TextUtils.isEmpty(source)) {
                        mediaPlayer.reset();
                        setDataSource(source);
                        mediaPlayer.prepareAsync();
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // From now on setSource only stores a new source until the surface is created again.
            surfaceReady = false;
        }
    }

    /**
     * The player is set to null after release, so later calls skip it until setSource creates a
     * new one.
     */
    public void release() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                // If stop or release throws, the field keeps the old player.
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
