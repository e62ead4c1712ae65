/*
 * Chooses a low-cost bit encoding for a byte array by searching over encoder states. encode walks
 * the bytes once, expanding every live EdgeState into the candidates that could emit the current
 * byte: a latch or shift into a mode of CHAR_MODE_TABLE, or a binary shift. It then prunes any
 * candidate that another candidate dominates. A two-byte pair such as ". " is handled as one step
 * through expandShifts. The cheapest surviving state renders the bits for the whole data array.
 */
package gedi;

import com.google.zxing.common.BitArray;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

public final class Pdf417HighLevelEncoder {

  /**
   * Held as given, not copied; encode and addEdges read it by index and toBits receives it whole,
   * so it must not change while encode runs.
   */
  private final byte[] data;

  public Pdf417HighLevelEncoder(byte[] data) {
    this.data = data;
  }

  public BitArray encode() {
    EdgeState initialState = EdgeState.INITIAL_STATE;
    Collection<EdgeState> stateSet = Collections.singletonList(initialState);
    int index = 0;
    for (int length = data.length; index < length; index++) {
      int shiftMode = 0;
      byte current = data[index];
      // A 0 past the end means the last byte can never start a pair.
      byte next = index + 1 < length ? data[index + 1] : 0;
      // Only four two-byte pairs get a shift code: carriage return followed by line feed (2), and
      // '.', ',' or ':' followed by a space (3, 4, 5); every other byte goes through expandEdges.
      switch (current) {
        case '\r':
          shiftMode = next == '\n' ? 2 : 0;
          break;
        case '.':
          shiftMode = next == ' ' ? 3 : 0;
          break;
        case ',':
          shiftMode = next == ' ' ? 4 : 0;
          break;
        case ':':
          shiftMode = next == ' ' ? 5 : 0;
          break;
        default:
          break;
      }
      if (shiftMode > 0) {
        stateSet = expandShifts(stateSet, index, shiftMode);
        // Skips the pair's second byte, which the shift edges already cover. For example, in "a,
        // b" the ',' at index 1 pairs with the space at index 2, so the next byte read is 'b' at
        // index 3.
        index++;
      } else {
        stateSet=expandEdges(stateSet, index);
      }
    }

    // Picks the state with the lowest getCost; with empty data the loop never runs, and the
    // initial state alone is rendered.
    return Collections.min(stateSet, new Comparator<EdgeState>() {

      @Override
      public int compare(EdgeState x, EdgeState x1) {
        return x.getCost() - x1.getCost();
      }
    }).toBits(data);
  }

  /**
   * Five rows of five entries; each off-diagonal entry packs one number shifted into the upper 16
   * bits and another in the lower 16 bits, and the diagonal is 0.
   */
  static final int[][] LATCH_TABLE = new int[][] {
    new int[] {
      0,
      (5 << 16) + 28,
      (5 << 16) + 30,
      (5 << 16) + 29,
      (10 << 16) + 958
    },
    new int[] {
      (9 << 16) + 494,
      0,
      (5 << 16) + 30,
      (5 << 16) + 29,
      (10 << 16) + 958
    },
    new int[] {
      (4 << 16) + 14,
      (9 << 16) + 476,
      0,
      (9 << 16) + 477,
      (14 << 16) + 15294
    },
    new int[] {
      (5 << 16) + 29,
      (5 << 16) + 28,
      (10 << 16) + 958,
      0,
      (5 << 16) + 30
    },
    new int[] {
      (5 << 16) + 31,
      (10 << 16) + 1020,
      (10 << 16) + 1022,
      (10 << 16) + 1021,
      0
    }
  };

  /**
   * Entry [from][to] is -1 wherever addEdges may not shift; the block below opens shifts from
   * modes 0 to 3 into mode 4, and from modes 1 and 2 into mode 0.
   */
  static final int[][] SHIFT_TABLE = new int[6][6];

  static {
    for (int[] table : SHIFT_TABLE) {
      Arrays.fill(table, -1);
    }

    SHIFT_TABLE[0][4] = 0;
    SHIFT_TABLE[1][4] = 0;
    SHIFT_TABLE[1][0] = 28;
    SHIFT_TABLE[3][4] = 0;
    SHIFT_TABLE[2][4] = 0;
    SHIFT_TABLE[2][0] = 15;
  }

  /**
   * One row per mode (0 UPPER to 4 PUNCT, in MODE_NAMES order) and one column per byte value. A 0
   * means the byte has no code in that mode; any other value is its code there. For example, 'C'
   * in row 0 is 'C' - 'A' + 2 = 4.
   */
  private static final int[][] CHAR_MODE_TABLE = new int[5][256];

  static {
    // Construct a table for quick lookups
    CHAR_MODE_TABLE[0][' '] = 1;
    for (int c = 'A'; c <= 'Z'; c++) {
      CHAR_MODE_TABLE[0][c] = c - 'A' + 2;
    }
    CHAR_MODE_TABLE[1][' '] = 1;
    for (int c = 'a'; c <= 'z'; c++) {
      CHAR_MODE_TABLE[1][c] = c - 'a' + 2;
    }
    CHAR_MODE_TABLE[2][' '] = 1;
    for (int c = '0'; c <= '9'; c++) {
      CHAR_MODE_TABLE[2][c] = c - '0' + 2;
    }
    CHAR_MODE_TABLE[2][','] = 12;
    CHAR_MODE_TABLE[2]['.'] = 13;
    // Mixed codes are positions in this list; '\0' lands at position 0 and so counts as not
    // encodable.
    int[] mixedTable = {
      '\0', ' ', '\1', '\2', '\3', '\4', '\5', '\6', '\7', '\b', '\t', '\n',
      '\13', '\f', '\r', '\033', '\034', '\035', '\036', '\037', '@', '\\',
      '^', '_', '`', '|', '~', '\177'
    };
    for (int i = 0; i < mixedTable.length; i++) {
      CHAR_MODE_TABLE[3][mixedTable[i]] = i;
    }
    int[] punctTable = {
      '\0', '\r', '\0', '\0', '\0', '\0', '!', '\'', '#', '$', '%', '&', '\'', '(', ')',
      '*', '+', ',', '-', '.', '/', ':', ';', '<', '=', '>', '?', '[', ']', '{', '}'
    };
    for (int i = 0; i < punctTable.length; i++) {
      // Zero slots are skipped so the placeholder entries don't claim byte 0.
      if (punctTable[i] > 0) {
        CHAR_MODE_TABLE[4][punctTable[i]] = i;
      }
    }
  }

  static final String[] MODE_NAMES = new String[] {
    "UPPER", "LOWER", "DIGIT", "MIXED", "PUNCT"
  };

  /**
   * Every current state adds its successors for this one byte, and pruneEdges then cuts the list,
   * so the state set only keeps candidates that are not dominated.
   */
  private Collection<EdgeState> expandEdges(Iterable<EdgeState> states, int value) {
    Collection<EdgeState> newStates = new LinkedList<>();
    for (EdgeState edge : states) {
      addEdges(edge, value, newStates);
    }
    return pruneEdges(newStates);
  }

  private void addEdges(EdgeState edge, int idx, Collection<EdgeState> edges) {
    char ch = (char) (data[idx] & 0xff);
    boolean canStayHere = CHAR_MODE_TABLE[edge.getMode()][ch] > 0;
    EdgeState assumeTermination = null;
    for (int mode = 0; mode <= 4; mode++) {
      int charInCurrentTable = CHAR_MODE_TABLE[mode][ch];
      if (charInCurrentTable > 0) {
        // atIndex runs at most once per state, and only when some mode can hold the byte.
        if (assumeTermination == null) {
          assumeTermination = edge.atIndex(idx);
        }
        // When the current mode lacks the byte, a latch to every mode that holds it is added.
        // Otherwise only staying put or latching to DIGIT is tried. For example, 'x' is absent in
        // UPPER, so a latch to LOWER with code 'x' - 'a' + 2 = 25 is added, and no shift, since
        // SHIFT_TABLE[0][1] is -1.
        if (!canStayHere || mode == edge.getMode() || mode == 2) {
          edges.add(assumeTermination.latchTo(mode, charInCurrentTable));
        }
        if (!canStayHere && SHIFT_TABLE[edge.getMode()][mode] >= 0) {
          edges.add(assumeTermination.shiftTo(mode, charInCurrentTable));
        }
      }
    }
    // Adds a binary-shift successor when the state's shift count is already positive or the
    // current mode has no code for the byte.
    if (edge.getShiftCount() > 0 || CHAR_MODE_TABLE[edge.getMode()][ch] == 0) {
      edges.add(edge.binaryShift(idx));
    }
  }

  private static Collection<EdgeState> expandShifts(
      Iterable<EdgeState> states, int index, int shiftMode) {
    Collection<EdgeState> newStates = new LinkedList<>();

    for (EdgeState state : states) {
      addShiftEdges(state, index, shiftMode, newStates);
    }
    return pruneEdges(newStates);
  }

  private static void addShiftEdges(EdgeState edge, int index, int shiftMode, Collection<EdgeState> edges) {
    EdgeState assumeTermination = edge.atIndex(index);
    // A latch into PUNCT with the pair code is always offered; a shift is added only when the
    // state is not already in PUNCT.
    edges.add(assumeTermination.latchTo(4, shiftMode));

    if (edge.getMode() != 4) {
      edges.add(assumeTermination.shiftTo(4, shiftMode));
    }
    if (shiftMode == 3 || shiftMode == 4) {
      // For ". " and ", " DIGIT is tried too, since it holds both characters: 16 - 3 = 13 is
      // DIGIT's '.' and 16 - 4 = 12 is its ','. The second latchTo writes the space as DIGIT code
      // 1.
      edges.add(assumeTermination.latchTo(2, 16 - shiftMode).latchTo(2, 1));
    }
    if (edge.getShiftCount() > 0) {
      // When a binary shift is already running, both bytes of the pair are extended as binary.
      edges.add(edge.binaryShift(index).binaryShift(index + 1));
    }
  }

  /**
   * Keeps a candidate only if no kept state dominates it, and drops kept states that it dominates.
   * When two states dominate each other, the one met first survives.
   */
  private static Collection<EdgeState> pruneEdges(Iterable<EdgeState> edges) {
    Collection<EdgeState> winners = new LinkedList<>();
    for (EdgeState edge : edges) {
      boolean retain = true;

      for (Iterator<EdgeState> iter2 = winners.iterator(); iter2.hasNext(); ) {
        EdgeState testEdge = iter2.next();
        if (testEdge.dominates(edge)) {
          retain = false;
          break;
        }
        if (edge.dominates(testEdge)) {
          iter2.remove();
        }
      }

      if (retain) {
        winners.add(edge);
      }
    }

    return winners;
  }

}
