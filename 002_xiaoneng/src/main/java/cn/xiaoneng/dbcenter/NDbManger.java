/*
 * Derives per-account table names from a sanitised database name and the client type, then creates
 * a DbCreatHelper with CREATE TABLE statements. The message table is always included, and the
 * template and waiter list tables are added only for clientType 2. Each creator is cached by
 * message table name, and the current site id is mapped to its database name so the table-name
 * getters can rebuild names later. nDbHelper is valid only after createDb succeeds.
 * destroyInstance closes the current creator and clears the singleton, so the next getInstance
 * starts with empty maps.
 */
package cn.xiaoneng.dbcenter;

import android.text.TextUtils;

import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 方便指定自定数据库对象
 */
public class NDbManger {

	private NDbManger() {

	}

	private static NDbManger manager = null;

	public static NDbManger getInstance() {
		if (manager == null) {
			manager = new NDbManger();
		}
		return manager;
	}

	/**
	 * Only the creator chosen by the latest createDb is closed here.
	 */
	public void destroyInstance() {
		if (dbCreatHelper != null) {
			dbCreatHelper.close();
			dbCreatHelper = null;
		}

		if (nDbHelper != null) {
			nDbHelper = null;
		}

		if (manager != null) {
			manager = null;
		}
	}

	/**
	 * Overwritten by both createDb and getTableName, so it holds whichever name was computed last.
	 */
	public String tableName=null;
	public String tableNameCust=null;
	private String tableNameWaiter;
	public XNDbHelper nDbHelper = null;
	/**
	 * Keys are message table names such as "vistorabc"; values are the creators reused on later
	 * calls.
	 */
	private Map<String, DbCreatHelper> dbMap = new HashMap<String, DbCreatHelper>();
	/**
	 * Maps site id to the sanitised database name that the getters use to rebuild table names.
	 */
	private Map<String, String> dNameMap = new HashMap<String, String>();

	private DbCreatHelper dbCreatHelper;

	/**
	 * 创建数据库，和表。
	 */
	public XNDbHelper createDb(String dbName) {

		GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();

		if(null == globalUtil){
			return null;
		}
		
		// An empty name falls back to the default user id. Everything but letters and digits is
		// then stripped, so the name can be used in table names.
		if (TextUtils.isEmpty(dbName)) {
			dbName = globalUtil.getDefaultUserId();
		}
		dbName = dbName.replaceAll("[^A-Za-z0-9]", "");

		// For dbName "abc": clientType 1 gives "vistorabc"; any other type gives "waiterabc",
		// "templateIdListabc" and "waiterListabc".
		if (globalUtil.clientType == 1) {
			tableName = "vistor"+ dbName;
		} else {
			tableName = "waiter"+ dbName;
			tableNameCust = "templateIdList" + dbName;

			tableNameWaiter = "waiterList" + dbName;
		}
		

		// Reusing a cached creator skips SQL generation, so a repeat call for the same name opens
		// no new creator.
		DbCreatHelper dbCreatHelper = dbMap.get(tableName);
		if (dbCreatHelper == null) {
			String sql = getSqls(tableName);

			String temListSql = "";
			String waiterListSql ="";
			// Types other than 1 and 2 get list table names but pass empty SQL strings.
			if(globalUtil.clientType == 2){
				temListSql = getTemplateListSqls(tableNameCust);
				
				waiterListSql = getWaiterListSqls(tableNameWaiter);
			}
			
			NtLog.i_logic("NDbManger", "创建数据库 dbName = " + dbName + " 创建表 ");
			// The database version is fixed at 1; visitor databases receive empty list-table SQL.
			dbCreatHelper = new DbCreatHelper(dbName, (short) 1, sql, temListSql ,
					waiterListSql);
			dbMap.put(tableName, dbCreatHelper);
		}

		nDbHelper = XNDbHelper.getInstance(dbCreatHelper);
		this.dbCreatHelper = dbCreatHelper;
		// Binds this database name to the current site so the getters below can find it.
		dNameMap.put(GlobalUtilFactory.siteId, dbName);

		return nDbHelper;
	}

	public XNDbHelper getNDBHelper(){
		return nDbHelper;
	}
	public String getTableName() {
		GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();

		if(null == globalUtil){
			return null;
		}
		
		// If createDb never ran for this site, dbName is null and string concatenation yields
		// names like "vistornull".
		String dbName = dNameMap.get(GlobalUtilFactory.siteId);
		if (globalUtil.clientType == 1) {
			tableName = "vistor"+ dbName;
		} else {
			tableName = "waiter"+ dbName;
		}
		NtLog.i_logic("NDbManger", "获取 msg 表名 = " + tableName);
		return tableName;
	}

	public String getCustListTableName() {
		String dbName = dNameMap.get(GlobalUtilFactory.siteId);
		String tableName = "templateIdList" + dbName;
		NtLog.i_logic("NDbManger", "获取 接诊组列表 表名 = " + tableName);
		return tableName;
	}
	
	public String getWaiterListTableName(){
		String dbName = dNameMap.get(GlobalUtilFactory.siteId);
		String waiterTableName = "waiterList" + dbName;
		NtLog.i_logic("NDbManger", "获取 客服列表 表名 = " + waiterTableName);
		return waiterTableName;
	}
	/**
	 * "if not exists" makes running this again harmless; apart from the autoincrement id, every
	 * column is TEXT.
	 */
	public String getSqls(String tableName) {
		return "create table if not exists " + tableName
				+ "(id integer primary key autoincrement,"
				+ "fromUser TEXT,toUser TEXT,conversionId TEXT,"
				+ "msgTime TEXT," + "msgID TEXT,msgContent TEXT,"
				+ "msgType TEXT," + "superMsgType TEXT,msgStatus TEXT,"
				+ "waiterId TEXT)";

	}
	
	
	/**
	 * 针对 客服 维护的左侧 template 列表 表结构
	 */
	public String getTemplateListSqls(String tableName){
		return "create table if not exists " + tableName +
				"(id integer primary key autoincrement," +
				"templateId TEXT," +
				" templateName TEXT," +
				" lastMsgContent TEXT," +
				"unReadMsgCount TEXT," +
				" lastMsgTime TEXT," +
				" templateIcon TEXT)";
	}
	
	/**
	 * 针对 客服 维护的左侧 waiter 列表 表结构
	 */
	public String getWaiterListSqls(String tableName){
		// Same columns as the template list, with waiterId and waiterName in place of the template
		// fields.
		return "create table if not exists " + tableName +
				"(id integer primary key autoincrement," +
				"waiterId TEXT," +
				" waiterName TEXT," +
				" lastMsgContent TEXT," +
				"unReadMsgCount TEXT," +
				" lastMsgTime TEXT," +
				" templateIcon TEXT)";
	}
}
