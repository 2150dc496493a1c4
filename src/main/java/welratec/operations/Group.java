package welratec.operations;

/** Collection of related nodes treated as a group
    and may be labeled with a meaningful name */
public class Group extends Composite {

    static final String tag = "group";

    public Group() { }
    
    /**
     * The given name is ignored; the group is named by its tag, so isLabel is false.
     */
    public Group(String name) { super(tag); }
    
    public Group(Composite composite, NodeFactory factory) {
        super(composite, factory);
    }
    
    public String tag() { return tag; }
    
    public boolean isLabel() { 
        // A group is a label only when its name is neither empty nor the default tag. A null name
        // would throw here.
        if (!name.equals("") && !tag.equals(name)) return true;
        return false;
    }

    /** implement Node by returning true (undoable) */
    public boolean isEditable() { return true; }

    @Override
    public Node copyNode(NodeFactory factory) {
        return new Group(this, factory);
    }

}
