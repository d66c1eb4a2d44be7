/*
 * An empty class with only a public no-argument constructor.
 */
package cn.elnedor.bottle.core;

public class GlideCache {
    public GlideCache() {}
}
