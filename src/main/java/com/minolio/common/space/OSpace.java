/*
 * Holds objects of type V placed in an XSpace, each wrapped in an OI node that carries its
 * location, option flags and links into a parent-child tree. addChild, removeChild, isChild and
 * isParent work together to keep that tree free of cycles. A node is attached only when it is
 * neither the target itself, a descendant nor an ancestor, and it is first detached from its
 * previous parent.
 */
package com.minolio.common.space;

import com.minolio.common.OptionsLong;
import com.minolio.common.space.elements.XSpaceObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OSpace<V, T> {

    public static final long OS_EMBEDDED = 1;

    Map<Integer, XSpaceObject<T>> locations = new LinkedHashMap<>();
    XSpace<T> space;

    public OSpace(XSpace<T> space) {
        this.space = space;
    }

    public class OI {

        public V object;
        public XSpaceObject<T> location;
        public OptionsLong options = new OptionsLong();

        public OI parent;
        public List<OI> children;

        public boolean addChild(OI oi) {
            // Refuses the node itself and a node that is already a descendant or an ancestor,
            // which keeps the tree free of cycles.
            if (oi == null || oi == this || isChild(oi) || isParent(oi)) {
                return false;
            }
            if (children == null) {
                children = new ArrayList<>();
            }
            // Moving a node: detaching it from its old parent first keeps it in one children list
            // only.
            if (oi.parent != null) {
                oi.parent.removeChild(oi);
            }
            if (children.add(oi)) {
                oi.parent = this;
                return true;
            }
            return false;
        }

        /**
         * Searches the whole subtree: after the direct children, recursion removes oi from
         * whichever descendant holds it.
         */
        public boolean removeChild(OI oi) {
            if (oi == null || !isChild(oi)) {
                return false;
            }
            if (children.contains(oi)) {
                if (children.remove(oi)) {
                    oi.parent = null;
                    return true;
                }
            }
            for (OI coi : children) {
                if (coi.removeChild(oi)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Matches either an OI node or a wrapped object at any depth below this node; with A above
         * B above C, A.isChild(C.object) is true.
         */
        public boolean isChild(Object v) {
            if (v == null || children == null) {
                return false;
            }
            for (OI ch : children) {
                if (v.equals(ch) || v.equals(ch.object) || ch.isChild(v)) {
                    return true;
                }
            }
            return false;
        }

        public boolean isParent(Object v) {
            if (v == null || parent == null) {
                return false;
            }
            if (v.equals(parent) || v.equals(parent.object)) {
                return true;
            }
            return parent.isParent(v);
        }
    }

}
