package jsyn.gui.unit;

import com.softsynth.jsyn.EnvelopePoints;
import com.softsynth.jsyn.view11x.EditListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * エンベロープ（継続時間, 値）のフレーム列を表示・編集するクラス。
 * 
 * ・横軸は時間 0〜maxWorldX 秒、縦軸は値 0〜maxWorldY。
 * ・各ステップの区切りと、ステップごとのノート番号を表示。
 * ・点の近くを押して上下ドラッグで、その点の値を変更。
 */
public class OxEnvelopeEditor extends JComponent
												implements MouseListener, MouseMotionListener
{
	private static final long serialVersionUID = 1;
	static final int MARGIN = 3;			//点の四角が端で切れないための余白
	static final int HIT = 5;				//点をつかめる距離（ピクセル）
	EnvelopePoints points;
	int maxPoints = Integer.MAX_VALUE;
	double maxWorldX = 1.0;
	double maxWorldY = 1.0;
	float[] partitionLengths;				//ステップの長さ（合計1）
	int[] sequenceNumbers;					//各ステップのノート番号
	Vector listeners;
	int dragIndex = -1;

	public OxEnvelopeEditor ()
	{
		listeners = new Vector ();
		addMouseListener (this);
		addMouseMotionListener (this);
	}

	public void setPoints (EnvelopePoints p)
	{
		points = p;
		repaint ();
	}

	public void setMaxPoints (int max)
	{
		maxPoints = max;
	}

	public void setMaxWorldX (double x)
	{
		maxWorldX = x;
		repaint ();
	}

	public void setMaxWorldY (double y)
	{
		maxWorldY = y;
		repaint ();
	}

	public void setPartitionLengths (float[] lengths)
	{
		partitionLengths = lengths;
	}

	public void rebuildSequenceNumbers (int numSteps)
	{
		sequenceNumbers = new int[numSteps];
	}

	public void setSequenceNumbers (int step, int note)
	{
		sequenceNumbers[step] = note;
	}

	public void addEditListener (EditListener listener)
	{
		listeners.addElement (listener);
	}

	int getNumPoints ()
	{
		if (points == null)	return 0;
		return Math.min (points.size (), maxPoints);
	}

	int toScreenX (double x)
	{
		return MARGIN + (int)(x / maxWorldX * (getWidth () - 2 * MARGIN));
	}

	int toScreenY (double y)
	{
		return getHeight () - MARGIN - (int)(y / maxWorldY * (getHeight () - 2 * MARGIN));
	}

	/**
	 * A frame (dur, val) ends at the sum of the durations up to it. The line starts at time 0 on
	 * the first value, since the player ramps from wherever it stood. For example, frames (0.5, 1)
	 * and (0.5, 0) in a 1 s world give corners at x 0, 0.5 and 1 s.
	 */
	public void paint (Graphics g)
	{
		g.setColor (getBackground ());
		g.fillRect (0, 0, getWidth (), getHeight ());
		//ステップの区切りとノート番号
		if (partitionLengths != null)
		{
			float cc = 0;
			for (int i = 0; i < partitionLengths.length; i++)
			{
				int x = toScreenX (cc * maxWorldX);
				g.setColor (Color.GRAY);
				g.drawLine (x, 0, x, getHeight ());
				if (sequenceNumbers != null && i < sequenceNumbers.length)
				{
					g.setColor (new Color (120, 10, 30));
					g.drawString (Integer.toString (sequenceNumbers[i]), x + 2, 12);
				}
				cc += partitionLengths[i];
			}
		}
		int num = getNumPoints ();
		if (num == 0)	return;
		g.setColor (new Color (20, 30, 120));
		double t = 0;
		int lastX = toScreenX (0);
		int lastY = toScreenY (points.getPoint (0)[1]);
		for (int k = 0; k < num; k++)
		{
			double[] p = points.getPoint (k);
			t += p[0];
			int x = toScreenX (t);
			int y = toScreenY (p[1]);
			g.drawLine (lastX, lastY, x, y);
			g.fillRect (x - 2, y - 2, 5, 5);
			lastX = x;
			lastY = y;
		}
	}

	public void mousePressed (MouseEvent e)
	{
		// The nearest point within HIT pixels is taken; a press elsewhere drags nothing.
		dragIndex = -1;
		int best = HIT * HIT + 1;
		double t = 0;
		for (int k = 0; k < getNumPoints (); k++)
		{
			double[] p = points.getPoint (k);
			t += p[0];
			int dx = toScreenX (t) - e.getX ();
			int dy = toScreenY (p[1]) - e.getY ();
			if (dx * dx + dy * dy < best)
			{
				best = dx * dx + dy * dy;
				dragIndex = k;
			}
		}
	}

	/**
	 * Only the value moves, clamped to 0..maxWorldY. The point gets a new frame, so no one who
	 * holds the old one sees it change.
	 */
	public void mouseDragged (MouseEvent e)
	{
		if (dragIndex < 0)	return;
		double v = (getHeight () - MARGIN - e.getY ()) * maxWorldY / (getHeight () - 2 * MARGIN);
		if (v > maxWorldY)	v = maxWorldY;
		else if (v < 0.0)	v = 0.0;
		points.set (dragIndex, new double[] {points.getPoint (dragIndex)[0], v});
		for (int i = 0; i < listeners.size (); i++)
		{
			((EditListener)listeners.elementAt (i)).objectEdited (this, points);
		}
		repaint ();
	}

	public void mouseReleased (MouseEvent e)
	{
		dragIndex = -1;
	}

	public void mouseClicked (MouseEvent e)
	{

	}

	public void mouseEntered (MouseEvent e)
	{

	}

	public void mouseExited (MouseEvent e)
	{

	}

	public void mouseMoved (MouseEvent e)
	{

	}
}
