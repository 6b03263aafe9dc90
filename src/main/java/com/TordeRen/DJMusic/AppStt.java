/*
 * Declares an empty public class with no fields or methods.
 */
package com.TordeRen.DJMusic;

public class AppStt {
}
