/*
 * The root group of a node tree; it adds nothing to GroupNode.
 */
package nodes;

import tree.GroupNode;

public class TreeRoot extends GroupNode {
}
