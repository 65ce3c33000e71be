/*
 * Serializable type with no fields, so an instance carries no data beyond its class.
 */
package net.brabevel.oitalk.chat.api.model;

import java.io.Serializable;

public class NotiOnAuth implements Serializable {
}
