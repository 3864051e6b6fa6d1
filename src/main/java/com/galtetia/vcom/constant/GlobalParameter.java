/*
 * Maps content categories between numeric ids, enum constant names, storage table names and
 * localized display titles. CategoryType ties each constant to its id, and getValue turns an id
 * into a constant name. getTableByCat and getCatname turn such a name back into a table name or a
 * string resource by switching on the id.
 */
package com.galtetia.vcom.constant;

import android.content.Context;

import com.galtetia.vcom.R;

public class GlobalParameter {

	/**
	 * 枚举索引值，不可修改
	 */
	private static final int NEWS = 0;
	private static final int MANAGER = 1;
	private static final int TRAINING = 2;
	private static final int SHARING = 3;
	private static final int QUESTIONNAIRE = 4;
	private static final int ALBUM = 5;
	private static final int APPROVE = 7;
	private static final int INTELLECTUAL = 8;

	/**
	 * Linear search over the constants; an id with no constant, such as 6, yields an empty string.
	 */
	public static String getValue(int catid) {
		for (CategoryType type : CategoryType.values())
			if (type.value == catid)
				return type.name();

		return "";
	}

	public enum CategoryType {
		News(NEWS),
		ManagerTalk(MANAGER),
		Training(TRAINING),
		StaffSharing(SHARING),
		Questionnaire(QUESTIONNAIRE),
		Album(ALBUM),
		Approve(APPROVE),
		Intellectual(INTELLECTUAL),

		;

		public final int value;

		CategoryType(int value) {
			this.value = value;
		}
	}

	/**
	 * 视频/类别分表处理
	 */
	public static String getTableByCat(String tblName) {
		// Enum.valueOf needs the exact, case-sensitive constant name. An unknown name, including
		// getValue's empty string, throws IllegalArgumentException, and null throws
		// NullPointerException.
		CategoryType cateType = Enum.valueOf(CategoryType.class, tblName);
		switch (cateType.value) {
		case NEWS:
			return "video_news2";
		case MANAGER:
			return "video_manager2";
		case TRAINING:
			return "video_training2";
		case SHARING:
			return "video_sharing2";
		case QUESTIONNAIRE:
			return "video_questionnaire2";
		case ALBUM:
			return "album";
		case APPROVE:
			return "Approval";
		case INTELLECTUAL:
			return "Intellectual";

		// Every current constant has its own case, so only a constant added without a case reaches
		// this branch.
		default:
			return "video_history2";
		}
	}

	/**
	 * Resolves the name the same way as getTableByCat and fails on the same inputs; the context
	 * supplies the localized strings.
	 */
	public static String getCatname(Context context, String tblName) {
		CategoryType cateType = Enum.valueOf(CategoryType.class, tblName);
		switch (cateType.value) {
		case NEWS:
			return context.getString(R.string.category_news);
		case MANAGER:
			return context.getString(R.string.category_managers);
		case TRAINING:
			return context.getString(R.string.category_training);
		case SHARING:
			return context.getString(R.string.category_resource_sharing);
		case QUESTIONNAIRE:
			return context.getString(R.string.category_questionnaire);
		case ALBUM:
			return context.getString(R.string.category_album);
		case APPROVE:
			return context.getString(R.string.category_approve);
		case INTELLECTUAL:
			return context.getString(R.string.category_intellectual);
		default:
			return context.getString(R.string.category_history);
		}
	}
}
