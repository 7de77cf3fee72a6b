package com.android.tiku.architect.common.ui.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a collapsible tree list (chapter and knowledge trees). Children are linked both ways;
 * the level is the depth from the root (0). obj is the item the row shows, e.g. an
 * ExerciseTreeModel.ChapterOrKnowledge.
 */
public class Node {

    private String id;
    /**
     * Id of the parent node; null or empty for a root.
     */
    private String pId;
    private String name;
    private Object obj;
    private boolean isExpand = false;
    /**
     * Expand/collapse icon resource; 0 for a leaf.
     */
    private int icon;
    private Node parent;
    private List<Node> children = new ArrayList<>();

    public Node() {
    }

    public Node(String id, String pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public Node(String id, String pId, String name, Object obj) {
        this(id, pId, name);
        this.obj = obj;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    /**
     * Links child under this node.
     */
    public void addChild(Node child) {
        child.parent = this;
        children.add(child);
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    /**
     * 0 for a root, parent's level + 1 otherwise.
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * Collapsing a node also collapses everything below it, so reopening it shows only its
     * direct children.
     */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    /**
     * A root counts as visible; any other node is visible when its parent is expanded.
     */
    public boolean isParentExpand() {
        return parent == null || parent.isExpand();
    }

    /**
     * Whether the row is visible: every ancestor is expanded.
     */
    public boolean isVisible() {
        return parent == null || (parent.isExpand() && parent.isVisible());
    }
}
