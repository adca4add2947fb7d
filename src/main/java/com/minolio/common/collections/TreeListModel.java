package com.minolio.common.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Model that turns a tree-like structure into a flat list of rows, with
 * expand/collapse operations on individual nodes.
 */
public abstract class TreeListModel<T, Z> {

    /**
     * Indicates whether the node is expanded or not. Included here in order to
     * remember info, and without this weird map structures.
     */
    public class TreeNode {
        // parent object, null for root nodes
        public T parent;
        // original object this model is based on
        public T obj;
        public int level;
        public boolean expanded;
        // extra data
        public Z moreInfo;

        public TreeNode(T obj) {
            this.obj = obj;
        }

        public TreeNode getParentNode() {
            if (parent != null) {
                return cache.get(parent);
            }
            return null;
        }
    }

    // rows are only TreeNode objects
    List<TreeNode> rows;
    ProxyMap<T, TreeNode> cache;

    public TreeListModel(List<T> roots) {
        init();
        for (T t : roots) {
            if (t == null) {
                continue;
            }
            TreeNode node = addNode(null, t);
            if (node != null) {
                rows.add(node);
            }
        }
    }

    public TreeListModel(T root) {
        init();
        TreeNode node = addNode(null, root);
        if (node != null) {
            rows.add(node);
        }
    }

    public void init() {
        rows = new LinkedList();
        // Cache changes are forwarded to onCached and onUncached; a replacement reports the old
        // node removed before the new one added.
        cache = new ProxyMap(new HashMap());
        cache.addMapChangeListener(new ProxyMap.MapChangeListener<T, TreeNode>() {
            @Override
            public void onMapChangeEvent(ProxyMap.MapChangeEvent<T, TreeNode> evt) {
                if (evt == null) {
                    return;
                }
                switch (evt.getType()) {
                    case added:
                        onCached(evt.getValue());
                        break;
                    case removed:
                        onUncached(evt.getValue());
                        break;
                    case replaced:
                        onUncached(evt.getOldValue());
                        onCached(evt.getValue());
                        break;
                }
            }
        });
    }

    /**
     * Add a node to the cache, based on the given object. Return a new TreeNode
     * if the object was not cached previously.
     *
     * @param parent the parent node. Could be null, before determining the
     * anchor row to insert node to.
     * @param child the object to be added
     * @return one TreeNode for the given object - either a new or an existing.
     * Null can be returned to "block" the operation.
     */
    public TreeNode addNode(T parent, T child) {
        TreeNode node = null;
        boolean existing = false;
        if (cache.containsKey(child)) {
            node = cache.get(child);
            existing = true;
        }
        if (node == null) {
            node = new TreeNode(child);
        }
        // An object already cached under a different cached parent is refused, so one object never
        // appears under two parents; an uncached parent falls through and reparents the node.
        if (parent != null && node.parent != null && cache.containsKey(parent) && !node.parent.equals(parent)) {
            return null;
        }
        node.parent = parent;
        // compute level
        if (node.parent != null) {
            // Parent must be cached before its children; the exception signals a child added under
            // an unknown parent.
            TreeNode parentNode = cache.get(parent);
            if (parentNode == null) {
                throw new RuntimeException("No TreeNode object is defined for parent " + node.parent + " for node " + child);
            }
            // Level is one deeper than the parent, e.g. parent level 2 gives child level 3;
            // collapse relies on these levels to find the subtree.
            node.level = parentNode.level + 1;
        }
        // put to cache, for preservation
        if (!existing) {
            cache.put(child, node);
        }
        return node;
    }

    public List<TreeNode> findRoots() {
        List<TreeNode> result = new ArrayList();
        for (TreeNode tn : rows) {
            // Root rows are those without a parent; duplicates are skipped.
            if (tn != null && tn.parent == null && tn.obj != null && !result.contains(tn)) {
                result.add(tn);
            }
        }
        return result;
    }

    /**
     * Recursively expand all displayed nodes, that are {@link #expandable(Object)}
     */
    public void expandAll() {
        // Starts at 1 so the loop runs at least once; it stops when a pass expands nothing.
        int expanded = 1;
        List<TreeNode> test = new ArrayList(rows);
        while (!test.isEmpty() && expanded > 0) {
            expanded = 0;
            for (TreeNode tn : test) {
                if (tn.expanded || !expandable(tn.obj)) {
                    continue;
                }
                expand(tn.obj);
                expanded++;
            }
            // get next children expanded, and so on
            test.clear();
            if (expanded > 0) {
                // Every visible row is rescanned each pass, so newly inserted children are picked
                // up, at the cost of revisiting rows already expanded.
                test.addAll(rows);
            }
        }
    }

    /**
     * Expands a node in the linear list.
     *
     * @param obj object whose node is expanded
     */
    public void expand(T obj) {
        if (!expandable(obj)) {
            return;
        }
        TreeNode node = cache.get(obj);
        if (node == null) {
            return;
        }
        if (node.expanded) {
            return;
        }
        node.expanded = true;
        doExpand(node);
    }

    /**
     * Performs an actual expansion at the given node. It will also descend into
     * children, looking for expanded children of obj.
     *
     * @param parentNode object to expand under, and higher.
     * @return last index of the inserted object
     */
    public int doExpand(TreeNode parentNode) {
        if (parentNode == null || !parentNode.expanded) {
            // A collapsed or missing node inserts nothing; the returned index is the node's own
            // row, or -1.
            return parentNode != null ? rows.indexOf(parentNode) : -1;
        }
        T obj = parentNode.obj;
        // Children go directly after the parent row, in child index order.
        int idx = rows.indexOf(parentNode) + 1;
        // A node hidden under a collapsed ancestor inserts nothing; its children are shown when
        // that ancestor is expanded.
        if (idx == 0) return -1;
        for (int i = 0; i < getChildCount(obj); i++) {
            T child = getChild(obj, i);
            if (child != null) {
                TreeNode childNode = addNode(obj, child);
                if (childNode != null) {
                    if (idx < rows.size()) {
                        rows.add(idx, childNode);
                    } else {
                        rows.add(childNode);
                    }
                    // An expanded child inserts its own subtree first, and the next sibling goes
                    // after that subtree's last row.
                    if (childNode.expanded) {
                        idx = doExpand(childNode);
                    } else {
                        idx++;
                    }
                }
            }
        }

        return idx;
    }

    public void collapse(T obj) {
        if (!expandable(obj)) {
            return;
        }
        TreeNode node = cache.get(obj);
        if (node == null) {
            return;
        }
        if (!node.expanded) {
            return;
        }
        // remove the rows below the node that are deeper than the node itself
        int idx = rows.indexOf(node);
        int level = node.level;
        // Rows after the node with a deeper level form its subtree; the scan stops at the first
        // row at the same or shallower level.
        removeNodesAt(idx, level);
        // Nodes stay cached with their own expanded flags, so a later expand restores the nested
        // layout.
        node.expanded = false;
    }

    /**
     * Removes children nodes starting from idx, uppto level (exclusive).
     *
     * @param idx children start index
     * @param level parent level
     * @return the removed nodes
     */
    public Collection<TreeNode> removeNodesAt(int idx, int level) {
        // A set is passed to removeAll, so every row equal to a collected node is dropped, not
        // only those in the scanned range.
        Set<TreeNode> toRemove = new HashSet();
        for (int i = idx + 1; i < rows.size(); i++) {
            TreeNode n = rows.get(i);
            if (n.level <= level) {
                break;
            }
            toRemove.add(n);
        }
        rows.removeAll(toRemove);
        return toRemove;
    }

    public TreeNode getNode(T obj) {
        return cache.get(obj);
    }

    public TreeNode getNode(int row) {
        return rows.get(row);
    }

    public int rows() {
        return rows.size();
    }

    /**
     * Fires when an item is cached. Possibly useful to fire listeners etc.
     *
     * @param node node that was cached
     */
    public void onCached(TreeNode node) {
    }

    /**
     * Fires when an item is removed from cache. Possibly useful to fire
     * listeners etc.
     *
     * @param node node that was removed
     */
    public void onUncached(TreeNode node) {
    }

    /**
     * Determine weather the parent item can be expanded.
     *
     * @param parent
     * @return true to allow, false to deny.
     */
    public abstract boolean expandable(T parent);

    /**
     * Count of children under parent
     *
     * @param parent
     * @return count
     */
    public abstract int getChildCount(T parent);

    /**
     * Get a n'th child from parent
     *
     * @param parent
     * @param child index of the child
     * @return the child object
     */
    public abstract T getChild(T parent, int child);

    /**
     * Traverses all items in the model and checks their validity.
     *
     * @return true if there were changes, false otherwise.
     */
    public boolean checkStructure() {
        boolean fixed = false;
        // direct fixes
        Set<TreeNode> toRemove = new HashSet();
        for (int i = 0; i < rows(); i++) {
            TreeNode node = getNode(i);
            if (!checkObject(node.obj)) {
                cache.remove(node.obj);
                toRemove.add(node);
                fixed = true;
            }
        }
        rows.removeAll(toRemove);

        // check for dangling objects, ie. breadth first search.
        boolean firstRun = true;
        // fix until no more fixes are neeed.
        while (!toRemove.isEmpty() || firstRun) {
            toRemove.clear();
            firstRun = false;
            for (TreeNode node : cache.values()) {
                // A node whose parent object is no longer cached is dropped from the cache and
                // from the rows.
                if (node.parent != null && !cache.containsKey(node.parent)) {
                    toRemove.add(node);
                } else if (!checkObject(node.obj)) {
                    toRemove.add(node);
                }
            }
            for (TreeNode node : toRemove) {
                cache.remove(node.obj);
                fixed = true;
            }
            rows.removeAll(toRemove);
        }

        return fixed;
    }

    /**
     * Checks the object for various criteria, eg. for existence. Automatically
     * called by {@link #checkStructure()}.
     *
     * @return true if no problems detected.
     */
    public abstract boolean checkObject(T obj);

}
