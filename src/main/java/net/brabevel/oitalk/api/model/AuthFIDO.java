/*
 * Serializable holder of string fields plus a customer, which starts as a fresh Customer instead
 * of null.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class AuthFIDO implements Serializable
{
    public String reg_dt;
    public String get_info_dt;
    public String tran_key;
    public String account_id;
    public String tel_e164;
    public Customer customer = new Customer();
}
