/*
 * A final class with no members, so no code can read ids from it.
 */
package valrarix._engine30;

public final class ReservedIds {
}
