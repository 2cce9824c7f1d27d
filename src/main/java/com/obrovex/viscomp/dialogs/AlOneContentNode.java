/*
 * Builds a forest of table-of-contents nodes from a flat list of book content entries, each with a
 * nesting level, and tracks which nodes are expanded. initAllNode hangs each entry under the
 * nearest earlier node with a lower level, or at the top level when there is none; each node's id
 * is its entry's index in the source list. pressNode, expandAll, collapseAll and expantToNodeId
 * change expand flags. setVisibleArray then walks the forest depth-first to list the ids of the
 * rows to show.
 */
package com.obrovex.viscomp.dialogs;

import com.obrovex.book.TBook;

import java.util.ArrayList;

public class AlOneContentNode {

    public final static int IMAGE_NEITRAL = 1;
    public final static int IMAGE_EXPAND = 2;
    public final static int IMAGE_COLLAPS = 3;

    int id;
    int level;
    AlOneContentNode parent = null;
    ArrayList<AlOneContentNode> child = null;
    boolean visible = true;
    boolean expand = false;

    /**
     * A leaf gets the neutral icon; a parent shows the collapse icon while expanded and the expand
     * icon while collapsed.
     */
    public int getImageType() {
        if (child != null) {
            if (expand) {
                return IMAGE_COLLAPS;
            } else {
                return IMAGE_EXPAND;
            }
        } else {
            return IMAGE_NEITRAL;
        }
    }

    /**
     * Depth-first pre-order search of p's descendants, not p itself, returning the first match in
     * child order or null.
     */
    private static AlOneContentNode getRecursiveNodeById(AlOneContentNode p, int id) {
        if (p.child == null)
            return null;

        for (int i = 0; i < p.child.size(); i++) {
            AlOneContentNode c = p.child.get(i);

            if (c.id == id)
                return c;

            c = getRecursiveNodeById(c, id);
            if (c != null)
                return c;
        }

        return null;
    }

    /**
     * Checks each root, then its subtree, in list order; with ids from initAllNode each id is
     * unique because it is the source index.
     */
    public static AlOneContentNode getNodeById(ArrayList<AlOneContentNode> a, int id) {
        for (int i = 0; i < a.size(); i++) {
            AlOneContentNode c = a.get(i);

            if (c.id == id)
                return c;

            c = getRecursiveNodeById(c, id);
            if (c != null)
                return c;
        }

        return null;
    }

    // expands every ancestor of the node with the given id
    public static void expantToNodeId(ArrayList<AlOneContentNode> a, int id) {
        AlOneContentNode c = getNodeById(a, id);

        // The found node's own flag is left as is; only its ancestors up to the root are set. An
        // unknown id leaves c null and changes nothing.
        while (c != null) {
            c = c.parent;
            if (c != null)
                c.expand = true;
        }
    }

    /**
     * Climbs toward the root to the first node with a strictly lower level; an equal level is a
     * sibling, so climbing goes on. Example: from a level-2 node whose parent is level 1, asking
     * for level 2 returns that parent.
     */
    private static AlOneContentNode getParentNode(AlOneContentNode p, int level) {
        while (p != null) {
            if (p.level < level) {
                return p;
            } else {
                p = p.parent;
            }
        }

        return null;
    }

    public static AlOneContentNode addNode (int id, int level, AlOneContentNode parent) {
        AlOneContentNode c = new AlOneContentNode();
        c.id = id;
        c.parent = parent;
        c.child = null;
        c.visible = false;
        c.expand = false;
        c.level = level;

        // The child list is created only on the first child, so child == null marks a leaf for
        // getImageType and pressNode.
        if (parent != null) {
            if (parent.child == null)
                parent.child = new ArrayList<AlOneContentNode>();
            parent.child.add(c);
        } else
            c.visible = true;

        return c;
    }

    private static void setVisibleRecursive (AlOneContentNode p, ArrayList<Integer> a) {
        // Top-level nodes are always listed; any other node is listed only when its parent is
        // expanded.
        if ((p.parent == null) || (p.parent.expand)) {
            a.add(p.id);
        }

        if (p.child == null) {
            return;
        }

        // Recursion enters only expanded nodes, so collapsing a node hides its whole subtree even
        // where deeper nodes are still expanded.
        if (p.expand) {
            for (int i = 0; i < p.child.size(); i++) {
                setVisibleRecursive(p.child.get(i), a);
            }
        }
    }

    public static void setVisibleArray (ArrayList<AlOneContentNode> a, ArrayList<Integer> res) {
        // Cleared first, so a null forest yields an empty list.
        res.clear();

        if (a == null) {
            return;
        }

        for (int i = 0; i < a.size(); i++) {
            setVisibleRecursive(a.get(i), res);
        }

        return;
    }

    private static void setRecursiveExpand(AlOneContentNode p) {
        if (p == null) {
            return;
        }

        if (p.child == null) {
            return;
        }


        for (int i = 0; i < p.child.size(); i++) {
            AlOneContentNode c =p.child.get(i);
            c.expand = true;
            setRecursiveExpand(c);
        }
    }

    private static void setRecursiveCollapse(AlOneContentNode p) {
        if (p == null) {
            return;
        }

        if (p.child == null) {
            return;
        }


        for (int i = 0; i < p.child.size(); i++) {
            AlOneContentNode c =p.child.get(i);
            c.expand = false;
            setRecursiveCollapse(c);
        }
    }

    /**
     * Only nodes with children toggle; the result tells the caller whether anything changed.
     */
    public boolean pressNode() {
        if (child == null) {
            return false;
        } else {
            expand = !expand;
            return true;
        }
    }

    /**
     * Each root's flag is set, then every node below it.
     */
    public static void expandAll(ArrayList<AlOneContentNode> res) {
        if (res == null) {
            return;
        }

        for (int i = 0; i < res.size(); i++) {
            AlOneContentNode c = res.get(i);
            c.expand = true;
            setRecursiveExpand(c);
        }
    }

    public static void collapseAll(ArrayList<AlOneContentNode> res) {
        if (res == null) {
            return;
        }

        for (int i = 0; i < res.size(); i++) {
            AlOneContentNode c = res.get(i);
            c.expand = false;
            setRecursiveCollapse(c);
        }
    }

    /**
     * Example with levels 1,2,2,1,3: entry 0 is a root; 1 and 2 go under 0, since the level-2 node
     * 1 is not lower than 2 but its parent is; 3 finds no lower level and becomes a new root; 4
     * goes under 3.
     */
    public static ArrayList<AlOneContentNode> initAllNode(ArrayList<TBook.TContent> from) {
        ArrayList<AlOneContentNode>  res = new ArrayList<>();
        AlOneContentNode root;

        if (from == null || from.size() <= 0) {
            return res;
        }

        // The first entry always becomes a root, whatever its level.
        root = addNode(0, from.get(0).level, null);
        res.add(root);

        AlOneContentNode last_parent;
        AlOneContentNode last = root;
        for (int i = 1; i < from.size(); i++) {
            TBook.TContent next = from.get(i);

            last_parent = getParentNode(last, next.level);
            if (last_parent == null) {
                last = addNode(i, next.level, null);
                res.add(last);
            } else {
                last = addNode(i, next.level, last_parent);
            }
        }

        return res;
    }

    public AlOneContentNode() {

    }
}
