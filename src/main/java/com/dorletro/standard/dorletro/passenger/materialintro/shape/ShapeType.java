package com.dorletro.standard.dorletro.passenger.materialintro.shape;

/**
 * Shape of the hole in the mask.
 */
public enum ShapeType {
    CIRCLE, RECTANGLE
}
