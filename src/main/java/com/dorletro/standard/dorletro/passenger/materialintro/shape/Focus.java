package com.dorletro.standard.dorletro.passenger.materialintro.shape;

/**
 * How much of the target the hole in the mask uncovers: NORMAL the whole target, MINIMUM half
 * of it around the focus point.
 */
public enum Focus {
    MINIMUM, NORMAL
}
