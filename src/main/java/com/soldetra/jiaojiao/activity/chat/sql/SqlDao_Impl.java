/*
 * Carries out the SqlDao operations against a single RoomDatabase. The constructor builds three
 * statement adapters whose bind methods copy a ChatMessage's values into SQL parameters in a fixed
 * column order. Insert, delete and update each run one adapter inside their own transaction. The
 * two queries bind their arguments into a pooled RoomSQLiteQuery, look up each column index once,
 * and then turn every cursor row into a new ChatMessage, reading 0/1 integers back as booleans.
 * Cursor and statement are released in finally blocks, so an exception while reading still frees
 * them.
 */
package com.soldetra.jiaojiao.activity.chat.sql;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.soldetra.jiaojiao.chat.bean.ChatMessage;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"all", "unchecked"})
public final class SqlDao_Impl implements SqlDao {
  // Database that every statement and query runs on; it also owns the transactions opened by the
  // write methods.
  private final RoomDatabase __db;

  // Prepared INSERT for one message. Its placeholder order must match the bind calls in the
  // anonymous class below.
  private final EntityInsertionAdapter<ChatMessage> __insertionAdapterOfChatMessage;

  // Prepared DELETE that binds only the message's user_chat_id.
  private final EntityDeletionOrUpdateAdapter<ChatMessage> __deletionAdapterOfChatMessage;

  // Prepared UPDATE that rewrites all columns of the row whose user_chat_id matches the message's
  // current id.
  private final EntityDeletionOrUpdateAdapter<ChatMessage> __updateAdapterOfChatMessage;

  public SqlDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Each adapter is tied to __db at construction, so this DAO serves only that database
    // instance.
    this.__insertionAdapterOfChatMessage = new EntityInsertionAdapter<ChatMessage>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which lets SQLite assign the key when
        // user_chat_id is the integer primary key. OR ABORT makes a constraint conflict fail the
        // statement with an exception instead of replacing the row.
        return "INSERT OR ABORT INTO `user_chat` (`user_chat_id`,`id`,`userId`,`squareId`,`cmd`,`msgType`,`content`,`sex`,`headPic`,`nickName`,`chatType`,`createMessageTime`,`isShowTime`,`createTime`,`communityUsers`,`title`,`isGIF`,`isShowVideoPoint`,`showLoading`,`isVideoAnim`,`picPresent`,`isShowPicPresent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
        // The id is bound as a plain long with no null check because the getter returns a
        // primitive; an unsaved message with id 0 reaches SQL as NULL through the nullif above.
        stmt.bindLong(1, value.getUser_chat_id());
        // Every String column takes this pattern: a null value binds SQL NULL, because bindString
        // does not accept null.
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        if (value.getSquareId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSquareId());
        }
        if (value.getCmd() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCmd());
        }
        if (value.getMsgType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMsgType());
        }
        if (value.getContent() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getContent());
        }
        if (value.getSex() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSex());
        }
        if (value.getHeadPic() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getHeadPic());
        }
        if (value.getNickName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getNickName());
        }
        if (value.getChatType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getChatType());
        }
        if (value.getCreateMessageTime() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCreateMessageTime());
        }
        // Booleans are stored as the integers 1 and 0; the queries below read any nonzero value
        // back as true.
        final int _tmp = value.isShowTime() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        if (value.getCreateTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCreateTime());
        }
        if (value.getCommunityUsers() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCommunityUsers());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getTitle());
        }
        if (value.getIsGIF() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getIsGIF());
        }
        final int _tmp_1 = value.isShowVideoPoint() ? 1 : 0;
        stmt.bindLong(18, _tmp_1);
        final int _tmp_2 = value.isShowLoading() ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
        final int _tmp_3 = value.isVideoAnim() ? 1 : 0;
        stmt.bindLong(20, _tmp_3);
        // picPresent is the only numeric column besides the key, and it is bound as it stands.
        stmt.bindLong(21, value.getPicPresent());
        final int _tmp_4 = value.isShowPicPresent() ? 1 : 0;
        stmt.bindLong(22, _tmp_4);
      }
    };
    // Deletion uses only user_chat_id. The other fields of the passed message do not affect which
    // row is removed.
    this.__deletionAdapterOfChatMessage = new EntityDeletionOrUpdateAdapter<ChatMessage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `user_chat` WHERE `user_chat_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
        // If no row has this id, the DELETE affects nothing and no error is raised.
        stmt.bindLong(1, value.getUser_chat_id());
      }
    };
    // Update shares its binding layout with the insert adapter for parameters 1 through 22 and
    // adds the key for the WHERE clause as parameter 23.
    this.__updateAdapterOfChatMessage = new EntityDeletionOrUpdateAdapter<ChatMessage>(__db) {
      @Override
      public String createQuery() {
        // The SET list includes user_chat_id itself, so the key is written back with the same
        // value it is matched on.
        return "UPDATE OR ABORT `user_chat` SET `user_chat_id` = ?,`id` = ?,`userId` = ?,`squareId` = ?,`cmd` = ?,`msgType` = ?,`content` = ?,`sex` = ?,`headPic` = ?,`nickName` = ?,`chatType` = ?,`createMessageTime` = ?,`isShowTime` = ?,`createTime` = ?,`communityUsers` = ?,`title` = ?,`isGIF` = ?,`isShowVideoPoint` = ?,`showLoading` = ?,`isVideoAnim` = ?,`picPresent` = ?,`isShowPicPresent` = ? WHERE `user_chat_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
        // Parameters 1 to 22 follow the same column order as the insert statement, so a column
        // added to one statement must be added to both at the same position.
        stmt.bindLong(1, value.getUser_chat_id());
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        if (value.getSquareId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSquareId());
        }
        if (value.getCmd() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCmd());
        }
        if (value.getMsgType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMsgType());
        }
        if (value.getContent() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getContent());
        }
        if (value.getSex() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSex());
        }
        if (value.getHeadPic() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getHeadPic());
        }
        if (value.getNickName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getNickName());
        }
        if (value.getChatType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getChatType());
        }
        if (value.getCreateMessageTime() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCreateMessageTime());
        }
        final int _tmp = value.isShowTime() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        if (value.getCreateTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCreateTime());
        }
        if (value.getCommunityUsers() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCommunityUsers());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getTitle());
        }
        if (value.getIsGIF() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getIsGIF());
        }
        final int _tmp_1 = value.isShowVideoPoint() ? 1 : 0;
        stmt.bindLong(18, _tmp_1);
        final int _tmp_2 = value.isShowLoading() ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
        final int _tmp_3 = value.isVideoAnim() ? 1 : 0;
        stmt.bindLong(20, _tmp_3);
        stmt.bindLong(21, value.getPicPresent());
        final int _tmp_4 = value.isShowPicPresent() ? 1 : 0;
        stmt.bindLong(22, _tmp_4);
        // The same id is bound again for WHERE; a message whose id matches no row leaves the table
        // unchanged.
        stmt.bindLong(23, value.getUser_chat_id());
      }
    };
  }

  @Override
  public void insert(final ChatMessage chatMessage) {
    // Throws if called while a suspending transaction is active, which keeps this blocking write
    // out of a coroutine transaction.
    __db.assertNotSuspendingTransaction();
    // The transaction wraps a single statement, so a failure leaves no partial write.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatMessage.insert(chatMessage);
      // Marked successful only after the insert returns; if it throws, endTransaction in finally
      // rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure, so the transaction is always closed and the exception,
      // if any, still propagates.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ChatMessage chatMessage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfChatMessage.handle(chatMessage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ChatMessage chatMessage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfChatMessage.handle(chatMessage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ChatMessage> getAll(String square_id, String userId) {
    final String _sql = "SELECT * FROM user_chat where squareId = ? and userId = ?";
    // Acquires a statement with two argument slots from Room's pool; it must be returned with
    // release, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds SQL NULL. Because NULL never equals anything in a WHERE comparison, a
    // null square id or user id yields an empty list.
    if (square_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, square_id);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Reads are not wrapped in a transaction, but they are still refused while a suspending
    // transaction is active.
    __db.assertNotSuspendingTransaction();
    // false asks Room not to copy the cursor into memory first, and null means the query cannot be
    // cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the loop. A missing column throws here,
      // before any row is read.
      final int _cursorIndexOfUserChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_chat_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSquareId = CursorUtil.getColumnIndexOrThrow(_cursor, "squareId");
      final int _cursorIndexOfCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "cmd");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
      final int _cursorIndexOfHeadPic = CursorUtil.getColumnIndexOrThrow(_cursor, "headPic");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfChatType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatType");
      final int _cursorIndexOfCreateMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createMessageTime");
      final int _cursorIndexOfIsShowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowTime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfCommunityUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "communityUsers");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsGIF = CursorUtil.getColumnIndexOrThrow(_cursor, "isGIF");
      final int _cursorIndexOfIsShowVideoPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowVideoPoint");
      final int _cursorIndexOfShowLoading = CursorUtil.getColumnIndexOrThrow(_cursor, "showLoading");
      final int _cursorIndexOfIsVideoAnim = CursorUtil.getColumnIndexOrThrow(_cursor, "isVideoAnim");
      final int _cursorIndexOfPicPresent = CursorUtil.getColumnIndexOrThrow(_cursor, "picPresent");
      final int _cursorIndexOfIsShowPicPresent = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowPicPresent");
      // The list is sized from the row count up front, and an empty result returns an empty list
      // rather than null.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      // Each row becomes a fresh ChatMessage, filled field by field through its setters.
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final int _tmpUser_chat_id;
        // user_chat_id is read with getInt, so ids beyond the int range would not come back
        // intact.
        _tmpUser_chat_id = _cursor.getInt(_cursorIndexOfUserChatId);
        _item.setUser_chat_id(_tmpUser_chat_id);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpSquareId;
        _tmpSquareId = _cursor.getString(_cursorIndexOfSquareId);
        _item.setSquareId(_tmpSquareId);
        final String _tmpCmd;
        _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
        _item.setCmd(_tmpCmd);
        final String _tmpMsgType;
        _tmpMsgType = _cursor.getString(_cursorIndexOfMsgType);
        _item.setMsgType(_tmpMsgType);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final String _tmpSex;
        _tmpSex = _cursor.getString(_cursorIndexOfSex);
        _item.setSex(_tmpSex);
        final String _tmpHeadPic;
        _tmpHeadPic = _cursor.getString(_cursorIndexOfHeadPic);
        _item.setHeadPic(_tmpHeadPic);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        _item.setNickName(_tmpNickName);
        final String _tmpChatType;
        _tmpChatType = _cursor.getString(_cursorIndexOfChatType);
        _item.setChatType(_tmpChatType);
        final String _tmpCreateMessageTime;
        _tmpCreateMessageTime = _cursor.getString(_cursorIndexOfCreateMessageTime);
        _item.setCreateMessageTime(_tmpCreateMessageTime);
        final boolean _tmpIsShowTime;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsShowTime);
        // Converts the stored 0/1 back to a boolean; any nonzero value counts as true.
        _tmpIsShowTime = _tmp != 0;
        _item.setShowTime(_tmpIsShowTime);
        final String _tmpCreateTime;
        _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpCommunityUsers;
        _tmpCommunityUsers = _cursor.getString(_cursorIndexOfCommunityUsers);
        _item.setCommunityUsers(_tmpCommunityUsers);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpIsGIF;
        _tmpIsGIF = _cursor.getString(_cursorIndexOfIsGIF);
        _item.setIsGIF(_tmpIsGIF);
        final boolean _tmpIsShowVideoPoint;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsShowVideoPoint);
        _tmpIsShowVideoPoint = _tmp_1 != 0;
        _item.setShowVideoPoint(_tmpIsShowVideoPoint);
        final boolean _tmpShowLoading;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfShowLoading);
        _tmpShowLoading = _tmp_2 != 0;
        _item.setShowLoading(_tmpShowLoading);
        final boolean _tmpIsVideoAnim;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsVideoAnim);
        _tmpIsVideoAnim = _tmp_3 != 0;
        _item.setVideoAnim(_tmpIsVideoAnim);
        final int _tmpPicPresent;
        // picPresent is read straight as an int, matching how it was bound on insert.
        _tmpPicPresent = _cursor.getInt(_cursorIndexOfPicPresent);
        _item.setPicPresent(_tmpPicPresent);
        final boolean _tmpIsShowPicPresent;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsShowPicPresent);
        _tmpIsShowPicPresent = _tmp_4 != 0;
        _item.setShowPicPresent(_tmpIsShowPicPresent);
        _result.add(_item);
      }
      // The list is returned from inside try, so the finally block still closes the cursor and
      // releases the pooled statement afterward.
      return _result;
    } finally {
      // Closing the cursor first, then releasing the statement, returns both resources even when
      // row mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChatMessage> getDataByPage(int ucd, String square_id, String userId) {
    final String _sql = "SELECT * FROM user_chat where ?-7 < user_chat_id and user_chat_id <= ? and squareId = ? and userId = ?";
    // Four slots: ucd fills the first two, and square id and user id fill the last two.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // The first placeholder is the lower bound, computed in SQL as ucd minus 7 and compared
    // exclusively.
    _statement.bindLong(_argIndex, ucd);
    _argIndex = 2;
    // The second placeholder is the inclusive upper bound, bound with the same ucd value.
    _statement.bindLong(_argIndex, ucd);
    _argIndex = 3;
    // As in getAll, a null square id or user id matches no row, so the result is empty.
    if (square_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, square_id);
    }
    _argIndex = 4;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    // Reads straight from the live cursor, with no copy and no cancellation.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_chat_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSquareId = CursorUtil.getColumnIndexOrThrow(_cursor, "squareId");
      final int _cursorIndexOfCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "cmd");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
      final int _cursorIndexOfHeadPic = CursorUtil.getColumnIndexOrThrow(_cursor, "headPic");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfChatType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatType");
      final int _cursorIndexOfCreateMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createMessageTime");
      final int _cursorIndexOfIsShowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowTime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfCommunityUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "communityUsers");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsGIF = CursorUtil.getColumnIndexOrThrow(_cursor, "isGIF");
      final int _cursorIndexOfIsShowVideoPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowVideoPoint");
      final int _cursorIndexOfShowLoading = CursorUtil.getColumnIndexOrThrow(_cursor, "showLoading");
      final int _cursorIndexOfIsVideoAnim = CursorUtil.getColumnIndexOrThrow(_cursor, "isVideoAnim");
      final int _cursorIndexOfPicPresent = CursorUtil.getColumnIndexOrThrow(_cursor, "picPresent");
      final int _cursorIndexOfIsShowPicPresent = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowPicPresent");
      // The row-to-object mapping below repeats getAll's field by field, so a schema change has to
      // be made in both loops.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final int _tmpUser_chat_id;
        // The same int read of user_chat_id as in getAll.
        _tmpUser_chat_id = _cursor.getInt(_cursorIndexOfUserChatId);
        _item.setUser_chat_id(_tmpUser_chat_id);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpSquareId;
        _tmpSquareId = _cursor.getString(_cursorIndexOfSquareId);
        _item.setSquareId(_tmpSquareId);
        final String _tmpCmd;
        _tmpCmd = _cursor.getString(_cursorIndexOfCmd);
        _item.setCmd(_tmpCmd);
        final String _tmpMsgType;
        _tmpMsgType = _cursor.getString(_cursorIndexOfMsgType);
        _item.setMsgType(_tmpMsgType);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final String _tmpSex;
        _tmpSex = _cursor.getString(_cursorIndexOfSex);
        _item.setSex(_tmpSex);
        final String _tmpHeadPic;
        _tmpHeadPic = _cursor.getString(_cursorIndexOfHeadPic);
        _item.setHeadPic(_tmpHeadPic);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        _item.setNickName(_tmpNickName);
        final String _tmpChatType;
        _tmpChatType = _cursor.getString(_cursorIndexOfChatType);
        _item.setChatType(_tmpChatType);
        final String _tmpCreateMessageTime;
        _tmpCreateMessageTime = _cursor.getString(_cursorIndexOfCreateMessageTime);
        _item.setCreateMessageTime(_tmpCreateMessageTime);
        final boolean _tmpIsShowTime;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsShowTime);
        // Nonzero means true, as in getAll.
        _tmpIsShowTime = _tmp != 0;
        _item.setShowTime(_tmpIsShowTime);
        final String _tmpCreateTime;
        _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpCommunityUsers;
        _tmpCommunityUsers = _cursor.getString(_cursorIndexOfCommunityUsers);
        _item.setCommunityUsers(_tmpCommunityUsers);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpIsGIF;
        _tmpIsGIF = _cursor.getString(_cursorIndexOfIsGIF);
        _item.setIsGIF(_tmpIsGIF);
        final boolean _tmpIsShowVideoPoint;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsShowVideoPoint);
        _tmpIsShowVideoPoint = _tmp_1 != 0;
        _item.setShowVideoPoint(_tmpIsShowVideoPoint);
        final boolean _tmpShowLoading;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfShowLoading);
        _tmpShowLoading = _tmp_2 != 0;
        _item.setShowLoading(_tmpShowLoading);
        final boolean _tmpIsVideoAnim;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsVideoAnim);
        _tmpIsVideoAnim = _tmp_3 != 0;
        _item.setVideoAnim(_tmpIsVideoAnim);
        final int _tmpPicPresent;
        _tmpPicPresent = _cursor.getInt(_cursorIndexOfPicPresent);
        _item.setPicPresent(_tmpPicPresent);
        final boolean _tmpIsShowPicPresent;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsShowPicPresent);
        _tmpIsShowPicPresent = _tmp_4 != 0;
        _item.setShowPicPresent(_tmpIsShowPicPresent);
        _result.add(_item);
      }
      // Rows come back in SQLite's order, which is not guaranteed to be ascending by id, because
      // there is no ORDER BY.
      return _result;
    } finally {
      // Frees the cursor and returns the pooled statement whether or not mapping succeeded.
      _cursor.close();
      _statement.release();
    }
  }
}
