package com.calrolix.SinisterPlanetAd;

/**
 * Holds an owner entity and an x/y offset given at construction.
 */
final class Anchor {
	private EntityPool owner;
	private float offsetX;
	private float offsetY;
	
	public Anchor(EntityPool owner, float x, float y) {
		this.owner = owner;
		this.offsetX = x;
		this.offsetY = y;
	}
	
}
