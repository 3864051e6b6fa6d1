package com.galtetia.vcom.constant;

/**
 * Addresses of the company server. The base address is the setting "wecom.server" (a system
 * property); by default it is this machine, where the backend replacement of stubs/ listens.
 */
public interface StringConstant {

    String BASE_URL = Domain.getBaseUrl();

    // POST: username, password
    String URL_LOGIN_VCOM = BASE_URL + "api/login?token=%s";
    String URL_LOGIN_VCOM_HAS_DEVICEID = BASE_URL + "api/login?token=%s&deviceId=%s";
    String URL_LOGOUT_VCOM = BASE_URL + "api/logout?deviceId=%s";
    String URL_GET_LANDING_INFO = BASE_URL + "api/landing?token=%s&deviceId=%s&os=%s&model=%s&username=%s";
    // POST: username, password, sessionId, checkResetPW
    String URL_GET_LAST_UPDATE = BASE_URL + "api/getLastUpdate";
    // username, password, cate
    String URL_SET_LAST_UPDATE = BASE_URL + "api/setLastUpdate";
    // POST: username, password
    String URL_GET_INBOX_FUNCTION_COUNT = BASE_URL + "api/inboxCount";
    // POST: username, password
    String URL_CHECK_PERMISSION = BASE_URL + "api/checkPermission";
    // POST: username, password
    String URL_GET_EXAM_DETAIL_LIST = BASE_URL + "api/examDetail?examId=%s";
    // POST: username, password
    String URL_GET_HR_CATEGORY_DETAIL = BASE_URL + "api/hrCategory";
    // POST: username, password
    String URL_GET_OUTSTANDING_LIST = BASE_URL + "api/outstanding?cate=%s";
    // POST: username, password, id
    String URL_GET_SCANED_VIDEO = BASE_URL + "api/scannedVideo";
    String URL_HR_DETAILS_USER = BASE_URL + "page/hrInfo?user=%s";
    // POST: username, password, searchVal, start, count
    String URL_SEARCH_CONTENT = BASE_URL + "api/search";
    // multipart POST: username, password, cateId, contentTypeId, id, isBookmark
    String URL_SET_BOOKMARK = BASE_URL + "api/setBookmark";
    // POST: username, password, video_id
    String URL_SET_PLAY_VIDEO = BASE_URL + "api/setPlayVideo";
    // POST: username, password, video_id, display_name, phone, content
    String URL_SUBMIT_COMMENT = BASE_URL + "api/submitComment";

    // POST: username, password; cateId, folderId (-1 for the root)
    String URL_GET_VN_LIST = BASE_URL + "api/contentList?cateId=%d&folderId=%d";
    // POST: username, password; cateId, contentTypeId, id
    String URL_SET_VIEW_COUNT = BASE_URL + "api/setViewCount?cateId=%d&contentTypeId=%d&id=%d";
    // POST: username, password
    String URL_GET_INBOX_FUNCTION = BASE_URL + "api/inbox";
    // POST: username, password
    String URL_GET_MY_HISTORY = BASE_URL + "api/myHistory";
    // multipart POST: username, password, folderId, title, description, file
    String URL_UPLOAD_VIDEO = BASE_URL + "api/uploadVideo";
    // POST: username, password, history_id
    String URL_SET_END_VIDEO = BASE_URL + "api/setEndVideo";

    class Domain {
        public static String getBaseUrl() {
            String url = System.getProperty("wecom.server", "http://localhost:8765/");
            return url.endsWith("/") ? url : url + "/";
        }

        public static String getResetPwUrl() {
            return BASE_URL + "page/resetPw";
        }
    }
}
