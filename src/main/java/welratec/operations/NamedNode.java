/*
 * Base for nodes with a name that they show as a tag, optionally followed by the name. The display
 * text is built once and cached in treeName, and setName clears that cache.
 */
package welratec.operations;

public abstract class NamedNode extends Node {
	String name;

	transient String treeName = null;
	
	NamedNode() { super(); }
	
	public NamedNode(String name) {
		setName(name);
	}
	
	public abstract String tag();
	
	public final String getName() { return name; }
	
	public void setName(String name) { 
		this.name = name; 
		treeName = null;
	}
	
	/**
	 * A null treeName means the text must be rebuilt. An empty name, or one equal to the tag,
	 * shows the tag alone; for example, tag "root" with name "intro" gives "root: intro".
	 */
	@Override
	public String toString() {
		if (treeName == null) {
			String tag = tag();
			if (name.equals("") || name.equals(tag))
				treeName = tag;
			else
				treeName = tag+": "+name;
		}
		return treeName;
	}
}
