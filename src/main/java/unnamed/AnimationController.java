package unnamed;

import java.util.Random;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Object3D;

import underworld.GameMIDlet;

public final class AnimationController
{
	public int time = 0;
	public float speed = 1.0f;
	public int state;
	private int previousState;
	public int stage = 0;
	private boolean stateChanged;
	
	public Group group = null;
	public boolean host = false;
	
	private boolean hitOne = false; // used for making sure certain effects of events like attacks only occur once (e.g. as an enemy loops the attack animation)
	private boolean hitTwo = false; // used to make some animations do something twice (e.g. the enemies' double strike)
	
	public boolean finished = false;
	
	// the animation mode, which selects the table of key timings used for the character
	public int mode = 0; 
	
	public int variant = 0; // used for determining the enemy's chosen attack variant
	
	public Random random;
	
	public boolean complete = false; // an attack is complete
	public int limit = 200; // the time before an attack is "forgotten" due to inactivity
	public int counter = 0; // whether an attack has been attempted. used for state 3
	
	// key timings, one row per stage
	public int[][] timings = { new int[23], new int[23], new int[23], new int[23] };
	
	/**
	 * Create an animation controller, also initialising the timings for the character in question. Sets the host as specified.
	 */
	public AnimationController(Group group, int mode, float speed, boolean host) 
	{
		this.group = group;
		try
		{
			this.mode = mode;
			this.random = new Random();
				
			if (mode == 0)
			{
				// arraycopy on an int[][] copies row references, so after this each row is the
				// shared static row, not a private copy. Writing into timings therefore changes
				// the table for every controller in the same mode. A mode outside 0..3 keeps the
				// fresh 23-entry rows.
				System.arraycopy(AnimationController.baseTimings, 0, this.timings, 0, AnimationController.baseTimings.length);
			}
			else if (mode == 1)
			{
				System.arraycopy(AnimationController.alternateTimings, 0, this.timings, 0, AnimationController.alternateTimings.length);
			}
			else if (mode == 2)
			{
				System.arraycopy(AnimationController.variantTimings, 0, this.timings, 0, AnimationController.variantTimings.length);
			}
			else if (mode == 3)
			{
				System.arraycopy(AnimationController.tierTimings, 0, this.timings, 0, AnimationController.tierTimings.length);
			}
		}
		catch (Exception e)
		{

		}
		
		this.speed = speed;
		// Start at stage 0's idle start, because stage is still 0 at this point.
		this.time = this.timings[0][0];
		this.host = host;
		// stage already equals 0 here, so setStage changes no part visibility and no time. It only
		// takes effect on a later call with a different stage.
		setStage(0, this.group);
		// state is still 0 at this point, so this goes through setState's rules. While World is
		// paused, only state 8 is accepted and the state stays 0.
		setState(1);
	}
	
	public final void update()
	{
		// advance at half speed when the renderer's detail level is 3
		if (GameController.instance.state == 3)
		{
			// At detail level 3, time moves at half speed and the combo hold below is not applied.
			this.time = (int) (this.time + GameLoop.instance.deltaTime * this.speed / 2.0F);
		}
		else
		{
			// during a combo the player's strike holds at its follow-up point
			if (this.host || (!Settings.comboStrikes && !Settings.extendedCombos) || (this.time < 11766 || this.stage != 0) && (this.time < 12300 || this.stage != 1) && (this.time < 20450 || this.stage != 3) && (this.time < 19570 || this.stage != 2) || this.counter == 0)
			{
				// For the player, time freezes at the combo hold point while a combo is in
				// progress (counter != 0 with combo settings on). The hold points are 11766 for
				// stage 0, 12300 for stage 1, 19570 for stage 2 and 20450 for stage 3. For
				// example, stage 0 at time 11800 with counter 1 does not advance.
				this.time = (int) (this.time + GameLoop.instance.deltaTime * this.speed);
			}
		}

		// counter stays 0 until an attack ends or a combo starts. Once it is nonzero it grows by
		// the frame delta every update until it is reset.
		if (this.counter != 0)
		{
			this.counter = (int) (this.counter + GameLoop.instance.deltaTime);
			if (!this.host)
			{ // increment the attack cooldown timer. if we've reached a limit, we can use any key again
				// The player's counter clears after limit (200 by default) time units. setState
				// refuses state 3 until then.
				if (this.counter > this.limit)
				{
					this.counter = 0;
				}
			}
			if (this.host) 
			{
				// The host's counter clears after 500, which also drops the complete flag set at
				// the end of a stagger.
				if (this.counter >= 500)
				{
					this.counter = 0;
					this.complete = false;
				}
			}
		}
		
		switch (this.state)
		{
			case 1: // idle
			{
				if (this.stateChanged)
				{
					this.stateChanged = false;
					// Entering idle always restarts the idle loop, even when the previous state
					// was also idle.
					this.time = this.timings[this.stage][0];
				}
				
				if (this.time > this.timings[this.stage][1])
				{
					this.time = this.timings[this.stage][0];
				}
			}
			break;
			
			case 2: // walk
			{
				if (this.stateChanged)
				{
					this.stateChanged = false;
					// Walk keeps its current time when re-entered from walk, so the loop does not
					// restart.
					if (this.previousState != this.state) this.time = this.timings[this.stage][2];
				}
				
				if (this.time > this.timings[this.stage][3])
				{
					this.time = this.timings[this.stage][2];
				}
			}
			break;
			
			case 3: // attack
			{
				if (this.stateChanged)
				{
					this.stateChanged = false;
					// Both hit flags are cleared on every entry to the attack state, so each
					// attack can deal its hits again.
					this.hitOne = false;
					this.hitTwo = false;
					
					// generate a random attack variant when hosting
					if (this.host)
					{
						// nextInt(3) gives 0, 1 or 2. In mode 2 this picks start column 4, 17 or
						// 19 below. The player keeps whatever variant already holds.
						this.variant = random.nextInt(3);
					}
					else
					{
						GameMIDlet.instance.vibrate(800);
					}
					
					if (this.mode != 2)
					{
						this.time = this.timings[this.stage][4];
					}
					else
					{						
						// Only mode 2 has filled variant columns. The other modes always start at
						// column 4.
						switch (this.variant)
						{
							case 0:
								this.time = this.timings[this.stage][4];
								break;
								
							case 1:
								this.time = this.timings[this.stage][17];
								break;
								
							case 2:
								this.time = this.timings[this.stage][19];
								break;
						}
					}
				}
				
				// two-part strike: the first pass is the first strike, the next pass the second
				if (this.mode == 1 && this.host && (this.time >= 6888 && !this.hitOne && !this.hitTwo || this.time >= 7946 && !this.hitTwo)) 
				{
					if (!this.hitOne)
					{
						this.hitOne = true;
					}
					else
					{
						this.hitTwo = true;
					}
					
					// nextInt(5) gives 0..4, so one hit removes 5 to 9 health.
					GameLogic.instance.player.range -= 5 + this.random.nextInt(5); // deplete health in a range
					// Health is clamped at 0 and the player moves to death (5). Otherwise the
					// player moves to stagger (4), which setState restarts even if the player is
					// already staggering.
					if (GameLogic.instance.player.range <= 0)
					{
						GameLogic.instance.player.range = 0;
						GameLogic.instance.player.sprite.setState(5);
					}
					else
					{
						GameLogic.instance.player.sprite.setState(4);
					}
				}
				
				// deplete the player's health
				if (this.variant == 0 && this.mode == 2 && this.host && this.time >= 7000 && !this.hitOne)
				{
					this.hitOne = true;
					GameLogic.instance.player.range -= 2 + this.random.nextInt(3);
					if (GameLogic.instance.player.range <= 0)
					{
						GameLogic.instance.player.range = 0;
						GameLogic.instance.player.sprite.setState(5);
					}
					else
					{
						GameLogic.instance.player.sprite.setState(4);
					}
				}
				
				// deplete the player's health
				if (this.variant == 1 && this.mode == 2 && this.host && this.time >= 8000 && !this.hitOne)
				{
					this.hitOne = true;
					GameLogic.instance.player.range -= 2 + this.random.nextInt(3);
					if (GameLogic.instance.player.range <= 0)
					{
						GameLogic.instance.player.range = 0;
						GameLogic.instance.player.sprite.setState(5);
					}
					else
					{
						GameLogic.instance.player.sprite.setState(4);
					}
				}
				
				// deplete the player's health
				if (this.variant == 2 && this.mode == 2 && this.host && this.time >= 9000 && !this.hitOne)
				{
					this.hitOne = true;
					GameLogic.instance.player.range -= 2 + this.random.nextInt(3);
					if (GameLogic.instance.player.range <= 0)
					{
						GameLogic.instance.player.range = 0;
						GameLogic.instance.player.sprite.setState(5);
					}
					GameLogic.instance.player.sprite.setState(4);
				}
				
				// Mode 3 hits once at 1900 for 10 to 19 health (10 + nextInt(10)).
				if (mode == 3 && host && time >= 1900 && !hitOne)
				{
					hitOne = true;
					GameLogic.instance.player.range -= 10 + random.nextInt(10);
					if (GameLogic.instance.player.range <= 0)
					{
						GameLogic.instance.player.range = 0;
						GameLogic.instance.player.sprite.setState(5);
					}
					else
					{
						GameLogic.instance.player.sprite.setState(4);
					}
				}
				
				// The player's strike happens once per attack pass, at the strike point in column
				// 12. The combo rewind below clears hitOne so that the strike can happen again.
				if (!this.host && this.time >= this.timings[this.stage][12] && !this.hitOne)
				{
					this.hitOne = true;
					GameLogic.instance.lastRoll++;
					if (!this.host)
					{
						// engagedEnemy is 1-based: 0 means no enemy is engaged, so the array index
						// is engagedEnemy - 1. Enemies of kind 3 never lose pauseTicks.
						if (this.stage == 0 && GameLogic.instance.player.itemTable.items[10].y > 0)
						{
							GameLogic.instance.player.itemTable.items[10].y--;
							
							if (GameLogic.instance.player.targetCount != 0 && GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].kind != 3) GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].pauseTicks -= 3;
						}
						
						// Stage 1 needs and spends two of item 10 and removes 6 pauseTicks. Stage
						// 0 spends one and removes 3.
						if (this.stage == 1 && GameLogic.instance.player.itemTable.items[10].y > 1)
						{
							GameLogic.instance.player.itemTable.items[10].y-=2;
							
							if (GameLogic.instance.player.targetCount != 0 && GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].kind != 3) GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].pauseTicks -= 6;
						}
						
						if (this.stage == 3 && GameLogic.instance.player.itemTable.items[13].y > 0)
						{
							GameLogic.instance.player.itemTable.items[13].y--;
							
							if (GameLogic.instance.player.targetCount != 0 && GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].kind != 3) GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].pauseTicks -= 9;
						}
											
						if (this.stage == 2 && GameLogic.instance.player.itemTable.items[12].y > 0)
						{
							GameLogic.instance.player.itemTable.items[12].y--;
							
							// the closer the engaged enemy, the larger the reduction
							if (GameLogic.instance.player.targetCount != 0 && GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].kind != 3)
							{								
								float[] distanceVectorTwo = new float[] { 0, 0, 0 };
								distanceVectorTwo[0] = GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].position[0] - GameLogic.instance.player.position[0];
								distanceVectorTwo[1] = GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].position[1] - GameLogic.instance.player.position[1];
								distanceVectorTwo[2] = GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].position[2] - GameLogic.instance.player.position[2];
								
								if (VectorMath.length(distanceVectorTwo) <= 2)
								{
									GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].pauseTicks -= 15;
								}
								else if (VectorMath.length(distanceVectorTwo) <= 3)
								{
									GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].pauseTicks -= 9;
								}
								else if (VectorMath.length(distanceVectorTwo) <= 4)
								{
									GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].pauseTicks -= 6;
								}
								else if (VectorMath.length(distanceVectorTwo) <= 5)
								{
									GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].pauseTicks -= 3;
								}
							}
						}
						
						if (GameLogic.instance.player.targetCount == 0) 
						{ // with no engaged enemy, face any enemy in state 1 that is within range
							for (int i = 0; i < GameLogic.instance.enemyCount; i++)
							{
								if (GameLogic.instance.enemies[i].state2 == 1)
								{
									float[] distanceVectorTwo = new float[] { 0, 0, 0 };
									distanceVectorTwo[0] = GameLogic.instance.enemies[i].position[0] - GameLogic.instance.player.position[0];
									// skip Y co-ord
									distanceVectorTwo[2] = GameLogic.instance.enemies[i].position[2] - GameLogic.instance.player.position[2];
									if (VectorMath.length(distanceVectorTwo) <= 5)
									{
										if (!GameLogic.instance.enemies[i].stunned)
										{											
											// angle between the forward direction and the vector to the enemy
											float[] direction = new float[] { 0, 0, -1 };
											float angleTwo = VectorMath.angleBetween(direction, distanceVectorTwo);
											// The angle is brought into [0, 360) before it is
											// negated into yaw, for example -90 becomes 270 and
											// gives yaw -270.
											if (angleTwo < 0) angleTwo += 360.0f;
											// face the enemy
											GameLogic.instance.player.yaw = -angleTwo;
											GameLogic.instance.player.pitch = 0;
											GameLogic.instance.player.updateTransform();
										}
									}
								}
							}
						}
						else
						{
							// Once pauseTicks reaches 0 or below, the strike kills the enemy
							// instead of staggering it.
							if (GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].pauseTicks <= 0)
							{
								GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].animation.setState(5);
							}
							else
							{
								// stagger the enemy unless it is close by
								float[] distanceVectorTwo = new float[] { 0, 0, 0 };
								distanceVectorTwo[0] = GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].position[0] - GameLogic.instance.player.position[0];
								// skip Y co-ord;
								distanceVectorTwo[2] = GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].position[2] - GameLogic.instance.player.position[2];
								if (GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].kind == 1)
								{
									// Kind 1 enemies stagger only beyond a horizontal distance of
									// 1.9. Other kinds stagger beyond 1.5.
									if (VectorMath.length(distanceVectorTwo) > 1.9)
									{
										GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].animation.setState(4);
									}
								}
								else
								{
									if (VectorMath.length(distanceVectorTwo) > 1.5)
									{
										GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].animation.setState(4);
									}
								}
							}
							
							float[] distanceVectorTwo = new float[] { 0, 0, 0 };
							distanceVectorTwo[0] = GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].position[0] - GameLogic.instance.player.position[0];
							// skip Y co-ord;
							distanceVectorTwo[2] = GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].position[2] - GameLogic.instance.player.position[2];
							// face the engaged enemy if we're close enough
							if (VectorMath.length(distanceVectorTwo) <= 2)
							{
								if (!GameLogic.instance.enemies[GameLogic.instance.player.targetCount - 1].stunned)
								{
									float[] direction = new float[] { 0, 0, -1 };
									float angleTwo = VectorMath.angleBetween(direction, distanceVectorTwo);
									if (angleTwo < 0) angleTwo += 360.0f;
									GameLogic.instance.player.yaw = -angleTwo;												// rotate the character to face his target along the Y axis
									GameLogic.instance.player.pitch = 0;														// reset the angle along the X axis
									GameLogic.instance.player.updateTransform();															// apply the new rotation
								}
							}
						}
					}
				}
				
				if (!this.host && (Settings.comboStrikes || Settings.extendedCombos))
				{
					// rewind to the combo point to accept repeated presses during a strike animation
					
					if (this.stage == 0 && this.time >= 11900 && this.hitOne && GameLogic.instance.player.itemTable.items[10].y > 0)
					{
						this.time = 11820;
						// Each rewind bumps counter, which keeps it nonzero. That holds the
						// update() freeze and blocks a fresh attack through setState.
						this.counter++;
						this.hitOne = false;
						GameMIDlet.instance.vibrate(200);
					}
					
					if (this.stage == 1 && this.time >= 13000 && this.hitOne && GameLogic.instance.player.itemTable.items[10].y > 0)
					{
						this.time = 12370;
						this.counter++;
						this.hitOne = false;
						GameMIDlet.instance.vibrate(300);
					}
					
					if (this.stage == 3 && this.time >= 20750 && this.hitOne && GameLogic.instance.player.itemTable.items[13].y > 0)
					{
						this.time = 20550;
						this.counter++;
						this.hitOne = false;
						GameMIDlet.instance.vibrate(300);
					}
					
					if (this.stage == 2 && this.time >= 20050 && this.hitOne && GameLogic.instance.player.itemTable.items[12].y > 0)
					{
						this.time = 19700;
						this.counter++;
						this.hitOne = false;
						GameMIDlet.instance.vibrate(300);
					}
				}
				
				
				// Leaving the attack bumps counter so that setState refuses a new attack until the
				// cooldown in update() clears it.
				if (this.mode != 2)
				{
					if (this.time > this.timings[this.stage][5])
					{
						this.counter++;
						setState(1); // attack done, so stand still
					}
				}
				else
				{
					// In mode 2 only the host leaves the attack here, using the end column that
					// matches its variant: 5, 18 or 20.
					if (this.host)
					{
						// the attack variants have slightly different times
						switch (this.variant)
						{
							case 0:
								if (this.time > this.timings[this.stage][5])
								{
									this.counter++;
									setState(1); // attack done, so stand still
								}
								break;
								
							case 1:
								if (this.time > this.timings[this.stage][18])
								{
									this.counter++;
									setState(1); // attack done, so stand still
								}
								break;
								
							case 2:
								if (this.time > this.timings[this.stage][20])
								{
									this.counter++;
									setState(1); // attack done, so stand still
								}
								break;
						}
					}
				}
			}
			break;
			
			case 4: // stagger
			{
				if (this.stateChanged)
				{
					this.stateChanged = false;
					this.finished = false;
					// Stagger always restarts at its start column. setState also restarts it when
					// stagger is requested while already staggering.
					this.time = this.timings[this.stage][6];
					
					// only do the following for the player
					if (!this.host)
					{
						GameLogic.instance.player.hurt = true;
						GameLogic.instance.player.hurtTimer = 0;
						GameLogic.instance.player.updateTransform();
						GameMIDlet.instance.vibrate(1000);
					}
				}
				
				// when hosting, cut the stagger short depending on the player's stage
				if (this.host) 
				{	
					// These checks read stage 0's row whatever this controller's stage is. Against
					// a stage 0 player the stagger is cut short 100 units after it starts; against
					// a stage 1 player, 300 units after.
					if (GameLogic.instance.player.sprite.stage == 0 && this.time > this.timings[0][6] + 100 && !this.finished)
					{
						this.time = this.timings[0][7];
					}
					
					if (GameLogic.instance.player.sprite.stage == 1 && this.time > this.timings[0][6] + 300 && !this.finished)
					{
						this.time = this.timings[0][7];
					}
				}
				
				// setState refuses to leave stagger before this end time unless the target is
				// death, so the transition to idle only succeeds from here.
				if (this.time >= this.timings[this.stage][7])
				{					
					this.finished = false;
					
					// the attack counts as complete when the player is in stage 3 or 2
					if (GameLogic.instance.player.sprite.stage == 3)
					{
						this.counter++;
						this.complete = true;
					}
					
					if (GameLogic.instance.player.sprite.stage == 2)
					{
						this.counter++;
						this.complete = true;
					}
					
					setState(1); // back to idle
				}
			}
			break;
			
			case 5: // death
			{
				if (this.stateChanged)
				{
					this.stateChanged = false;
					if (previousState != this.state) this.time = this.timings[this.stage][8];
				}
				
				// Death holds on its last frame. Mode 3 instead loops from the fall start.
				if (this.time > this.timings[this.stage][9])
				{
					this.time = this.timings[this.stage][9];																		
					
					if (this.mode == 3) this.time = this.timings[this.stage][8];
					for (int i = 0; i < GameLogic.instance.enemyCount; i++)
					{
						if (GameLogic.instance.enemies[i] != null && GameLogic.instance.enemies[i].active == 0 && GameLogic.instance.enemies[i].pauseTicks <= 0)
						{
							// An enemy is marked with status 1 only once its pauseTicks is below
							// -900 and its animation sits exactly on its fall end for this
							// controller's stage. Otherwise an enemy that is not force-chasing is
							// stunned.
							if (GameLogic.instance.enemies[i].pauseTicks < -900 && GameLogic.instance.enemies[i].animation.time == GameLogic.instance.enemies[i].animation.timings[this.stage][9])
							{
								GameLogic.instance.enemies[i].active = 1;
								GameLogic.instance.enemies[i].state2 = 0;
							}
							else
							{
								if (!GameLogic.instance.enemies[i].forceChase)
								{
									GameLogic.instance.enemies[i].stunned = true;
									// stunTicks is 15000 - 1000 * World stage + 0..6999. For
									// example, World stage 2 gives 13000 to 19999.
									GameLogic.instance.enemies[i].stunTicks = 15000 - (GameLogic.instance.stage * 1000) + this.random.nextInt(7000);
								}
							}
						}
					}
					
					if (!this.host)
					{
						if (GameLogic.instance.player != null) GameLogic.instance.player.active = 1;
					}
				}
			}
			break;
			
			case 6: // idle attack
			{	
				if (this.stateChanged)
				{
					this.stateChanged = false;
					if (previousState != this.state) this.time = this.timings[this.stage][10];
				}
				
				if (this.time > this.timings[this.stage][11])
				{
					setState(2);
				}
			}
			break;
			
			case 7: // z fall
			{
				if (this.stateChanged)
				{
					this.stateChanged = false;
					if (previousState != this.state) this.time = this.timings[this.stage][13];
				}
				
				if (this.time > this.timings[this.stage][14])
				{
					this.time = this.timings[this.stage][13];
				}
			}
			break;
			
			case 8: // idle pause
			{
				if (this.stateChanged)
				{
					this.stateChanged = false;
					if (previousState != this.state) this.time = this.timings[this.stage][15];
				}
				
				// While the pause plays, the player's pitch is forced to -0.9 every frame.
				GameLogic.instance.player.pitch = -0.9f;
				GameLogic.instance.player.updateTransform();
				
				if (this.time > this.timings[this.stage][16])
				{
					// At the end of the pause, time is clamped and the wave counters are zeroed.
					// The host also zeroes the current enemy's pauseTicks and requests death.
					this.time = this.timings[this.stage][16];
					GameLogic.instance.paused = false;
					GameLogic.instance.waveTarget = 0;
					GameLogic.instance.waveCount = 0;
					GameLogic.instance.waveTimer = 0;
					
					if (this.host)
					{
						GameLogic.instance.enemies[GameLogic.instance.currentEnemy].pauseTicks = 0;
						setState(5);
					}
					
					SceneRenderer.instance.renderCamera(true, null, null, 0.0f);
				}
			}
			break;
			
			case 9: // second rise
			{
				if (this.stateChanged)
				{
					this.stateChanged = false;
					if (previousState != this.state) this.time = this.timings[this.stage][21];
				}
				
				if (this.time > this.timings[this.stage][22])
				{
					setState(1);
				}
			}
			break;
		}
		
		((Object3D) this.group).animate(this.time);
	}

	public final void reset() 
	{
		// Setting previousState to 1 means the next walk entry restarts its loop.
		previousState = 1;
		state = 1;
		stateChanged = false;
		this.time = this.timings[this.stage][0];
	}
	
	/**
	 * This applies the transition rules. Re-requesting stagger restarts it. Stagger can only be
	 * left after its end or to go to death. Death can only be left for second rise (9). While
	 * World is paused, only pause (8) is accepted. Otherwise attack (3) needs counter == 0. A
	 * refused request is dropped silently.
	 */
	public final void setState(int possibleState) 
	{					
		if (state == possibleState && possibleState == 4)
		{
			time = timings[stage][6];
			return;
		}
		
		if (state != possibleState) // if the animation state isn't changing then safely ignore the change
		{			
			if (state != 4 || state == 4 && time >= timings[stage][7] || possibleState == 5)
			{				
				if (state != 5 || state == 5 && possibleState == 9)
				{
					if (!GameLogic.instance.paused ? possibleState != 3 || possibleState == 3 && counter == 0 : possibleState == 8)
					{				
						previousState = state;
						state = possibleState;
						stateChanged = true;						
					}
				}
			}
		}
	}
	
	/**
	 * This hides all four body parts before showing the ones for the new stage. Without the hide,
	 * the parts of the previous stage would stay visible. The method does nothing when the stage
	 * is unchanged.
	 */
	public final void setStage(int stage, Group group)
	{
		if (this.stage != stage)
		{
			this.stage = stage;
			((Group) group.find(GameLogic.instance.maxX)).setRenderingEnable(false);
			((Group) group.find(GameLogic.instance.maxY)).setRenderingEnable(false);
			((Group) group.find(GameLogic.instance.startPos)).setRenderingEnable(false);
			((Group) group.find(GameLogic.instance.exitPos)).setRenderingEnable(false);
			
			// stage 1 shows the base part as well as the extra part
			
			if (this.stage == 0) ((Group) group.find(GameLogic.instance.maxX)).setRenderingEnable(true);
			if (this.stage == 1)
			{
				((Group) group.find(GameLogic.instance.maxX)).setRenderingEnable(true);
				((Group) group.find(GameLogic.instance.maxY)).setRenderingEnable(true);
			}
			if (this.stage == 3) ((Group) group.find(GameLogic.instance.startPos)).setRenderingEnable(true);
			if (this.stage == 2) ((Group) group.find(GameLogic.instance.exitPos)).setRenderingEnable(true);
								
			// The time restarts at the new row's start for states 1 to 7. Pause (8) and second
			// rise (9) keep their current time.
			switch (this.state)
			{
				case 1:
					this.time = this.timings[this.stage][0];
					break;
				case 2:
					this.time = this.timings[this.stage][2];
					break;
				case 3:
					this.time = this.timings[this.stage][4];
					break;
				case 4:
					this.time = this.timings[this.stage][6];
					break;
				case 5:
					this.time = this.timings[this.stage][8];
					break;
				case 6:
					this.time = this.timings[this.stage][10];
					break;
				case 7:
					this.time = this.timings[this.stage][13];
					break;
			}
		}
		
	}
	
	/**
	 * After release, update() must not run, because it casts and animates group and some paths
	 * draw from random.
	 */
	public final void release() 
	{
		this.group = null;
		this.random = null;
	}
	
	/**
	 * The timings used for initialising mode 0, one row per stage.
	 */
	public static int[][] baseTimings = 
	{
		// stage 0 >>
		{		
			0, // idle start
			1333, // idle end
				
			21820, // walk start
			22733, // walk end
			
			11666, // melee attack start
			12110, // melee attack end
			
			10966, // stagger start
			11666, // stagger end
			
			13166, // fall start
			14666, // fall end
			
			8777, // idle attack start
			9333, // idle attack end
			
			11967, // melee attack strike point
			
			24733, // z fall start
			25733, // z fall end
			
			26666, // pause start
			27800, // pause end
						
			0, // second attack variant start
			0, // second attack variant end
			0, // third attack variant start
			0, // third attack variant end
			
			0, // second rise start
			0 // second rise end
		},
		
		// stage 1 >>
		{		
			1499, // idle start
			4166, // idle end
				
			21820, // walk start
			22733, // walk end
			
			12166, // melee attack start
			13166, // melee attack end
			
			10966, // stagger start
			11666, // stagger end
			
			13166, // fall start
			14666, // fall end
			
			8777, // idle attack start
			9333, // idle attack end
			
			12892, // melee attack strike point
			
			24733, // z fall start
			25733, // z fall end
			
			26666, // pause start
			27800, // pause end
						
			0, // second attack variant start
			0, // second attack variant end
			0, // third attack variant start
			0, // third attack variant end
			
			0, // second rise start
			0 // second rise end
		},
		
		// stage 2 >>
		{		
			5833, // idle start
			8400, // idle end
				
			22933, // walk start
			23933, // walk end
			
			19299, // melee attack start
			20133, // melee attack end
			
			18399, // stagger start
			19299, // stagger end
			
			14999, // fall start
			16499, // fall end
			
			9666, // idle attack start
			10333, // idle attack end
			
			19800, // melee attack strike point
			
			24733, // z fall start
			25733, // z fall end
				
			26666, // pause start
			27800, // pause end
			
			0, // second attack variant start
			0, // second attack variant end
			0, // third attack variant start
			0, // third attack variant end
			
			0, // second rise start
			0 // second rise end
		},
		
		// stage 3 >>
		{		
			4666, // idle start
			5666, // idle end
				
			22933, // walk start
			23933, // walk end
			
			20299, // melee attack start
			20966, // melee attack end
			
			18399, // stagger start
			19299, // stagger end
			
			14999, // fall start
			16499, // fall end
			
			9666, // idle attack start
			10333, // idle attack end
			
			20693, // melee attack strike point
			
			24733, // z fall start
			25733, // z fall end
				
			26666, // pause start
			27800, // pause end
			
			0, // second attack variant start
			0, // second attack variant end
			0, // third attack variant start
			0, // third attack variant end
			
			0, // second rise start
			0 // second rise end
		}
	};

	/**
	 * The timings used for initialising mode 1, one row per stage.
	 */
	public static int[][] alternateTimings = {
						// stage 0 >>
						{
							0, // idle start
							2400, // idle end
								
							2500, // walk start
							3530, // walk end
							
							6300, // melee attack start
							8300, // melee attack end
							
							4000, // stagger start
							5200, // stagger end
							
							5200, // fall start
							6000, // fall end
							
							0, // idle attack start
							0, // idle attack end
							
							0, // melee attack strike point
							
							10666, // z fall start
							11666, // z fall end
							
							11666, // pause start
							12667, // pause end
							
							0, // second attack variant start
							0, // second attack variant end
							0, // third attack variant start
							0, // third attack variant end
							
							6000, // second rise start
							6400 // second rise end
						},
						// stage 1 >>
						{
							0, // idle start
							2400, // idle end
								
							2500, // walk start
							3530, // walk end
							
							6300, // melee attack start
							8300, // melee attack end
							
							4000, // stagger start
							5200, // stagger end
							
							5200, // fall start
							6000, // fall end
							
							0, // idle attack start
							0, // idle attack end
							
							0, // melee attack strike point
							
							10666, // z fall start
							11666, // z fall end
							
							11666, // pause start
							12667, // pause end
							
							0, // second attack variant start
							0, // second attack variant end
							0, // third attack variant start
							0, // third attack variant end
							
							6000, // second rise start
							6400 // second rise end
						},
						// stage 2 >>
						{
							0, // idle start
							2400, // idle end
								
							2500, // walk start
							3530, // walk end
							
							6300, // melee attack start
							8300, // melee attack end
							
							4000, // stagger start
							5200, // stagger end
							
							5200, // fall start
							6000, // fall end
							
							0, // idle attack start
							0, // idle attack end
							
							0, // melee attack strike point
							
							10666, // z fall start
							11666, // z fall end
							
							11666, // pause start
							12667, // pause end
							
							0, // second attack variant start
							0, // second attack variant end
							0, // third attack variant start
							0, // third attack variant end
							
							6000, // second rise start
							6400 // second rise end
						},
						// stage 3 >>
						{
							0, // idle start
							2400, // idle end
								
							2500, // walk start
							3530, // walk end
							
							6300, // melee attack start
							8300, // melee attack end
							
							4000, // stagger start
							5200, // stagger end
							
							5200, // fall start
							6000, // fall end
							
							0, // idle attack start
							0, // idle attack end
							
							0, // melee attack strike point
							
							10666, // z fall start
							11666, // z fall end
							
							11666, // pause start
							12667, // pause end
							
							0, // second attack variant start
							0, // second attack variant end
							0, // third attack variant start
							0, // third attack variant end
							
							6000, // second rise start
							6400 // second rise end
						}
					};
	
	/**
	 * The timings used for initialising mode 2, one row per stage. 
	 * This mode has three attack variants.
	 */
	public static int[][] variantTimings = 
	{
		// stage 0 >>
		{
			0, // idle start
			1999, // idle end
				
			4499, // walk start
			5499, // walk end
			
			6666, // melee attack start
			7666, // melee attack end
			
			6166, // stagger start
			6666, // stagger end
			
			13333, // fall start
			14333, // fall end
			
			0, // idle attack start
			0, // idle attack end
			
			0, // melee attack strike point
			
			11415, // z fall start
			12399, // z fall end
			
			12399, // pause start
			12866, // pause end
			
			7666, // second attack variant start
			8499, // second attack variant end
			
			8499, // third attack variant start
			9399, // third attack variant end
			
			14333, // second rise start
			15333 // second rise end
		},
		
		// stage 1 >>
		{		
			0, // idle start
			1999, // idle end
				
			4499, // walk start
			5499, // walk end
			
			6666, // melee attack start
			7666, // melee attack end
			
			6166, // stagger start
			6666, // stagger end
			
			13333, // fall start
			14333, // fall end
			
			0, // idle attack start
			0, // idle attack end
			
			0, // melee attack strike point
			
			11415, // z fall start
			12399, // z fall end
			
			12399, // pause start
			12866, // pause end
			
			7666, // second attack variant start
			8499, // second attack variant end
			
			8499, // third attack variant start
			9399, // third attack variant end
			
			14333, // second rise start
			15333 // second rise end
		},
		
		// stage 2 >>
		{		
			0, // idle start
			1999, // idle end
				
			4499, // walk start
			5499, // walk end
			
			6666, // melee attack start
			7666, // melee attack end
			
			6166, // stagger start
			6666, // stagger end
			
			13333, // fall start
			14333, // fall end
			
			0, // idle attack start
			0, // idle attack end
			
			0, // melee attack strike point
			
			11415, // z fall start
			12399, // z fall end
			
			12399, // pause start
			12866, // pause end
			
			7666, // second attack variant start
			8499, // second attack variant end
			
			8499, // third attack variant start
			9399, // third attack variant end
			
			14333, // second rise start
			15333 // second rise end
		},
		
		// stage 3 >>
		{		
			0, // idle start
			1999, // idle end
				
			4499, // walk start
			5499, // walk end
			
			6666, // melee attack start
			7666, // melee attack end
			
			6166, // stagger start
			6666, // stagger end
			
			13333, // fall start
			14333, // fall end
			
			0, // idle attack start
			0, // idle attack end
			
			0, // melee attack strike point
			
			11415, // z fall start
			12399, // z fall end
			
			12399, // pause start
			12866, // pause end
			
			7666, // second attack variant start
			8499, // second attack variant end
			
			8499, // third attack variant start
			9399, // third attack variant end
			
			14333, // second rise start
			15333 // second rise end
		}
	};
	
	/**
	 * The timings used for initialising mode 3, one row per stage.
	 */
	public static int[][] tierTimings = 
	{
		// stage 0 >>
		{
			4930, // idle start
			5896, // idle end
				
			6541, // walk start
			7475, // walk end
			
			1288, // melee attack start
			2416, // melee attack end
			
			8152, // stagger start
			9119, // stagger end
			
			322, // fall start
			966, // fall end
			
			0, // idle attack start
			0, // idle attack end
			
			0, // melee attack strike point
		
			11415, // z fall start
			12399, // z fall end
			
			12399, // pause start
			12866, // pause end
			
			7666, // second attack variant start
			8499, // second attack variant end
			
			8499, // third attack variant start
			9399, // third attack variant end
			
			966, // second rise start
			1288 // second rise end
		},
		
		// stage 1 >>
		{		
			0, // idle start
			1999, // idle end
				
			4499, // walk start
			5499, // walk end
			
			6666, // melee attack start
			7666, // melee attack end
			
			6166, // stagger start
			6666, // stagger end
			
			13333, // fall start
			14333, // fall end
			
			0, // idle attack start
			0, // idle attack end
			
			0, // melee attack strike point
			
			11415, // z fall start
			12399, // z fall end
			
			12399, // pause start
			12866, // pause end
			
			7666, // second attack variant start
			8499, // second attack variant end
			
			8499, // third attack variant start
			9399, // third attack variant end
			
			0, // second rise start
			0 // second rise end
		},
		
		// stage 2 >>
		{		
			0, // idle start
			1999, // idle end
				
			4499, // walk start
			5499, // walk end
			
			6666, // melee attack start
			7666, // melee attack end
			
			6166, // stagger start
			6666, // stagger end
			
			13333, // fall start
			14333, // fall end
			
			0, // idle attack start
			0, // idle attack end
			
			0, // melee attack strike point
			
			11415, // z fall start
			12399, // z fall end
			
			12399, // pause start
			12866, // pause end
			
			7666, // second attack variant start
			8499, // second attack variant end
			
			8499, // third attack variant start
			9399, // third attack variant end
			
			0, // second rise start
			0 // second rise end
		},
		
		// stage 3 >>
		{		
			0, // idle start
			1999, // idle end
				
			4499, // walk start
			5499, // walk end
			
			6666, // melee attack start
			7666, // melee attack end
			
			6166, // stagger start
			6666, // stagger end
			
			13333, // fall start
			14333, // fall end
			
			0, // idle attack start
			0, // idle attack end
			
			0, // melee attack strike point
			
			11415, // z fall start
			12399, // z fall end
			
			12399, // pause start
			12866, // pause end
			
			7666, // second attack variant start
			8499, // second attack variant end
			
			8499, // third attack variant start
			9399, // third attack variant end
			
			0, // second rise start
			0 // second rise end
		}
	};
}
