/*
 * Callbacks through which Screen passes the screen size, the text area, the font sizes and the
 * line margins.
 */
package qr;

public interface ScreenChangeListener{
	public void screenSizeChanged(int width,int height);
	public void textAreaChanged(int x,int y,int area);
	public void fontSizeChanged(int largefont,int middlefont,int smallfont);
	public void fontMarginChanged(int largeLineMargin,int middleLineMargin,int smallLineMargin);
}
