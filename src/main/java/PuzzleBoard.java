/*
 * Runs a grid of Cube objects in an M3G World as a state machine that update(time) advances once
 * per frame. Callers steer it through moveCursor, startAnimation and setHighlighted, and read
 * isIdle, isStuck, isSolved and getState. In lines mode, a turned cube can complete a row or
 * column of three or more equal kinds. That run is scored, removed with particles, the cubes above
 * drop, and new cubes fill the gaps. In image mode, the board grows in, shuffles itself for three
 * rounds, then waits for every cube to reach one orientation before moving out.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.World;

public final class PuzzleBoard
{
	/**
	 * States of the machine in update. A lines-mode turn goes ROTATE_CUBE, then WAITING, and on a
	 * match REMOVE_CUBE, FALL_CUBE, CREATE_CUBE, CREATE_IMAGE_CUBE and back to WAITING. Image mode
	 * starts in CREATE_BOARD and alternates SHUFFLE_BOARD and ROTATE_CUBE before WAITING.
	 */
	public final static byte STATE_WAITING           = 0;	
	public final static byte STATE_ROTATE_CUBE       = 1;	
	public final static byte STATE_REMOVE_CUBE       = 2;	
	public final static byte STATE_FALL_CUBE         = 3;
	public final static byte STATE_CREATE_CUBE       = 4;	
	public final static byte STATE_CREATE_IMAGE_CUBE = 5;
	public final static byte STATE_CREATE_BOARD      = 6;
	public final static byte STATE_MOVE_OUT_BOARD    = 7;
	public final static byte STATE_SHUFFLE_BOARD     = 8;
	
	public final static byte DIRECTION_LEFT  = 1;
	public final static byte DIRECTION_RIGHT = 2;	
	public final static byte DIRECTION_UP    = 3;	
	public final static byte DIRECTION_DOWN  = 4;
	
	public final static byte MODE_LINES = 1;
	public final static byte MODE_IMAGE  = 2;


	/**
	 * busy makes startAnimation a no-op until a rotation, or a removal and refill, has finished.
	 * idle is set while update sits in WAITING. ready makes WAITING check for a match or a
	 * solution, and is cleared in lines mode when none is found. stuck is set after the third
	 * shuffle round, and from then on rotations turn only the cursor cube.
	 */
	private boolean busy;
	private boolean idle;
	private boolean ready;
	private boolean stuck;
	private boolean solved;
	
	private int rows;
	private int cols;
	private int cellCount;

	private byte mode;
	private int frameCount;
	private int shuffleCount;
	
	private float originX;
	private float originY;
	private float scale;
	
	private byte state = STATE_WAITING;
	
	/**
	 * Fall bookkeeping filled in WAITING. matched marks the cells of the run, and targets[i] is
	 * the index of the cube that ends up in cell i, with -1 meaning a new cube is created there.
	 * offsets[i] is how many rows the cube in cell i drops, and fallHeight is that drop in rows.
	 */
	private byte fallFrames;
	private float velocity;
	private float fallDistance;
	private float fallHeight;
	private int matchLength;
	private boolean[] matched;
	private byte[] targets;
	private byte[] offsets;
	
	private int cursor;
	private int previousCursor;
	
	private Mesh gridMesh;
	private Image[] images;
	private Cube[] cubes;
	private String imagePath;
	private Appearance normalAppearance;
	private Appearance highlightAppearance;
	
	private World world;
	private ParticleSystem particles;
	
	private boolean hasMatch;
	

	/**
	 * 
	 * @param mode
	 * @param cols
	 * @param rows
	 * @param imagePath
	 * @param world
	 */
	public PuzzleBoard(byte mode, int cols, int rows, String imagePath, World world)
	{
		try
		{
			this.mode = mode;

			this.cols = cols;
			this.rows = rows;
			this.imagePath = imagePath;
			this.world = world;

			cellCount = cols * rows;
			matched = new boolean[cellCount];
			targets = new byte[cellCount];
			offsets = new byte[cellCount];

			// Places cell 0 so the grid at spacing 1.5 sits around the world origin; for cols 4,
			// originX is -3.0 + 0.7 = -2.3.
			originX = -(cols*1.5f) / 2 + 0.7f;
			originY = -(rows*1.5f) / 2 + 2.75f;

			solved = false;

			if (mode == MODE_LINES)
			{
				frameCount = 5;
			}

			if (mode == MODE_IMAGE)
			{
				frameCount = 20;
			}

			createCubes();
			ready = true;

			if (mode == MODE_LINES)
			{
				boolean[] matchResult = findMatches();

				// re-shuffle while the initial board already contains a match
				int shuffleCount = 0;
				// Reshuffling is capped at ten rounds; if a run remains, the first WAITING frame
				// removes and scores it, because ready is already true.
				while ((matchResult != null) && (shuffleCount < 10))
				{
					shuffleCubes(3);					
					matchResult = findMatches();
					shuffleCount += 1;
				}
			}

			particles = new ParticleSystem(world, "/sokr/particles/");			
		} 
		catch (Exception e)
		{
		}		
	}



	/**
	 * Shows the grid unless a rotation is running. false gives it highlightAppearance and returns;
	 * true gives it normalAppearance and, in image mode only, hides it again. idle is cleared
	 * either way.
	 */
	protected final void setHighlighted(boolean enable)
	{		
		try
		{
			idle = false;

			if (state != STATE_ROTATE_CUBE)
			{
				gridMesh.setRenderingEnable(true);
			}
			
			if (!enable)
			{
				gridMesh.setAppearance(0, highlightAppearance);
				return;
			}
						
			gridMesh.setAppearance(0, normalAppearance);

			if (mode != MODE_IMAGE)
			{
				return;
			}
			
			gridMesh.setRenderingEnable(false);
		}
		catch (Exception e)
		{				
		}
	}
	

	
	/**
	 * Turns only the cube under the cursor and hides the grid. Calls made while busy are dropped,
	 * and ready makes the next WAITING frame look for a match.
	 */
	protected final void startAnimation(byte direction)
	{
		if (busy)
		{
			return;
		}

		state = STATE_ROTATE_CUBE;					
		busy = true;
		idle = false;
		ready = true;
		
		cubes[cursor].startAnimation(direction);
		gridMesh.setRenderingEnable(false);
	}
	

	
	/**
	 * cell is an absolute index in 0..cellCount-1, not a step. The previous cube goes back
	 * to highlight 1.0. If the index is out of range, cursor has already changed when the
	 * exception is caught.
	 */
	protected final void moveCursor(int cell, float highlight)
	{
		try
		{
			previousCursor = cursor;
			cursor = cell;

			gridMesh.setTranslation(getCursorPosition()[0], getCursorPosition()[1], 0.0f);

			// The previous cube is reset before the new one is set, so moving to the same cell
			// still ends with the given highlight.
			cubes[previousCursor].setHighlight(1.0f);
			cubes[cursor].setHighlight(highlight);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Makes times passes over every cube (3 from the constructor). Each pass picks kind 1 to 4
	 * from bands of 25 in randomInt(100), turns the cube 90 degrees times its turns about its
	 * axis, and sets the direction that goes with that kind.
	 */
	private void shuffleCubes(int times)
	{
		try
		{
			int rand = 0;
			for (int j = 0; j < times; j++)
			{
				for (int i = 0; i < cellCount; i++)
				{					
					rand = GameUtil.randomInt(100);
	
					if (rand < 25)
					{
						cubes[i].setKind(1);										
						cubes[i].rotate(90.0f * cubes[i].turns, cubes[i].axisX, cubes[i].axisY, cubes[i].axisZ);													
						cubes[i].setDirection(0, -1);
					}
					else if (rand < 50)
					{
						cubes[i].setKind(2);									
						cubes[i].rotate(90.0f * cubes[i].turns, cubes[i].axisX, cubes[i].axisY, cubes[i].axisZ);												
						cubes[i].setDirection(0, 1);
					}
					else if (rand < 75) 
					{
						cubes[i].setKind(3);
						cubes[i].rotate(90.0f * cubes[i].turns, cubes[i].axisX, cubes[i].axisY, cubes[i].axisZ);
						cubes[i].setDirection(-1, 0);
					}
					else if (rand < 100)
					{
						cubes[i].setKind(4);
						cubes[i].rotate(90.0f * cubes[i].turns, cubes[i].axisX, cubes[i].axisY, cubes[i].axisZ);													
						cubes[i].setDirection(1, 0);
					}
				}
			}
			
			solved = false;
		}
		catch (Exception e)
		{
		}	
	}	
		

	/**
	 * 
	 * @param time
	 */
	protected final void update(float time)
	{
		try
		{
			// Particles advance every frame at 1.5 times the step, whatever the state.
			ParticleSystem.update(time * 1.5f);

			if (state == STATE_SHUFFLE_BOARD)
			{			
				// Each of the three rounds starts a random-direction turn on every cube and goes
				// to ROTATE_CUBE, which returns here once all have finished. After the third
				// round, stuck hands control to the player, with the cursor on cell 0 at highlight
				// 1.4 and the grid in highlightAppearance.
				if (shuffleCount < 3)
				{
					state = STATE_ROTATE_CUBE;
					shuffleCount += 1;
					stuck = false;
					
					int rand = 0;
					for (int i = 0; i < cellCount; i++)
					{					
						rand = GameUtil.randomInt(100);
		
						if (rand < 25)
						{
							cubes[i].startAnimation(DIRECTION_LEFT);
						}
						else if (rand < 50)
						{
							cubes[i].startAnimation(DIRECTION_RIGHT);								
						}
						else if (rand < 75) 
						{
							cubes[i].startAnimation(DIRECTION_UP);
						}
						else if (rand < 100)
						{
							cubes[i].startAnimation(DIRECTION_DOWN);
						}
					}
				}
				else
				{
					stuck = true;
					state = STATE_WAITING;

					moveCursor(0, 1.4f);
					setHighlighted(false);					
				}
			}


			// CREATE_BOARD grows scale by 0.005 per unit of time up to 1.5, and MOVE_OUT_BOARD
			// shrinks it by 0.01 down to 0.99. The offsets keep the grid centred while its spacing
			// changes and push it forward in z. For cols 4 at scale 1.0, offsetX is 0.5 * 4 / 2 =
			// 1.0, so cubes sit at z 2.0, reaching z 0 at scale 1.5.
			if ((state == STATE_CREATE_BOARD) || (state == STATE_MOVE_OUT_BOARD))
			{
				float offsetX = 0.0f;
				float offsetY = 0.0f;
				float posX = 0.0f;
				float posY = 0.0f;

				if (state == STATE_MOVE_OUT_BOARD)
				{
					scale -= 0.01f * time;					
					if (scale < 0.99f)
					{
						scale = 0.99f;
					}

					offsetX = (1.5f - scale) * cols / 2;
					offsetY = (1.5f - scale)  * rows / 2 - 0.5f;
				}
				
				if (state == STATE_CREATE_BOARD)
				{
					scale += 0.005f * time;					
					if (scale > 1.5f)
					{
						scale = 1.5f;
					}

					offsetX = (1.5f - scale) * cols / 2;
					offsetY = (1.5f - scale) * rows / 2;

					if (scale >= 1.5f)
					{
						offsetX = 0.0f;
						offsetY = 0.0f;
					}
				}
								
				for (int i = 0; i < cellCount; i++)
				{
					// A new row starts every cols cells, so cell i sits at column i % cols and row
					// i / cols.
					if ((i % cols == 0) && (i > 0))
					{
						posY += 1.0f;
						posX = 0.0f;
					}
					
					cubes[i].setPosition(offsetX + originX + posX * scale, offsetY + originY + posY * scale, offsetX * 2.0f);
					posX += 1.0f;
				}
		
				// Only CREATE_BOARD moves on; MOVE_OUT_BOARD keeps returning here, so a solved
				// board stays in that state.
				if ((state == STATE_CREATE_BOARD) && (scale >= 1.5f))
				{
					state = STATE_SHUFFLE_BOARD;
				}


				return;
			}
			

			if (state == STATE_ROTATE_CUBE)
			{
				int allDone = 0;

				// animate returns a negative value while it is still running. In lines mode, or
				// once the board is stuck, only the cursor cube turns. Otherwise every cube
				// belongs to a shuffle round, and all must finish before the next round.
				if ((mode == MODE_LINES) || (stuck))
				{
					allDone = cubes[cursor].animate(STATE_ROTATE_CUBE, time);					
					if (allDone >= 0)
					{
						state = STATE_WAITING;
						busy = false;
					}

					return;
				}

				allDone = 1;
				for (int i = 0; i < cellCount; i++)
				{
					if (cubes[i].animate(STATE_ROTATE_CUBE, time) < 0)
					{
						allDone = 0;
					}
				}
				
				if (allDone == 1)
				{
					state = STATE_SHUFFLE_BOARD;
				}

				return;
			}


			if (state == STATE_REMOVE_CUBE)
			{
				// Only matched cubes play the removal animation. The fall starts once none of them
				// reports a negative value, and fallFrames is reset so the next frame restarts the
				// velocity.
				int allDone = 1;

				for (int i = 0; i < cellCount; i++)
				{
					if (matched[i])
					{
						if (cubes[i].animate(STATE_REMOVE_CUBE, time) < 0)				
						{
							allDone = 0;
						}
					}
				}
				
				if (allDone == 1)
				{
					state = STATE_FALL_CUBE;
					fallFrames = 0;
				}

				return;
			}



			if (state == STATE_FALL_CUBE)
			{
				fallFrames++;
								
				if (fallFrames == 1)
				{
					velocity = -0.075f;
					fallDistance = 0.0f;
				}
				else
				{
					// From the second frame on, speed grows by a factor of 1.05 * time, so at time
					// 1 each frame moves 5% further than the last.
					velocity *= 1.05f * time;
				}
				
				fallDistance += velocity;

				// When the total would pass 1.5 units per row, the last step is shortened by the
				// overshoot, so cubes stop exactly fallHeight rows lower. For fallHeight 1, a
				// total of -1.6 takes 0.1 off this step.
				if (-fallDistance > 1.5f * fallHeight)
				{
					velocity -= fallDistance + 1.5f * fallHeight;
				}

				// One velocity serves every falling cube because findMatches returns a single run,
				// so each column with a gap drops the same number of rows.
				for (int i = 0; i < cellCount; i++)
				{
					if (offsets[i] > 0)
					{
						cubes[i].fall(velocity);
					}
				}
			   
				if (-fallDistance >= 1.5f * fallHeight)
				{
					// References move only after the animation ends: each removed cube is
					// disposed, then each cell with a target takes that cube. Each target is the
					// cell itself or one above it, so scanning upward reads every source before it
					// changes. The source slot keeps a second reference until CREATE_CUBE replaces
					// it, since its own target is -1.
					for (int i = 0; i < cellCount; i++)
					{
						if (matched[i])
						{
							cubes[i].dispose();
							cubes[i] = null;
						}
						
						if (targets[i] == -1)
						{
							continue;
						}
						
						cubes[i] = cubes[targets[i]];
					}

					Puzzle3DCanvas.collectGarbage();

					state = STATE_CREATE_CUBE;
					
					// show the grid mesh again in lines mode
					if (mode == MODE_LINES)
					{
						gridMesh.setRenderingEnable(true);
					}
				}
		
				return;
			}

						
			// New cubes go at the resting 1.5 spacing into each cell whose target is -1. There is
			// no return, so their creation animation starts in the same frame.
			if (state == STATE_CREATE_CUBE)
			{
				float posX = 0.0f;
				float posY = 0.0f;

				for (int i = 0; i < cellCount; i++)
				{
					if ((i % cols == 0) && (i > 0))
					{
						posY += 1.0f;
						posX = 0.0f;
					}
	
					if (targets[i] == -1)
					{
						cubes[i] = new Cube(world, images);
						cubes[i].setImage(images, -1);
						cubes[i].setPosition(originX + posX * 1.5f, originY + posY * 1.5f, 0.0f);					
					}
					posX += 1.0f;
				}
				
				state = STATE_CREATE_IMAGE_CUBE;
			}


			if (state == STATE_CREATE_IMAGE_CUBE)
			{
				int allDone = 1;
				for (int i = 0; i < cellCount; i++)
				{
					if (targets[i] == -1)
					{
						if (cubes[i].animate(STATE_CREATE_IMAGE_CUBE, time) < 0)				
						{
							allDone = 0;
						}
					}
				}
				
				// Once all new cubes finish, busy is released and the next WAITING frame checks
				// again, so a refill can chain into another match.
				if (allDone == 1)
				{
					state = STATE_WAITING;
					busy = false;					
				}
		
				return;
			}



			if (state == STATE_WAITING)
			{
				idle = true;
				
				// ready gates the check, so a settled lines board is scanned once per move instead
				// of every frame.
				if (ready)
				{
					if (mode == MODE_LINES)
					{
						matched = findMatches();
					
						// hasMatch is still true here when the previous check also found a run, so
						// addScore learns whether this match is a chain.
						if (matched != null)
						{
							// hide the grid mesh while the match is removed
							gridMesh.setRenderingEnable(false);
		
							// add score
							Puzzle3DCanvas.addScore(matchLength, hasMatch);
							
							int targetIndex = 0;
							int rowCount = 0;
							boolean matchStarted = false;
							
							if (matched != null)
							{
								for (int i = 0; i < cellCount; i++)
								{
									offsets[i] = 0;
								}
										
								// Each column is walked from row 0 upward. Matched cells get
								// target -1. At the first unmatched cell above the run, every cell
								// from there up gets offset rowCount and target -1, and is sent
								// rowCount rows down. For a run in rows 1 to 3 of a 5-row column,
								// row 1 receives the row 4 cube and rows 2 to 4 get new cubes.
								for (int col = 0; col < cols; col++)
								{
									matchStarted = false;			
									rowCount = 0;
		
									for (int row = 0; row < rows; row++)
									{									
										if (matched[col + row * cols])
										{
											rowCount++;
											matchStarted = true;
											targets[col + row * cols] = -1;
										}
										else
										{
											targets[col + row * cols] = (byte)(col + row * cols);
											if (matchStarted)
											{
												for (int j = row; j < rows; j++)
												{
													offsets[col + j * cols] = (byte)rowCount;
													fallHeight = rowCount ;														
													targets[col + j * cols] = -1;
													
													targetIndex = col + j * cols;
													// the cell rowCount rows below takes this cube when it falls
													targets[targetIndex - rowCount * cols] = (byte)(col + j * cols);
												}
												break;
											}
										}
									}
								}
							}
									
							state = STATE_REMOVE_CUBE;
							busy = true;
							idle = false;
							ready = true;
							
							// reset rotation state and axis of all cubes
							for (int i = 0; i < cellCount; i++)
							{
								cubes[i].reset();	
							}
														
							hasMatch = true;
							// change board appearance
							gridMesh.setAppearance(0, highlightAppearance);
							
							// spawn particles for the removed cubes
							for (int i = 0; i < cellCount; i++)
							{
								if (matched[i])
								{
									// Each removed cell releases 5 plus a random extra number of
									// particles at its grid position; an exception here leaves the
									// state change above in place.
									int particleCount = 5 + GameUtil.randomInt(5);
									
									if (particles != null)
									{
										try
										{
											float[] ppos = getCellPosition(i);
		
											for (int j = 0; j < particleCount; j++)
											{
												particles.spawn(ppos[0], ppos[1], 0.0f);
											}
										}
										catch (Exception e)
										{
										}
									}
								}
							}							
						}
						else
						{
							// Without a run, checking stops until startAnimation sets ready again.
							ready = false;
							idle = true;
							hasMatch = false;
						}
					}
										
		
					if (mode == MODE_IMAGE)
					{			
						// Solved when every cube has kind 1, sideX 2 and sideY 3; the scan stops
						// at the first cube that differs.
						boolean inPosition = true;
						Cube c;
	
						for (int i = 0; i < cellCount; i++)
						{
							c = cubes[i];
							
							inPosition = 
								(c.kind == 1) 
								&& (c.sideX == 2) 
								&& (c.sideY == 3);
								
							if (!inPosition)
							{
								break;
							}
						}
									
						if (inPosition)
						{
							// The board then shrinks from scale 1.5 in MOVE_OUT_BOARD, with the
							// cursor back on cell 0 and the grid hidden.
							solved = true;
							
							idle = false;
							state = STATE_MOVE_OUT_BOARD;
							scale = 1.5f;
							moveCursor(0, 1.0f);
							gridMesh.setRenderingEnable(false);
						}				
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	} 
	

	
	protected final boolean isStuck()
	{
		return stuck;
	}
	
	
	
	protected final boolean isSolved()
	{
		return solved;
	}
	
	

	protected final byte getState()
	{
		return state;
	}



	protected final boolean isIdle()
	{
		return idle;
	}
	
	
	
	/**
	 * Removes particles, the grid mesh and each remaining cube from the world; null cube slots are
	 * skipped.
	 */
	protected final void dispose()
	{
		try
		{			
			ParticleSystem.removeAll();
			particles = null;
			
			if (gridMesh != null)
			{
				world.removeChild(gridMesh);
				gridMesh = null;
			}
			
			for (int i = 0; i < cellCount; i++)
			{
				if (cubes[i] != null)
				{
					cubes[i].dispose();
					cubes[i] = null;
				}
			}					
		}
		catch (Exception e)
		{				
		}
		
		Puzzle3DCanvas.collectGarbage();
	}
	
	
	
	/**
	 * Creates the cubes for the puzzle board
	 */
	private void createCubes()
	{
		try
		{
			images = loadImages(imagePath);
	
			float posX = 1.0f;
			float posY = 0.0f;
			float spacing = 1.0f;			

			// Image mode lays cubes out at spacing 1.0 to match the starting scale of 1.0, which
			// CREATE_BOARD then grows to the resting 1.5.
			if (mode == MODE_LINES)
			{
				spacing = 1.5f;
			}		
			
			if (mode == MODE_IMAGE)
			{
				spacing = 1.0f;
				scale = 1.0f;
				state = STATE_CREATE_BOARD;
			}

			cubes = new Cube[cellCount];
			// Every other cube is copied from cube 0 while it still has no image; cube 0 gets its
			// own image after the loop. posX starts at 1.0 because cube 0 fills column 0.
			cubes[0] = new Cube(world, null);
			cubes[0].setPosition(originX, originY, 0.0f);
			
			for (int i = 1; i < cellCount; i++)
			{
				cubes[i] = cubes[0].copy();

				if (mode == MODE_LINES)
				{
					cubes[i].setImage(images, -1);
				}
				
				if (mode == MODE_IMAGE)
				{
					cubes[i].setImage(images, i);				
				}
	
				if ((i % cols == 0) && (i > 0))
				{
					posY += 1.0f;
					posX = 0.0f;
				}
							
				cubes[i].setPosition(originX + posX * spacing, originY + posY * spacing, 0.0f);
				posX += 1.0f;
				
				GameUtil.println("created cube " + (i + 1) + ".");
		
				Puzzle3DCanvas.collectGarbage();
			}
			
			if (mode == MODE_LINES)
			{
				cubes[0].setImage(images, -1);
			}
	
			if (mode == MODE_IMAGE)
			{
				cubes[0].setImage(images, 0);
			}
	
			// Create mesh for squares on the game grid.
			gridMesh = Cube.createMesh(null);

			float gridScale = 1.5f;			
			gridMesh.setScale(gridScale , gridScale , gridScale);

			// normalAppearance uses additive alpha blending and highlightAppearance plain alpha
			// blending with another colour. The grid uses alpha factor 0.4 and stays hidden until
			// setHighlighted shows it.
			CompositingMode compositingMode = new CompositingMode();
			compositingMode.setBlending(CompositingMode.ALPHA_ADD);

			normalAppearance = new Appearance();
			normalAppearance.setCompositingMode(compositingMode);
			
			Material material = new Material();
			material.setColor(Material.DIFFUSE, 0xffffffff);
			normalAppearance.setMaterial(material);
	
			compositingMode = new CompositingMode();
			compositingMode.setBlending(CompositingMode.ALPHA);

			highlightAppearance = new Appearance();
			highlightAppearance.setCompositingMode(compositingMode);
			
			material = new Material();
			material.setColor(Material.DIFFUSE, 0xff00ccff);

			highlightAppearance.setMaterial(material);
			
			// The cursor starts at the first cell.
			cursor = 0;

			gridMesh.setAlphaFactor(0.400f);
			
			world.addChild(gridMesh);
			gridMesh.setRenderingEnable(false);			
		}
		catch (Exception e)
		{				
		}
	}
	
		

	private Image[] loadImages(String path)
	{
		// Reads the path followed by 1.png up to frameCount.png into slots 0 to frameCount - 1; on
		// an IOException the remaining slots stay null.
		Image[] imgs = new Image[frameCount];
		
		try
		{
			for (int i = 1; i < frameCount + 1; i++)
			{
				imgs[i - 1] = Image.createImage(path + i + ".png");
			}
		}
		catch (IOException e)
		{				
		}	
		
		return imgs;
	}
	

	
	/**
	 * Maps the cursor to its cell centre at spacing 1.5: with cols 4, cursor 6 is column 2, row 1,
	 * giving originX + 3.0 and originY + 1.5.
	 */
	protected final float[] getCursorPosition()
	{
		float posX = 0.0f;
		float posY = 0.0f;
		float spacing = 1.5f;
		
		posX = cursor % cols;
		posY = cursor / cols;

		float[] position = new float[] {originX + posX * spacing, originY + posY * spacing};

		return position;
	}



	private float[] getCellPosition(int cellIndex)
	{
		float posX = 0.0f;
		float posY = 0.0f;
		float spacing = 1.5f;
		
		posX = cellIndex % cols;
		posY = cellIndex / cols;

		float[] position = new float[] {originX + posX * spacing, originY + posY * spacing};

		return position;
	}
	
	

	/**
	 * Finds a run of three or more matching cubes, vertical or horizontal.
	 * Returns the marked cells, or null if there is no match.
	 */
	private boolean[] findMatches()
	{
		boolean[] vertical = new boolean[cellCount];
		boolean[] horizontal = new boolean[cellCount];
		boolean[] result = null;
		
		int vertCount = 0;
		int horCount = 0;
		
		int vertId = 0;
		int horId = 0;
		int nextId = 0;

		boolean vertFound = false;
		boolean horFound = false;
	
		try
		{
			matchLength = 0;

			// Look for vertical matches.
			for (int col = 0; col < cols && !vertFound; col++)
			{
				// row stops at rows - 3 because a run needs two more cells above it. A mismatch
				// before three clears the marks, so only a completed run stays true.
				for (int row = 0; row < rows - 2 && vertCount < 3; row++)
				{
					vertId = cubes[col + row * cols].getKind();
		
					vertical[col + row * cols] = true;
					vertCount = 1;
	
					// Look in the column after this cube for matches.
					for (int j = row + 1; j < rows; j++)
					{
						nextId = cubes[col + j * cols].getKind();

						if (nextId == vertId)
						{
							vertCount++;
							vertical[col + j * cols] = true;

							if (vertCount >= 3)
							{
								vertFound = true;
							}
						}
						else
						{
							if (vertCount < 3)
							{
								// nothing matched, erase the marks
								for (int k = row; k < j; k++)
								{
									vertical[col + k * cols] = false;
								}
							}
		
							break;
						}
					}
				}
			}
			

			if (vertFound)
			{
				result = vertical;
				matchLength = vertCount;
			}

			// Find horizontal matches in the same way as above.
			for (int j = 0; j < rows && !horFound; j++)
			{
				for (int col = 0; col < cols - 2 && horCount < 3; col++)
				{
					horId = cubes[j * cols + col].getKind();
	
					horizontal[j * cols + col] = true;
					horCount = 1;
	
					for (int k = col + 1; k < cols; k++)
					{
						nextId = cubes[j * cols + k].getKind();
	
						if (nextId == horId)
						{
							horCount++;
							horizontal[j * cols + k] = true;

							if (horCount >= 3)
							{
								horFound = true;
							}
						}
						else
						{
							if (horCount < 3)
							{
								for (int m = j * cols + col; m < j * cols + k; m++)
								{
									horizontal[m] = false;
								}
							}
							break;
						}
					}
				}
			}
			
			if (!horFound)
			{
				return result;
			}

			// A horizontal run replaces the vertical one only if it is strictly longer. Vertical 3
			// against horizontal 4 returns horizontal with matchLength 4, while a tie keeps
			// vertical.
			if (horCount <= vertCount)
			{
				return result;
			}

			if (horFound)
			{
				result = horizontal;
				matchLength = horCount;
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{				
			e.printStackTrace();
		}

		return result;
	}
}
