// Stand-in for the GPU renderer's transform filter (jp.co.cyberagent.android.gpuimage), which is not rebuilt
// here: it holds the 4x4 matrix it would apply.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageTransformFilter extends GPUImageFilter {

    private float[] transform3D = new float[16];

    public void setTransform3D(float[] transform3D) {
        this.transform3D = transform3D;
    }
}
