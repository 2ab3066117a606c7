/**
 * One entry of a contents list: its title codes, its value and its kind (0 a chapter, 1 a
 * sub-list).
 */
public final class PageEntry {
    int[] codes;

    int value;

    int kind;

    /**
     * codeCount fixes the length of codes; the new array starts filled with zeros.
     */
    public PageEntry(int codeCount) {
        this.codes = new int[codeCount];
    }
}
