/*
 * Keeps the user on a permission screen until camera and storage access are all granted, then
 * hands over to Main_Activity. onCreate asks at once and the button asks again. Every answer
 * arrives in onRequestPermissionsResult, which either leaves for the camera screen or reveals the
 * reason text and waits for another tap.
 */
package com.telnoto.telescopehd.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Asks for the permissions the camera screen needs. Once all are granted it returns to
 * Main_Activity; while any is refused it stays, says why and lets the user ask again.
 */
public class Permissions_Activity extends AppCompatActivity {

    /**
     * The same three permissions go out on every request, so a partial grant is simply asked for
     * again.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        findViewById(R.id.btnAllow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });
        requestPermissions();
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, PERMISSIONS, 300);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request brings no results and counts as refused.
        boolean isGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            // Example: results {GRANTED, DENIED} start at true, stay true, then turn false; a
            // single refusal decides.
            isGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        if (isGranted) {
            startActivity(new Intent(this, Main_Activity.class));
            // finish() removes this screen, so Back from the camera screen does not land here.
            finish();
        } else {
            findViewById(R.id.txtReason).setVisibility(View.VISIBLE);
        }
    }
}
