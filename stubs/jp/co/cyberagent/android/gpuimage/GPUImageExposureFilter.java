// Stand-in for the GPU renderer's exposure filter (jp.co.cyberagent.android.gpuimage), which is not rebuilt
// here: it holds the exposure it would apply.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {

    private float exposure;

    public GPUImageExposureFilter(float exposure) {
        this.exposure = exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }
}
