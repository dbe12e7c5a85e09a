package com.first.munkin.hardpianodemo1;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

/**
 * Plays the background music in a loop while the app runs. The screens bind to it and pause or
 * resume it through the binder.
 */
public class MusicServer extends Service {
    private final IBinder mBinder = new ServiceBinder();
    private MediaPlayer mPlayer;

    public class ServiceBinder extends Binder {
        MusicServer getService() {
            return MusicServer.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The music starts when the service is created, before any screen binds to it.
        mPlayer = MediaPlayer.create(this, R.raw.bgm);
        mPlayer.setLooping(true);
        mPlayer.start();
    }

    public void pauseMusic() {
        // The check makes a second pause do nothing.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void resumeMusic() {
        // After pause(), start() plays on from the paused position.
        if (!mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After release the player can't be used, so no pause or resume may follow onDestroy.
        mPlayer.stop();
        mPlayer.release();
    }
}
