/*
 * Package-private node class extending MidTreeNode, with only a no-argument constructor.
 */
package app.tree;

class LeafTreeNode extends MidTreeNode {

    public LeafTreeNode() {}
}
