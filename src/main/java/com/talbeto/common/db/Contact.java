package com.talbeto.common.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An assistant the member can chat and talk with. voice is the JSON of its VoiceConfigDto.
 */
@Entity(tableName = "contact")
public class Contact {
    @PrimaryKey
    @ColumnInfo(name = "rowid")
    public Long id;
    public String avatar;
    public String bigpic;
    public String nick;
    public String note;
    public String signature;
    public String firstChar;
    public Integer sex;
    public Integer age;
    public String description;
    public String voice;
    public String helloText;
    public boolean talk;
    public String tags;
    public Integer creatorId;
    public String creatorNick;
    public String content;
    public Long lastcheck;
    public Long seq;
    public Long aiseq;
}
