/*
 * Manages the app's local SQLite database through Android's SQLiteOpenHelper, with getInstance
 * lazily building one shared helper for the database named "WecomDB". The framework calls
 * onCreate, onUpgrade and onOpen when the database is opened. onCreate builds eight tables with
 * CREATE TABLE IF NOT EXISTS, so running it again does no harm, and onOpen reruns it on every open
 * so that any missing table is restored. An upgrade drops all eight tables through dropAll and
 * rebuilds them empty, so no stored rows survive a schema change.
 */
package com.galtetia.vcom.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VComDB extends SQLiteOpenHelper {

	/**
	 * Schema version used by the two-argument constructor; raising it makes the framework call
	 * onUpgrade on a database stored at a lower version, which wipes every table.
	 */
	private static final int VERSION = 17;
	
	public static final String DROP_IF_EXIST = "DROP TABLE IF EXISTS ";
	/**
	 * Set on the first getInstance call and then reused; the public constructors can still build
	 * separate helpers.
	 */
	private static VComDB singleton = null;
	
	/**
	 * Once created, the helper is returned on every later call, and the database file is only
	 * opened when a database is first requested from it.
	 */
	public static VComDB getInstance(Context context) {
		if (singleton == null)
			singleton = new VComDB(context, "WecomDB");
		
		return singleton;
	}
	
	public VComDB(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public VComDB(Context context, String name) {
		this(context, name, null, VERSION);
	}
	
	/**
	 * Lets a caller open the same schema at a version other than VERSION.
	 */
	public VComDB(Context context, String name, int version) {
		this(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		

		// IF NOT EXISTS is needed on every table because onOpen calls this method on each open;
		// without it the second open would fail because the table already exists.
		db.execSQL(
				"Create table IF NOT EXISTS album(" +
						"_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"album_id INTEGER," +
						"name VARCHAR," +
						"created_at VARCHAR," +
						"thumbnail VARCHAR," +
						"idx INTEGER," +
						"username VARCHAR" +
						")");

		db.execSQL(
				"Create table IF NOT EXISTS category(" +
						"_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"folder_id INTEGER," +
						"name VARCHAR," +
						"date VARCHAR," +
						"thumb VARCHAR," +
						"idx VARCHAR" +
						")");
		
		db.execSQL(
				"Create table IF NOT EXISTS subcategory(" +
						"_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"subfolder_id INTEGER," +
						"folder_id INTEGER," +
						"name VARCHAR," +
						"date VARCHAR," +
						"thumb VARCHAR,"+
						"idx INTEGER" +
						")");

		db.execSQL(
				"Create table IF NOT EXISTS Approval(" +
						"_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"line1 VARCHAR,"+
						"line2 VARCHAR,"+
						"line3 VARCHAR,"+
						"line4 VARCHAR,"+
						"line5 VARCHAR,"+
						"line6 VARCHAR,"+
						"url VARCHAR,"+
						"approvalCategoryId INTEGER"+
						")");

		db.execSQL(
				"Create table IF NOT EXISTS VNTable2(" +
						"_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"cateId INTEGER,"+
						"vnId INTEGER,"+
						"contentTypeId INTEGER,"+
						"descript VARCHAR,"+
						"name VARCHAR,"+
						
						// video field
						"video_modifiedOn VARCHAR,"+
						"video_url VARCHAR,"+
						"video_thumb VARCHAR,"+
						"video_createdByRealName VARCHAR,"+
						"video_readOnly INTEGER,"+
						"video_isLiked INTEGER,"+
						"video_ready INTEGER,"+
						"video_likeCount INTEGER,"+
						"video_viewCount INTEGER,"+
						"video_duration VARCHAR,"+
						
						// questionnaire field
						"questionnaireUrl VARCHAR,"+
						"questionnaireType INTEGER,"+
						"questionnaireRefNo VARCHAR,"+
						"questionnairePassCode VARCHAR,"+
						"passingRate VARCHAR,"+
						"totalMark VARCHAR,"+
						"examMode INTEGER,"+
						"isTimeBar INTEGER,"+
						
						// notice field
						"notice_effectiveDate VARCHAR,"+
						"notice_refNo VARCHAR,"+
						"notice_imgList VARCHAR,"+
						"notice_deptName VARCHAR,"+

						"tags VARCHAR,"+
						"isBookmark INTEGER,"+
					
						"modifiedOn VARCHAR,"+
						"viewDate VARCHAR,"+
						
						"location VARCHAR,"+
						"isActive INTEGER,"+
						"isCompleted INTEGER,"+
						"isInbox INTEGER,"+
						"isExpired INTEGER,"+
						"followupDeadline VARCHAR,"+
						"referContentID INTEGER,"+
						"referContentTypeId INTEGER,"+
						"referCategoryID INTEGER"+
						")");
		
		db.execSQL(
				"Create table IF NOT EXISTS NoticePdfTable(" +
						"_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"vnId INTEGER,"+
						"informationDesc VARCHAR,"+
						"informationUrl VARCHAR,"+
						"seq INTEGER"+
						")");
		
		db.execSQL(
				"Create table IF NOT EXISTS FolderObj(" +
						"_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"folderId INTEGER,"+
						"folderName VARCHAR,"+
						"folderDate VARCHAR,"+
						"folderCreator VARCHAR,"+
						"folderThumb VARCHAR,"+
						"albumId INTEGER," +
						"albumName VARCHAR," +
						"albumDate INTEGER," +
						"albumCreator INTEGER," +
						"albumThumb INTEGER"+
						")");
		
		// Same layout as VNTable2 except that it has no video_duration, totalMark or isCompleted
		// columns, so code that writes rows to both tables must not use those three names here.
		db.execSQL(
				"Create table IF NOT EXISTS ReferTable(" +
						"_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"cateId INTEGER,"+
						"vnId INTEGER,"+
						"contentTypeId INTEGER,"+
						"descript VARCHAR,"+
						"name VARCHAR,"+
						
						// video field
						"video_modifiedOn VARCHAR,"+
						"video_url VARCHAR,"+
						"video_thumb VARCHAR,"+
						"video_createdByRealName VARCHAR,"+
						"video_readOnly INTEGER,"+
						"video_isLiked INTEGER,"+
						"video_ready INTEGER,"+
						"video_likeCount INTEGER,"+
						"video_viewCount INTEGER,"+
						
						// questionnaire field
						"questionnaireUrl VARCHAR,"+
						"questionnaireType INTEGER,"+
						"questionnaireRefNo VARCHAR,"+
						"questionnairePassCode VARCHAR,"+
						"passingRate VARCHAR,"+
						"examMode INTEGER,"+
						"isTimeBar INTEGER,"+
						
						// notice field
						"notice_effectiveDate VARCHAR,"+
						"notice_refNo VARCHAR,"+
						"notice_imgList VARCHAR,"+
						"notice_deptName VARCHAR,"+

						"tags VARCHAR,"+
						"isBookmark INTEGER,"+
					
						"modifiedOn VARCHAR,"+
						"viewDate VARCHAR,"+
						
						"location VARCHAR,"+
						"isActive INTEGER,"+
						"isInbox INTEGER,"+
						"isExpired INTEGER,"+
						"followupDeadline VARCHAR,"+
						"referContentID INTEGER,"+
						"referContentTypeId INTEGER,"+
						"referCategoryID INTEGER"+
						")");

	}//end of onCreate()
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int version_old, int version_new) {
		// Dropping first is required because onCreate alone would keep the old table shapes, since
		// IF NOT EXISTS skips existing tables; as a result, every stored row is lost on upgrade.
		dropAll(db);
		onCreate(db);
	}//end of onUpgrade()
	
	/**
	 * IF EXISTS lets this run even when some tables are already gone, and the order does not
	 * matter because no table declares foreign keys. Tables dropped here return empty on the next
	 * onCreate, for example on the next open.
	 */
	public void dropAll(SQLiteDatabase db) {
	
		db.execSQL(
				DROP_IF_EXIST+"album");
		db.execSQL(
				DROP_IF_EXIST+"category");
		db.execSQL(
				DROP_IF_EXIST+"subcategory");
		db.execSQL(
				DROP_IF_EXIST+"Approval");
		db.execSQL(
				DROP_IF_EXIST+"NoticePdfTable");
		db.execSQL(
				DROP_IF_EXIST+"FolderObj");
		db.execSQL(
				DROP_IF_EXIST+"VNTable2");
		db.execSQL(
				DROP_IF_EXIST+"ReferTable");

	}//end of dropAll()
	


	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// On a brand-new database the framework has already run onCreate before onOpen, so it runs
		// twice, which is harmless because of IF NOT EXISTS.
		onCreate(db);
	}
	
	@Override
	public synchronized void close() {
		// Only delegates to the framework; the singleton stays set, and the next database request
		// through it opens the file again.
		super.close();
	}
	
}
