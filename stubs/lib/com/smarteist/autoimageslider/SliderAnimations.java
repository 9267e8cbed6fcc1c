/*
 * Stand-in for the unserved image-slider library (com.smarteist.autoimageslider): the page
 * transformations. Only the one the code names; the stand-in swaps pages without animating.
 */
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
