/*
 * Holds one phone-book contact for list screens: its name, number and device contact id, an
 * optional linked account id, a photo and flags, plus selection state (choice mode and checked
 * flag). Sorting goes by trimmed name, clone also copies the photo, and getItemId gives each row
 * its id.
 */
package net.brabevel.oitalk.contact.model;

import java.io.Serializable;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.api.model.Photo;

public class LocalContact implements Serializable, Cloneable, Comparable<LocalContact>
{
	/**
	 * Stays -1 unless a constructor sets it. getItemId returns it when no account id is set.
	 */
	public long        contact_id    = -1;
	private String     account_id;

	private String     thumb_url; 
	public  String     lastupdatetime;
	public  String	   update_dt;
	public  int        type;

	public  Photo      photo;
	
	public  boolean    isNewFlag;
	public  boolean    isFavorite;
	
	private ChoiceMode mode = ChoiceMode.NONE;
	private boolean	checked;
	
	public  String     name;
	public  String     phone_num;

	public LocalContact() {}

	public LocalContact(long contact_id, String name, String phone_num) 
	{
	    super();
	    this.contact_id = contact_id;
	    this.name       = name;
	    this.phone_num  = phone_num;
	}

	public LocalContact(long contact_id, String name, String phone_num, int type, String lastupdatetime) 
	{
		super();
		this.contact_id     = contact_id;
		this.name           = name;
		this.phone_num      = phone_num;
		this.type           = type;
		this.lastupdatetime = lastupdatetime;
	}
	
	public LocalContact(long contact_id, String name, String phone_num, Photo photo) 
	{
		super();
		this.contact_id     = contact_id;
		this.name           = name;
		this.phone_num      = phone_num;
		this.photo          = photo;
	}
	
	public String getName()
	{
		// A null or empty name comes back as "", so compareTo never compares null.
		return !Utils.isEmpty(name) ? name.trim() : "";
	}
	
	public void setChoiceMode(ChoiceMode mode)
	{
		this.mode = mode;
	}
	
	public ChoiceMode getChoiceMode()
	{
		return mode;
	}
	
	public boolean isChecked()
	{
		return checked;
	}
	
	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}
	
	public boolean isSingleCoice()
	{
		return mode==ChoiceMode.SINGLE;
	}
	
	public void setAccountId(String account_id)
	{
	    this.account_id = account_id;
	}
	
	public String getAccountId()
	{
	    return this.account_id;
	}
	
	public void setThumbUrl(String thumb_url)
	{
	    this.thumb_url = thumb_url;
	}
	
	public String getThumbUrl()
	{
	    return this.thumb_url;
	}
	
	@Override
	public LocalContact clone() throws CloneNotSupportedException
	{
		// super.clone shares field references. The photo is cloned so the copy's photo can change
		// on its own; the strings are immutable.
		LocalContact accountContact = (LocalContact)super.clone();
		if(this.photo!=null)
			accountContact.photo = this.photo.clone();
		return accountContact;
	}

    public long getItemId() 
    {
        // A linked account id takes priority, and its hashCode, widened to long, is the id. Two
        // rows with the same account id therefore share an id; without one, contact_id is used.
        if (!Utils.isEmpty(account_id)) {
            return account_id.hashCode();
        } else {
            return contact_id;
        }
    }
    
    @Override
    public int compareTo(LocalContact another) 
    {
        return this.getName().compareTo(another.getName());
    }
    
    	
    /**
     * An overload taking a String, not an override of equals(Object). It compares only the account
     * id, and a null account id never matches.
     */
    public boolean equals(String account_id)
    {
        return this.account_id != null && this.account_id.equals(account_id);
    }
}
