/*
 * Stores and reads chat messages and per-contact summaries in SQLite through the DbCreatHelper
 * handed to getInstance, opening a readable or writable database on each call. Messages go in and
 * come out as JSON: saveMsg maps JSON keys onto the message table and uses checkNewMsg to choose
 * between an insert and a content-only update, while haseMsg and selectMsg read rows back into
 * JSONObjects, newest first. saveLastMsg keeps two summary tables, one keyed by templateId and one
 * by waiterId, and upDateLastMsg changes their last content, time and unread count. Table names
 * come from NDbManger on every call, and failures are printed and swallowed, not thrown.
 */
package cn.xiaoneng.dbcenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class XNDbHelper {
	private XNDbHelper(DbCreatHelper db) {
		this.db = db;
	}

	/**
	 * Every read and write in this class asks this helper for a database at the moment of use, so
	 * nothing here holds a database open between calls.
	 */
	private DbCreatHelper db = null;
	private static XNDbHelper helper = null;

	/**
	 * Each call builds a new helper around the given DbCreatHelper and stores it in the static
	 * field, replacing any earlier instance instead of reusing it.
	 */
	public static XNDbHelper getInstance(DbCreatHelper db) {
		helper = new XNDbHelper(db);
		return helper;
	}

	/**
	 * 存储一条消息
	 *
	 * @param msg
	 */
	public void saveMsg(String msg) {
		try {
			if (TextUtils.isEmpty(msg)) {
				return;
			}
			// Any JSON parse error jumps to the catch at the end, so the message is dropped and
			// only a stack trace is printed.
			JSONObject jso = new JSONObject(msg);

			NtLog.i_ui("XNDbHelper", "数据库 消息存储，msg = " + msg);
			// The order here must match the column list of the insert below: userId goes to
			// fromUser, toUsers to toUser, converId to conversionId and msgId to msgID. optString
			// turns a missing key into "", so absent fields are stored as empty strings.
			Object[] messageobj = new Object[] { jso.optString("userId"), jso.optString("toUsers"),
					jso.optString("converId"), jso.optString("msgTime"), jso.optString("msgId"),
					jso.optString("msgContent"), jso.optString("msgType"), jso.optString("superMsgType"),
					jso.optString("msgStatus"), jso.optString("waiterId") };
			SQLiteDatabase writableDatabase = db.getWritableDatabase();
			String tablename = NDbManger.getInstance().getTableName();
			// A msgId that is already stored sends the message down the update branch, which
			// replaces only msgContent and leaves the other columns as first saved.
			boolean checkNewMsg = checkNewMsg(jso.optString("msgId"));
			if (checkNewMsg) {
				writableDatabase.execSQL(
						"insert into " + tablename + "(fromUser,toUser,conversionId,"
								+ "msgTime,msgID,msgContent,msgType,superMsgType,msgStatus,waiterId)"
								+ "values(?,?,?,?,?,?,?,?,?,?)",
						messageobj);
				if (GlobalUtilFactory.getGlobalUtil().templateId.equals(jso.optString("toUsers"))) {
					if (Integer.parseInt(jso.optString("msgType")) != 13
							&& Integer.parseInt(jso.optString("msgType")) != 11
							&& Integer.parseInt(jso.optString("msgType")) != 12
							&& Integer.parseInt(jso.optString("msgType")) != 17
							&& Integer.parseInt(jso.optString("msgType")) != 14
							&& Integer.parseInt(jso.optString("msgType")) != 15)
						;
				}
				NtLog.i_ui("XNDbHelper", "数据库 消息存储  新消息存储");
			} else {
				upDateMsg(msg);
				NtLog.i_ui("XNDbHelper", "数据库 消息存储  老消息更新");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds rows by the JSON msgId and overwrites their msgContent column only. An empty or
	 * missing msgId becomes "", which then matches only rows stored with an empty msgID.
	 */
	public void upDateMsg(String msg) {
		if (TextUtils.isEmpty(msg))
			return;
		Cursor cursor = null;
		try {
			JSONObject jso = new JSONObject(msg);
			String msgContent = jso.optString("msgContent");
			String msgID = jso.optString("msgId");
			SQLiteDatabase writableDatabase = db.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("msgContent", msgContent);
			writableDatabase.update(NDbManger.getInstance().getTableName(), values,
					"msgID=?", new String[] { msgID });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();

		}
	}

	/**
	 * Writes two summary rows from the same values: one in the customer list table keyed by
	 * templateId, then one in the waiter list table keyed by waiterId. An empty templateId returns
	 * before either table is touched.
	 */
	public void saveLastMsg(String templateId, String templateName, String waiterId,
			String waitername,String lastMsgContent,
                            String unReadMsgCount, String lastMsgTime,
                            String templateIcon) {
		NtLog.i_ui("XNDbHelper", "数据库 列表存储 最后一条消息");
		try {
			if (TextUtils.isEmpty(templateId)) {
				return;
			}

			Object[] messageobj = new Object[] { templateId, templateName,
					lastMsgContent, unReadMsgCount, lastMsgTime,
					templateIcon };
			SQLiteDatabase writableDatabase = db.getWritableDatabase();
			String tablename = NDbManger.getInstance().getCustListTableName();
			// The true flag makes checkNewMsg look up the templateId column; false, further down,
			// makes it look up waiterId.
			boolean checkNewMsg = checkNewMsg(templateId, tablename, true);
			
			if (checkNewMsg) {
				// 最后一条消息表中没有该企业，新插入一条
				writableDatabase.execSQL(
						"insert into " + tablename + "(templateId,templateName,"
								+ "lastMsgContent,unReadMsgCount,lastMsgTime,templateIcon)"
								+ "values(?,?,?,?,?,?)", messageobj);
			} else {
				// 表中已有该企业，更新最后一条消息
				upDateLastMsg(templateId, tablename, lastMsgContent, lastMsgTime,
						1, true);
			}

			Object[] waitermessageobj = new Object[] { waiterId, waitername,
					lastMsgContent, unReadMsgCount, lastMsgTime,
					templateIcon };
			String waitertablename = NDbManger.getInstance()
					.getWaiterListTableName();
			// The waiter table is still written when only the template row was updated; the two
			// branches do not depend on each other.
			boolean checkNewWaiterMsg = checkNewMsg(waiterId, waitertablename, false);

			if (checkNewWaiterMsg) {
				// 最后一条消息表中没有该客服，新插入一条
				writableDatabase.execSQL(
						"insert into " + waitertablename + "(waiterId,waiterName,"
								+ "lastMsgContent,unReadMsgCount,lastMsgTime,templateIcon)"
								+ "values(?,?,?,?,?,?)", waitermessageobj);
			} else {
				// 表中已有该客服，更新最后一条消息
				upDateLastMsg(waiterId, waitertablename, lastMsgContent, lastMsgTime, 1,false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询以前的消息
	 *
	 * @param toUsers
	 *            对方的id
	 * @param num
	 *            最多取多少条
	 */
	public List<JSONObject> haseMsg(String toUsers, int num) {
		// Returns at most num messages sent to toUsers, newest first. It returns null for an empty
		// toUsers, for no matching rows and for any error, so callers must handle null as well as
		// a list.
		NtLog.i_ui("XNDbHelper", "数据库 取消息 : target = " + toUsers);
		Cursor cursor = null;
		try {
			SQLiteDatabase readableDatabase = db.getReadableDatabase();
			String where = "";
			if (TextUtils.isEmpty(toUsers)) {
				return null;
			}
			
			where = " where toUser =? and msgType IN (?,?,?,?,?,?)";
			// Only rows whose msgType is one of the six listed values are read. With num = 20 the
			// tail of the SQL reads "order by msgTime desc limit 20 offset 0".
			cursor = readableDatabase.rawQuery("select * from " + NDbManger.getInstance().getTableName() + where
					+ " order by msgTime desc limit " + num + " offset " + 0,
					new String[] { toUsers, String.valueOf(11), String.valueOf(12),
							String.valueOf(13), String.valueOf(15), String.valueOf(14),String
							.valueOf(17)});
			List<JSONObject> msglist = new ArrayList<JSONObject>();
			List<String> msgIdlist = new ArrayList<String>();
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String msgtype = cursor.getString(cursor.getColumnIndex("msgType"));
					String messageid = cursor.getString(cursor.getColumnIndex("msgID"));
					String message = cursor.getString(cursor.getColumnIndex("msgContent"));
					String userid = cursor.getString(cursor.getColumnIndex("fromUser"));
					String tousers = cursor.getString(cursor.getColumnIndex("toUser"));
					String converid = cursor.getString(cursor.getColumnIndex("conversionId"));
					String type = cursor.getString(cursor.getColumnIndex("superMsgType"));
					String msgStatus = cursor.getString(cursor.getColumnIndex("msgStatus"));
					String waiterId = cursor.getString(cursor.getColumnIndex("waiterId"));
					// This parse sits outside the inner try, so a non-numeric msgTime ends the
					// whole read and the method returns null.
					long msgTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("msgTime")));

					try {
						JSONObject jso = new JSONObject();
						jso.put("msgType", msgtype);
						jso.put("msgContent", message);
						jso.put("msgId", messageid);
						jso.put("userId", userid);
						jso.put("toUsers", tousers);
						jso.put("converId", converid);
						jso.put("msgTime", msgTime);
						jso.put("superMsgType", type);
						jso.put("msgStatus", msgStatus);
						jso.put("waiterId", waiterId);
						// 去除重复消息：
						if (!msgIdlist.contains(messageid)) {
							msglist.add(jso);
							msgIdlist.add(messageid);
						}
						NtLog.i_ui("XNDbHelper", "数据库 取消息 : result = " + msglist.size());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				return null;
			}
			NtLog.i_ui("XNDbHelper", "数据库 取消息 : size = " + msglist.size());
			return msglist;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Returns true only when converID is non-blank and differs from the current conversation id
	 * held by the global util; blank or equal gives false.
	 */
	private boolean checkConverID(String converID) {
		return converID.trim().length() == 0
				|| converID.equals(GlobalUtilFactory.getGlobalUtil().converId) ? false : true;
	}

	/**
	 * 查询以前的消息
	 *
	 * @param toUsers
	 *            对方的id
	 * @param num
	 *            最多取多少条
	 * @param lastTime
	 *            为 0 时不限制时间，否则只取早于该时间的消息
	 */
	public List<JSONObject> selectMsg(String toUsers, int num, boolean isChangeIndex, long lastTime) {
		NtLog.i_ui("XNDbHelper",
				"数据库 取消息 : target = " + toUsers + " lastTime" + lastTime + "     nid="
						+ SDKCoreManager.getInstance().getNtid() + "     uid="
						+ SDKCoreManager.getInstance().getUserId());
		Cursor cursor = null;
		try {
			SQLiteDatabase readableDatabase = db.getReadableDatabase();
			String where = "";
			if (TextUtils.isEmpty(toUsers)) {
				return null;
			}
			// lastTime 为 0 时不限制时间
			if (lastTime == 0) {
				where = " where toUser =? and msgType IN (?,?,?,?,?,?)";
			} else {
				where = " where toUser =? and msgType IN (?,?,?,?,?,?) and msgTime"
						+ " < " + lastTime;
			}

			cursor = readableDatabase.rawQuery("select * from " + NDbManger.getInstance().getTableName() + where
					+ " order by msgTime desc limit " + num + " offset " + 0,
					new String[] { toUsers, String.valueOf(11), String.valueOf(12),
							String.valueOf(13), String.valueOf(15),
							String.valueOf(14),String.valueOf(17) });
			List<JSONObject> msglist = new ArrayList<JSONObject>();
			List<String> msgIdlist = new ArrayList<String>();
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String msgtype = cursor.getString(cursor.getColumnIndex("msgType"));
					String messageid = cursor.getString(cursor.getColumnIndex("msgID"));
					String message = cursor.getString(cursor.getColumnIndex("msgContent"));
					String userid = cursor.getString(cursor.getColumnIndex("fromUser"));
					String tousers = cursor.getString(cursor.getColumnIndex("toUser"));
					String converid = cursor.getString(cursor.getColumnIndex("conversionId"));
					String type = cursor.getString(cursor.getColumnIndex("superMsgType"));
					String msgStatus = cursor.getString(cursor.getColumnIndex("msgStatus"));
					String waiterId = cursor.getString(cursor.getColumnIndex("waiterId"));
					long msgTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("msgTime")));

					try {
						JSONObject jso = new JSONObject();
						jso.put("msgType", msgtype);
						jso.put("msgContent", message);
						jso.put("msgId", messageid);
						jso.put("userId", userid);
						jso.put("toUsers", tousers);
						jso.put("converId", converid);
						jso.put("msgTime", msgTime);
						jso.put("superMsgType", type);
						jso.put("msgStatus", msgStatus);
						jso.put("waiterId", waiterId);
						// 去除重复消息：
						if (!msgIdlist.contains(messageid)) {
							msglist.add(jso);
							msgIdlist.add(messageid);
						}
						NtLog.i_ui("XNDbHelper", "数据库 取消息 : result = " + jso.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				return null;
			}
			NtLog.i_ui("XNDbHelper", "数据库 取消息 : size = " + msglist.size());
			return msglist;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 查询最后消息
	 */
	public List<JSONObject> selectLastMsg() {
		Cursor cursor = null;
		try {
			GlobalUtilFactory.getGlobalUtil();
			boolean listtype = GlobalUtil.hasBeenListType == 0;
			SQLiteDatabase readableDatabase = db.getReadableDatabase();
			cursor = readableDatabase.rawQuery("select * from " + (listtype
							? NDbManger.getInstance().getCustListTableName()
							: NDbManger.getInstance().getWaiterListTableName()),
					null);
			List<JSONObject> msglist = new ArrayList<JSONObject>();
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String templateId = "";
					String templateName = "";
					String waiterId = "";
					String waiterName = "";
					// Only the id and name pair that belongs to the chosen table is read; the
					// other pair stays "" so every JSONObject has the same keys.
					if(listtype){
						templateId = cursor.getString(cursor.getColumnIndex("templateId"));
						templateName = cursor.getString(cursor.getColumnIndex("templateName"));
					}else{
						waiterId = cursor.getString(cursor.getColumnIndex("waiterId"));
						waiterName = cursor.getString(cursor.getColumnIndex("waiterName"));
					}
					String lastMsgContent = cursor.getString(cursor.getColumnIndex("lastMsgContent"));
					String unReadMsgCount = cursor.getString(cursor.getColumnIndex("unReadMsgCount"));
					String lastMsgTime = cursor.getString(cursor.getColumnIndex("lastMsgTime"));
					String templateIcon = cursor.getString(cursor.getColumnIndex("templateIcon"));

					try {
						JSONObject jso = new JSONObject();
						jso.put("templateId", templateId);
						jso.put("templateName", templateName);
						jso.put("waiterId", waiterId);
						jso.put("waiterName", waiterName);
						jso.put("lastMsgContent", lastMsgContent);
						jso.put("templateIcon", templateIcon);
						jso.put("lastMsgTime", lastMsgTime);
						jso.put("unReadMsgCount", unReadMsgCount);
						NtLog.i_ui("XNDbHelper", "数据库 取最后一条消息  result = " + jso.toString());
						msglist.add(jso);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// An empty table gives null, not an empty list.
				return null;
			}
			return msglist;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 更新消息的发送状态
	 *
	 * @param messageid
	 *            消息id
	 * @param stutas
	 *            发送状态
	 */
	public void upDateMsg(String messageid, int stutas) {
		NtLog.i_ui("XNDbHelper", "数据库 更新消息状态  msgId = " + messageid + "  status = " + stutas);
		Cursor cursor = null;
		try {
			SQLiteDatabase writableDatabase = db.getWritableDatabase();
			if (TextUtils.isEmpty(messageid))
				return;
			cursor = writableDatabase.rawQuery(
					"select * from " + NDbManger.getInstance().getTableName() + " where msgID=?",
					new String[] { messageid });
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String message = cursor.getString(cursor.getColumnIndex("msgContent"));
					try {
						// A msgContent that is not a JSON object throws here, and that row is
						// skipped without any update.
						JSONObject jso = new JSONObject(message);
						jso.put("sendstatus", stutas);
						message = jso.toString();
						ContentValues values = new ContentValues();
						values.put("msgContent", message);
						// The update matches on msgID, so every row with that id receives the JSON
						// built from the current row.
						writableDatabase.update(NDbManger.getInstance().getTableName(), values, "msgID=?",
								new String[] { messageid });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	// 更新最后消息, type 为 1 或 2 时更新最后一条消息的内容和时间；type 为 2 时未读数加一，否则未读数置 0
	public void upDateLastMsg(String userid, String tablename, String lastMsgContent, String lastMsgTime, int type,
			boolean listtype) {
		NtLog.i_ui("XNDbHelper", "数据库 更新最后一条消息");
		Cursor cursor = null;
		try {
			SQLiteDatabase writableDatabase = db.getWritableDatabase();
			if (TextUtils.isEmpty(userid))
				return;
			cursor = writableDatabase.rawQuery(
					"select * from " + tablename + " where " + (listtype ? "templateId" : "waiterId")
							+ "=?",
					new String[] { userid });
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					try {
						ContentValues values = new ContentValues();
						String unReadMsgCount = "0";
						// Type 2 adds one to the stored count: "3" becomes "4". Any other type
						// leaves the count at "0", so type 1 resets it and clears unread messages.
						if (type == 2) {
							String message = cursor.getString(cursor.getColumnIndex("unReadMsgCount"));
							unReadMsgCount = Integer.valueOf(message) + 1 + "";
						}
						// With a type other than 1 or 2 the content and time stay as they were and
						// only the unread count is set to "0".
						if (type == 1 || type == 2) {
							values.put("lastMsgContent", lastMsgContent);
							values.put("lastMsgTime", lastMsgTime);
						}
						values.put("unReadMsgCount", unReadMsgCount);
						// A stored count that is not an integer throws in Integer.valueOf, and the
						// empty catch below skips the row without any trace.
						writableDatabase.update(tablename, values,
								(listtype ? "templateId" : "waiterId") + "=?",
								new String[] { userid });
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	/**
	 * 删除某一条消息
	 *
	 * @param messageid
	 *            消息id
	 */
	public boolean deleteMsg(String messageid) {
		NtLog.i_ui("XNDbHelper", "数据库 删除某一条消息 msgId = " + messageid);
		SQLiteDatabase readableDatabase = null;
		try {
			readableDatabase = db.getWritableDatabase();
			readableDatabase.delete(NDbManger.getInstance().getTableName(), "msgID=?",
					new String[] { messageid });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true when no message row has this msgID. A failed query also returns true, so
	 * saveMsg then tries an insert.
	 */
	public boolean checkNewMsg(String msgId){
		SQLiteDatabase readableDatabase = null;
		Cursor cursor = null;
		try {
			readableDatabase = db.getReadableDatabase();
			String tablename = NDbManger.getInstance().getTableName();
			cursor = readableDatabase.rawQuery(
					"select * from " + tablename + " where msgID=?", new String[] { msgId });
			if (cursor != null && cursor.getCount() > 0) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}
	/**
	 * Checks a summary table for a row whose templateId (listtype true) or waiterId (false) equals
	 * str. Unlike the single-argument version, a failed query returns false here, which makes
	 * saveLastMsg take the update path.
	 */
	public boolean checkNewMsg(String str, String tablename,
			boolean listtype) {
		SQLiteDatabase readableDatabase = null;
		Cursor cursor = null;
		try {
			readableDatabase = db.getReadableDatabase();
			cursor = readableDatabase.rawQuery(
					"select * from " + tablename + " where " + (listtype ? "templateId" : "waiterId") + "=?",
					new String[] { str });
			if (cursor != null && cursor.getCount() > 0) {
				return false;
			}
			// The cursor is closed here as well as in the finally block; Android's Cursor.close
			// allows a second call.
			if (cursor != null) {
				cursor.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
}
