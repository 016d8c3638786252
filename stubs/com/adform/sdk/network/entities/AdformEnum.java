// Stand-in for Adform's AdformEnum: the animation setting that the app passes.
package com.adform.sdk.network.entities;

public class AdformEnum {

    public enum AnimationType {
        NO_ANIMATION
    }
}
