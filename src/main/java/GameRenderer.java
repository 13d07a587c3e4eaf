/*
 * Loads, recolours and caches the game's images and queues drawing commands for a fixed 176 by 208
 * screen. Plain images are loaded by id on first use into imageCache, either straight from PNG
 * resources or after their palette is patched in memory. Image groups are built by cutting regions
 * out of one image or by reading named entries from a packed resource, and are addressed by ids of
 * GROUP_SIZE and above. The queue methods cull entries against the camera view with isVisible,
 * then store them in parallel arrays at writeIndex; drawEntry later converts a stored world
 * position to screen coordinates and draws it, with images going through drawImageAnchored. The
 * collision helpers compare boxes whose y value is the bottom edge.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameRenderer {

	/**
	 * Lookup table for the standard CRC-32 used by PNG chunks, with one entry per byte value; the
	 * static block below fills it before any CRC is computed.
	 */
	static int[] CRC_TABLE = new int[256];

	// ids of this size and above address images inside an image group
	public static final int GROUP_SIZE = 200;

	/**
	 * Builds a mirrored copy one pixel column at a time: with the clip limited to column i, the
	 * source is drawn at x = 2i - width + 1, so source column width - 1 - i lands there. For width
	 * 4, column 0 receives source column 3 and column 3 receives source column 0.
	 */
	public static Image flipHorizontal(Graphics graphics, Image srcImage)
	{
		int width = srcImage.getWidth();
		int height = srcImage.getHeight();
		Image flippedImage = Image.createImage(width, height);
		for( int i = 0; i < width; i++ )
		{
			Graphics flippedImageGraphics = flippedImage.getGraphics();
			flippedImageGraphics.setClip(i, 0, 1, height);
			flippedImageGraphics.drawImage(srcImage, i + i - width + 1, 0, Graphics.TOP | Graphics.LEFT);
		}
		// Turns the mutable drawing surface into an immutable image with the same pixels.
		flippedImage = Image.createImage(flippedImage);
		return flippedImage;
	}

	/**
	 * Looser than isVisible: a point counts as near while it lies up to 40 pixels left of or above
	 * the view, up to 20 pixels right of it, or up to 30 pixels below it.
	 */
	public static boolean isNearScreen(int x, int y)
	{
		if( x < Camera.viewX - 40 || x > Camera.viewX + SCREEN_WIDTH + 20 || y < Camera.viewY - 40 || y > Camera.viewY + SCREEN_HEIGHT + 30 )
			return false;
		return true;
	}

	// Recolours the PLTE chunk of PNG data and rewrites the chunk's CRC
	private static void patchImageData(byte[] srcImage, int n_map)
	{
		try
		{
			// Offset 33 is the length field of the chunk that follows the 8-byte PNG signature and
			// the 25-byte IHDR chunk, so the image must have its PLTE chunk exactly there; palette
			// entries start at 41, after the 4-byte chunk type.
			int temp = 33;
			int chunkLength = ((srcImage[temp] & 0xFF) << 24) | ((srcImage[temp + 1] & 0xFF) << 16) | ((srcImage[temp + 2] & 0xFF) << 8) | (srcImage[temp + 3] & 0xFF);
			temp += 8;
			// Each palette entry is three bytes, red, green and blue, combined into one 0xRRGGBB
			// value for matching.
			for( int i = temp; i < temp + chunkLength; i += 3 )
			{
				int value = ((srcImage[i] & 0xFF) << 16) | ((srcImage[i + 1] & 0xFF) << 8) | (srcImage[i + 2] & 0xFF);
				int targetValue = value;
				// Only n_map 0 has a colour table; any other value leaves the palette unchanged,
				// though the CRC is still recomputed below.
				switch( n_map )
				{
				case 0:
					// pairs of source colour and replacement colour
					int RGB1[] = {
						3750168, 2500393, 3822874, 2701124, 7369529, 2832961, 7901192, 
						2635582, 9805123, 7639737, 13087319, 9609136, 16379049, 15792632
					};
					// Searches the even positions for the source colour; the first match takes the
					// value that follows it.
					for( int j = 0; j < RGB1.length; j += 2 )
						if( value == RGB1[j] )
						{
							targetValue = RGB1[j + 1];
							break;
						}

					break;
				}
				if( targetValue != value )
				{
					// Writes the replacement back as three bytes; the shift pairs on the next two
					// lines isolate the green byte and the blue byte.
					srcImage[i] = (byte)(targetValue >> 16 & 0xFF);
					srcImage[i + 1] = (byte)(targetValue << 8 >> 16 & 0xFF);
					srcImage[i + 2] = (byte)(targetValue << 16 >> 16 & 0xFF);
				}
			}

			// The chunk's CRC sits right after its data and covers the 4-byte type at 37 plus the
			// data, so its length is chunkLength + 4; without this step the stored CRC would no
			// longer match the changed chunk.
			int pos = 41 + chunkLength;
			long crc = computeCrc32(srcImage, 32 + 5, pos - (32 + 5));
			srcImage[pos] = (byte)(crc >>> 24 & 255L);
			srcImage[pos + 1] = (byte)(crc >>> 16 & 255L);
			srcImage[pos + 2] = (byte)(crc >>> 8 & 255L);
			srcImage[pos + 3] = (byte)(crc & 255L);
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	static long computeCrc32(byte[] buf, int offset, int len)
	{
		// Starts from all ones and inverts the result, as CRC-32 requires; the final mask returns
		// the 32 bits as a non-negative long.
		int c = -1;
		while( --len >= 0 ) 
			c = CRC_TABLE[(c ^ buf[offset++]) & 0xff] ^ c >>> 8;
		return ((long)~c) & 0xFFFFffffL;
	}

	static {
		// Each table entry comes from eight shift steps of the reflected CRC-32 polynomial
		// 0xEDB88320 applied to the byte value.
		for( int n = 0; n < 256; n++ )
		{
			int c = n;
			for( int k = 8; --k >= 0; )
			{
				if( (c & 1) != 0 ) 
				{
					c = 0xedb88320 ^ (c >>> 1);
				} 
				else 
				{
					c = c >>> 1; 
				}
			}
			CRC_TABLE[n] = c;
		}
	}

	/**
	 * Reads the whole PNG resource into memory, recolours its palette through patchImageData with
	 * map_id, and decodes the patched bytes. Errors while reading or decoding go to the caller;
	 * only palette patching catches its own.
	 */
	public static Image loadImage(byte image_id, byte map_id) throws Exception{
		InputStream is = ("").getClass().getResourceAsStream("/images/" + IMAGE_NAMES[image_id] + ".png");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int buf;
		while( ( buf = is.read() ) != -1 )
		{
			baos.write((byte)buf);
		}
		is.close();

		byte[] data = baos.toByteArray();
		patchImageData(data, map_id);

		return Image.createImage(data, 0, data.length);
	}

	/**
	 * Queues a full 0 to 360 degree filled ellipse in colour 0 with its bottom-left corner at x,
	 * y, using y as the z order.
	 */
	public static void queueFilledArc(int x, int y, int w, int h)
	{
		queueShape(TYPE_ARC, x, y, w, h, 0, 360, true, Graphics.BOTTOM | Graphics.LEFT, 0, y);
	}

	/**
	 * Big-endian: the first byte read becomes the top eight bits.
	 */
	public static final int readInt(InputStream is) throws Exception
	{
		return is.read() << 24 | is.read() << 16 | is.read() << 8 | is.read();
	}

	/**
	 * Big-endian 16-bit read; the cast keeps the low 16 bits, so values of 0x8000 and above come
	 * out negative and need unsignedShort.
	 */
	public static final short readShort(InputStream is) throws Exception
	{
		return (short)(is.read() << 8 | is.read());
	}

	// Loads the named images from the packed image file into group map_id
	public static void loadImageGroup(String[] groupList, int map_id)
	{
		// The package starts with a short signature of 65, then a short name count and that many
		// names, each a length byte followed by UTF-8 text; an index table of start and end
		// offsets and then the image bytes follow.
		InputStream is = "".getClass().getResourceAsStream("/imgMapPackage.dat");
		String[] existList = null;
		int imgIndex[] = null;
		short num = 0;
		try
		{
			char mapSign = (char)readShort(is);
			if( mapSign != 65 )
			{
				System.out.println("map file format error");
				return;
			}

			num = readShort(is);
			existList = new String[num];
			for( int j = 0; j < existList.length; j++ )
			{
				byte[] buf = new byte[is.read()];
				is.read(buf);
				existList[j] = new String(buf, "UTF-8");

			}

		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		// Slot j of the group will hold the image named groupList[j].
		imageGroups[map_id] = new Image[groupList.length];
		int[] targetIndex = new int[groupList.length];
		imgIndex = new int[groupList.length];
		for( int j = 0; j < groupList.length; j++ )
		{
			// Finds the package position of each requested name; if a name appears more than once
			// in the package the last match wins, and a name that is not found keeps position 0.
			for( int k = 0; k < existList.length; k++ )
			{
				if( groupList[j].equals(existList[k]) )
				{
					imgIndex[j] = k;
					targetIndex[j] = k;
				}
			}

		}

		// Sorts the wanted positions into ascending order, swapping by XOR, so the one-way stream
		// below only ever skips forward. Wanted positions 5, 2, 7 are read in the order 2, 5, 7.
		for( int j = 0; j < targetIndex.length; j++ )
		{
			for( int k = j + 1; k < targetIndex.length; k++ )
				if( targetIndex[j] > targetIndex[k] )
				{
					targetIndex[j] ^= targetIndex[k];
					targetIndex[k] = targetIndex[j] ^ targetIndex[k];
					targetIndex[j] ^= targetIndex[k];
				}

		}

		try
		{
			// Two unsigned shorts per package entry: its start offset and its end offset, both
			// counted from the first byte after this table.
			int indexTab[] = new int[num << 1];
			for( int j = 0; j < indexTab.length; j++ )
			{
				indexTab[j] = unsignedShort(readShort(is));
			}

			int prvIndex = 0;
			for( int j = 0; j < targetIndex.length; j++ )
			{
				// A package index requested twice is read once.
				if( j > 0 && targetIndex[j] == targetIndex[j - 1] )
					continue;
				byte imageBufs[] = null;
				// imgLen is the start offset and imgSize the byte count; skipping the start minus
				// the end of the last image read places the stream at this image. For an entry
				// spanning 120 to 300 after one ending at 100, the code skips 20 bytes and reads
				// 180.
				int imgLen = indexTab[targetIndex[j] * 2];
				int imgSize = indexTab[targetIndex[j] * 2 + 1] - imgLen;
				int imgTempLen = imgLen - prvIndex;
				imageBufs = new byte[imgSize];
				is.skip(imgTempLen);
				is.read(imageBufs, 0, imgSize);
				// Stores the decoded image in the first requested slot whose package position
				// matches.
				for( int g = 0; g < imgIndex.length; g++ )
					if( imgIndex[g] == targetIndex[j] )
					{
						imageGroups[map_id][g] = Image.createImage(imageBufs, 0, imageBufs.length);
						break;
					}

				// Records where the stream now stands, measured from the end of the index table.
				prvIndex = imgSize + imgLen;
			}

			is.close();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Maps a signed short to 0..65535, so -1 becomes 65535.
	 */
	public static int unsignedShort(short val)
	{
		int value = val;
		if( val < 0 )
			value += 65536;
		return value;
	}

	/**
	 * Returns the cached image for a plain id and loads it on first use. The four alternate role
	 * ids load the base role sprite's PNG recoloured with palette map 0 and cache it under the
	 * alternate id, so the plain and recoloured versions are stored separately; every other id
	 * loads its PNG unchanged. A failed load leaves null in the cache, so a later call tries
	 * again.
	 */
	public static Image getImage(int image_id)
	{
		Image image = imageCache[image_id];
		int loadId = image_id;
		if( image == null )
		{
			if( image_id == IMG_ROLE_ALT 
				|| image_id == IMG_ROLE2_ALT 
				|| image_id == IMG_ROLESTOP_ALT 
				|| image_id == IMG_ROLEDEAD_ALT )
			{
				// For example, IMG_ROLE_ALT (85) loads from IMG_ROLE (65).
				switch(image_id)
				{
				case IMG_ROLE_ALT:
					loadId = IMG_ROLE;
					break;

				case IMG_ROLE2_ALT:
					loadId = IMG_ROLE2;
					break;

				case IMG_ROLESTOP_ALT:
					loadId = IMG_ROLESTOP;
					break;

				case IMG_ROLEDEAD_ALT:
					loadId = IMG_ROLEDEAD;
					break;

				default:
					break;
				}
				try
				{
					imageCache[image_id] = loadImage((byte)loadId, (byte)0);
				}
				catch( Exception exception )
				{
					System.out.println("jb=" + exception);
					exception.printStackTrace();
				}
			}
			else
			{
				imageCache[image_id] = loadImageByName(IMAGE_NAMES[image_id]);
			}
			image = imageCache[image_id];
		}
		return image;
	}

	/**
	 * Fills group map_id with sub-images cut from plain image imgID; each region is four bytes, x,
	 * y, width and height, read as unsigned, so each value lies in 0..255.
	 */
	public static void loadSubImages(byte imgID, byte[][] subRegions, int map_id)
	{
		imageGroups[map_id] = new Image[subRegions.length];
		Image srcImage = null;
		try
		{
			srcImage = getImage(imgID);
		}
		catch( Exception e )
		{
			System.out.println("jb=" + e);
			e.printStackTrace();
		}
		for( int i = 0; i < subRegions.length; i++ )
			imageGroups[map_id][i] = Image.createImage(srcImage, unsignedByte(subRegions[i][0]), unsignedByte(subRegions[i][1]), unsignedByte(subRegions[i][2]), unsignedByte(subRegions[i][3]), 0);
	}

	/**
	 * Splits a grouped id into group and index: 403 addresses group 2, index 3.
	 */
	public static Image getGroupedImage(int img_grp)
	{
		int imgMap = img_grp / GROUP_SIZE;
		int imgIndex = img_grp % GROUP_SIZE;
		return imageGroups[imgMap][imgIndex];
	}

	public static Image createBlankImage(int width, int height)
	{
		return Image.createImage(width, height);
	}

	public static Image loadImageByName(String imgName)
	{
		try
		{
			return Image.createImage("/images/" + imgName + ".png");
		}
		catch( Exception exception )
		{
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Same as loadSubImages, except that the regions are cut from an image the caller supplies.
	 */
	public static void loadSubImagesFrom(Image srcImage, byte[][] subRegions, int map_id)
	{
		imageGroups[map_id] = new Image[subRegions.length];
		for( int i = 0; i < subRegions.length; i++ )
			imageGroups[map_id][i] = Image.createImage(srcImage, unsignedByte(subRegions[i][0]), unsignedByte(subRegions[i][1]), unsignedByte(subRegions[i][2]), unsignedByte(subRegions[i][3]), 0);
	}

	/**
	 * Maps a signed byte to 0..255, so -56 becomes 200.
	 */
	public static int unsignedByte(byte val)
	{
		int value = val;
		if( val < 0 )
			value += 256;
		return value;
	}

	public static void clearImage(int image_id)
	{
		imageCache[image_id] = null;
	}

	/**
	 * Drops every cached image and replaces all ten image groups with empty slots.
	 */
	public static void clearAllImages()
	{
		for( int i = 0; i < imageCache.length; i++ )
			clearImage(i);

		imageGroups = new Image[10][];
	}

	// Releases every cached image and every image group except group 2
	public static void releaseImages()
	{
		for( int i = 0; i < imageCache.length; i++ )
			clearImage(i);

		for( int i = 0; i < imageGroups.length; i++ )
			if( i != 2 )
				imageGroups[i] = null;

	}

	/**
	 * Tests a world-space rectangle against the camera view. With TOP|LEFT, x, y is the top-left
	 * corner; with BOTTOM|LEFT, y is the bottom edge, so the rectangle counts while that edge is
	 * below the view's top and less than height past its bottom. Centred and bottom-right anchors,
	 * and any other anchor, always count as visible. A 16-wide TOP|LEFT sprite at x = viewX - 10
	 * passes horizontally because -10 > -16.
	 */
	public static final boolean isVisible(int x, int y, int width, int height, int anchor)
	{
		switch( anchor )
		{
		
		default:
			return true;

		case Graphics.TOP | Graphics.LEFT:
			if( x - Camera.viewX > -width && x - Camera.viewX < SCREEN_WIDTH && y - Camera.viewY > -height && y - Camera.viewY < SCREEN_HEIGHT )
				return true;
			break;

		case Graphics.BOTTOM | Graphics.LEFT:
			if( x - Camera.viewX > -width && x - Camera.viewX < SCREEN_WIDTH && y - Camera.viewY > 0 && y - Camera.viewY < SCREEN_HEIGHT + height )
				return true;
			break;

		case Graphics.HCENTER | Graphics.VCENTER:
		case Graphics.BOTTOM | Graphics.HCENTER:
		case Graphics.BOTTOM | Graphics.RIGHT:
			return true;
		}

		return false;
	}

	/**
	 * Both y values are bottom edges; subtracting the heights gives the top edges before an
	 * inclusive overlap test, so rectangles that only share an edge still overlap: (0, 10, 5, 5)
	 * and (5, 10, 5, 5) touch at x = 5 and return true.
	 */
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		y1 -= h1;
		y2 -= h2;
		return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2 && y2 <= y1 + h1;
	}

	/**
	 * Compares the two states' collision boxes, each given by its left x and bottom y.
	 */
	public static boolean boxesOverlap(ScannerState first, ScannerState second)
	{
		if( rectsOverlap(first.boxX, first.boxBottom, first.boxWidth, first.boxHeight, second.boxX, second.boxBottom, second.boxWidth, second.boxHeight) )
			return true;
		return false;
	}

	public static void drawText(Graphics g, String txt, int x, int y, int anchor, int color)
	{
		// Only the exact colour 0xffff00 selects the two-tone style; any other value draws the
		// text once in that colour with the full-screen clip.
		switch( color )
		{
		
		default:
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(color);
			g.drawString(txt, x, y, anchor);
			break;

		case 0xffff00: // two-tone yellow text
			// The whole string is first drawn in the lighter colour within a 20-pixel band from y,
			// then redrawn in the darker colour with a clip that starts 8 pixels lower, so only
			// its lower part changes; the clip is measured from x, y whatever the anchor.
			g.setClip(x, y, SCREEN_WIDTH, 20);
			g.setColor(255, 180, 21);
			g.drawString(txt, x, y, anchor);
			g.setClip(x, y + 8, SCREEN_WIDTH, 20);
			g.setColor(217, 128, 0);
			g.drawString(txt, x, y, anchor);
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			break;
		}
	}

	// Draw queue
	public static final int MAX_ENTRIES = 200;
	/**
	 * Slot that the next queued entry writes to; every per-entry array below is indexed by it, and
	 * it wraps at MAX_ENTRIES.
	 */
	static int writeIndex;
	/**
	 * Slot numbers in the order they were queued, filled up to recordCount.
	 */
	public static int[] writeHistory;
	public static short recordCount;

	/**
	 * World-space position of each entry; drawEntry subtracts the camera offset.
	 */
	static short [] scrxs1;
	static short [] scrys1;

	/**
	 * 1 flips horizontally, 2 flips vertically, 3 rotates by 180, and any other value draws
	 * unchanged, as decoded in drawImageAnchored.
	 */
	static byte[] transforms;
	static boolean[] filled;

	static int[] colors;
	static String[] texts;

	static byte[] types;

	/**
	 * Source rectangle within the image, for image entries.
	 */
	static short [] srcxs;
	static short [] srcys;
	static short [] srcws;
	static short [] srcHs; 

	static int[] anchors;
	/**
	 * Size of shape entries; for lines these hold the end point instead.
	 */
	static short [] wids;
	static short [] hepp;
	/**
	 * Corner arc sizes for rounded rectangles, or the start angle and arc angle in degrees for
	 * arcs.
	 */
	static short [] arcws;
	static short [] arche;
	/**
	 * Plain image id, or a grouped id of GROUP_SIZE and above.
	 */
	static short [] imageids;
	static short [] zorders;

	/**
	 * Queues text at a world position with no visibility check; fields that text does not use keep
	 * whatever an earlier entry left in the slot.
	 */
	public static void queueText(byte type, String txt, int px, int py, int pa, int colour, int z_order)
	{
		texts[writeIndex] = txt;
		types[writeIndex] = type;
		scrxs1[writeIndex] = (short)px;
		scrys1[writeIndex] = (short)py;
		anchors[writeIndex] = pa;
		colors[writeIndex] = colour;
		zorders[writeIndex] = (short)z_order;
		advanceQueue();
	}

	/**
	 * Skips the entry when isVisible reports the rectangle as off view. roundWidth and roundHeight
	 * go into the arc arrays, so they are corner sizes for TYPE_ROUND_RECT and angles for
	 * TYPE_ARC.
	 */
	public static void queueShape(byte type, int px, int py, int width, int height, int roundWidth, int roundHeight, boolean isFilled, int pa, int colour, int z_order)
	{
		if( !isVisible(px, py, width, height, pa) )
			return;
		types[writeIndex] = type;
		scrxs1[writeIndex] = (short)px;
		scrys1[writeIndex] = (short)py;
		wids[writeIndex] = (short)width;
		hepp[writeIndex] = (short)height;
		arcws[writeIndex] = (short)roundWidth;
		arche[writeIndex] = (short)roundHeight;
		filled[writeIndex] = isFilled;
		anchors[writeIndex] = pa;
		colors[writeIndex] = colour;
		zorders[writeIndex] = (short)z_order;
		advanceQueue();
	}

	/**
	 * Leaves the slot's fill flag and arc sizes as they were, so it fits types that do not read
	 * them, such as TYPE_LINE, whose width and height hold the line's end point.
	 */
	public static void queuePrimitive(byte type, int px, int py, int width, int height, int pa, int colour, int z_order)
	{
		if( !isVisible(px, py, width, height, pa) )
			return;
		types[writeIndex] = type;
		scrxs1[writeIndex] = (short)px;
		scrys1[writeIndex] = (short)py;
		wids[writeIndex] = (short)width;
		hepp[writeIndex] = (short)height;
		anchors[writeIndex] = pa;
		colors[writeIndex] = colour;
		zorders[writeIndex] = (short)z_order;
		advanceQueue();
	}

	/**
	 * Like queueShape for types that take no arc sizes, such as TYPE_RECT.
	 */
	public static void queueFilledPrimitive(byte type, int px, int py, int width, int height, boolean isFilled, int pa, int colour, int z_order)
	{
		if( !isVisible(px, py, width, height, pa) )
			return;
		types[writeIndex] = type;
		scrxs1[writeIndex] = (short)px;
		scrys1[writeIndex] = (short)py;
		wids[writeIndex] = (short)width;
		hepp[writeIndex] = (short)height;
		anchors[writeIndex] = pa;
		colors[writeIndex] = colour;
		filled[writeIndex] = isFilled;
		zorders[writeIndex] = (short)z_order;
		advanceQueue();
	}

	/**
	 * Queues a whole plain image; img_grp must be below GROUP_SIZE because its size is read
	 * through getImage, which indexes imageCache directly.
	 */
	public static void queueImage(int img_grp, int px, int py, int pa, byte transform, int z_order)
	{
		if( !isVisible(px, py, getImage(img_grp).getWidth(), getImage(img_grp).getHeight(), pa) )
			return;
		imageids[writeIndex] = (short)img_grp;
		scrxs1[writeIndex] = (short)px;
		scrys1[writeIndex] = (short)py;
		srcxs[writeIndex] = 0;
		srcys[writeIndex] = 0;
		srcws[writeIndex] = (short)getImage(img_grp).getWidth();
		srcHs[writeIndex] = (short)getImage(img_grp).getHeight();
		anchors[writeIndex] = pa;
		transforms[writeIndex] = transform;
		zorders[writeIndex] = (short)z_order;
		types[writeIndex] = TYPE_IMAGE;
		advanceQueue();
	}

	/**
	 * Queues a source rectangle of the image; visibility is tested with the rectangle's size
	 * rather than the image's.
	 */
	public static void queueImageRegion(int img_grp, int px, int py, int srcX, int srcY, int srcW, int srcH, int pa, byte transform, int z_order)
	{
		if( !isVisible(px, py, srcW, srcH, pa) )
			return;
		imageids[writeIndex] = (short)img_grp;
		scrxs1[writeIndex] = (short)px;
		scrys1[writeIndex] = (short)py;
		srcxs[writeIndex] = (short)srcX;
		srcys[writeIndex] = (short)srcY;
		srcws[writeIndex] = (short)srcW;
		srcHs[writeIndex] = (short)srcH;
		anchors[writeIndex] = pa;
		transforms[writeIndex] = transform;
		zorders[writeIndex] = (short)z_order;
		types[writeIndex] = TYPE_IMAGE;
		advanceQueue();
	}

	/**
	 * region holds x, y, width and height as unsigned bytes, so each lies in 0..255.
	 */
	public static void queueImageBytes(int img_grp, int px, int py, byte region[], int pa, byte transform, int z_order)
	{
		if( !isVisible(px, py, region[2] & 0xFF, region[3] & 0xFF, pa) )
			return;
		imageids[writeIndex] = (short)img_grp;
		scrxs1[writeIndex] = (short)px;
		scrys1[writeIndex] = (short)py;
		srcxs[writeIndex] = (short)(region[0] & 0xFF);
		srcys[writeIndex] = (short)(region[1] & 0xFF);
		srcws[writeIndex] = (short)(region[2] & 0xFF);
		srcHs[writeIndex] = (short)(region[3] & 0xFF);
		anchors[writeIndex] = pa;
		transforms[writeIndex] = transform;
		zorders[writeIndex] = (short)z_order;
		types[writeIndex] = TYPE_IMAGE;
		advanceQueue();
	}

	/**
	 * Same as queueImageBytes, with the region given as shorts used unchanged; queueImageInts
	 * below narrows int values to short.
	 */
	public static void queueImageShorts(int img_grp, int px, int py, short region[], int pa, byte transform, int z_order)
	{
		if( !isVisible(px, py, region[2], region[3], pa) )
			return;
		imageids[writeIndex] = (short)img_grp;
		scrxs1[writeIndex] = (short)px;
		scrys1[writeIndex] = (short)py;
		srcxs[writeIndex] = region[0];
		srcys[writeIndex] = region[1];
		srcws[writeIndex] = region[2];
		srcHs[writeIndex] = region[3];
		anchors[writeIndex] = pa;
		transforms[writeIndex] = transform;
		zorders[writeIndex] = (short)z_order;
		types[writeIndex] = TYPE_IMAGE;
		advanceQueue();
	}

	public static void queueImageInts(int img_grp, int px, int py, int region[], int pa, byte transform, int z_order)
	{
		if( !isVisible(px, py, region[2], region[3], pa) )
			return;
		imageids[writeIndex] = (short)img_grp;
		scrxs1[writeIndex] = (short)px;
		scrys1[writeIndex] = (short)py;
		srcxs[writeIndex] = (short)region[0];
		srcys[writeIndex] = (short)region[1];
		srcws[writeIndex] = (short)region[2];
		srcHs[writeIndex] = (short)region[3];
		anchors[writeIndex] = pa;
		transforms[writeIndex] = transform;
		zorders[writeIndex] = (short)z_order;
		types[writeIndex] = TYPE_IMAGE;
		advanceQueue();
	}

	/**
	 * Draws the source rectangle n_x, n_y, src_w, src_h of an image at px, py under the given
	 * anchor: the clip is set to the destination rectangle and the whole image is drawn offset so
	 * only that region shows.
	 */
	public static void drawImageAnchored(Graphics g, int img_sys, int px, int py, int n_x, int n_y, int src_w, int src_h, int pa, int transform)
	{
		Image img;
		if( img_sys < GROUP_SIZE )
			img = getImage(img_sys);
		else
			img = getGroupedImage(img_sys);
		
		int trans;
		
		switch(transform)
		{
		// Flipping the whole image moves the region, so its offset is mirrored: with image width
		// 100, a region at x 10 and width 20 starts at 100 - 30 = 70 after the flip.
		case 1:
			trans = DirectGraphics.FLIP_HORIZONTAL;
			n_x = img.getWidth() - (n_x + src_w);
			break;
			
		case 2:
			trans = DirectGraphics.FLIP_VERTICAL;
			n_y = img.getHeight() - (n_y + src_h);
			break;
			
		case 3:
			trans = DirectGraphics.ROTATE_180;
			n_x = img.getWidth() - (n_x + src_w);
			n_y = img.getHeight() - (n_y + src_h);
			break;
			
		default:
			trans = 0;
			break;
		}
		
		DirectGraphics DGraph = DirectUtils.getDirectGraphics(g);		
		// Only these five anchors draw anything; with any other anchor the image is not drawn.
		switch( pa )
		{
			case Graphics.TOP | Graphics.LEFT:
				g.setClip(px, py, src_w, src_h);
				DGraph.drawImage(img, px - n_x, py - n_y, Graphics.LEFT | Graphics.TOP, trans);
				break;

			case Graphics.TOP | Graphics.HCENTER:
				g.setClip(px - (src_w >>> 1), py, src_w, src_h);
				DGraph.drawImage(img, px - n_x - (src_w >>> 1), py - n_y, Graphics.LEFT | Graphics.TOP, trans);
				break;

			case Graphics.HCENTER | Graphics.VCENTER:
				g.setClip(px - (src_w >>> 1), py - (src_h >>> 1), src_w, src_h);
				DGraph.drawImage(img, px - n_x - (src_w >>> 1), py - n_y - (src_h >>> 1), Graphics.LEFT | Graphics.TOP, trans);
				break;

			case Graphics.BOTTOM | Graphics.RIGHT:
				g.setClip(px - src_w, py - src_h, src_w, src_h);
				DGraph.drawImage(img, px - n_x - src_w, py - n_y - src_h, Graphics.LEFT | Graphics.TOP, trans);
				break;

			case Graphics.BOTTOM | Graphics.LEFT:
				g.setClip(px, py - src_h, src_w, src_h);
				DGraph.drawImage(img, px - n_x, py - n_y - src_h, Graphics.LEFT | Graphics.TOP, trans);
				break;
		}
	
		// Restores the full-screen clip for the draws that follow.
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	/**
	 * Records the slot just written and moves to the next one, wrapping to slot 0 after 199.
	 * writeHistory has MAX_ENTRIES slots, so recordCount must be set back before more than that
	 * many entries are queued.
	 */
	private static void advanceQueue()
	{
		writeHistory[recordCount++] = writeIndex;
		writeIndex++;
		if( writeIndex == MAX_ENTRIES )
			writeIndex = 0;
	}

	/**
	 * Draws one queued entry after converting its world position to screen space with the camera
	 * view.
	 */
	public static void drawEntry(Graphics g, int idx)
	{
		int screenX = scrxs1[idx] - Camera.viewX;
		int screenY = scrys1[idx] - Camera.viewY;
		switch(types[idx])
		{
		case TYPE_ROUND_RECT:
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			// Any anchor other than TOP|LEFT is treated as bottom-left: a 30-high rectangle at
			// screen y 100 is drawn from row 70.
			int top = screenY;
			if( anchors[idx] != (Graphics.TOP | Graphics.LEFT) )
				top = screenY - hepp[idx];
			g.setColor(colors[idx]);
			if( filled[idx] )
				g.fillRoundRect(screenX, top, wids[idx], hepp[idx], arcws[idx], arche[idx]);
			else
				g.drawRoundRect(screenX, top, wids[idx], hepp[idx], arcws[idx], arche[idx]);
			break;

		case TYPE_RECT:
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			top = screenY;
			if( anchors[idx] != (Graphics.TOP | Graphics.LEFT) )
				top = screenY - hepp[idx];
			g.setColor(colors[idx]);
			if( filled[idx] )
				g.fillRect(screenX, top, wids[idx], hepp[idx]);
			else
				g.drawRect(screenX, top, wids[idx], hepp[idx]);
			break;

		case TYPE_ARC:
			// Unlike the rectangle cases, arcs and lines draw within whatever clip the previous
			// entry left.
			top = screenY;
			if( anchors[idx] != (Graphics.TOP | Graphics.LEFT) )
				top = screenY - hepp[idx];
			g.setColor(colors[idx]);
			if( filled[idx] )
				g.fillArc(screenX, top, wids[idx], hepp[idx], arcws[idx], arche[idx]);
			else
				g.drawArc(screenX, top, wids[idx], hepp[idx], arcws[idx], arche[idx]);
			break;

		case TYPE_LINE:
			g.setColor(colors[idx]);
			// The end point is taken from wids and hepp as given, without the camera offset.
			g.drawLine(screenX, screenY, wids[idx], hepp[idx]);
			break;

		case TYPE_TEXT:
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(colors[idx]);
			g.drawString(texts[idx], screenX, screenY, anchors[idx]);
			break;

		case TYPE_IMAGE:
			drawImageAnchored(g, imageids[idx], screenX, screenY, srcxs[idx], srcys[idx], srcws[idx], srcHs[idx], anchors[idx], transforms[idx]);
			break;
		}
	}

	/**
	 * Tests one bit, counting from the least significant: pattern 5 (binary 101) has bit 2 set and
	 * bit 1 clear.
	 */
	public static boolean isBitSet(short pattern, byte bit)
	{
		return (pattern >> bit & 1) == 1;
	}

	/**
	 * lx, ly are the rectangle's left edge and bottom edge, matching rectsOverlap.
	 */
	public static boolean boxOverlaps(ScannerState state, int lx, int ly, int w, int h)
	{
		if( rectsOverlap(state.boxX, state.boxBottom, state.boxWidth, state.boxHeight, lx, ly, w, h) )
			return true;
		return false;
	}

	public final static byte LAYER_BACK = 0;
	public final static byte LAYER_MID = 1;
	public final static byte LAYER_FRONT = 2;
	public final static byte LAYER_TOP = 3;

	public final static byte TYPE_ROUND_RECT = 0;
	public final static byte TYPE_RECT = 1;
	public final static byte TYPE_ARC = 2;
	public final static byte TYPE_LINE = 3;
	public final static byte TYPE_TEXT = 4;
	public final static byte TYPE_IMAGE = 5;

	public final static byte CODE_15 = 15;
	public final static byte CODE_14 = 14;
	public final static byte CODE_13 = 13;
	public final static byte CODE_12 = 12;
	public final static byte CODE_11 = 11;
	public final static byte CODE_10 = 10;
	public final static byte CODE_9 = 9;
	public final static byte CODE_8 = 8;
	public final static byte CODE_7 = 7;
	public final static byte CODE_6 = 6;
	public final static byte CODE_5 = 5;
	public final static byte CODE_4 = 4;
	public final static byte CODE_3 = 3;
	public final static byte CODE_2 = 2;
	public final static byte CODE_1 = 1;
	public final static byte CODE_0 = 0;

	public static final int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;
	public static final int ANCHOR_BOTTOM_LEFT = Graphics.BOTTOM | Graphics.LEFT;

	// Image ids, indexes into IMAGE_NAMES
	public static final byte IMG_ARROWHEAD = 0;
	public static final byte IMG_BLOCKHOUSE = 1;
	public static final byte IMG_BLOCKHOUSEGUN = 2;
	public static final byte IMG_BOAT = 3;
	public static final byte IMG_BOOM1 = 4;
	public static final byte IMG_BOOM2 = 5;
	public static final byte IMG_BOX1 = 6;
	public static final byte IMG_BOX2 = 7;
	public static final byte IMG_CAR1 = 8;
	public static final byte IMG_CAR2 = 9;
	public static final byte IMG_CHAIR = 10;
	public static final byte IMG_CHANGEGUN = 11;
	public static final byte IMG_CP = 12;
	public static final byte IMG_DIALOG = 13;
	public static final byte IMG_ENEMY_0 = 14;
	public static final byte IMG_FIREHIT_EFF = 15;
	public static final byte IMG_FLAG1 = 16;
	public static final byte IMG_FLAG2 = 17;
	public static final byte IMG_GRASS1 = 18;
	public static final byte IMG_GRASS2 = 19;
	public static final byte IMG_GRENADE = 20;
	public static final byte IMG_HAND1 = 21;
	public static final byte IMG_HAND2 = 22;
	public static final byte IMG_HOUSE1 = 23;
	public static final byte IMG_HOUSE2 = 24;
	public static final byte IMG_ICON = 25;
	public static final byte IMG_INTERFACE = 26;
	public static final byte IMG_INTERFACE1 = 27;
	public static final byte IMG_INTERFACE2 = 28;
	public static final byte IMG_INTERFACE3 = 29;
	public static final byte IMG_INTERFACE4 = 30;
	public static final byte IMG_INTERFACE5 = 31;
	public static final byte IMG_INTERFACE6 = 32;
	public static final byte IMG_INTERFACE7 = 33;
	public static final byte IMG_ITEM1 = 34;
	public static final byte IMG_ITEM2 = 35;
	public static final byte IMG_ITEM3 = 36;
	public static final byte IMG_JERRICAN = 37;
	public static final byte IMG_LEAF1 = 38;
	public static final byte IMG_LEAF2 = 39;
	public static final byte IMG_LIGHT = 40;
	public static final byte IMG_LOAD = 41;
	public static final byte IMG_LOADBG = 42;
	public static final byte IMG_LOGO = 43;
	public static final byte IMG_MAGAZINE = 44;
	public static final byte IMG_MENU = 45;
	public static final byte IMG_MENUBG = 46;
	public static final byte IMG_MIDMENU = 47;
	public static final byte IMG_MONTERNET = 48;
	public static final byte IMG_NPC = 49;
	public static final byte IMG_NUM = 50;
	public static final byte IMG_OPEN1 = 51;
	public static final byte IMG_OPEN2 = 52;
	public static final byte IMG_OPEN3 = 53;
	public static final byte IMG_OVER = 54;
	public static final byte IMG_PIPING1 = 55;
	public static final byte IMG_PIPING2 = 56;
	public static final byte IMG_PIPING3 = 57;
	public static final byte IMG_PIPING4 = 58;
	public static final byte IMG_PIPINGSHADOW1 = 59;
	public static final byte IMG_PIPINGSHADOW2 = 60;
	public static final byte IMG_PLANE = 61;
	public static final byte IMG_PLANEFIRE = 62;
	public static final byte IMG_POINT = 63;
	public static final byte IMG_ROADBLOCK = 64;
	public static final byte IMG_ROLE = 65;
	public static final byte IMG_ROLE2 = 66;
	public static final byte IMG_ROLEDEAD = 67;
	public static final byte IMG_ROLEFIRE = 68;
	public static final byte IMG_ROLEFIRE2 = 69;
	public static final byte IMG_ROLEFIRE2_EFF = 70;
	public static final byte IMG_ROLEFIRE_EFF = 71;
	public static final byte IMG_ROLESTOP = 72;
	public static final byte IMG_ROOFCORNER = 73;
	public static final byte IMG_ROOFTOP = 74;
	public static final byte IMG_SEASIDE = 75;
	public static final byte IMG_SELECT = 76;
	public static final byte IMG_SP = 77;
	public static final byte IMG_TANK = 78;
	public static final byte IMG_TENT = 79;
	public static final byte IMG_TNT = 80;
	public static final byte IMG_TREE = 81;
	public static final byte IMG_TREE2 = 82;
	public static final byte IMG_WIRE1 = 83;
	public static final byte IMG_WIRE2 = 84;
	// Aliases that load the role sprites with a recoloured palette
	public static final byte IMG_ROLE_ALT = 85;
	public static final byte IMG_ROLE2_ALT = 86;
	public static final byte IMG_ROLESTOP_ALT = 87;
	public static final byte IMG_ROLEDEAD_ALT = 88;
	public static final byte IMG_FAN = 89;
	public static final byte IMG_WIN = 90;
	public static final byte IMG_HAND3 = 91;

	/**
	 * Plain images indexed by id, filled on first use by getImage and emptied by clearImage.
	 */
	private static Image[] imageCache;
	private static Image[] scaledImageCache;
	/**
	 * Image groups indexed by group number 0..9; grouped id g maps to imageGroups[g / 200][g %
	 * 200].
	 */
	private static Image[][] imageGroups;

	/**
	 * Resource names by image id; their order must match the IMG_ constants, and the four
	 * alternate ids repeat base names because getImage loads them through their base id.
	 */
	public static final String[] IMAGE_NAMES = new String[]
	{
			"arrowhead",
			"blockhouse",
			"blockhousegun",
			"boat",
			"boom1",
			"boom2",
			"box1",
			"box2",
			"car1",
			"car2",
			"chair",
			"changegun",
			"cp",
			"dialog",
			"enemy_0",
			"firehitEff",
			"flag1",
			"flag2",
			"grass1",
			"grass2",
			"grenade",
			"hand1",
			"hand2",
			"house1",
			"house2",
			"icon",
			"interface",
			"interface1",
			"interface2",
			"interface3",
			"interface4",
			"interface5",
			"interface6",
			"interface7",
			"item1",
			"item2",
			"item3",
			"jerrican",
			"leaf1",
			"leaf2",
			"light",
			"load",
			"loadbg",
			"logo",
			"magazine",
			"menu",
			"menubg",
			"midmenu",
			"monternet",
			"npc",
			"num",
			"open1",
			"open2",
			"open3",
			"over",
			"piping1",
			"piping2",
			"piping3",
			"piping4",
			"pipingshadow1",
			"pipingshadow2",
			"plane",
			"planefire",
			"point",
			"roadblock",
			"role",
			"role2",
			"roledead",
			"rolefire",
			"rolefire2",
			"rolefire2Eff",
			"rolefireEff",
			"rolestop",
			"roofcorner",
			"rooftop",
			"seaside",
			"select",
			"sp",
			"tank",
			"tent",
			"tnt",
			"tree",
			"tree2",
			"wire1",
			"wire2",
			"role",
			"role2",
			"rolestop",
			"roledead",
			"fan",
			"win",
			"hand3"
	};

	/**
	 * Fixed screen size used for clipping and for view culling.
	 */
	private static final int SCREEN_WIDTH = 176;
	private static final int SCREEN_HEIGHT = 208;

	static {
		// Allocates the caches and every queue array with MAX_ENTRIES slots; the queue starts
		// empty at slot 0.
		imageCache = new Image[IMAGE_NAMES.length];
		scaledImageCache = new Image[IMAGE_NAMES.length];
		imageGroups = new Image[10][];
		writeIndex = 0;
		writeHistory = new int[MAX_ENTRIES];
		recordCount = 0;
		srcxs = new short[MAX_ENTRIES];
		srcys = new short[MAX_ENTRIES];
		srcws = new short[MAX_ENTRIES];
		srcHs = new short[MAX_ENTRIES];
		scrxs1 = new short[MAX_ENTRIES];
		scrys1 = new short[MAX_ENTRIES];
		wids = new short[MAX_ENTRIES];
		hepp = new short[MAX_ENTRIES];
		arcws = new short[MAX_ENTRIES];
		arche = new short[MAX_ENTRIES];
		zorders = new short[MAX_ENTRIES];
		imageids = new short[MAX_ENTRIES];
		anchors = new int[MAX_ENTRIES];
		transforms = new byte[MAX_ENTRIES];
		filled = new boolean[MAX_ENTRIES];
		colors = new int[MAX_ENTRIES];
		texts = new String[MAX_ENTRIES];
		types = new byte[MAX_ENTRIES];
	}
}
