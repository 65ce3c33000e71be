package net.brabevel.oitalk.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.brabevel.oitalk.api.ApiClient;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.api.model.Sender;

public class SQLiteHelper extends SQLiteOpenHelper {
	private SQLiteDatabase database = null;

	public void beginTransaction() {
		if (database == null) return;
		database.beginTransaction();
	}

    private double readDouble(Cursor cursor, String columnName) {
        return cursor.getDouble(cursor.getColumnIndex(columnName));
    }

    private float readFloat(Cursor cursor, String columnName) {
        return cursor.getFloat(cursor.getColumnIndex(columnName));
    }

    private int readInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    private long readLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }

	/**
	 * Any read failure yields "" instead of an exception.
	 */
	private String readString(Cursor cursor, String columnName) {
		try {
			return cursor.getString(cursor.getColumnIndex(columnName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

    /**
     * Any positive value is true; zero and negatives are false.
     */
    private boolean toBoolean(int value) {
        return (value > 0);
    }

    private Sender readSender(Cursor cursor) {
        Sender sender = new Sender();
        sender.group_id = readString(cursor, "group_id");
        sender._id = readString(cursor, "senders_id");
        sender.base = toBoolean(readInt(cursor, "senders_base"));
        sender.name = readString(cursor, "senders_name");
        sender.is_mobi = toBoolean(readInt(cursor, "senders_is_mobi"));
        sender.phone_e164 = readString(cursor, "senders_phone_e164");
        sender.auth_type = readString(cursor, "senders_auth_type");
        sender.auth_dt = readString(cursor, "senders_auth_dt");
        // Capacity flags are read only when the new Sender already holds a capacity object.
        // Otherwise those columns are ignored.
        if ( sender.capacity != null) {
            sender.capacity.sms = toBoolean(readInt(cursor, "senders_capacity_sms"));
            sender.capacity.ars = toBoolean(readInt(cursor, "senders_capacity_ars"));
            sender.capacity.oicall = toBoolean(readInt(cursor, "senders_capacity_oicall"));
        }
        return sender;
    }


	public void clearCache() {
		if(database == null) { return; }
		dropCacheTables(database, false);
	}
	
	public void clearCache(SQLiteDatabase db) {
		if(db == null) { return; }
		dropCacheTables(db, false);
	}

	/**
	 * Failures closing the held database are swallowed so super.close() still runs.
	 */
	@Override
    public synchronized void close() {
		try {
			if(database != null) {
				database.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.close();
	}
	
	public int delete(String table, String whereClause, String[] whereArgs) {
		if(database == null) { return 0; }
		
		return database.delete(table, whereClause, whereArgs);
	}
	
	/**
	 * The flag has no effect; this behaves as the three-argument form.
	 */
	public int delete(String table, String whereClause, String[] whereArgs, boolean isAllDelete) {
		return delete(table, whereClause, whereArgs);
	}

    /**
     * Rooms with is_apt '1' that share a creator_id count as duplicates. Each call deletes at most
     * one room, both on the server and in the local tables.
     */
    private void deleteDuplicateChatrooms(SQLiteDatabase db) {
        Cursor cursor  = db.rawQuery(" select * from chatroom where is_apt = '1' order by reg_dt desc", null);
        Map<String, Chatroom> chatrooms = new HashMap<>();
        List<Chatroom> duplicateRooms = new ArrayList<>();

        if (cursor != null)	{
            try {
                if(cursor.getCount() > 0) {
                    if(cursor.moveToFirst()) {
                        do {
                            Chatroom chatroom = new Chatroom();
                            chatroom.creator_id = cursor.getString(cursor.getColumnIndex("creator_id"));
                            chatroom._id = cursor.getString(cursor.getColumnIndex("room_id"));
                            chatroom.reg_dt = cursor.getString(cursor.getColumnIndex("reg_dt"));

                            // Keyed by room_id, so a repeated room_id keeps only its last row. The
                            // map also drops the reg_dt order of the query.
                            chatrooms.put(chatroom._id, chatroom);

                        } while(cursor.moveToNext());
                    }
                }
            } finally {
                cursor.close();
            }
        }

        //잘못 등록된 1:1 방 닫아주기
        if (!chatrooms.isEmpty()) {
            // Paired rooms are removed from this copy, not from the map being iterated, so the
            // loop avoids concurrent modification.
            Map<String, Chatroom> otherRooms  = new HashMap<>(chatrooms);
            for (String roomId : chatrooms.keySet()) {
                Chatroom chatroom = chatrooms.get(roomId);
                Chatroom otherRoom = findDuplicateChatroom(otherRooms, chatroom);

                if (otherRoom != null) {
                    duplicateRooms.add(chatroom);
                    duplicateRooms.add(chatrooms.get(otherRoom._id));
                    otherRooms.remove(chatroom._id);
                    otherRooms.remove(otherRoom._id);
                }
            }
        }

        if (! duplicateRooms.isEmpty()) {
            // the second room after sorting is removed from the server and the local tables
            Collections.sort(duplicateRooms);

            // Rooms are added in pairs, so a non-empty list always has an index 1.
            Chatroom deleteRoom = duplicateRooms.get(1);
            if (deleteRoom == null) {
                return;
            }

            // The server delete is sent with no callback, and the local rows go right after,
            // whatever its outcome.
            ApiClient.getInstance().deleteChatroom(deleteRoom._id, null);
            //DB시 삭제
            db.delete("chatroom", "room_id = ?", new String[]{ deleteRoom._id});
            db.delete("talk_sync", "room_id = ?", new String[]{ deleteRoom._id});
            db.delete("talk_noti", "room_id = ?", new String[]{ deleteRoom._id });
            db.delete("talk_parking", "room_id = ?", new String[]{ deleteRoom._id });
            db.delete("talk_poll", "room_id = ?", new String[]{ deleteRoom._id });
            db.delete("talk_badge", "room_id = ?", new String[]{ deleteRoom._id });
            db.delete("talk_file", "room_id = ?", new String[]{ deleteRoom._id });
            // talk_button is matched on group_id as well, using the room's creator_id.
            db.delete("talk_button", "group_id = ? and room_id = ?", new String[]{ deleteRoom.creator_id, deleteRoom._id });
        }
    }

    /**
     * Returns the first room, in HashMap order, with a different _id and the same creator_id, so
     * which match wins is unspecified. Every room needs a non-null _id and creator_id.
     */
    private Chatroom findDuplicateChatroom(Map<String, Chatroom> rooms, Chatroom chatroom) {
        for (String roomId : rooms.keySet()) {
            Chatroom room = rooms.get(roomId);
            if (! room._id.equals(chatroom._id)) {
                if (room.creator_id.equals(chatroom.creator_id)) {
                    // ... duplicate match!
                    return room;
                }
            }
        }
        return null;
    }

}
