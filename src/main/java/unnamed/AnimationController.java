package unnamed;

import java.util.Random;

import javax.microedition.m3g.Group;

import underworld.GameMIDlet;

public final class AnimationController
{
	public int time = 0;
	public float speed = 1.0f;
	public int state;
	private int previousState;
	public int weapon = 0;
	private boolean stateChanged;
	
	public Group group = null;
	public boolean isEnemy = false;
	
	private boolean hitOne = false; // used for making sure certain effects of events like attacks only occur once (e.g. as an enemy loops the attack animation)
	private boolean hitTwo = false; // used to make some animations do something twice (e.g. the enemies' double strike)
	
	public boolean finished = false;
	
	// the character's kind (0 is the player), which selects the table of key timings
	public int kind = 0; 
	
	public int variant = 0; // used for determining the enemy's chosen attack variant
	
	public Random random;
	
	public boolean complete = false; // an attack is complete
	public int cooldownLimit = 200; // the time before an attack is "forgotten" due to inactivity
	public int cooldown = 0; // time since an attack ended, 0 when none is cooling down. used for state 3
	
	// key timings, one row per weapon
	public int[][] timings = { new int[23], new int[23], new int[23], new int[23] };
	
	/**
	 * Create an animation controller, also initialising the timings for the character in question. Sets isEnemy as specified.
	 */
	public AnimationController(Group group, int kind, float speed, boolean isEnemy) 
	{
		this.group = group;
		try
		{
			this.kind = kind;
			this.random = new Random();
				
			if (kind == 0)
			{
				// arraycopy on an int[][] copies row references, so after this each row is the
				// shared static row, not a private copy. Writing into timings therefore changes
				// the table for every controller of the same kind. A kind outside 0..3 keeps the
				// fresh 23-entry rows.
				System.arraycopy(AnimationController.playerTimings, 0, this.timings, 0, AnimationController.playerTimings.length);
			}
			else if (kind == 1)
			{
				System.arraycopy(AnimationController.kind1Timings, 0, this.timings, 0, AnimationController.kind1Timings.length);
			}
			else if (kind == 2)
			{
				System.arraycopy(AnimationController.kind2Timings, 0, this.timings, 0, AnimationController.kind2Timings.length);
			}
			else if (kind == 3)
			{
				System.arraycopy(AnimationController.kind3Timings, 0, this.timings, 0, AnimationController.kind3Timings.length);
			}
		}
		catch (Exception e)
		{

		}
		
		this.speed = speed;
		// Start at weapon 0's idle start, because weapon is still 0 at this point.
		this.time = this.timings[0][0];
		this.isEnemy = isEnemy;
		// weapon already equals 0 here, so setWeapon changes no part visibility and no time. It
		// only takes effect on a later call with a different weapon.
		setWeapon(0, this.group);
		// state is still 0 at this point, so this goes through setState's rules. While a duel is
		// on, only state 8 is accepted and the state stays 0.
		setState(1);
	}
	
	public final void update()
	{
		// advance at half speed in the menus, controller state 3
		if (GameController.instance.state == 3)
		{
			// In state 3, time moves at half speed and the combo hold below is not applied.
			this.time = (int) (this.time + GameLoop.instance.deltaTime * this.speed / 2.0F);
		}
		else
		{
			// during a combo the player's strike holds at its follow-up point
			if (this.isEnemy || (!Settings.comboStrikes && !Settings.extendedCombos) || (this.time < 11766 || this.weapon != 0) && (this.time < 12300 || this.weapon != 1) && (this.time < 20450 || this.weapon != 3) && (this.time < 19570 || this.weapon != 2) || this.cooldown == 0)
			{
				// For the player, time freezes at the combo hold point while a combo is in
				// progress (cooldown != 0 with combo settings on). The hold points are 11766 for
				// weapon 0, 12300 for weapon 1, 19570 for weapon 2 and 20450 for weapon 3. For
				// example, weapon 0 at time 11800 with cooldown 1 does not advance.
				this.time = (int) (this.time + GameLoop.instance.deltaTime * this.speed);
			}
		}

		// cooldown stays 0 until an attack ends or a combo starts. Once it is nonzero it grows by
		// the frame delta every update until it is reset.
		if (this.cooldown != 0)
		{
			this.cooldown = (int) (this.cooldown + GameLoop.instance.deltaTime);
			if (!this.isEnemy)
			{ // increment the attack cooldown timer. if we've reached a limit, we can use any key again
				// The player's cooldown clears after cooldownLimit (200 by default) time units.
				// setState refuses state 3 until then.
				if (this.cooldown > this.cooldownLimit)
				{
					this.cooldown = 0;
				}
			}
			if (this.isEnemy) 
			{
				// An enemy's cooldown clears after 500, which also drops the complete flag set at
				// the end of a stagger.
				if (this.cooldown >= 500)
				{
					this.cooldown = 0;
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
					this.time = this.timings[this.weapon][0];
				}
				
				if (this.time > this.timings[this.weapon][1])
				{
					this.time = this.timings[this.weapon][0];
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
					if (this.previousState != this.state) this.time = this.timings[this.weapon][2];
				}
				
				if (this.time > this.timings[this.weapon][3])
				{
					this.time = this.timings[this.weapon][2];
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
					
					// generate a random attack variant for an enemy
					if (this.isEnemy)
					{
						// nextInt(3) gives 0, 1 or 2. In kind 2 this picks start column 4, 17 or
						// 19 below. The player keeps whatever variant already holds.
						this.variant = random.nextInt(3);
					}
					else
					{
						GameMIDlet.instance.vibrate(800);
					}
					
					if (this.kind != 2)
					{
						this.time = this.timings[this.weapon][4];
					}
					else
					{						
						// Only kind 2 has filled variant columns. The other kinds always start at
						// column 4.
						switch (this.variant)
						{
							case 0:
								this.time = this.timings[this.weapon][4];
								break;
								
							case 1:
								this.time = this.timings[this.weapon][17];
								break;
								
							case 2:
								this.time = this.timings[this.weapon][19];
								break;
						}
					}
				}
				
				// two-part strike: the first pass is the first strike, the next pass the second
				if (this.kind == 1 && this.isEnemy && (this.time >= 6888 && !this.hitOne && !this.hitTwo || this.time >= 7946 && !this.hitTwo)) 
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
					GameLogic.instance.player.health -= 5 + this.random.nextInt(5); // deplete health in a range
					// Health is clamped at 0 and the player moves to death (5). Otherwise the
					// player moves to stagger (4), which setState restarts even if the player is
					// already staggering.
					if (GameLogic.instance.player.health <= 0)
					{
						GameLogic.instance.player.health = 0;
						GameLogic.instance.player.animation.setState(5);
					}
					else
					{
						GameLogic.instance.player.animation.setState(4);
					}
				}
				
				// deplete the player's health
				if (this.variant == 0 && this.kind == 2 && this.isEnemy && this.time >= 7000 && !this.hitOne)
				{
					this.hitOne = true;
					GameLogic.instance.player.health -= 2 + this.random.nextInt(3);
					if (GameLogic.instance.player.health <= 0)
					{
						GameLogic.instance.player.health = 0;
						GameLogic.instance.player.animation.setState(5);
					}
					else
					{
						GameLogic.instance.player.animation.setState(4);
					}
				}
				
				// deplete the player's health
				if (this.variant == 1 && this.kind == 2 && this.isEnemy && this.time >= 8000 && !this.hitOne)
				{
					this.hitOne = true;
					GameLogic.instance.player.health -= 2 + this.random.nextInt(3);
					if (GameLogic.instance.player.health <= 0)
					{
						GameLogic.instance.player.health = 0;
						GameLogic.instance.player.animation.setState(5);
					}
					else
					{
						GameLogic.instance.player.animation.setState(4);
					}
				}
				
				// deplete the player's health
				if (this.variant == 2 && this.kind == 2 && this.isEnemy && this.time >= 9000 && !this.hitOne)
				{
					this.hitOne = true;
					GameLogic.instance.player.health -= 2 + this.random.nextInt(3);
					if (GameLogic.instance.player.health <= 0)
					{
						GameLogic.instance.player.health = 0;
						GameLogic.instance.player.animation.setState(5);
					}
					GameLogic.instance.player.animation.setState(4);
				}
				
				// Kind 3 hits once at 1900 for 10 to 19 health (10 + nextInt(10)).
				if (kind == 3 && isEnemy && time >= 1900 && !hitOne)
				{
					hitOne = true;
					GameLogic.instance.player.health -= 10 + random.nextInt(10);
					if (GameLogic.instance.player.health <= 0)
					{
						GameLogic.instance.player.health = 0;
						GameLogic.instance.player.animation.setState(5);
					}
					else
					{
						GameLogic.instance.player.animation.setState(4);
					}
				}
				
				// The player's strike happens once per attack pass, at the strike point in column
				// 12. The combo rewind below clears hitOne so that the strike can happen again.
				if (!this.isEnemy && this.time >= this.timings[this.weapon][12] && !this.hitOne)
				{
					this.hitOne = true;
					GameLogic.instance.shotsFired++;
					if (!this.isEnemy)
					{
						// player.target is 1-based: 0 means no enemy is engaged, so the array
						// index is target - 1. Enemies of kind 3 never lose health.
						if (this.weapon == 0 && GameLogic.instance.player.inventory.items[10].count > 0)
						{
							GameLogic.instance.player.inventory.items[10].count--;
							
							if (GameLogic.instance.player.target != 0 && GameLogic.instance.enemies[GameLogic.instance.player.target - 1].kind != 3) GameLogic.instance.enemies[GameLogic.instance.player.target - 1].health -= 3;
						}
						
						// Weapon 1 needs and spends two of item 10 and removes 6 health. Weapon 0
						// spends one and removes 3.
						if (this.weapon == 1 && GameLogic.instance.player.inventory.items[10].count > 1)
						{
							GameLogic.instance.player.inventory.items[10].count-=2;
							
							if (GameLogic.instance.player.target != 0 && GameLogic.instance.enemies[GameLogic.instance.player.target - 1].kind != 3) GameLogic.instance.enemies[GameLogic.instance.player.target - 1].health -= 6;
						}
						
						if (this.weapon == 3 && GameLogic.instance.player.inventory.items[13].count > 0)
						{
							GameLogic.instance.player.inventory.items[13].count--;
							
							if (GameLogic.instance.player.target != 0 && GameLogic.instance.enemies[GameLogic.instance.player.target - 1].kind != 3) GameLogic.instance.enemies[GameLogic.instance.player.target - 1].health -= 9;
						}
											
						if (this.weapon == 2 && GameLogic.instance.player.inventory.items[12].count > 0)
						{
							GameLogic.instance.player.inventory.items[12].count--;
							
							// the closer the engaged enemy, the larger the reduction
							if (GameLogic.instance.player.target != 0 && GameLogic.instance.enemies[GameLogic.instance.player.target - 1].kind != 3)
							{								
								float[] toEnemy = new float[] { 0, 0, 0 };
								toEnemy[0] = GameLogic.instance.enemies[GameLogic.instance.player.target - 1].position[0] - GameLogic.instance.player.position[0];
								toEnemy[1] = GameLogic.instance.enemies[GameLogic.instance.player.target - 1].position[1] - GameLogic.instance.player.position[1];
								toEnemy[2] = GameLogic.instance.enemies[GameLogic.instance.player.target - 1].position[2] - GameLogic.instance.player.position[2];
								
								if (VectorMath.length(toEnemy) <= 2)
								{
									GameLogic.instance.enemies[GameLogic.instance.player.target - 1].health -= 15;
								}
								else if (VectorMath.length(toEnemy) <= 3)
								{
									GameLogic.instance.enemies[GameLogic.instance.player.target - 1].health -= 9;
								}
								else if (VectorMath.length(toEnemy) <= 4)
								{
									GameLogic.instance.enemies[GameLogic.instance.player.target - 1].health -= 6;
								}
								else if (VectorMath.length(toEnemy) <= 5)
								{
									GameLogic.instance.enemies[GameLogic.instance.player.target - 1].health -= 3;
								}
							}
						}
						
						if (GameLogic.instance.player.target == 0) 
						{ // with no engaged enemy, face any enemy in state 1 that is within range
							for (int i = 0; i < GameLogic.instance.enemyCount; i++)
							{
								if (GameLogic.instance.enemies[i].aiState == 1)
								{
									float[] toEnemy = new float[] { 0, 0, 0 };
									toEnemy[0] = GameLogic.instance.enemies[i].position[0] - GameLogic.instance.player.position[0];
									// skip Y co-ord
									toEnemy[2] = GameLogic.instance.enemies[i].position[2] - GameLogic.instance.player.position[2];
									if (VectorMath.length(toEnemy) <= 5)
									{
										if (!GameLogic.instance.enemies[i].stunned)
										{											
											// angle between the forward direction and the vector to the enemy
											float[] direction = new float[] { 0, 0, -1 };
											float angle = VectorMath.angleBetween(direction, toEnemy);
											// The angle is brought into [0, 360) before it is
											// negated into yaw, for example -90 becomes 270 and
											// gives yaw -270.
											if (angle < 0) angle += 360.0f;
											// face the enemy
											GameLogic.instance.player.yaw = -angle;
											GameLogic.instance.player.pitch = 0;
											GameLogic.instance.player.updateTransform();
										}
									}
								}
							}
						}
						else
						{
							// Once health reaches 0 or below, the strike kills the enemy
							// instead of staggering it.
							if (GameLogic.instance.enemies[GameLogic.instance.player.target - 1].health <= 0)
							{
								GameLogic.instance.enemies[GameLogic.instance.player.target - 1].animation.setState(5);
							}
							else
							{
								// stagger the enemy unless it is close by
								float[] toEnemy = new float[] { 0, 0, 0 };
								toEnemy[0] = GameLogic.instance.enemies[GameLogic.instance.player.target - 1].position[0] - GameLogic.instance.player.position[0];
								// skip Y co-ord;
								toEnemy[2] = GameLogic.instance.enemies[GameLogic.instance.player.target - 1].position[2] - GameLogic.instance.player.position[2];
								if (GameLogic.instance.enemies[GameLogic.instance.player.target - 1].kind == 1)
								{
									// Kind 1 enemies stagger only beyond a horizontal distance of
									// 1.9. Other kinds stagger beyond 1.5.
									if (VectorMath.length(toEnemy) > 1.9)
									{
										GameLogic.instance.enemies[GameLogic.instance.player.target - 1].animation.setState(4);
									}
								}
								else
								{
									if (VectorMath.length(toEnemy) > 1.5)
									{
										GameLogic.instance.enemies[GameLogic.instance.player.target - 1].animation.setState(4);
									}
								}
							}
							
							float[] toEnemy = new float[] { 0, 0, 0 };
							toEnemy[0] = GameLogic.instance.enemies[GameLogic.instance.player.target - 1].position[0] - GameLogic.instance.player.position[0];
							// skip Y co-ord;
							toEnemy[2] = GameLogic.instance.enemies[GameLogic.instance.player.target - 1].position[2] - GameLogic.instance.player.position[2];
							// face the engaged enemy if we're close enough
							if (VectorMath.length(toEnemy) <= 2)
							{
								if (!GameLogic.instance.enemies[GameLogic.instance.player.target - 1].stunned)
								{
									float[] direction = new float[] { 0, 0, -1 };
									float angle = VectorMath.angleBetween(direction, toEnemy);
									if (angle < 0) angle += 360.0f;
									GameLogic.instance.player.yaw = -angle;												// rotate the character to face his target along the Y axis
									GameLogic.instance.player.pitch = 0;														// reset the angle along the X axis
									GameLogic.instance.player.updateTransform();															// apply the new rotation
								}
							}
						}
					}
				}
				
				if (!this.isEnemy && (Settings.comboStrikes || Settings.extendedCombos))
				{
					// rewind to the combo point to accept repeated presses during a strike animation
					
					if (this.weapon == 0 && this.time >= 11900 && this.hitOne && GameLogic.instance.player.inventory.items[10].count > 0)
					{
						this.time = 11820;
						// Each rewind bumps cooldown, which keeps it nonzero. That holds the
						// update() freeze and blocks a fresh attack through setState.
						this.cooldown++;
						this.hitOne = false;
						GameMIDlet.instance.vibrate(200);
					}
					
					if (this.weapon == 1 && this.time >= 13000 && this.hitOne && GameLogic.instance.player.inventory.items[10].count > 0)
					{
						this.time = 12370;
						this.cooldown++;
						this.hitOne = false;
						GameMIDlet.instance.vibrate(300);
					}
					
					if (this.weapon == 3 && this.time >= 20750 && this.hitOne && GameLogic.instance.player.inventory.items[13].count > 0)
					{
						this.time = 20550;
						this.cooldown++;
						this.hitOne = false;
						GameMIDlet.instance.vibrate(300);
					}
					
					if (this.weapon == 2 && this.time >= 20050 && this.hitOne && GameLogic.instance.player.inventory.items[12].count > 0)
					{
						this.time = 19700;
						this.cooldown++;
						this.hitOne = false;
						GameMIDlet.instance.vibrate(300);
					}
				}
				
				
				// Leaving the attack bumps cooldown so that setState refuses a new attack until the
				// cooldown in update() clears it.
				if (this.kind != 2)
				{
					if (this.time > this.timings[this.weapon][5])
					{
						this.cooldown++;
						setState(1); // attack done, so stand still
					}
				}
				else
				{
					// In kind 2 only an enemy leaves the attack here, using the end column that
					// matches its variant: 5, 18 or 20.
					if (this.isEnemy)
					{
						// the attack variants have slightly different times
						switch (this.variant)
						{
							case 0:
								if (this.time > this.timings[this.weapon][5])
								{
									this.cooldown++;
									setState(1); // attack done, so stand still
								}
								break;
								
							case 1:
								if (this.time > this.timings[this.weapon][18])
								{
									this.cooldown++;
									setState(1); // attack done, so stand still
								}
								break;
								
							case 2:
								if (this.time > this.timings[this.weapon][20])
								{
									this.cooldown++;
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
					this.time = this.timings[this.weapon][6];
					
					// only do the following for the player
					if (!this.isEnemy)
					{
						GameLogic.instance.player.hurt = true;
						GameLogic.instance.player.hurtTimer = 0;
						GameLogic.instance.player.updateTransform();
						GameMIDlet.instance.vibrate(1000);
					}
				}
				
				// for an enemy, cut the stagger short depending on the player's weapon
				if (this.isEnemy) 
				{	
					// These checks read weapon 0's row whatever this controller's weapon is.
					// Against a weapon 0 player the stagger is cut short 100 units after it starts;
					// against a weapon 1 player, 300 units after.
					if (GameLogic.instance.player.animation.weapon == 0 && this.time > this.timings[0][6] + 100 && !this.finished)
					{
						this.time = this.timings[0][7];
					}
					
					if (GameLogic.instance.player.animation.weapon == 1 && this.time > this.timings[0][6] + 300 && !this.finished)
					{
						this.time = this.timings[0][7];
					}
				}
				
				// setState refuses to leave stagger before this end time unless the target is
				// death, so the transition to idle only succeeds from here.
				if (this.time >= this.timings[this.weapon][7])
				{					
					this.finished = false;
					
					// the attack counts as complete when the player holds weapon 3 or 2
					if (GameLogic.instance.player.animation.weapon == 3)
					{
						this.cooldown++;
						this.complete = true;
					}
					
					if (GameLogic.instance.player.animation.weapon == 2)
					{
						this.cooldown++;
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
					if (previousState != this.state) this.time = this.timings[this.weapon][8];
				}
				
				// Death holds on its last frame. Kind 3 instead loops from the fall start.
				if (this.time > this.timings[this.weapon][9])
				{
					this.time = this.timings[this.weapon][9];																		
					
					if (this.kind == 3) this.time = this.timings[this.weapon][8];
					for (int i = 0; i < GameLogic.instance.enemyCount; i++)
					{
						if (GameLogic.instance.enemies[i] != null && GameLogic.instance.enemies[i].dead == 0 && GameLogic.instance.enemies[i].health <= 0)
						{
							// An enemy is marked dead only once its health is below -900 and its
							// animation sits exactly on its fall end for this controller's weapon.
							// Otherwise an enemy that is not force-chasing is stunned.
							if (GameLogic.instance.enemies[i].health < -900 && GameLogic.instance.enemies[i].animation.time == GameLogic.instance.enemies[i].animation.timings[this.weapon][9])
							{
								GameLogic.instance.enemies[i].dead = 1;
								GameLogic.instance.enemies[i].aiState = 0;
							}
							else
							{
								if (!GameLogic.instance.enemies[i].forceChase)
								{
									GameLogic.instance.enemies[i].stunned = true;
									// stunTime is 15000 - 1000 * GameLogic stage + 0..6999. For
									// example, stage 2 gives 13000 to 19999.
									GameLogic.instance.enemies[i].stunTime = 15000 - (GameLogic.instance.stage * 1000) + this.random.nextInt(7000);
								}
							}
						}
					}
					
					if (!this.isEnemy)
					{
						if (GameLogic.instance.player != null) GameLogic.instance.player.dead = 1;
					}
				}
			}
			break;
			
			case 6: // idle attack
			{	
				if (this.stateChanged)
				{
					this.stateChanged = false;
					if (previousState != this.state) this.time = this.timings[this.weapon][10];
				}
				
				if (this.time > this.timings[this.weapon][11])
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
					if (previousState != this.state) this.time = this.timings[this.weapon][13];
				}
				
				if (this.time > this.timings[this.weapon][14])
				{
					this.time = this.timings[this.weapon][13];
				}
			}
			break;
			
			case 8: // idle pause
			{
				if (this.stateChanged)
				{
					this.stateChanged = false;
					if (previousState != this.state) this.time = this.timings[this.weapon][15];
				}
				
				// While the pause plays, the player's pitch is forced to -0.9 every frame.
				GameLogic.instance.player.pitch = -0.9f;
				GameLogic.instance.player.updateTransform();
				
				if (this.time > this.timings[this.weapon][16])
				{
					// At the end of the pause, time is clamped and the duel counters are zeroed.
					// An enemy also zeroes the duel enemy's health and requests death.
					this.time = this.timings[this.weapon][16];
					GameLogic.instance.inDuel = false;
					GameLogic.instance.duelTarget = 0;
					GameLogic.instance.duelRound = 0;
					GameLogic.instance.duelTimer = 0;
					
					if (this.isEnemy)
					{
						GameLogic.instance.enemies[GameLogic.instance.duelEnemy].health = 0;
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
					if (previousState != this.state) this.time = this.timings[this.weapon][21];
				}
				
				if (this.time > this.timings[this.weapon][22])
				{
					setState(1);
				}
			}
			break;
		}
		
		this.group.animate(this.time);
	}

	public final void reset() 
	{
		// Setting previousState to 1 means the next walk entry restarts its loop.
		previousState = 1;
		state = 1;
		stateChanged = false;
		this.time = this.timings[this.weapon][0];
	}
	
	/**
	 * This applies the transition rules. Re-requesting stagger restarts it. Stagger can only be
	 * left after its end or to go to death. Death can only be left for second rise (9). While
	 * a duel is on, only pause (8) is accepted. Otherwise attack (3) needs cooldown == 0. A
	 * refused request is dropped silently.
	 */
	public final void setState(int possibleState) 
	{					
		if (state == possibleState && possibleState == 4)
		{
			time = timings[weapon][6];
			return;
		}
		
		if (state != possibleState) // if the animation state isn't changing then safely ignore the change
		{			
			if (state != 4 || state == 4 && time >= timings[weapon][7] || possibleState == 5)
			{				
				if (state != 5 || state == 5 && possibleState == 9)
				{
					if (!GameLogic.instance.inDuel ? possibleState != 3 || possibleState == 3 && cooldown == 0 : possibleState == 8)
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
	 * This hides all four weapon parts before showing the ones for the new weapon. Without the
	 * hide, the parts of the previous weapon would stay visible. The method does nothing when the
	 * weapon is unchanged.
	 */
	public final void setWeapon(int weapon, Group group)
	{
		if (this.weapon != weapon)
		{
			this.weapon = weapon;
			((Group) group.find(GameLogic.instance.pistolPartId)).setRenderingEnable(false);
			((Group) group.find(GameLogic.instance.secondPistolPartId)).setRenderingEnable(false);
			((Group) group.find(GameLogic.instance.riflePartId)).setRenderingEnable(false);
			((Group) group.find(GameLogic.instance.shotgunPartId)).setRenderingEnable(false);
			
			// weapon 1 shows the pistol part as well as the second pistol part
			
			if (this.weapon == 0) ((Group) group.find(GameLogic.instance.pistolPartId)).setRenderingEnable(true);
			if (this.weapon == 1)
			{
				((Group) group.find(GameLogic.instance.pistolPartId)).setRenderingEnable(true);
				((Group) group.find(GameLogic.instance.secondPistolPartId)).setRenderingEnable(true);
			}
			if (this.weapon == 3) ((Group) group.find(GameLogic.instance.riflePartId)).setRenderingEnable(true);
			if (this.weapon == 2) ((Group) group.find(GameLogic.instance.shotgunPartId)).setRenderingEnable(true);
								
			// The time restarts at the new row's start for states 1 to 7. Pause (8) and second
			// rise (9) keep their current time.
			switch (this.state)
			{
				case 1:
					this.time = this.timings[this.weapon][0];
					break;
				case 2:
					this.time = this.timings[this.weapon][2];
					break;
				case 3:
					this.time = this.timings[this.weapon][4];
					break;
				case 4:
					this.time = this.timings[this.weapon][6];
					break;
				case 5:
					this.time = this.timings[this.weapon][8];
					break;
				case 6:
					this.time = this.timings[this.weapon][10];
					break;
				case 7:
					this.time = this.timings[this.weapon][13];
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
	 * The timings used for initialising kind 0, one row per weapon.
	 */
	public static int[][] playerTimings = 
	{
		// weapon 0 >>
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
		
		// weapon 1 >>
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
		
		// weapon 2 >>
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
		
		// weapon 3 >>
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
	 * The timings used for initialising kind 1, one row per weapon.
	 */
	public static int[][] kind1Timings = {
						// weapon 0 >>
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
						// weapon 1 >>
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
						// weapon 2 >>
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
						// weapon 3 >>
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
	 * The timings used for initialising kind 2, one row per weapon. 
	 * This mode has three attack variants.
	 */
	public static int[][] kind2Timings = 
	{
		// weapon 0 >>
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
		
		// weapon 1 >>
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
		
		// weapon 2 >>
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
		
		// weapon 3 >>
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
	 * The timings used for initialising kind 3, one row per weapon.
	 */
	public static int[][] kind3Timings = 
	{
		// weapon 0 >>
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
		
		// weapon 1 >>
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
		
		// weapon 2 >>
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
		
		// weapon 3 >>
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
