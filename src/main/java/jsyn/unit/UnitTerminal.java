package jsyn.unit;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Registry of the sound units by name. A name taken already gets the next free number appended,
 * so two E_SHAPE units are kept as "E_SHAPE" and "E_SHAPE1".
 */
public class UnitTerminal {
	static Hashtable units = new Hashtable();
	
	public UnitTerminal(){
	}
	
	public static synchronized void addSoundUnit(String name, SoundUnit su){
		String key = name;
		for(int i = 1; units.containsKey(key); i++)key = name+i;
		units.put(key, su);
	}
	
	public static void printLinearInputNames(){
		Enumeration e = units.keys();
		while(e.hasMoreElements()){
			String key = (String)e.nextElement();
			System.out.print(key+" -> ");
			((SoundUnit)units.get(key)).printLinearInputNames();
		}
	}
}
