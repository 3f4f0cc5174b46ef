/*
 * Empty package-private base; only classes in this package can extend or construct it.
 */
package app.tree;

/**
 * Root of the tree-node classes; it holds nothing itself.
 */
class BaseTreeNode {

    BaseTreeNode() {}
}
