/*
 * Children are kept in one Vector that mixes DocumentNode elements and String texts. childKind
 * tells them apart by their runtime class, so a caller reads childCount, checks childKind and
 * calls childAt only for kind 1.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Node of a parsed document: an element with attributes, a style and children that are
 * elements (kind 1) or text (kind 3).
 */
public final class DocumentNode {

    public DocumentNode parent;
    public final StyleSheet style = new StyleSheet();
    private final Hashtable attributes = new Hashtable();
    private final Vector children = new Vector();

    public DocumentNode add(DocumentNode child) {
        // The parent link is set before appending, and the child is returned so nested trees can
        // be built in one expression.
        child.parent = this;
        children.addElement(child);
        return child;
    }

    public void addText(String text) {
        children.addElement(text);
    }

    public void setAttribute(String name, String value) {
        // A later value for the same name replaces the earlier one.
        attributes.put(name, value);
    }

    public String getAttribute(String name) {
        return (String) attributes.get(name);
    }

    /** A missing or non-numeric attribute gives def. */
    public int getIntAttribute(String name, int def) {
        String value = getAttribute(name);
        if (value != null) {
            try {
                // Trimming lets " 12 " give 12, but "12px" still fails and gives def.
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
            }
        }
        return def;
    }

    public int childCount() {
        return children.size();
    }

    public int childKind(int i) {
        return (children.elementAt(i) instanceof DocumentNode) ? 1 : 3;
    }

    public DocumentNode childAt(int i) {
        // A text child here throws ClassCastException, so check childKind first.
        return (DocumentNode) children.elementAt(i);
    }
}
