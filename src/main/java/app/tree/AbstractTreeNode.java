/*
 * Declares an abstract node type that adds nothing to LeafTreeNode.
 */
package app.tree;

public abstract class AbstractTreeNode extends LeafTreeNode {}
