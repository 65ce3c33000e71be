/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package net.brabevel.common.vcard;

public interface VCardListener {
}
