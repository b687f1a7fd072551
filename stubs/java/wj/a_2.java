/*
 * Stand-in for the obfuscated type of the plugins that the view-inflation plugin registry wj.b_2
 * holds. It has no members of its own.
 */
package wj;

public interface a_2 {
}
