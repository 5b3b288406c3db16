/*
 * Plays a video from a path into a TextureView, muted, and starts it automatically once the
 * surface is ready. The source, completion listener and looping flag must be set before the
 * surface texture becomes available, because onSurfaceTextureAvailable reads them once when it
 * builds the MediaPlayer. The player lives from that callback until the view is detached from its
 * window, when it is released and cleared.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public class SimpleVideoView extends TextureView implements MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnErrorListener, TextureView.SurfaceTextureListener {
    /**
     * Created in onSurfaceTextureAvailable and released in onDetachedFromWindow, so it is null
     * before the first surface arrives and after detach.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Read only when the player is built, so changing it afterwards does not affect the current
     * playback.
     */
    private String source;
    private MediaPlayer.OnCompletionListener completionListener;
    private boolean looping = false;

    public SimpleVideoView(Context context) {
        this(context, null);
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Playback depends on this registration, since the player is only created in
        // onSurfaceTextureAvailable.
        setSurfaceTextureListener(this);
    }

    public void setSource(String path) {
        this.source = path;
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l){
        this.completionListener = l;
    }

    public void setIsLooping(boolean enable){
        looping = enable;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Covers a detach that happens before any surface was available, when no player exists.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unhandled here, so MediaPlayer goes on to call the
        // completion listener.
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Surface s = new Surface(surface);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setDataSource(source);
            mediaPlayer.setSurface(s);
            // Setting both channel volumes to 0 mutes playback.
            mediaPlayer.setVolume(0, 0);
            // Preparation runs in the background, and start() is called from the prepared callback
            // instead of here.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true tells the TextureView that no rendering should happen on this texture
        // after this call.
        surface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

}
