package ru.pelvaFen.db.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** A wallpaper image; user is the email, or the device identifier before login. */
@Table(name = "img")
public class ImgObj extends Model {

    @Column(name = "img_id")
    public long imgId;

    @Column(name = "user")
    public String user;

    @Column(name = "is_liked")
    public boolean isLiked;
}
