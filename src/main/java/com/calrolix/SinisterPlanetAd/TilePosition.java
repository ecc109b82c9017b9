package com.calrolix.SinisterPlanetAd;

/**
 * Column and row pair, plus the ScriptRunner it was built with.
 */
final class TilePosition {
	public TilePosition(ScriptRunner scriptRunner, int column, int row){
		this.owner = scriptRunner;
		
		this.column = column;
		this.row = row;
	}
	private ScriptRunner owner;
	int column;
	int row;
}
