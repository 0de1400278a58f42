/*
 * Holds one in-memory list of the capture folder's media files for the camera, gallery and viewer
 * screens. The single instance loads the folder on first use, and initPhotosPaths reloads it.
 * addPhoto and addVideo append, and deleteFile drops an entry and raises fileDeleted for the
 * gallery. Positions taken by getPath and the URI methods are indexes into this list.
 */
package com.telnoto.telescopehd.camera.file_u;

import android.os.Environment;

import com.telnoto.telescopehd.camera.R;
import com.telnoto.telescopehd.camera._Janvi_Application;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The app's captured photos and videos in Pictures/<app_name>, oldest first and newest last.
 */
public class File_Manager {

    private static File_Manager instance;

    /**
     * Set when a file is deleted; Gallery_Activity clears it and refreshes its grid.
     */
    public boolean fileDeleted;
    private final List<File> files = new ArrayList<>();

    public static File_Manager getInstance() {
        if (instance == null) {
            instance = new File_Manager();
            // Needs the application context, so the first call must come after
            // _Janvi_Application.onCreate.
            instance.initPhotosPaths();
        }
        return instance;
    }

    /**
     * Reloads the list from the folder the camera saves into.
     */
    public void initPhotosPaths() {
        files.clear();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                _Janvi_Application.getContext().getString(R.string.app_name));
        File[] found = folder.listFiles();
        // listFiles gives null when the folder does not exist yet, leaving the list empty.
        if (found == null) {
            return;
        }
        Arrays.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(a.lastModified(), b.lastModified());
                // Files with equal times fall back to name order, so the order is the same on
                // every reload.
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
        });
        for (File f : found) {
            String name = f.getName();
            // Only these three extensions count; other files and folders are skipped.
            if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".mp4")) {
                files.add(f);
            }
        }
    }

    public int getFilesCount() {
        return files.size();
    }

    public String getPath(int position) {
        return files.get(position).getAbsolutePath();
    }

    public String getUriForPosition(int position) {
        return "file://" + getPath(position);
    }

    /**
     * The newest file's URI, or null when there is none.
     */
    public String getLastPhotoUri() {
        return files.isEmpty() ? null : getUriForPosition(files.size() - 1);
    }

    public void addPhoto(File file) {
        // Appends at the end, where getLastPhotoUri looks for the newest capture.
        files.add(file);
    }

    public void addVideo(File file) {
        files.add(file);
    }

    public void deleteFile(int position) {
        // Only the list entry goes; positions after it shift down by one.
        files.remove(position);
        fileDeleted = true;
    }
}
