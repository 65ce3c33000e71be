/*
 * Declares a public class with no fields, methods or superclass.
 */
package net.brabevel.common.imageloader;

public class OTGlideModule {
}
