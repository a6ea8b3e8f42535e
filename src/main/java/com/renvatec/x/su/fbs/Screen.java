/*
 * Declares what a character-cell display must support: resizing, setting cells, copying and
 * filling rectangles, scrolling between margins, marking wrapped rows and returning transcript
 * text.
 */
package com.renvatec.x.su.fbs;

interface Screen {
    void resize(int rows, int cols, int selectionRowStart, int selectionColumnStart);
    void set(int column, int row, byte c, int foreColor, int backColor);
    void blockCopy(int sx, int sy, int w, int h, int dx, int dy);
    void blockSet(int sx, int sy, int w, int h, int foreColor, int backColor, int charCode);
    void scroll(int topMargin, int bottomMargin, int columns, int backColor);
    void setLineWrap(int row);
    String getTranscriptText();
}
