/**
 * The program's texts as glyph codes (a-z 190..215, space 151), stored in the order the font lays
 * them, right to left: the last letter first.
 */
public final class Strings {
    // not found
    static final int[] notFoundText = { 193, 203, 210, 204, 195, 151, 209, 204, 203 };

    // select start
    static final int[] startSelectText = { 209, 207, 190, 209, 208, 151, 209, 192, 194, 201, 194, 208 };

    // select end
    static final int[] endSelectText = { 193, 203, 194, 151, 209, 192, 194, 201, 194, 208 };

    // select, search, font size, refresh, options, save
    static final int[][] menuLabels = {
            { 209, 192, 194, 201, 194, 208 },
            { 197, 192, 207, 190, 194, 208 },
            { 194, 215, 198, 208, 151, 209, 203, 204, 195 },
            { 197, 208, 194, 207, 195, 194, 207 },
            { 208, 203, 204, 198, 209, 205, 204 },
            { 194, 211, 190, 208 } };

    // continue, contents, exit
    static final int[][] mainMenuLabels = {
            { 194, 210, 203, 198, 209, 203, 204, 192 },
            { 208, 209, 203, 194, 209, 203, 204, 192 },
            { 209, 198, 213, 194 } };

    // menu
    static final int[] menuLabel = { 210, 203, 194, 202 };

    // ok
    static final int[] okLabel = { 200, 204 };

    // next
    static final int[] nextLabel = { 209, 213, 194, 203 };

    // back
    static final int[] backLabel = { 200, 192, 190, 191 };
}
