/*
 * Package-private data holder that EffectsDialog reads to fill its list and check the current row.
 */
package com.telnoto.telescopehd.camera.whiteballance;

import java.util.List;

/**
 * The modes a list offers and the index of the current one, -1 when it is not among them.
 */
public class EffectsContainer {

    final List<EffectItem> items;
    final int selected;

    public EffectsContainer(List<EffectItem> items, int selected) {
        this.items = items;
        this.selected = selected;
    }
}
