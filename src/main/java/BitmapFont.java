import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from glyphs cut out of PNG sheets. Rows 0 and 1 hold Cyrillic capitals and small
 * letters, rows 2 and 3 Latin capitals and small letters, row 4 digits, row 5 punctuation, and
 * slot 6 an alternate set of digits.
 */
public final class BitmapFont {

    private Image glyphImages[][];

    private int glyphWidths[][];

    private static int rowHeights[] = {15, 14, 13, 14, 11, 14};   //heights of glyph images in each row
    /**
     * Each count must equal the length of the matching glyphWidths row, since loading cuts exactly
     * this many slices. Rows 0 and 1 hold 33 because Ё and ё sit after the 32 contiguous letters.
     */
    private int rowGlyphCounts[] = {33, 33, 26, 26, 10, 30};
    /**
     * Added to the draw y of each glyph in the row, so shorter glyph images sit lower on the line.
     */
    private int rowBaselines[] = {0, 1, 2, 1, 2, 1};
    /**
     * A space advances 4 px plus the usual 1 px gap, 5 px in all. Unmapped characters advance the
     * same.
     */
    private int spaceWidth = 4;
    private int lineHeight = 15;
    /**
     * These three fields are outputs of selectGlyph and are overwritten on every call, so read
     * them right after it.
     */
    private int rowIndex;
    private int glyphIndex;
    private int styleOffset;
    private char spaceChar = ' ';
    private int maxWidth;
    private boolean wrapEnabled = true;
    private String basePath;

    public BitmapFont(String path) {
        this.basePath = path;
        this.loadGlyphs();
    }

    /**
     * After this call drawText puts each string on one line with no width check. The argument has
     * no effect.
     */
    protected final void disableWrap(boolean disable) {
        this.wrapEnabled = false;
    }

    /**
     * Sets the wrap width to 128 px in place of the 240 px set at load. The argument has no
     * effect.
     */
    protected final void resetWidth(int val) {
        this.maxWidth = 128;
    }

    protected final int getLineHeight() {
        return this.lineHeight;
    }

    /**
     * Sums each glyph width plus a 1 px gap, trailing gap included. For "Hi", H is 10 and i is 4,
     * so the width is 11 + 5 = 16.
     */
    protected final int measureWidth(String str) {
        int strWidth = 0;
        for (int i = 0; i < str.length(); i++) {
            //get index of character
            this.selectGlyph(str.charAt(i), false);
            //move text x position using glyph width
            if (this.glyphIndex == -1) {
                strWidth += this.spaceWidth + 1;
            } else {
                strWidth += this.glyphWidths[this.rowIndex][this.glyphIndex] + 1;
            }
        }
        return strWidth;
    }

    /**
     * Loads basePath + "1.png" to "6.png" for rows 0 to 5 and "7.png" for the alternate digits,
     * and leaves rowIndex at 4.
     */
    private void loadGlyphs() {
        this.maxWidth = 240;
        this.rowIndex = 0;
        this.glyphIndex = 0;
        this.styleOffset = 0;
        // Seven image rows but only six width rows, because slot 6 reuses the digit widths of row
        // 4.
        this.glyphImages = new Image[7][];

        this.glyphWidths = new int[6][];

        int row0[] = {
            9, 9, 9, 9, 11, 8, 14, 8, 10,
            10, 9, 11, 11, 10, 11, 10, 9, 9,
            10, 9, 12, 9, 11, 9, 14, 15, 12,
            13, 9, 9, 15, 10, 8
        };
        glyphWidths[0] = row0;

        int row1[] = {
            8, 8, 8, 7, 10, 8, 12, 7, 8,
            8, 8, 9, 9, 8, 8, 8, 8, 8,
            8, 8, 12, 8, 9, 8, 12, 13, 10,
            11, 8, 7, 12, 8, 8
        };
        glyphWidths[1] = row1;

        int row2[] = {9, 9, 9, 10, 8, 8, 10, 10, 6,
            7, 9, 8, 11, 10, 11, 9, 11, 10,
            9, 8, 10, 9, 14, 9, 10, 8
        };
        glyphWidths[2] = row2;

        int row3[] = {
            8, 8, 8, 8, 8, 7, 8, 8, 4, 6,
            8, 4, 12, 8, 8, 8, 8, 7, 7, 7,
            8, 8, 12, 8, 8, 7
        };
        glyphWidths[3] = row3;

        int row4[] = {9, 8, 9, 9, 9, 9, 9, 9, 9, 9};
        glyphWidths[4] = row4;

        int row5[] = {5, 4, 12, 10, 9, 15, 10, 10, 7, 6,
            6, 6, 9, 4, 4, 7, 4, 4, 4, 6,
            6, 8, 8, 8, 8, 9, 9, 7, 7, 7};
        glyphWidths[5] = row5;

        int glyphCount;
        int rowX;
        Image sheet = null;
        int glyphWidth;

        for (this.rowIndex = 0; this.rowIndex < 6; this.rowIndex++) {
            glyphCount = this.rowGlyphCounts[this.rowIndex];
            this.glyphImages[this.rowIndex] = new Image[glyphCount];
            // Slices sit side by side with no gap, so each starts where the last ended. In row 4
            // the third digit starts at 9 + 8 = 17.
            rowX = 0;

            sheet = GameUtil.loadImage(this.basePath + String.valueOf(this.rowIndex + 1) + ".png");
            for (int i = 0; i < glyphCount; i++) {
                glyphWidth = this.glyphWidths[this.rowIndex][i];
                // The slice height comes from rowHeights, so each sheet must be at least that
                // tall and at least as wide as its widths summed, or createImage throws.
                this.glyphImages[this.rowIndex][i] = Image.createImage(sheet, rowX, 0, glyphWidth, this.rowHeights[this.rowIndex], 0);
                rowX += glyphWidth;
            }
        }

        //add numbers
        this.rowIndex = 4;
        glyphCount = this.rowGlyphCounts[this.rowIndex];
        this.glyphImages[6] = new Image[glyphCount];
        rowX = 0;

        sheet = GameUtil.loadImage(this.basePath + "7.png");
        for (int i = 0; i < glyphCount; i++) {
            glyphWidth = this.glyphWidths[this.rowIndex][i];
            this.glyphImages[6][i] = Image.createImage(sheet, rowX, 0, glyphWidth, this.rowHeights[this.rowIndex], 0);
            rowX += glyphWidth;
        }

        System.gc();
    }

    /**
     * Maps a character to rowIndex and glyphIndex. The defaults, row 5 and index -1, make any
     * unmapped character act as a space. The ranges below do not overlap, so at most one check
     * matches.
     */
    private void selectGlyph(char ch, boolean alternateDigits) {
        this.styleOffset = 0;
        this.glyphIndex = -1;
        this.rowIndex = 5;

        if (ch == ' ') { //space
            this.glyphIndex = -1;
        }
        if (ch == '`') { //`
            this.glyphIndex = 0;
        }
        if (ch == '!') { //!
            this.glyphIndex = 1;
        }
        if (ch == '@') { //@
            this.glyphIndex = 2;
        }
        if (ch == '#') { //#
            this.glyphIndex = 3;
        }
        if (ch == '$') { //$
            this.glyphIndex = 4;
        }
        if (ch == '%') { //%
            this.glyphIndex = 5;
        }
        if (ch == '^') {  //^
            this.glyphIndex = 6;
        }
        if (ch == '&') {
            this.glyphIndex = 7;
        }
        if (ch == '*') { //*
            this.glyphIndex = 8;
        }
        if (ch == '(') { //(
            this.glyphIndex = 9;
        }
        if (ch == ')') {  //)

            this.glyphIndex = 10;
        }
        // The en dash shares the hyphen glyph.
        if (ch == '-' || ch == '\u2013') {   //-
            this.glyphIndex = 11;
        }
        if (ch == '+') { //+
            this.glyphIndex = 12;
        }
        if (ch == ',') { //,
            this.glyphIndex = 13;
        }
        if (ch == '.') { //.
            this.glyphIndex = 14;
        }
        if (ch == '"') { // "
            this.glyphIndex = 15;
        }
        if (ch == '\'') {  // '
            this.glyphIndex = 16;
        }
        if (ch == ';') { //;
            this.glyphIndex = 17;
        }
        if (ch == ':') { //:
            this.glyphIndex = 18;
        }
        if (ch == '[') { //[
            this.glyphIndex = 19;
        }
        if (ch == ']') { //]
            this.glyphIndex = 20;
        }
        if (ch == '{') { //{
            this.glyphIndex = 21;
        }
        if (ch == '}') { //}
            this.glyphIndex = 22;
        }
        if (ch == '/') { ///
            this.glyphIndex = 23;
        }
        if (ch == '\\') { //\
            this.glyphIndex = 24;
        }
        if (ch == '<') { //<
            this.glyphIndex = 25;
        }
        if (ch == '>') { //>
            this.glyphIndex = 26;
        }
        if (ch == '?') {  //?
            this.glyphIndex = 27;
        }
        if (ch == '=') {  //=
            this.glyphIndex = 28;
        }
        if (ch == '_') {  //_
            this.glyphIndex = 29;
        }

        //upper case cyrillic
        if (ch >= '\u0410' && ch <= '\u042f') {
            // А to Я are 32 contiguous code points, giving indexes 0 to 31. For example, Б
            // (U+0411) gives 1.
            this.glyphIndex = ch - '\u0410';
            this.rowIndex = 0;
        }

        //lower case cyrillic
        if (ch >= '\u0430' && ch <= '\u044f') {
            this.glyphIndex = ch - '\u0430';
            this.rowIndex = 1;
        }

        //upper case latin
        if (ch >= 'A' && ch <= 'Z') {
            this.glyphIndex = ch - 'A';
            this.rowIndex = 2;
        }

        //lower case latin
        if (ch >= 'a' && ch <= 'z') {
            this.glyphIndex = ch - 'a';
            this.rowIndex = 3;
        }

        //cyrillic letter yo
        if (ch == '\u0401') {
            // Ё lies outside the А to Я block, so it takes the spare index 32. ё does the same in
            // row 1.
            this.glyphIndex = 32;
            this.rowIndex = 0;
        }
        if (ch == '\u0451') {
            this.glyphIndex = 32;
            this.rowIndex = 1;
        }

        //numbers
        if (ch >= '0' && ch <= '9') {
            this.glyphIndex = ch - '0';
            this.rowIndex = 4;
        }

        // Only digits have an alternate style. An offset of 2 moves row 4 to slot 6 when drawing,
        // while widths still come from row 4.
        if (alternateDigits) {
            if (this.rowIndex == 4) {
                this.styleOffset = 2;
            }
        }
    }

    /**
     * alignX is 0 left, 1 center, 2 right; alignY is 0 top, 1 center, 2 bottom. Wrapped lines are
     * drawn 15 px apart.
     */
    public final void drawText(Graphics gr, String str, int x, int y, int alignX, int alignY, boolean alternateDigits) {
        if (str == null) {
            return;
        }
        if (str.trim().equals("")) {
            return;
        }
        try {
            int strWidth = 0;
            int spaceX = 0;
            int spaceY = 0;
            int lineY = 0;
            int alignCorrect = 0;

            //align y
            if (alignY == 1) { //center
                // Integer division turns 15 / 2 into 7, so centered text starts 7 px above y.
                spaceY = -this.lineHeight / 2;
            }
            if (alignY == 2) { //bottom
                spaceY = -this.lineHeight;
            }

            //align x
            if (alignX == 0) {  //left
                // spaceX stays 0 for center and right alignment, so only left-aligned text counts
                // its x against the wrap width.
                spaceX = x;
            }

            int endIndex = -1;
            int startIndex = 0;
            String msgWidthStr;

            //make text one line if wrapping is disabled
            int i;

            // Starting i at the last character makes the outer loop run once, and setting endIndex
            // to the length makes the whole string one line.
            if (!this.wrapEnabled) {
                i = str.length() - 1;
                strWidth = this.maxWidth;
                endIndex = str.length();
            } else {
                i = 0;
                strWidth = 0;
            }

            for (; i < str.length(); i++) {
                //measure line until exceeding width
                if (this.wrapEnabled) {
                    do {
                        //save index of space
                        if (str.charAt(i) == this.spaceChar) {
                            // The latest space seen is where the line will break.
                            endIndex = i;
                        }

                        //get index of character
                        this.selectGlyph(str.charAt(i), false);

                        //move text x position using glyph width
                        if (this.glyphIndex == -1) {
                            strWidth += this.spaceWidth + 1;
                        } else {
                            strWidth += this.glyphWidths[this.rowIndex][this.glyphIndex] + 1;
                        }

                        //stop when max width is exceeded
                        if (strWidth + spaceX > this.maxWidth) {
                            //no space found in this line so break it here
                            if (endIndex == startIndex - 1) {
                                endIndex = i;
                            }
                            break;
                        }

                        //if end of text reached then stop
                        if (i == str.length() - 1) {
                            endIndex = str.length();
                            break;
                        }

                        //move to next index
                        i += 1;
                    } while (true);

                }

                msgWidthStr = str.substring(startIndex, endIndex);

                // The +1 skips the character the line broke at, a space or, in a word wider than
                // the line, the one that did not fit, and the loop's i++ resumes after it.
                startIndex = endIndex + 1;

                i = endIndex;

                strWidth = 0;

                //align x
                if (alignX == 1) { //center
                    // Centered lines shift left by half their measured width, so a 40 px line
                    // starts at x - 20.
                    alignCorrect = -this.measureWidth(msgWidthStr) / 2;
                }
                if (alignX == 2) { //right
                    alignCorrect = -this.measureWidth(msgWidthStr);
                }

                //reset x position
                int textX = x + alignCorrect;

                //draw glyphs
                for (int j = 0; j < msgWidthStr.length(); j++) {
                    //get index of character
                    this.selectGlyph(msgWidthStr.charAt(j), alternateDigits);

                    //move text x position using glyph width
                    if (this.glyphIndex == -1) {
                        textX += this.spaceWidth + 1;
                    } else {
                        //draw glyph if it isn't space
                        lineY = y + spaceY + this.rowBaselines[this.rowIndex];

                        // styleOffset picks the alternate digit images, but the advance below
                        // still uses row 4 widths, so both digit sets must keep the same widths.
                        gr.drawImage(this.glyphImages[this.rowIndex + this.styleOffset][this.glyphIndex], textX, lineY, 0);

                        //move text x position using glyph width
                        textX += this.glyphWidths[this.rowIndex][this.glyphIndex] + 1;

                    }

                }

                y += this.lineHeight;
            }

        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    //function to wrap text in text box
    protected final String[] wrapText(String str, boolean alternateDigits) {
        String[] lineArray = null;
        try {
            int strWidth = 0;
            int i;
            int endIndex = -1;
            int prevEndIndex = -1;
            int startIndex = 0;
            int lineNum = 0;

            //get number of lines text needs
            for (i = 0; i < str.length(); i++) {
                //measure line until exceeding width
                while (true) {
                    //save index of space
                    if (str.charAt(i) == this.spaceChar) {
                        endIndex = i;
                    }

                    //get index of character
                    this.selectGlyph(str.charAt(i), false);

                    //move text x position using glyph width
                    if (this.glyphIndex == -1) { //space
                        strWidth += this.spaceWidth + 1;
                    } else {
                        strWidth += this.glyphWidths[this.rowIndex][this.glyphIndex] + 1;
                    }

                    //if end of text reached then stop
                    if (i == str.length() - 1) {
                        endIndex = str.length();
                        break;
                    }

                    //move to next index while max width is not exceeded
                    if (strWidth <= this.maxWidth) {
                        i += 1;
                        continue;
                    }

                    //no space found in this line so break it here
                    if (endIndex == prevEndIndex) {
                        endIndex = i;
                    }
                    break;
                }

                i = endIndex;
                prevEndIndex = endIndex;
                //reset measurement width
                strWidth = 0;
                //increase number of lines
                lineNum += 1;
            }

            lineArray = new String[lineNum];
            startIndex = 0;
            endIndex = -1;
            lineNum = 0;
            strWidth = 0;
            for (i = 0; i < str.length();
                    i++) {
                //measure line until exceeding width
                while (true) {
                    //save index of space
                    if (str.charAt(i) == this.spaceChar) {
                        endIndex = i;
                    }

                    //get index of character
                    this.selectGlyph(str.charAt(i), false);

                    //move text x position using glyph width
                    if (this.glyphIndex == -1) { //space
                        strWidth += this.spaceWidth + 1;
                    } else {
                        strWidth += this.glyphWidths[this.rowIndex][this.glyphIndex] + 1;
                    }

                    //if end of text reached then stop
                    if (i == str.length() - 1) {
                        endIndex = str.length();
                        break;
                    }

                    //move to next index while max width is not exceeded
                    if (strWidth <= this.maxWidth) {
                        i += 1;
                        continue;
                    }

                    //no space found in this line so break it here
                    if (endIndex == startIndex - 1) {
                        endIndex = i;
                    }
                    break;
                }

                lineArray[lineNum] = str.substring(startIndex, endIndex);
                //move starting index
                startIndex = endIndex + 1;
                i = endIndex;
                //reset measurement width
                strWidth = 0;
                //increase number of lines
                lineNum += 1;

            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        return lineArray;
    }
}
