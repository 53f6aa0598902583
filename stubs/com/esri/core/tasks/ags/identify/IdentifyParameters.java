// Stand-in for the map SDK's identify parameters, which no registry serves; the app only declares it.
package com.esri.core.tasks.ags.identify;

public class IdentifyParameters {
}
