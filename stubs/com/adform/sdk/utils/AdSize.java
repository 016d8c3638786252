// Stand-in for Adform's AdSize: an ad slot's width and height in dp.
package com.adform.sdk.utils;

public class AdSize {

    private final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
