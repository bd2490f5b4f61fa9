/*
 * Shows a horizontal bar split into steps whose lengths are fractions of the component width, and
 * lets the mouse edit them. Each step is an OxPartitionData entry in the step vector; paint, the
 * mouse handlers and the getters all walk that vector in order, adding up lengths to find each
 * step's right edge in pixels. A press records the hit step in dragHead and the press height in
 * verticalPosition. mouseDragged then uses both to change that step's value and to merge it with
 * the step under the pointer. getStorage and restore turn the steps into a Hashtable and back.
 */
package jsyn.gui.unit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * 等分化、および等分化ボタンに任意の値を持たせたりするクラス。
 * 
 * 今のところ操作は以下のとおり。
 * 
 * ・単クリックでボタン切り替え。ONの時に明るく表示される。
 * ・コントロールを押しながらのクリックで、等分化された値の細分化
 * ・クリックしながらの上下ドラッグで各ボタンのベロシティの設定（内部的には値をＶ
 * 　としているが適用範囲は個々のボタンによる）
 * ・クリックしながらの左右ドラッグで複数の部分化変数を一定に設定
 */
public class OxPartition extends JComponent
												implements MouseListener, MouseMotionListener
{
	private static final long serialVersionUID = 1;
	/**
	 * Pixel size used for drawing and hit testing; only the sized constructor sets it, and the
	 * component's real size is never read.
	 */
	int width;
	int height;
	int partition;							//初期分割数
	Vector step;								//各ボタンの情報を格納するベクター
	/**
	 * Index of the step hit by the last press; a press that hits no step leaves the previous index
	 * in place.
	 */
	int dragHead;
	int dragTail;
	/**
	 * Y of the last press; every drag event measures from here, not from the previous event.
	 */
	int verticalPosition;
    
    public OxPartition ()
    {
    
	}
    
    /**
     * Starts with p equal ON steps, each at value 1.0; a p of 0 gives no steps.
     */
    public OxPartition (int w, int h, int p)
    {
        width = w;
        height = h;
        partition = p;
        addMouseListener (this);
        addMouseMotionListener (this);
        //分割数の決定
        step = new Vector (partition);
        for (int i = 0; i < partition; i++)
        {
            //初期値は等分化し、ボタンはＯＮにしておく
            step.addElement (new OxPartitionData (1.0f / partition, true));
        }
	}
    
	/**
	 * Draws each step left to right at x = running length sum times width; ON steps are grey from
	 * 50 to 200 by value (value 0.5 gives 125), OFF steps are white.
	 */
	public void paint (Graphics g)
	{
        float cc = 0;
        for (int i = 0; i < step.size (); i++)
        {
        	float l = ((OxPartitionData)step.elementAt (i)).length;
            boolean b = ((OxPartitionData)step.elementAt (i)).button;
            if (b)
            {
            	int colorValue = 
                	(int)(((OxPartitionData)step.elementAt (i)).value * 150) + 50;
                g.setColor (new Color (
                	colorValue, colorValue ,colorValue));
            }
            else
            {
                g.setColor (Color.WHITE);
			}
            // The rectangle is 2 px narrower than its share to leave a gap; with width 200 and
            // four 0.25 steps they start at x 0, 50, 100 and 150, each 48 wide.
            g.fillRect ((int)(cc * width), 2, (int)(width * l) - 2, height - 2);
            cc += l;
		}
	}
    
    /**
     * Picks the first step whose right edge (running sum times width) lies beyond the click; a
     * click at or past the last edge hits nothing and only repaints.
     */
    public void mouseClicked (MouseEvent e)
    {
    	float cc = 0;
        step:
        for (int i = 0; i < step.size (); i++)
        {
        	cc += ((OxPartitionData)step.elementAt (i)).length;
            if (e.getX () < (cc * width))
            {
                //コントロールを押しながら、クリック動作は2分化とする
				if (e.isControlDown ())
                {
					// With width 200 and two 0.5 steps, a ctrl-click at x 150 hits step 1 and
					// splits it into two 0.25 steps.
					divideStep (i);
                }
                else
                {
                    //フラグの切り替え
                    ((OxPartitionData)step.elementAt (i)).changeButton ();
				}
				// Stops after the first hit, so a newly inserted neighbour is not examined in the
				// same click.
				break step;
            }
        }
        repaint ();
	}
    
    /**
     * Halves step i and inserts an ON step of the same half length right after it, so the total
     * length is kept; the new step's value is 1.0, and the old step keeps its value and button.
     */
    void divideStep (int i)
    {
		//クリックされたオブジェクトをを２分化する
        float length = ((OxPartitionData)step.elementAt (i)).length;
        //まず、クリックされたオブジェクトの長さを変更
        ((OxPartitionData)step.elementAt (i)).setLength (length / 2);
        //２等分にした値を挿入
        step.insertElementAt (new OxPartitionData (length / 2, true), i + 1);	
		System.out.println ("devide step no: " + i);
	}
    
    public void mousePressed (MouseEvent e)
    {
        verticalPosition = e.getY ();
    	float cc = 0;
        for (int i = 0; i < step.size (); i++)
        {
        	cc += ((OxPartitionData)step.elementAt (i)).length;
            if (e.getX () < (cc * width))
            {
                dragHead = i;
                //エントリーがあればbreak
                break;
			}
        }
	}
    
    public void mouseReleased (MouseEvent e)
    {
    
	}
    
    public void mouseEntered (MouseEvent e)
    {
    
	}
    
    public void mouseExited (MouseEvent e)
    {
    
	}
    
    public void mouseDragged (MouseEvent e)
    {
        //縦軸：ベロシティ設定
        {   //0〜1.0fの範囲
            // Moving up gives a positive distance because screen y grows downward; each event adds
            // 0.001 per pixel of distance from the press, clamped to 0..1 by setValue, so holding
            // 100 px up adds 0.1 on every event.
            int verticalLength = verticalPosition - e.getY ();
            float currentValue = ((OxPartitionData)step.elementAt (dragHead)).value;
            ((OxPartitionData)step.elementAt (dragHead)).setValue (currentValue + verticalLength * 0.001f);
            repaint ();
        }
        //横軸：分割数同期化
        {
            // Past the right edge no step is hit, and the tail stays on the head.
            dragTail = dragHead;
            float cc = 0;
            for (int i = 0; i < step.size (); i++)
            {
                cc += ((OxPartitionData)step.elementAt (i)).length;
                if (e.getX () < (cc * width))
                {
                    dragTail = i;
                    //エントリーがあればbreak
                    break;				
                }
            }
        }
        // The pointer is still over the pressed step, so there is nothing to merge.
        if (dragHead == dragTail)	return;
        else 
        {
            // Puts the leftmost index in dragHead; the field keeps this value, so later drag
            // events start from the merged step.
            if (dragHead > dragTail)
            {
                int h = dragHead;
                dragHead = dragTail;
                dragTail = h;
            }
        }
        float l = 0;
        boolean b = ((OxPartitionData)step.elementAt (dragHead)).button;
        // Removing at dragHead each pass shifts the next step into that index; with four 0.25
        // steps, head 1 and tail 3, the sum is 0.75 and two steps remain.
        for (int i = dragHead; i < dragTail + 1; i++)
        {
            l += ((OxPartitionData)step.elementAt (dragHead)).length;
        	step.removeElementAt (dragHead);
        }
        // The merged step takes the head's button and the value 1.0 set by the two-argument
        // constructor.
        step.insertElementAt (new OxPartitionData (l, b), dragHead);
        repaint ();
	}

    public void mouseMoved (MouseEvent e)
    {
    	
	}
    /**
     * Replaces all steps with num equal ON steps at value 1.0; num 0 leaves none.
     */
    public void resetPartition (int num)
    {
        step.clear ();
    	partition = num;
        for (int i = 0; i < partition; i++)
        {
            //初期値は等分化し、ボタンはＯＮにしておく
            step.addElement (new OxPartitionData (1.0f / partition, true));
        }
        repaint ();
	}
    /**
     * Getters index the current step order, which splits and merges change; an out-of-range i
     * makes elementAt throw.
     */
    public boolean isOn (int i)
    {
    	return ((OxPartitionData)step.elementAt (i)).button;
    }
    
    public int getNumStep ()
    {
    	return step.size ();
    }
    
    public float getStepLength (int i)
    {
        return ((OxPartitionData)step.elementAt (i)).length;
	}

    public float getValue (int i)
    {
		return ((OxPartitionData)step.elementAt (i)).value;
    }
    
    /**
     * Keys are stepSize plus step<i>length, step<i>value and step<i>button for each index, the
     * format restore reads.
     */
    public Hashtable getStorage ()
    {
    	Hashtable hash = new Hashtable ();
        int size = step.size ();
        hash.put ("stepSize", new Integer (size));
        for (int i = 0; i < size; i++)
        {
            hash.put ("step" + i + "length", new Float (((OxPartitionData)step.elementAt (i)).length));
            hash.put ("step" + i + "value", new Float (((OxPartitionData)step.elementAt (i)).value));
            hash.put ("step" + i + "button", new Boolean (((OxPartitionData)step.elementAt (i)).button));
        }
        return hash;
    }

    /**
     * Without stepSize the steps are left as they are; with it, the vector is cleared and rebuilt,
     * and each indexed key must be present, or the cast-and-unbox throws NullPointerException.
     */
    public void restore (Hashtable hash)
    {
        int size = 0;
        if (hash.get ("stepSize") != null)
        {
            step.clear ();
        	size = ((Integer)hash.get ("stepSize")).intValue ();
        }
        for (int i = 0; i < size; i++)
        {
        	float   l = ((Float)hash.get ("step" + i + "length")).floatValue ();
            float   v = ((Float)hash.get ("step" + i + "value")).floatValue ();
            boolean b = ((Boolean)hash.get ("step" + i + "button")).booleanValue ();
            // The three-argument constructor clamps the stored value to 0..1.
            step.addElement (new OxPartitionData (l, v, b));
        }
        repaint ();
    }
    
    public float[] getPartitionLengths ()
    {
        int size = step.size ();
        // A new array each call, so writes to it do not reach the steps.
        float[] data = new float[size];
        for (int i = 0; i < size; i++)
        {
            data[i] = ((OxPartitionData)step.elementAt (i)).length;
        }
        return data;
	}

    //オプションの値とか
    public class OxPartitionData
	{
    	/**
    	 * Fraction of the component width; the lengths add up to 1 after construction or reset,
    	 * and splits and merges keep that sum.
    	 */
    	float length;
        float value;
        boolean button;
        
        public OxPartitionData (float l, boolean b)
        {
        	length = l;
            button = b;
            // New steps start at full value.
            value = 1.0f;
		}
        public OxPartitionData (float l, float value, boolean b)
        {
        	length = l;
            button = b;
            setValue (value);
		}
        public void changeButton ()
        {
        	button = !button;
		}
        public void setLength (float l)
		{
        	length = l;
		}
        public void setValue (float v)
        {
            if (v > 1.0f)   value = 1.0f;
            else if (v < 0.0f)  value = 0.0f;
            else    value = v;
		}
    }
}
