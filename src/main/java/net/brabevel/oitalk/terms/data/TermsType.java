/*
 * Kinds of terms document, passed between screens as a Serializable extra.
 */
package net.brabevel.oitalk.terms.data;

public enum TermsType {
	T_SERVICE, T_PRIVACY, T_LOCATION, T_PRIVACY_3RD, T_PARKING_SMS, T_PARKING_SMS_REMINDER
}
