/*
 * Fixes StringValueMap's value type to CachedResource and adds nothing else.
 */
package com.solvelix.adventuresmash;

abstract class RankerBase extends StringValueMap<CachedResource> {
}
