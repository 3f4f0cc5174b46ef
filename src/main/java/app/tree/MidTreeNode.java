/*
 * Package-private node class extending BaseTreeNode, with only a no-argument constructor.
 */
package app.tree;

class MidTreeNode extends BaseTreeNode {

    public MidTreeNode() {}
}
