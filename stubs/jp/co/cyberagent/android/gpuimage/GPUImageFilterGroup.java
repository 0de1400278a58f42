// Stand-in for the GPU renderer's filter group (jp.co.cyberagent.android.gpuimage), which is not rebuilt
// here: it holds its filters in the order given.
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        // A null list stays null here, unlike the library, which substitutes an empty list.
        this.filters = filters;
    }
}
