package com.calrolix.SinisterPlanetAd;

/**
 * TrailPoint - an offset relative to an enemy ship.
 */
final class TrailPoint
{
	private Alien2 owner;
	@SuppressWarnings("unused")
	private float offsetX;
	@SuppressWarnings("unused")
	private float offsetY;
	
	/**
	 * TrailPoint - a TrailPoint to track an enemy ship
	 * 
	 * @param ownerSprite - parent ship of the TrailPoint
	 */
	public TrailPoint(Alien2 ownerSprite, float x2, float y2)
	{
		
		owner = ownerSprite;
		this.offsetX = x2;
		this.offsetY = y2;
	
	} // end TrailPoint
	
} // end TrailPoint class
