/*
 * Defines Point3, a mutable point of three public float coordinates.
 */
package com.galmeto.engine.push2;

public class Geometry {
  public static class Point3 extends Geometry {
    public float x;
    public float y;
    public float z;
  }
}
