/*
 * Declares the database operations on the user_chat table: reading one user's messages in a
 * square, in full or as a seven-id window, and inserting, deleting or updating single messages.
 */
package com.soldetra.jiaojiao.activity.chat.sql;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.soldetra.jiaojiao.chat.bean.ChatMessage;

import java.util.List;

@Dao
public interface SqlDao {

    @Query("SELECT * FROM user_chat where squareId = :square_id and userId = :userId")
    List<ChatMessage> getAll(String square_id , String userId);

    /**
     * Matches ids in the half-open range (ucd-7, ucd], so at most seven rows; for ucd = 20 that is
     * ids 14 through 20.
     */
    @Query("SELECT * FROM user_chat where :ucd-7 < user_chat_id and user_chat_id <= :ucd and squareId = :square_id and userId = :userId")
    List<ChatMessage> getDataByPage(int ucd, String square_id, String userId);

    @Insert
    void insert(ChatMessage chatMessage);

    @Delete
    void delete(ChatMessage chatMessage);

    @Update
     void update(ChatMessage chatMessage);
}
