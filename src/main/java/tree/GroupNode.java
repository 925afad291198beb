/*
 * A node that can hold children, kept in a mutable raw list.
 */
package tree;

import java.util.ArrayList;

public class GroupNode extends Node {
   public final ArrayList children = new ArrayList();
}
