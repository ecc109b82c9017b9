/*
 * Compiles a semicolon-separated movement script into an array of opcode and argument pairs, then
 * runs one instruction per step call and moves its owner Ship each time. Assembly takes two passes
 * so that GOTO and GOSUB can jump to labels defined later. The script's direction and speed carry
 * over between steps, so the owner keeps moving while WAIT holds the counter.
 */
package com.calrolix.SinisterPlanetAd;

import java.util.Hashtable;
import java.util.StringTokenizer;

public final class ScriptRunner {
	private static final int LOOP 		 = 15;
	private static final int ENDLOOP  	 = 16;
	private static final int IMGADD 	 = 12;
	private static final int RET 		 = 11;
	private static final int GOSUB 		 = 10;
	private static final int DIRADD 	 = 8;
	private static final int NOOP 		 = 9;
	private static final int HIDE   	 = 6;
	private static final int SHOW   	 = 7;
	private static final int DIRECTION 	 = 1;
	private static final int SPEED 		 = 2;
	private static final int WAIT 		 = 3;
	private static final int LABEL 		 = 4;
	private static final int GOTO 		 = 5;
	private static final int ROTATION 	 = 13;
	private static final int ROTADD 	 = 14;

	private TilePosition[] commands = new TilePosition[128];
	private int loopCount;
	/**
	 * A single stack holds GOSUB return positions, LOOP start positions and the count of the loop
	 * each LOOP encloses. push and pop do no bounds checks.
	 */
	private int[] callStack = new int[128]; private int stackDepth = 0;
	private void push(int i) { callStack[stackDepth] = i; stackDepth++; }
	private int pop() { stackDepth--; return callStack[stackDepth];	}

    private int programCounter;
    private int commandCount;
	private Ship owner;
	private float direction;
	private float speed;
	private float rotation;
	private int waitTicks;
	
	public ScriptRunner(String s, Ship owner) {
		StringTokenizer st;
		String t;
		String param;
		Hashtable<String, Integer> labels = new Hashtable<String, Integer>();
		this.owner = owner;
		// Pass 1 records each label's index under its name, colon included. Pass 2 fills in every
		// other instruction. Label lines match no pass-2 branch, so they keep the LABEL entry from
		// pass 1.
		for (int pass = 1; pass<=2; pass++) {
			st = new StringTokenizer(s, ";");
			programCounter = 0;
			while (st.hasMoreElements()) {
				t = st.nextToken();
				StringTokenizer st2 = new StringTokenizer(t, " ");
				// Only the first space-separated word is the command, and any argument is the next
				// word: "DIRECTION 90" becomes opcode DIRECTION with argument 90.
				String command = st2.nextToken();

				// First pass gathers labels only
				if (pass == 1) {
					if (command.endsWith(":")) {
						labels.put(command, programCounter);
						commands[programCounter] = new TilePosition(this, LABEL, 0);
					}
				}
				
				// second pass assembles instructions
				if (pass == 2) {
					if (command.equals("GOTO")) {
						// The colon is appended because pass 1 stored labels as written, such as
						// "loop:". The target is the label's own slot, and step adds one after the
						// jump.
						Integer dest = labels.get(st2.nextToken()+":");
						commands[programCounter] = new TilePosition(this, GOTO, dest);
					}
					if (command.equals("GOSUB")) {
						Integer dest = labels.get(st2.nextToken()+":");
						commands[programCounter] = new TilePosition(this, GOSUB, dest);
					}
					if (command.equals("RET")) {
						commands[programCounter] = new TilePosition(this, RET, 0);
					}
					if (command.equals("DIRECTION")) {
						param = st2.nextToken();
						commands[programCounter] = new TilePosition(this, DIRECTION, Integer.parseInt(param));
					}
					if (command.equals("DIRADD")) {
						param = st2.nextToken();
						commands[programCounter] = new TilePosition(this, DIRADD, Integer.parseInt(param));
					}
					if (command.equals("ROTATION")) {
						param = st2.nextToken();
						commands[programCounter] = new TilePosition(this, ROTATION, Integer.parseInt(param));
					}
					if (command.equals("ROTADD")) {
						param = st2.nextToken();
						commands[programCounter] = new TilePosition(this, ROTADD, Integer.parseInt(param));
					}
					if (command.equals("SPEED")) {
						param = st2.nextToken();
						commands[programCounter] = new TilePosition(this, SPEED, Integer.parseInt(param));
					}
					if (command.equals("WAIT")) {
						param = st2.nextToken();
						commands[programCounter] = new TilePosition(this, WAIT, Integer.parseInt(param));
					}
					// STOP has no opcode of its own and is stored as SPEED 0.
					if (command.equals("STOP")) {
						commands[programCounter] = new TilePosition(this, SPEED, 0);
					}
					if (command.equals("SHOW")) {
						commands[programCounter] = new TilePosition(this, SHOW, 0);
					}
					if (command.equals("HIDE")) {
						commands[programCounter] = new TilePosition(this, HIDE, 0);
					}
					if (command.equals("LOOP")) {
						param = st2.nextToken();
						commands[programCounter] = new TilePosition(this, LOOP, Integer.parseInt(param));
					}
					if (command.equals("ENDLOOP")) {
						commands[programCounter] = new TilePosition(this, ENDLOOP, 0);
					}
					if (command.equals("IMGADD")) {
						param = st2.nextToken();
						commands[programCounter] = new TilePosition(this, IMGADD, Integer.parseInt(param));
					}
				}
				// The counter advances for every statement in both passes, so indexes match
				// between passes and the label positions stay valid.
				programCounter++;
				
			}
			commandCount = programCounter;
			programCounter = 0;
		}
		programCounter = 0;
		waitTicks = -1;
	}	
	
	/**
	 * Executes the instruction at programCounter, then applies the current direction and speed to
	 * the owner. Returns false on NOOP, which does not advance, or when the counter passes the
	 * last instruction, which also resets it to 0.
	 */
	public final boolean step() {
		boolean running = true;
		switch (commands[programCounter].opcode) {
		case DIRECTION:
			direction = commands[programCounter].argument;
			programCounter++;
			break;
		case DIRADD:
			direction += commands[programCounter].argument;
			direction = ((direction+360)%360);
			programCounter++;
			break;
		case ROTATION:
			rotation = commands[programCounter].argument;
			programCounter++;
			break;
		case ROTADD:
			rotation += commands[programCounter].argument;
			rotation = ((rotation+360)%360);
			programCounter++;
			break;
		case LOOP:
			// LOOP pushes the enclosing loop's count, then its own index.
			push(loopCount);
			push(programCounter);
			loopCount = commands[programCounter].argument;
			programCounter++;
			break;
		case ENDLOOP:
			loopCount--;
			// With LOOP 3, the first ENDLOOP drops the count to 2 and jumps to the LOOP index plus
			// one, the first body instruction. After the third pass the count is 0, the loop's
			// entries are popped and the outer count comes back, so the body runs three times.
			if (loopCount > 0) {
				programCounter = pop();
				push(programCounter);
			} else {
				// The finished loop leaves the stack, and the enclosing loop's count comes back.
				pop();
				loopCount = pop();
			}
			programCounter++;
			break;
		case IMGADD:
			owner.frame += commands[programCounter].argument;
			// Assume 64 sprites
			owner.frame += 64;
			// Adding 64 before the modulo wraps negative steps: frame 3 with IMGADD -5 gives (3 -
			// 5 + 64) % 64 = 62.
			owner.frame %= 64;
			programCounter++;
			break;
		case RET:
			// GOSUB pushed its own index, so resuming at that index plus one continues after the
			// call.
			programCounter = pop()+1;
			break;
		case GOSUB:
			push(programCounter);
			programCounter = commands[programCounter].argument;
			programCounter++;
			break;
		case SPEED:
			speed = commands[programCounter].argument;
			programCounter++;
			break;
		case WAIT:
			// waitTicks is -1 between waits. The first step loads the argument, each later step
			// decrements it, and the counter moves on once it drops below 0, leaving it at -1 for
			// the next WAIT. WAIT 2 loads 2, then goes 1, 0, -1 and advances on the fourth step.
			if (waitTicks < 0) {
				waitTicks = commands[programCounter].argument;
			} else {
				waitTicks--;
				if (waitTicks<0) programCounter++;
				break;
			}
			break;
		case LABEL:
			programCounter++;
			break;
		case GOTO:
			programCounter = commands[programCounter].argument;
			programCounter++;
			break;
		case SHOW:
			owner.visible = true;
			programCounter++;
			break;
		case HIDE:
			owner.visible = false;
			programCounter++;
			break;
		case NOOP:
			running = false;
			break;
		}
		if (programCounter >= commandCount) {
			programCounter = 0;
			running = false;
		}
		// Direction is in degrees clockwise from up, with y growing downward. Direction 90 at
		// SPEED 20 gives velocityX 2 and velocityY about 0.
		owner.velocityX = (float) (Math.sin( Math.toRadians(direction) ) * (speed/10.0));
		owner.velocityY = (float) -(Math.cos( Math.toRadians(direction) ) * (speed/10.0));
		owner.x += owner.velocityX;
		owner.y += owner.velocityY;
		owner.rotation = rotation;
		return running;
	}	
}
