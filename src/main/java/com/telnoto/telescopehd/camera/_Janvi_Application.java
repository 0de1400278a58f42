/*
 * Runs once per process before any activity: it stores the application context in a static field
 * and gives ImageLoader its default configuration.
 */
package com.telnoto.telescopehd.camera;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps its context for the activities and sets up ImageLoader, which refuses
 * displayImage before init.
 */
public class _Janvi_Application extends Application {

    /**
     * Null until onCreate runs; File_Manager reads it to name the photo folder.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return context;
    }
}
