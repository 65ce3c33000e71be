/*
 * A generic tree node holding one item, a parent link, a child list and a depth fixed at
 * construction. addChild and setChildList set the parent link, while uninit drops everything.
 */
package net.brabevel.oitalk.group.qr.data;

import java.util.ArrayList;
import java.util.List;

public class TreeNode<T> implements Cloneable {

	private T item = null;
	private TreeNode parent = null;
	private List<TreeNode> childList = null;
	private int depth = 0;

	public TreeNode(T item) {
		this.item = item;

		childList = new ArrayList<TreeNode>();
	}

	public TreeNode(T item, int depth) {
		this(item);
		this.depth = depth;
	}

	/**
	 * Returns a new node with the same item but no children, no parent and depth 0.
	 */
	@Override
	protected TreeNode<T> clone() throws CloneNotSupportedException {
		return new TreeNode<>(item);
	}

	/**
	 * Sets the child's parent to this node and returns this node, so calls can be chained.
	 */
	public TreeNode addChild(TreeNode child) {
		if (childList == null) {
			childList = new ArrayList<TreeNode>();
		}
		childList.add(child);
		child.parent = this;

		return this;
	}
	
	public T getItem() {
		return item;
	}

	public void setItem(T item) {
		this.item = item;
	}

	public TreeNode getParent() {
		return parent;
	}

	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	public List<TreeNode> getChildList() {
		return childList;
	}

	/**
	 * Clears the current children first, then gives each new node this node as its parent.
	 */
	public void setChildList(List<TreeNode> list) {
		if (childList != null)
			childList.clear();

		for(TreeNode node: list)
			addChild(node);
	}

	public int getDepth() {
		return depth;
	}

	public boolean isLeaf() {
		return childList == null || childList.isEmpty();
	}

	public boolean isRoot() {
		return parent == null;
	}

	public void uninit() {
		item = null;
		parent = null;
		if (childList != null) {
			childList.clear();
		}
		childList = null;
		depth = 0;
	}
}
