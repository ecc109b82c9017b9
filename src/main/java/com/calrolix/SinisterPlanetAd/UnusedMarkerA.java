package com.calrolix.SinisterPlanetAd;

/**
 * Empty package-private final class with no fields or methods.
 */
final class UnusedMarkerA {
}
