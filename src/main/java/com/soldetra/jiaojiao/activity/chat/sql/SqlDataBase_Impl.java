/*
 * Builds the Room database that holds one table, user_chat, and hands out its single DAO.
 * createOpenHelper wraps a RoomOpenHelper delegate at schema version 1 in a
 * SupportSQLiteOpenHelper from the configured factory. The delegate creates, drops and validates
 * the table and forwards lifecycle events to any registered callbacks. The invalidation tracker
 * watches user_chat, clearAllTables empties it inside a transaction, and userChatDao lazily builds
 * one SqlDao_Impl that every later call returns.
 */
package com.soldetra.jiaojiao.activity.chat.sql;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SqlDataBase_Impl extends SqlDataBase {
  // Volatile so that the unlocked first check in userChatDao sees a DAO reference assigned by
  // another thread.
  private volatile SqlDao _sqlDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The trailing two strings are the identity hash and a legacy hash. The first must equal the
    // value that createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // user_chat_id is the autoincrement key and the TEXT columns accept null. The six INTEGER
        // columns are NOT NULL with no default, so every insert must supply them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_chat` (`user_chat_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `userId` TEXT, `squareId` TEXT, `cmd` TEXT, `msgType` TEXT, `content` TEXT, `sex` TEXT, `headPic` TEXT, `nickName` TEXT, `chatType` TEXT, `createMessageTime` TEXT, `isShowTime` INTEGER NOT NULL, `createTime` TEXT, `communityUsers` TEXT, `title` TEXT, `isGIF` TEXT, `isShowVideoPoint` INTEGER NOT NULL, `showLoading` INTEGER NOT NULL, `isVideoAnim` INTEGER NOT NULL, `picPresent` INTEGER NOT NULL, `isShowPicPresent` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the identity hash so that a later open can compare the stored schema with the
        // one passed to RoomOpenHelper; INSERT OR REPLACE keeps a single row under the fixed id.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6e7decd33af3e7ccebe923a1c301c826')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration: user_chat is dropped, then each registered callback is
        // told, so the callbacks can react to the lost data.
        _db.execSQL("DROP TABLE IF EXISTS `user_chat`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after the tables are first created; callbacks are optional, so a null list simply
        // skips notification.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker started before user onOpen
        // callbacks run, so those callbacks already see a database that is ready to query.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before migration steps touch the schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected schema, compared with what is actually on disk. The capacity of 22 matches the
        // 22 columns put below.
        final HashMap<String, TableInfo.Column> _columnsUserChat = new HashMap<String, TableInfo.Column>(22);
        // Only user_chat_id has primary-key position 1, and every other column has 0. notNull is
        // true for the key and for the six INTEGER columns, matching the CREATE statement.
        _columnsUserChat.put("user_chat_id", new TableInfo.Column("user_chat_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("squareId", new TableInfo.Column("squareId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("cmd", new TableInfo.Column("cmd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("msgType", new TableInfo.Column("msgType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("sex", new TableInfo.Column("sex", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("headPic", new TableInfo.Column("headPic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("nickName", new TableInfo.Column("nickName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("chatType", new TableInfo.Column("chatType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("createMessageTime", new TableInfo.Column("createMessageTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("isShowTime", new TableInfo.Column("isShowTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("communityUsers", new TableInfo.Column("communityUsers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("isGIF", new TableInfo.Column("isGIF", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("isShowVideoPoint", new TableInfo.Column("isShowVideoPoint", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("showLoading", new TableInfo.Column("showLoading", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("isVideoAnim", new TableInfo.Column("isVideoAnim", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("picPresent", new TableInfo.Column("picPresent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserChat.put("isShowPicPresent", new TableInfo.Column("isShowPicPresent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets, so the expected table has no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserChat = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserChat = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserChat = new TableInfo("user_chat", _columnsUserChat, _foreignKeysUserChat, _indicesUserChat);
        final TableInfo _existingUserChat = TableInfo.read(_db, "user_chat");
        // Any difference in columns, types, nullability or key makes the open fail. The message
        // carries both the expected and the found description.
        if (! _infoUserChat.equals(_existingUserChat)) {
          return new RoomOpenHelper.ValidationResult(false, "user_chat(com.soldetra.jiaojiao.chat.bean.ChatMessage).\n"
                  + " Expected:\n" + _infoUserChat + "\n"
                  + " Found:\n" + _existingUserChat);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6e7decd33af3e7ccebe923a1c301c826", "9e8a1a4f2f740522ca37d80bc0082e21");
    // The SQLite helper takes the configured file name, and the Room callback above drives create,
    // migrate and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views are mapped, so user_chat is the only table observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user_chat");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread, because the delete and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a Room transaction, so the invalidation tracker learns of the
      // change when the transaction ends.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user_chat`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint is run. VACUUM runs only if no outer
      // transaction is still open, because VACUUM cannot run inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SqlDao userChatDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists. The second check
    // inside the lock stops two threads from each building one.
    if (_sqlDao != null) {
      return _sqlDao;
    } else {
      synchronized(this) {
        if(_sqlDao == null) {
          _sqlDao = new SqlDao_Impl(this);
        }
        return _sqlDao;
      }
    }
  }
}
