package nl.elsaria.kunstwerken;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
