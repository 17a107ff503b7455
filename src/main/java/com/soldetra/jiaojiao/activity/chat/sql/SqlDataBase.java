/*
 * Room database at schema version 1 whose single entity is ChatMessage; it supplies SqlDao through
 * userChatDao.
 */
package com.soldetra.jiaojiao.activity.chat.sql;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.soldetra.jiaojiao.chat.bean.ChatMessage;

@Database(entities = ChatMessage.class, version = 1)
public abstract class SqlDataBase extends RoomDatabase {

    public abstract SqlDao userChatDao();
}
