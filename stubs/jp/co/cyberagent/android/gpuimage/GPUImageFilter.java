// Stand-in for the GPU renderer's base filter (jp.co.cyberagent.android.gpuimage), which is not rebuilt here.
package jp.co.cyberagent.android.gpuimage;

/**
 * Empty in this stub; the library's base filter draws its input unchanged through shaders.
 */
public class GPUImageFilter {
}
