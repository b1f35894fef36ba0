/*
 * Scales a Rect's corners about a pivot with one shared Matrix, which each call resets, and
 * returns the result as a new Rect.
 */
package com.ls.widgets.map.utils;

import android.graphics.Matrix;
import android.graphics.Rect;

public class TransformUtils {
    private static final Matrix transformMatrix = new Matrix();

    public static Rect scaleRect(Rect coords, float scale, int pivotX, int pivotY) {

        transformMatrix.reset();
        transformMatrix.setScale(scale, scale, pivotX, pivotY);

        float[] points = new float[] {coords.left, coords.top, coords.right, coords.bottom};
        transformMatrix.mapPoints(points);

        // The int casts truncate toward zero. For example, scale 2 about (0,0) maps (1,1,3,3) to
        // (2,2,6,6), and the caller's Rect is left unchanged.
        coords = new Rect((int)points[0], (int)points[1], (int)points[2], (int)points[3]);

        return coords;
    }
}
