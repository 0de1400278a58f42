// Stand-in for the GPU renderer's movie writer (jp.co.cyberagent.android.gpuimage), which is not rebuilt
// here: a recording creates its file and stopping closes it; no frames are encoded.
package jp.co.cyberagent.android.gpuimage;

import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageMovieWriter extends GPUImageFilter {

    private FileOutputStream output;

    public void startRecording(String outputPath, int width, int height) {
        try {
            output = new FileOutputStream(outputPath);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stopRecording() {
        try {
            if (output != null) {
                output.close();
                output = null;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
