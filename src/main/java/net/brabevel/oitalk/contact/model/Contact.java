/*
 * A phone-book contact that adds a numeric _id to LocalContact. It always owns a Photo object, so
 * setPhoto can write the URLs without a null check.
 */
package net.brabevel.oitalk.contact.model;

import net.brabevel.oitalk.api.model.Photo;

public class Contact extends LocalContact {
    public long _id;

    public Contact(long id, String name, String phone_num, int type, String lastupdatetime) {
        super();
        _id = id;
        this.name = name;
        this.phone_num = phone_num;
        this.type = type;
        this.lastupdatetime = lastupdatetime;
        this.photo = new Photo();
    }

    /**
     * Copies the contact_id into _id and leaves lastupdatetime empty. The photo URLs are copied
     * into this object's own Photo instead of sharing the source's Photo.
     */
    public Contact(LocalContact lc) {
        this(lc.contact_id, lc.name, lc.phone_num, lc.type, "");
        if (lc.photo != null) {
            setPhoto(lc.photo.url, lc.photo.thumb_url);
        }
    }

    public void setPhoto(String url, String thumb_url) {
        this.photo.url = url;
        this.photo.thumb_url = thumb_url;
    }
}
