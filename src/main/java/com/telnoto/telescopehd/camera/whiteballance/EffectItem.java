/*
 * Pairs a white balance key with its label; toString returns the label, which ArrayAdapter shows
 * as the row text.
 */
package com.telnoto.telescopehd.camera.whiteballance;

/**
 * One white balance mode: the camera's key and the label shown for it.
 */
public class EffectItem {

    private final String name;
    private final String title;

    public EffectItem(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return title;
    }
}
