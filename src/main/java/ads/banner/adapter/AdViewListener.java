/*
 * Deprecated interface that adds no members to the one it extends.
 */
package ads.banner.adapter;

import c.c.b.b.a.a0.s;

@Deprecated
public interface AdViewListener extends s {
}
