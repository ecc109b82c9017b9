package com.calrolix.SinisterPlanetAd;

/**
 * Anchor2 - an offset from the center of an Alien3 to the edge of its
 * graphic, found by scanning the bitmap.
 */
final class Anchor2
{
	private Alien3 owner;
	/**
	 * Offsets are in pixels from the sprite centre; negative values point up or left.
	 */
	private float offsetX;
	private float offsetY;
	
	/**
	 * Anchor2 - an anchor point of an enemy ship
	 * 
	 * @param ownerSprite - parent ship of the anchor
	 */
	public Anchor2(Alien3 ownerSprite, float x2, float y2)
	{
		
		owner = ownerSprite;
		this.offsetX = x2;
		this.offsetY = y2;
	
	} // end Anchor2
	
} // end Anchor2 class
