package com.calrolix.SinisterPlanetAd;

/**
 * One compiled script instruction: an opcode and its argument, plus the ScriptRunner it was built with.
 */
final class TilePosition {
	public TilePosition(ScriptRunner scriptRunner, int opcode, int argument){
		this.owner = scriptRunner;
		
		this.opcode = opcode;
		this.argument = argument;
	}
	private ScriptRunner owner;
	int opcode;
	int argument;
}
