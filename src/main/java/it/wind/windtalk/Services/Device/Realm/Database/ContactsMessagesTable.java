/*
 * Stored Realm record for a contact message, with a unique int key and name, phone and email
 * strings. Once the object is managed by a Realm, these getters and setters reach the stored row,
 * and the setters then need a write transaction.
 */
package it.wind.windtalk.Services.Device.Realm.Database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ContactsMessagesTable extends RealmObject {

    @PrimaryKey
    private int identifier;

    private String name;

    private String phone;

    private String email;

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
