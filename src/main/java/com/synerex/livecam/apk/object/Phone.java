/*
 * Holds one phone record as public fields: a numeric id, name, password, device id, note,
 * timestamp string and an online flag, with getters and setters for most of them. Only the
 * three-argument constructor fills in the date, using the current time. The other two constructors
 * leave the date null until setDate is called. The online flag starts false and has no accessor,
 * so callers read and write the field directly.
 */
package com.synerex.livecam.apk.object;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Phone {

    public int id;
    public String name_phone;
    public String date;
    public String password;
    public String idDeivce;
    public String note;
    public boolean online = false;
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");

    public Phone(){

    }

    /**
     * Leaves date, idDeivce and note null and id at 0.
     */
    public Phone(String name_phone, String password) {
        this.name_phone = name_phone;
        this.password = password;
    }

    public Phone(String name_phone,String password ,String idDeivce){
        this.name_phone = name_phone;
        // Uses the device's default time zone when formatting.
        this.date = sdf.format(new Date());
        this.password = password;
        this.idDeivce = idDeivce;
    }


    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIdDeivce() {
        return idDeivce;
    }

    public void setIdDeivce(String idDeivce) {
        this.idDeivce = idDeivce;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName_phone() {
        return name_phone;
    }

    public void setName_phone(String name_phone) {
        this.name_phone = name_phone;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
