/*
 * Holds the SQL text for the app's local SQLite store: CREATE TABLE statements, parameterised
 * inserts and the selects that read rows back. For each table, the insert and select strings list
 * their columns in the same order. The code that binds values and the code that reads cursor
 * columns must therefore follow that order. Queries that need a bound argument, or that read a
 * whole table in _ID order, are grouped in the nested SQL class.
 */
package com.galtetia.vcom.constant;

public interface DBConstant {

	public static final String DBNAME = "WecomDB";
	public static final String DBNAME_UAT = "WecomUatDB";

	/**
	 * IF NOT EXISTS makes the statement do nothing once the table exists, so adding a column here
	 * does not change a table already created on a device. Column names must stay in step with
	 * INSERT_VN_TABLE and SELECT_VNTABLE.
	 */
	public static final String CREATE_VN_TABLE = "Create table IF NOT EXISTS VNTable2("
			+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "cateId INTEGER,"
			+ "vnId INTEGER,"
			+ "contentTypeId INTEGER,"
			+ "descript VARCHAR,"
			+ "name VARCHAR,"
			+ "video_modifiedOn VARCHAR,"
			+ "video_url VARCHAR,"
			+ "video_thumb VARCHAR,"
			+ "video_createdByRealName VARCHAR,"
			+ "video_readOnly INTEGER,"
			+ "video_isLiked INTEGER,"
			+ "video_ready INTEGER,"
			+ "video_likeCount INTEGER,"
			+ "video_viewCount INTEGER,"
			+ "video_duration VARCHAR,"
			+ "questionnaireUrl VARCHAR,"
			+ "questionnaireType INTEGER,"
			+ "questionnaireRefNo VARCHAR,"
			+ "questionnairePassCode VARCHAR,"
			+ "passingRate VARCHAR,"
			+ "totalMark VARCHAR,"
			+ "examMode INTEGER,"
			+ "isTimeBar INTEGER,"
			+ "notice_effectiveDate VARCHAR,"
			+ "notice_refNo VARCHAR,"
			+ "notice_imgList VARCHAR,"
			+ "notice_deptName VARCHAR,"
			+ "tags VARCHAR,"
			+ "isBookmark INTEGER,"
			+ "modifiedOn VARCHAR,"

			+ "viewDate VARCHAR,"

			+ "location VARCHAR,"
			+ "isActive INTEGER,"
			+ "isCompleted INTEGER,"
			+ "isInbox INTEGER,"
			+ "isExpired INTEGER," + "followupDeadline VARCHAR,"

			+ "referContentID INTEGER," + "referContentTypeId INTEGER,"
			+ "referCategoryID INTEGER)";

	/**
	 * 打开新闻下的pdf文件表
	 */
	public static final String CREATE_NOTICE_PDF_TABLE = "Create table IF NOT EXISTS NoticePdfTable("
			+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "vnId INTEGER,"
			+ "informationDesc VARCHAR,"
			+ "informationUrl VARCHAR,"
			+ "seq INTEGER)";

	/**
	 * Has the same columns as VNTable2 except video_duration, totalMark and isCompleted. A
	 * statement using INSERT_VN_TABLE's full column list therefore cannot target this table as it
	 * stands.
	 */
	public static final String CREATE_REFER_TABLE = "Create table IF NOT EXISTS ReferTable("
			+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "cateId INTEGER,"
			+ "vnId INTEGER,"
			+ "contentTypeId INTEGER,"
			+ "descript VARCHAR,"
			+ "name VARCHAR,"
			+ "video_modifiedOn VARCHAR,"
			+ "video_url VARCHAR,"
			+ "video_thumb VARCHAR,"
			+ "video_createdByRealName VARCHAR,"
			+ "video_readOnly INTEGER,"
			+ "video_isLiked INTEGER,"
			+ "video_ready INTEGER,"
			+ "video_likeCount INTEGER,"
			+ "video_viewCount INTEGER,"
			+ "questionnaireUrl VARCHAR,"
			+ "questionnaireType INTEGER,"
			+ "questionnaireRefNo VARCHAR,"
			+ "questionnairePassCode VARCHAR,"
			+ "passingRate VARCHAR,"
			+ "examMode INTEGER,"
			+ "isTimeBar INTEGER,"
			+ "notice_effectiveDate VARCHAR,"
			+ "notice_refNo VARCHAR,"
			+ "notice_imgList VARCHAR,"
			+ "notice_deptName VARCHAR,"
			+ "tags VARCHAR,"
			+ "isBookmark INTEGER,"
			+ "modifiedOn VARCHAR,"
			+ "viewDate VARCHAR,"
			+ "location VARCHAR,"
			+ "isActive INTEGER,"
			+ "isInbox INTEGER,"
			+ "isExpired INTEGER," + "followupDeadline VARCHAR,"
			+ "referContentID INTEGER," + "referContentTypeId INTEGER,"
			+ "referCategoryID INTEGER)";

	public static final String INSERT_VN_TABLE = "INSERT OR REPLACE INTO VNTable2 (cateId, vnId, contentTypeId, descript, name, video_modifiedOn, video_url, video_thumb,"
			+ " video_createdByRealName, video_readOnly, video_isLiked, video_ready, video_likeCount, video_viewCount, video_duration,"
			+ " questionnaireUrl, questionnaireType, questionnaireRefNo, questionnairePassCode, passingRate, totalMark, examMode,"
			+ "isTimeBar, "
			+ "notice_effectiveDate, notice_refNo, notice_imgList, notice_deptName, tags, isBookmark, modifiedOn, viewDate,"
			+ " location, isActive, isCompleted, isInbox, isExpired, followupDeadline, referContentID, referContentTypeID, referCategoryID)"
			+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Returns columns in the same order that INSERT_VN_TABLE binds them, but with 0-based cursor
	 * indices: cateId is cursor column 0 and was bind index 1. ORDER BY _ID returns rows in the
	 * order they were inserted.
	 */
	public static final String SELECT_VNTABLE = "SELECT cateId, vnId, contentTypeId, descript, name, video_modifiedOn, video_url, video_thumb,"
			+ " video_createdByRealName, video_readOnly, video_isLiked, video_ready, video_likeCount, video_viewCount, video_duration,"
			+ " questionnaireUrl, questionnaireType,  questionnaireRefNo, questionnairePassCode, passingRate, totalMark, examMode,"
			+ " isTimeBar, notice_effectiveDate, notice_refNo, notice_imgList, notice_deptName, tags, isBookmark, modifiedOn,"
			+ "  viewDate, location, isActive,isCompleted, isInbox, isExpired, followupDeadline, referContentID, referContentTypeID, referCategoryID FROM VNTable2 ORDER BY _ID";

	/**
	 * TBL_CATEGORY and GET_CATEGORY_LIST refer to this table by the same name.
	 */
	public static final String CREATE_CATEGORY_TABLE = "Create table IF NOT EXISTS category("
			+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "folder_id INTEGER,"
			+ "name VARCHAR,"
			+ "date VARCHAR,"
			+ "thumb VARCHAR,"
			+ "idx VARCHAR)";

	public static final String CREATE_SUB_CATEGORY_TABLE = "Create table IF NOT EXISTS subcategory("
			+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "subfolder_id INTEGER,"
			+ "folder_id INTEGER,"
			+ "name VARCHAR,"
			+ "date VARCHAR,"
			+ "thumb VARCHAR," + "idx INTEGER)";

	public static final String CREATE_ALBUM_TABLE = "Create table IF NOT EXISTS album("
			+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "album_id INTEGER,"
			+ "name VARCHAR,"
			+ "created_at VARCHAR,"
			+ "thumbnail VARCHAR," + "idx INTEGER," + "username VARCHAR)";

	/**
	 * SQLite gives albumDate, albumCreator and albumThumb INTEGER affinity. Text that reads as a
	 * number is stored as an integer, and any other text is stored as text.
	 */
	public static final String CREATE_FOLDER_TABLE = "Create table IF NOT EXISTS FolderObj("
			+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "folderId INTEGER,"
			+ "folderName VARCHAR,"
			+ "folderDate VARCHAR,"
			+ "folderCreator VARCHAR,"
			+ "folderThumb VARCHAR,"
			+ "albumId INTEGER,"
			+ "albumName VARCHAR,"
			+ "albumDate INTEGER,"
			+ "albumCreator INTEGER,"
			+ "albumThumb INTEGER)";

	public static final String CREATE_APPROVAL_TABLE = "Create table IF NOT EXISTS Approval("
			+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "line1 VARCHAR,"
			+ "line2 VARCHAR,"
			+ "line3 VARCHAR,"
			+ "line4 VARCHAR,"
			+ "line5 VARCHAR,"
			+ "line6 VARCHAR,"
			+ "url VARCHAR,"
			+ "approvalCategoryId INTEGER)";

	/**
	 * Must match the table names used in CREATE_CATEGORY_TABLE and CREATE_SUB_CATEGORY_TABLE.
	 */
	public static final String TBL_CATEGORY = "category";

	public static final String TBL_SUB_CATEGORY = "subcategory";

	/**
	 * Binds vnId, informationDesc, informationUrl and seq in that order; seq decides the order in
	 * which GET_NOTICE_PDF_TABLE_LIST returns the rows.
	 */
	public static final String INSERT_NOTICE_PDF_TABLE = "INSERT OR REPLACE INTO NoticePdfTable(vnId, informationDesc, informationUrl, seq)"
			+ " VALUES (?, ?, ?, ?)";

	/**
	 * Plain INSERT: running it again with the same folder_id adds another row rather than updating
	 * the first one.
	 */
	public static final String INSERT_CATEGORY = "INSERT INTO category ("
			+ "folder_id, name, date, thumb, idx)" + " VALUES (?, ?, ?, ?, ?)";

	public static final String INSERT_SUB_CATEGORY = "INSERT INTO subcategory ("
			+ "subfolder_id, folder_id, name, date, thumb, idx)"
			+ " VALUES (?, ?, ?, ?, ?, ?)";

	public static final String INSERT_FOLDER_TABLE = "INSERT OR REPLACE INTO FolderObj"
			+ " (folderId, folderName, folderDate, folderCreator, folderThumb, albumId, albumName, albumDate, "
			+ "albumCreator, albumThumb) "
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Passing NULL for the INTEGER PRIMARY KEY makes SQLite assign the next id. Only the eight
	 * remaining columns are bound, line1 first and approvalCategoryId last.
	 */
	public static final String INSERT_APPROVE = "INSERT INTO Approval (_ID, line1, line2, line3, line4, line5, line6,"
			+ " url, approvalCategoryId)" + " VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Column order matches INSERT_FOLDER_TABLE, so cursor column 0 is folderId, which was bound at
	 * index 1.
	 */
	public static final String SELECT_FOLDER_TABLE = "SELECT folderId, folderName, folderDate, folderCreator, folderThumb," + " "
			+ "albumId, albumName, albumDate, albumCreator, albumThumb FROM FolderObj ORDER BY _ID";

	public static class SQL {

		public static final String GET_CATEGORY_LIST = "SELECT * FROM category"
				+ " ORDER BY _ID";

		/**
		 * The single ? takes the parent folder_id, and matching rows come back in insertion order.
		 */
		public static final String GET_SUB_CATEGORY_LIST = "SELECT * FROM subcategory"
				+ " WHERE folder_id =?"
				+ " ORDER BY _ID";

		/**
		 * Returns a notice's PDF entries for the bound vnId sorted by seq, so a row with seq 1
		 * comes before one with seq 2.
		 */
		public static final String GET_NOTICE_PDF_TABLE_LIST = "SELECT vnId, informationDesc, informationUrl, seq FROM NoticePdfTable"
				+ " WHERE vnId =?" + " ORDER BY seq";

	}
}
