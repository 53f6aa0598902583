// Stand-in for the map SDK's geometry type, which no registry serves.
package com.esri.core.geometry;

public abstract class Geometry {
}
