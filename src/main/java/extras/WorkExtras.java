/*
 * Extra data passed with a StartToken when work starts; it has no members.
 */
package extras;

public class WorkExtras {
}
