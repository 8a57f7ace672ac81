import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

/**
 * One cube of a board, and the maker of the unit cube meshes that the menus, panels and walls are
 * built from. Faces are numbered in the rest orientation: 1 front (+Z), 2 right (+X), 3 top (+Y),
 * 4 bottom, 5 left, 6 back, so opposite faces add up to 7. kind, sideX and sideY are the faces
 * that now point to +Z, +X and +Y. A roll is a quarter turn that moves the front face towards one
 * side of the screen: 1 left, 2 right, 3 up, 4 down.
 */
public final class Cube
{
	// Four corners a face, in face order, each face as bottom left, bottom right, top left and top
	// right seen from outside, so one strip of four draws it. Scaled by 0.5 to a unit cube.
	private final static byte[] POSITIONS = {
		-1, -1,  1,   1, -1,  1,  -1,  1,  1,   1,  1,  1,
		 1, -1,  1,   1, -1, -1,   1,  1,  1,   1,  1, -1,
		-1,  1,  1,   1,  1,  1,  -1,  1, -1,   1,  1, -1,
		-1, -1, -1,   1, -1, -1,  -1, -1,  1,   1, -1,  1,
		-1, -1, -1,  -1, -1,  1,  -1,  1, -1,  -1,  1,  1,
		 1, -1, -1,  -1, -1, -1,   1,  1, -1,  -1,  1, -1
	};

	// Screen direction of each roll code, 1 left, 2 right, 3 up, 4 down.
	private final static int[] ROLL_X = {0, -1, 1, 0, 0};
	private final static int[] ROLL_Y = {0, 0, 0, 1, -1};

	// Degrees a frame, and the size change a frame, at frame scale 1 (20 frames a second).
	private final static float ROLL_STEP = 9.0f;
	private final static float SIZE_STEP = 0.1f;

	// Texels across the board's images and the 128 by 128 panel and chooser textures.
	private final static int IMAGE_SIZE = 64;
	private final static int PANEL_SIZE = 128;

	protected int kind = 1;
	protected int sideX = 2;
	protected int sideY = 3;

	protected int turns;
	protected float axisX;
	protected float axisY;
	protected float axisZ;

	private World world;
	private Mesh mesh;

	// The roll running (0 for none) and the degrees it has turned so far.
	private byte direction;
	private float angle;

	// The remove and create scale, the highlight on top of it, and which of the two runs.
	private float size = 1.0f;
	private float highlight = 1.0f;
	private byte sizeAnimation;


	public Cube(World world, Image[] images)
	{
		this(world, createMesh(images));
	}



	private Cube(World world, Mesh mesh)
	{
		this.world = world;
		this.mesh = mesh;

		world.addChild(mesh);
	}



	protected final Cube copy()
	{
		Mesh duplicate = (Mesh) mesh.duplicate();
		duplicate.setOrientation(0.0f, 0.0f, 0.0f, 1.0f);
		duplicate.setScale(1.0f, 1.0f, 1.0f);

		return new Cube(world, duplicate);
	}



	/**
	 * Index 0 or more shows images[index] on face 1 and leaves the others plain. Index -1 shows
	 * image k - 1 on face k and turns the cube to a random kind 1 to 4, as shuffleCubes does.
	 */
	protected final void setImage(Image[] images, int index)
	{
		for (int face = 1; face <= 6; face++)
		{
			Image image = null;

			if ((index >= 0) && (face == 1))
			{
				image = images[index];
			}

			if ((index < 0) && (images != null) && (face <= images.length))
			{
				image = images[face - 1];
			}

			mesh.setAppearance(face - 1, createAppearance(image == null ? null : createTexture(image)));
		}

		if (index < 0)
		{
			setKind(1 + GameUtil.randomInt(4));
			rotate(90.0f * turns, axisX, axisY, axisZ);
		}
	}



	protected final int getKind()
	{
		return kind;
	}



	/**
	 * Aims the turn axis for a roll towards screen direction (x, y).
	 */
	protected final void setDirection(int x, int y)
	{
		axisX = -y;
		axisY = x;
		axisZ = 0.0f;
	}



	/**
	 * From rest, the rolls that bring face k to the front: sets turns, the axis, and the faces as
	 * those rolls leave them. It does not move the mesh.
	 */
	protected final void setKind(int k)
	{
		byte code = 0;
		turns = 1;

		kind = 1;
		sideX = 2;
		sideY = 3;

		if (k == 2)
		{
			code = 1;
		}

		if (k == 3)
		{
			code = 4;
		}

		if (k == 4)
		{
			code = 3;
		}

		if ((k == 5) || (k == 6))
		{
			code = 2;
			turns = k - 4;
		}

		if (code == 0)
		{
			turns = 0;
		}

		setDirection(ROLL_X[code], ROLL_Y[code]);

		for (int i = 0; i < turns; i++)
		{
			roll(code);
		}
	}



	/**
	 * Sets the mesh's orientation, counted from rest.
	 */
	protected final void rotate(float angle, float x, float y, float z)
	{
		mesh.setOrientation(angle, x, y, z);
	}



	protected final void startAnimation(byte direction)
	{
		this.direction = direction;
		angle = 0.0f;

		setDirection(ROLL_X[direction], ROLL_Y[direction]);
	}



	/**
	 * One frame of the running animation: negative while it runs, 0 once it is done.
	 */
	protected final int animate(byte state, float time)
	{
		if (state == PuzzleBoard.STATE_ROTATE_CUBE)
		{
			if (direction == 0)
			{
				return 0;
			}

			// The last step is cut short so a roll ends at exactly 90 degrees.
			float step = ROLL_STEP * time;
			if (angle + step > 90.0f)
			{
				step = 90.0f - angle;
			}

			// About the screen's axes, on top of the present orientation.
			mesh.preRotate(step, axisX, axisY, axisZ);
			angle += step;

			if (angle < 90.0f)
			{
				return -1;
			}

			roll(direction);
			direction = 0;
			angle = 0.0f;
			return 0;
		}

		if (state == PuzzleBoard.STATE_REMOVE_CUBE)
		{
			size -= SIZE_STEP * time;
		}

		if (state == PuzzleBoard.STATE_CREATE_IMAGE_CUBE)
		{
			// A new cube starts from nothing.
			if (sizeAnimation != state)
			{
				size = 0.0f;
			}

			size += SIZE_STEP * time;
		}

		sizeAnimation = state;

		if ((size <= 0.0f) || (size >= 1.0f))
		{
			size = size <= 0.0f ? 0.0f : 1.0f;
			sizeAnimation = PuzzleBoard.STATE_WAITING;
		}

		setHighlight(highlight);

		return sizeAnimation == PuzzleBoard.STATE_WAITING ? 0 : -1;
	}



	protected final void reset()
	{
		turns = 0;
		axisX = 0.0f;
		axisY = 0.0f;
		axisZ = 0.0f;

		direction = 0;
		angle = 0.0f;
	}



	protected final void setPosition(float x, float y, float z)
	{
		mesh.setTranslation(x, y, z);
	}



	protected final void fall(float dy)
	{
		mesh.translate(0.0f, dy, 0.0f);
	}



	protected final void setHighlight(float f)
	{
		highlight = f;

		mesh.setScale(size * f, size * f, size * f);
	}



	protected final void dispose()
	{
		world.removeChild(mesh);
	}



	/**
	 * The faces after one roll.
	 */
	private void roll(byte code)
	{
		int oldKind = kind;

		if (code == 1)
		{
			kind = sideX;
			sideX = 7 - oldKind;
		}

		if (code == 2)
		{
			kind = 7 - sideX;
			sideX = oldKind;
		}

		if (code == 3)
		{
			kind = 7 - sideY;
			sideY = oldKind;
		}

		if (code == 4)
		{
			kind = sideY;
			sideY = 7 - oldKind;
		}
	}



	/**
	 * Six submeshes, one a face; face k is textured with images[k - 1] where there is one and
	 * has no appearance otherwise.
	 */
	protected static Mesh createMesh(Image[] images)
	{
		Appearance[] appearances = new Appearance[6];

		for (int i = 0; (images != null) && (i < 6) && (i < images.length); i++)
		{
			if (images[i] != null)
			{
				appearances[i] = createAppearance(createTexture(images[i]));
			}
		}

		return build(wholeImage(IMAGE_SIZE), IMAGE_SIZE, appearances);
	}



	/**
	 * One submesh with the given coordinates, in texels of the 128 by 128 panel; the caller sets
	 * its appearance.
	 */
	protected static Mesh create(short[] texCoords)
	{
		return build(texCoords, PANEL_SIZE, new Appearance[1]);
	}



	/**
	 * One textured submesh: the image at imagePath, or the texture given when the path is empty.
	 * Null coordinates map the whole image on each face.
	 */
	protected static Mesh create(String imagePath, Texture2D texture, short[] texCoords)
	{
		if ((imagePath != null) && (imagePath.length() > 0))
		{
			texture = createTexture(GameUtil.loadImage(imagePath));
		}

		// Coordinates count texels of the width; the texture's own scale stretches v to the height.
		Image2D image = texture.getImage();
		texture.setScale(1.0f, (float) image.getWidth() / image.getHeight(), 1.0f);

		if (texCoords == null)
		{
			texCoords = wholeImage(image.getWidth());
		}

		return build(texCoords, image.getWidth(), new Appearance[] {createAppearance(texture)});
	}



	/**
	 * A menu item: the front face shows u 0 to width and v 0 to 16 of a 128 by 16 texture.
	 */
	protected static Mesh create(String imagePath, Texture2D texture, short width)
	{
		short[] texCoords = new short[48];
		texCoords[1] = 16;
		texCoords[2] = width;
		texCoords[3] = 16;
		texCoords[6] = width;

		return create(imagePath, texture, texCoords);
	}



	/**
	 * The picture chooser: face k textured with textures[k - 1] at texCoords[k - 1], four
	 * vertices; a null pair leaves the face plain.
	 */
	protected static Group create(Texture2D[] textures, short[][] texCoords)
	{
		short[] coords = new short[48];
		Appearance[] appearances = new Appearance[6];

		for (int i = 0; i < 6; i++)
		{
			Texture2D texture = null;

			if ((textures[i] != null) && (texCoords[i] != null))
			{
				texture = textures[i];
				System.arraycopy(texCoords[i], 0, coords, i * 8, 8);
			}

			appearances[i] = createAppearance(texture);
		}

		Group group = new Group();
		group.addChild(build(coords, PANEL_SIZE, appearances));

		return group;
	}



	/**
	 * The unit cube. One appearance makes one submesh of six strips, six make one a face.
	 */
	private static Mesh build(short[] texCoords, int texels, Appearance[] appearances)
	{
		// A face's normal is the sum of its corners, which is 4 along its axis and 0 across it.
		byte[] normals = new byte[72];
		for (int i = 0; i < 72; i++)
		{
			int face = i / 12;
			int axis = i % 3;
			normals[i] = (byte)((POSITIONS[face * 12 + axis] + POSITIONS[face * 12 + 3 + axis]
				+ POSITIONS[face * 12 + 6 + axis] + POSITIONS[face * 12 + 9 + axis]) * 127 / 4);
		}

		VertexArray positionArray = new VertexArray(24, 3, 1);
		positionArray.set(0, 24, POSITIONS);

		VertexArray normalArray = new VertexArray(24, 3, 1);
		normalArray.set(0, 24, normals);

		VertexArray texCoordArray = new VertexArray(24, 2, 2);
		texCoordArray.set(0, 24, texCoords);

		VertexBuffer vertices = new VertexBuffer();
		vertices.setPositions(positionArray, 0.5f, null);
		vertices.setNormals(normalArray);
		vertices.setTexCoords(0, texCoordArray, 1.0f / texels, null);

		IndexBuffer[] submeshes = new IndexBuffer[appearances.length];
		if (appearances.length == 1)
		{
			submeshes[0] = new TriangleStripArray(0, new int[] {4, 4, 4, 4, 4, 4});
		}
		else
		{
			for (int i = 0; i < appearances.length; i++)
			{
				submeshes[i] = new TriangleStripArray(i * 4, new int[] {4});
			}
		}

		return new Mesh(vertices, submeshes, appearances);
	}



	/**
	 * Maps the whole of a square image of the given size on each face.
	 */
	private static short[] wholeImage(int size)
	{
		short[] texCoords = new short[48];

		for (int i = 0; i < 6; i++)
		{
			texCoords[i * 8 + 1] = (short) size;
			texCoords[i * 8 + 2] = (short) size;
			texCoords[i * 8 + 3] = (short) size;
			texCoords[i * 8 + 6] = (short) size;
		}

		return texCoords;
	}



	/**
	 * A lit appearance, textured where a texture is given and plain otherwise.
	 */
	private static Appearance createAppearance(Texture2D texture)
	{
		Appearance appearance = new Appearance();
		appearance.setMaterial(new Material());

		if (texture != null)
		{
			appearance.setTexture(0, texture);
		}

		return appearance;
	}



	private static Texture2D createTexture(Image image)
	{
		return new Texture2D(new Image2D(Image2D.RGBA, image));
	}
}
