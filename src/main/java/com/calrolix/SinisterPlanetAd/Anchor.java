/*
 * Pairs an owning Ship with an x and y offset given at construction.
 */
package com.calrolix.SinisterPlanetAd;

final class Anchor {
	private Ship owner;
	private float offsetX;
	private float offsetY;
	
	public Anchor(Ship owner, float x, float y) {
		this.owner = owner;
		this.offsetX = x;
		this.offsetY = y;
	}
	
}
