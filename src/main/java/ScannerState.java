/**
 * Declares abstract shared state: two groups of byte code constants, public mutable int, short and
 * byte fields, one byte array and four abstract operations that subclasses implement. Every field
 * is public and non-final, so any holder of an instance can read or change it directly.
 */
public abstract class ScannerState {
  /**
   * Kind codes run from 0 to 7 with no gaps.
   */
  public static final byte KIND_NULL = 0;
  public static final byte KIND_PLAYER = 1;
  public static final byte KIND_SOLDIER = 2;
  public static final byte KIND_DRUM = 3;
  public static final byte KIND_DEPOT = 4;
  public static final byte KIND_PRISONER = 5;
  public static final byte KIND_SIX = 6;
  public static final byte KIND_SEVEN = 7;
  /**
   * Tag codes have gaps: 6, 7, 12 through 18, 21 and 22 are not defined.
   */
  public static final byte TAG_ZERO = 0;
  public static final byte TAG_ONE = 1;
  public static final byte TAG_TWO = 2;
  public static final byte TAG_THREE = 3;
  public static final byte TAG_FOUR = 4;
  public static final byte TAG_FIVE = 5;
  public static final byte TAG_EIGHT = 8;
  public static final byte TAG_STAND = 9;
  public static final byte TAG_FIRE = 10;
  public static final byte TAG_DEAD = 11;
  public static final byte TAG_NINETEEN = 19;
  public static final byte TAG_TWENTY = 20;
  public static final byte TAG_WALK = 23;
  public byte currentByte;
  public byte lastByte;
  public int startIndex;
  public int endIndex;
  public int cursor;
  public int boxX;
  public int boxBottom;
  public int voidCount;
  public int nullCount;
  public int depth;
  public int boxWidth;
  public int boxHeight;
  public int offset;
  public int position;
  public int jumpTarget;
  public int charCount;
  public int byteCount;
  public int tryDepth;
  public int caseIndex;
  public int digitCount;
  public short shortA;
  public short shortB;
  public short shortC;
  public short shortD;
  public short doCount;
  public short newCount;
  public short longValue;
  public short shortH;
  public short shortK;
  public short shortE;
  public byte flagG;
  public byte flagN;
  public byte elseFlag;
  public byte flagF;
  public int total;
  /**
   * No array is allocated here, so this stays null until something assigns it.
   */
  public byte[] buffer;
  public byte marker;

  public abstract void reset();

  public abstract void advance();

  /**
   * Takes a byte, so any constant above can be passed without a cast.
   */
  public abstract void setState(byte code);

  public abstract void setMode(byte mode);
}
