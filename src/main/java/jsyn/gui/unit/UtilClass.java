/*
 * Static Swing helpers: panels that pair a label or component with another in a BorderLayout with
 * 5 px gaps, titled borders, saving and loading one serialized object through a file chooser, and
 * a numeric-text check. The two file methods open a JFileChooser on a directory, try to create it
 * first, and report failures only by printing them.
 */
package jsyn.gui.unit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UtilClass
{
	public static JPanel createLabelComponent (String label, Component comp)
	{
		JPanel panel = new JPanel();
        panel.setLayout (new BorderLayout (5, 5));
        panel.add (new JLabel (label), BorderLayout.WEST);
        panel.add (comp, BorderLayout.CENTER);
        return panel;
	}

	/**
	 * The given component fills the centre and the text field sits at the right edge at its
	 * preferred width.
	 */
	public static Component createFieldPanel (Component left, JTextField right)
	{
    	JPanel panel = new JPanel();
        panel.setLayout (new BorderLayout (5, 5));
        panel.add (left, BorderLayout.CENTER);
        panel.add (right, BorderLayout.EAST);
        return panel;
	}
    
    public static void createBorder (JPanel panel, String title)
    {
    	// A titled frame with a zero-size empty inner border, so only the title frame adds space.
    	panel.setBorder(
         BorderFactory.createCompoundBorder(
          BorderFactory.createTitledBorder(title),
          BorderFactory.createEmptyBorder(0, 0, 0, 0)));
    }

    public static void createBorder (JPanel panel, String title, 
    																																		int top, int left, int bottom, int right)
    {
    	// The same titled frame with the given inner padding in pixels.
    	panel.setBorder(
         BorderFactory.createCompoundBorder(
          BorderFactory.createTitledBorder(title),
          BorderFactory.createEmptyBorder(top, left, bottom, right)));
    }
    
    public static void writeObject (String path, Object o, Component c)
    {
    	File f = new File (path);
        // Tries to create the directory when path is not an existing directory; mkdir makes only
        // the last level, and its result is ignored.
        if (!f.exists () || !f.isDirectory())
        {
        	f.mkdir ();
		}
        JFileChooser fc = new JFileChooser (path);
        int returnVal = fc.showSaveDialog (c);
		if (returnVal == JFileChooser.APPROVE_OPTION)
        {
        	File file = fc.getSelectedFile ();
            // try-with-resources closes the file stream; the object stream is flushed first so its
            // buffered bytes reach the file.
            try (FileOutputStream out = new FileOutputStream (file))
            {
                ObjectOutputStream s = new ObjectOutputStream (out);
                s.writeObject (o);
                s.flush ();
            }
            catch (FileNotFoundException ex)
            {
                System.out.print (ex);
            }
            catch (IOException ex)
            {
            	System.out.print (ex);
            }
		}
	}
    
    /**
     * Returns null when the dialog is cancelled; after an approved choice whose read fails,
     * returns the plain Object made at the start, so callers must check the type before casting.
     */
    public static Object readObject (String path, Component c)
    {
    	Object o = new Object ();
    	File f = new File (path);
        if (!f.exists () || !f.isDirectory())
        {
        	f.mkdir ();
		}
        JFileChooser fc = new JFileChooser (path);
        int returnVal = fc.showOpenDialog (c);
		if (returnVal == JFileChooser.APPROVE_OPTION)
        {
        	File file = fc.getSelectedFile ();
            try (FileInputStream in = new FileInputStream (file))
            {
                ObjectInputStream s = new ObjectInputStream (in);
                o = s.readObject ();
            }
            catch (FileNotFoundException ex)
            {
                System.out.print (ex);
            }
            catch (ClassNotFoundException ex)
            {
            	System.out.print (ex);
            }
            catch (IOException ex)
            {
            	System.out.print (ex);
            }
			return o;
        }
        return null;
    }

    //stringが数字かどうのチェック
    public static boolean stringNumberCheck (String str)
    {
    	// Accepts only characters that Character.isDigit allows and dots, so an empty string
    	// returns true and "1.2.3" passes too; every bad character is printed, not just the first.
    	boolean flag = true;
        for (int i = 0; i < str.length (); i++)
        {
            if (Character.isDigit (str.charAt (i)) == false && str.charAt (i) != '.')
            {
                flag = false;
                System.out.println ("numeric check error : char(" + str.charAt (i) + ") is not number.");
			}
		}
        return flag;
    }
}
