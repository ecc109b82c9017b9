package com.calrolix.SinisterPlanetAd;

/**
 * Waypoint - a position (posX, posY) that belongs to a ship sprite.
 */
public final class Waypoint
{
    private ShipSprite owner;
    /**
     * Both coordinates start at zero and are read and written directly within the package.
     */
    float posX;
    float posY;

	/**
	 * Waypoint - create a waypoint at the origin for the given ship
	 * 
	 * @param ownerSprite - parent ship object
	 */
    Waypoint(ShipSprite ownerSprite)
    {
        owner = ownerSprite;
		posX = 0.0f;
		posY = 0.0f;
    } // end Waypoint constructor
	
} // end Waypoint class
