// Stand-in for the AppNexus Mobile SDK's AdSize (com.appnexus.opensdk), which no registry
// serves: an ad width and height in dp.
package com.appnexus.opensdk;

public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
