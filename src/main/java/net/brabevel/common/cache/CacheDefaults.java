/*
 * Declares an empty final class with no fields, methods or nested types.
 */
package net.brabevel.common.cache;

public final class CacheDefaults {
}
