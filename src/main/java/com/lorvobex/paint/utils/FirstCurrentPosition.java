/*
 * Four public float fields hold a first point and a current point, each starting at zero.
 */
package com.lorvobex.paint.utils;

public class FirstCurrentPosition{
    public float firstX = 0;
    public float firstY = 0;
    public float currentX = 0;
    public float currentY = 0;
}
