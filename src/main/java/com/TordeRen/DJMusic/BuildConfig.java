package com.TordeRen.DJMusic;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
