/*
 * Tree node holding an item, with parent and child links, a doubly linked sibling chain through
 * prev and next, and mirrored reference links to other nodes. Each setter or adder also updates
 * the opposite side: setParent adds this node to the new parent's children and removes it from the
 * old one, setPrev and setNext link both neighbours, and addReference records the reverse
 * referencedBy entry. These mutual calls stop because each side checks whether the link already
 * exists before calling back. toString and all walk the linked graph with a map of visited nodes,
 * so cycles terminate.
 */
package com.minolio.common.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * @param <T> parametrize type of item
 */
public class Forest<T> {

    private T item;

    private Forest<T> parent;

    private Forest<T> prev;
    private Forest<T> next;
    
    /**
     * Created lazily on the first child, so null means no child was ever added, not that there are
     * none now.
     */
    private Collection<Forest<T>> children;

    /**
     * Outgoing and incoming reference links, kept mirrored and created lazily like children.
     */
    private Collection<Forest<T>> references;
    private Collection<Forest<T>> referencedBy;
    
    public Forest(T item) {
        this.item = item;
    }

    /**
     * Links this node under parent and after prev in one step, so both of them learn about it.
     */
    public Forest(Forest<T> parent, T item, Forest<T> prev) {
        this.item = item;
        setParent(parent);
        setPrev(prev);
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public Forest<T> getParent() {
        return parent;
    }

    public void setParent(Forest<T> parent) {
        // When moving to a new parent, the old parent's removeChild calls setParent(null) back,
        // which finds the child already gone and stops. Then addChild on the new parent calls
        // setParent back, which sees the same parent and ends at the contains check.
        if (this.parent!=null && !this.parent.equals(parent)) {
            this.parent.removeChild(this);
        }
        this.parent = parent;
        if (parent!=null) parent.addChild(this);
    }

    /**
     * Walks up the parent chain and returns true if the given node is any ancestor; this node
     * itself does not count.
     */
    public boolean isInPath(Forest<T> parent) {
        if (parent==null) return false;
        if (getParent()!=null) {
            if (parent.equals(getParent())) return true;
            return getParent().isInPath(parent);
        }
        return false;
    }
    
    public Forest<T> getPrev() {
        return prev;
    }

    public void setPrev(Forest<T> prev) {
        this.prev = prev;
        // The guard ends the mutual recursion with setNext once both sides point at each other.
        if (prev!=null&&!this.equals(prev.getNext())) prev.setNext(this);
    }

    public Forest<T> getNext() {
        return next;
    }

    public void setNext(Forest<T> next) {
        this.next = next;
        if (next!=null&&!this.equals(next.getPrev())) next.setPrev(this);
    }

    public Collection<Forest<T>> getReferences() {
        return references;
    }

    public void addReference(Forest<T> reference) {
        if (reference==null) return;
        if (references==null) references = new ArrayList<Forest<T>>();
        // The contains check ends the mutual call with addReferencedBy once both lists hold the
        // link.
        if (!references.contains(reference)) {
            references.add(reference);
            reference.addReferencedBy(this);
        }
    }
    
    public void removeReference(Forest<T> reference) {
        if (reference==null) return;
        if (references==null || references.isEmpty()) return;
        // The contains check ends the mutual call with removeReferencedBy once both sides have
        // dropped the link.
        if (references.contains(reference)) {
            references.remove(reference);
            reference.removeReferencedBy(this);        
        }
    }

    public Collection<Forest<T>> getReferencedBy() {
        return referencedBy;
    }

    public void addReferencedBy(Forest<T> referencedBy) {
        if (referencedBy==null) return;
        if (this.referencedBy==null) this.referencedBy = new ArrayList<Forest<T>>();
        if (!this.referencedBy.contains(referencedBy)) {
            this.referencedBy.add(referencedBy);
            referencedBy.addReference(this);
        }
    }

    public void removeReferencedBy(Forest<T> referencedBy) {
        if (referencedBy==null) return;
        if (this.referencedBy==null || this.referencedBy.isEmpty()) return;
        if (this.referencedBy.contains(referencedBy)) {
            this.referencedBy.remove(referencedBy);
            referencedBy.removeReference(this);        
        }
    }

    public Collection<Forest<T>> getChildren() {
        return children;
    }

    public void addChild(Forest<T> child) {
        if (child==null) return;
        if (children==null) children = new ArrayList<Forest<T>>();
        // addChild and setParent call each other, and the contains check here stops the loop.
        if (!children.contains(child)) {
            children.add(child);
            child.setParent(this);
        }
    }
    
    public void removeChild(Forest<T> child) {
        if (child==null) return;
        if (children==null || children.isEmpty()) return;
        if (children.contains(child)) {
            children.remove(child);
            child.setParent(null);        
        }
    }
    
    @Override
    public String toString() {
        return toString(null);
    }

    /**
     * Visited nodes are numbered in visit order and printed as #id when met again, so a
     * parent-child cycle prints a back reference instead of recursing forever. A root with one
     * child prints the child as Forest[1], and the child's parent line as #0. Prev, next and
     * reference links print only their items and are not expanded.
     */
    public String toString(Map<Forest<T>, Integer> processed) {
        if (processed==null) processed = new HashMap<Forest<T>, Integer>();
        if (processed.containsKey(this)) {
            Integer id = processed.get(this);
            return "#"+id;
        }
        int id = processed.size();
        processed.put(this, id);
        StringBuilder sb = new StringBuilder();
        sb.append("Forest[" + id + "]{");
        // Nested text is indented by replacing each newline with a newline plus spaces.
        sb.append("\n  item     = " + (item!=null?item.toString().replace("\n", "\n    "):"<null>"));
        sb.append("\n  parent   = " + str(parent, processed).replace("\n", "\n    "));
        sb.append("\n  prev     = " + (prev!=null?prev.getItem():""));
        sb.append("\n  next     = " + (next!=null?next.getItem():""));
        if (children!=null) {
            sb.append("\n  children = " + children.size());
            for (Forest<T> f : children) {
                sb.append("\n               " + str(f, processed).replace("\n", "\n               "));
            }
        }
        if (references!=null) {
            sb.append("\n  refs     = " + references.size());
            for (Forest<T> f : references) {
                sb.append("\n               "+(f!=null?f.getItem():""));
            }
        }
        if (referencedBy!=null) {
            sb.append("\n  ref.by   = " + referencedBy.size());
            for (Forest<T> f : referencedBy) {
                sb.append("\n               "+(f!=null?f.getItem():""));
            }
        }
        sb.append("\n}");
        return sb.toString();
    }
    
    String str(Forest<T> f, Map<Forest<T>, Integer> processed) {
        return f!=null?f.toString(processed):"<null>";
    }
    
    /**
     * Collects every node reachable through any link into r, mapping each node to its item. A node
     * already in r returns at once, which stops cycles. Passing null starts a new map.
     */
    public Map<Forest<T>, T> all(Map<Forest<T>, T> r) {
        if (r==null) r = new HashMap<Forest<T>, T>();
        if (r.containsKey(this)) return r;
        r.put(this, getItem());
        if (parent!=null) parent.all(r);
        if (prev!=null) prev.all(r);
        if (next!=null) next.all(r);
        if (children!=null) {
            for (Forest<T> f : children) {
                if (f!=null) f.all(r);
            }
        }
        if (references!=null) {
            for (Forest<T> f : references) {
                if (f!=null) f.all(r);
            }
        }
        if (referencedBy!=null) {
            for (Forest<T> f : referencedBy) {
                if (f!=null) f.all(r);
            }
        }
        return r;
    }

    /**
     * 
     * @return path from top to this node, ending with this node
     */
    public Forest<T>[] getPath() {
        // The recursion builds the root's path first, then each level copies it one slot longer
        // and appends itself; root, a and b give [root, a, b].
        Forest<T>[] r = null;
        if (getParent()!=null) r = getParent().getPath();
        if (r!=null) {
            r = Arrays.copyOf(r, r.length+1);
            r[r.length-1] = this;
        }
        else r = new Forest[]{this};
        return r;
    }

    /**
     * Each path item is followed by a slash, including the last, so root and child items r and c
     * give r/c/.
     */
    public String getPathString() {
        Forest<T>[] path = getPath();
        StringBuilder sb = new StringBuilder();
        for (Forest<T> fp:path) {
            sb.append(getPathItemString(fp));
            sb.append("/");
        }
        return sb.toString();
    }

    /**
     * String concatenation prints a null item as the text null.
     */
    public String getPathItemString(Forest<T> f) {
        return ""+f.getItem();
    }
    
}
