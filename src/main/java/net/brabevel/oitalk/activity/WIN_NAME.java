/*
 * Declares five named constants with no fields or behavior beyond their names and order.
 */
package net.brabevel.oitalk.activity;

public
enum WIN_NAME
{
  REPRESENTATIVE_SETTINGS,
  GUIDE,
  AGREE,
  OI_CONTACT,

  OI_PHONE
}
