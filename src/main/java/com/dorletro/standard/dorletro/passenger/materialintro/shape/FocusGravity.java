package com.dorletro.standard.dorletro.passenger.materialintro.shape;

/**
 * Where on the target the hole sits: CENTER on its middle, LEFT on the middle of its left half.
 */
public enum FocusGravity {
    LEFT, CENTER
}
