/*
 * Stand-in for the unserved image-slider library (com.smarteist.autoimageslider): the indicator
 * animation kinds. Only the one the code names; the stand-in's indicator does not animate.
 */
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    WORM
}
