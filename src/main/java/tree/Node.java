/*
 * Base of the node tree; a plain Node takes no children.
 */
package tree;

public class Node {
}
