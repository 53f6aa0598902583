// Stand-in for the map SDK's web map type, which no registry serves; the app only declares it.
package com.esri.core.portal;

public class WebMap {
}
