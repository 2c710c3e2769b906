/*
 * Collects the client's fixed values as static fields: server endpoints, keys for parameters and
 * reply fields, setting keys, storage folder names, and small integer codes for content types,
 * list layouts and column states. No logic runs here; other classes read these fields when they
 * build requests, read replies, store settings and pick a row layout. Every request URL is the
 * server base joined to a path that already holds a query string, and some already end in
 * commentid=1, so callers add further parameters with an ampersand, not a question mark. Because
 * the base and the paths are final string literals, each URL is a compile-time constant that Java
 * copies into every class that uses it, so after editing one, all users must be recompiled.
 */
package com.neusoft.gydv.commons;

/**
 *         常量定义类
 * 
 */
public class Constant {

    /** 服务端地址 */
    public static final String SERVER_URL = "http://news.portal.example";
    
    /** 版本号KEY */
    public static final String VERSION_CODE = "version_code";

    /** 图片在SD卡上的下载位置 */
    public static final String IMAGE_DOWNLOAD_PATH = "/gydv_images/";

    /** 数字报起始日期 */
    public static final String PAPER_BEGIN_DATE = "20141011";

    /** SD卡目录 */
    public static final String IMG_DIR = "/img";
    /**
     * Each folder name begins with a slash so it can be appended straight onto a base directory
     * path, e.g. a base path plus DB_DIR gives base/db with no extra separator.
     */
    public static final String CAMERA_DIR = "/scrapSpace";
    public static final String DB_DIR = "/db";
    public static final String OFFLINE_DIR = "/offline";
    public static final String LOG_DIR = "/log";
    
    /** 数据库名 */
    public static final String DB_NAME="guiyangDB";
    
    /** 默认命名前缀 */
    public static final String CAPTURE_PREFIX = "CAPTURE_";
    /** 每次加载记录条数 */
	public static final int LOAD_RECORD_NUM = 10;
	/**
	 * Result codes are matched by number only, so FILECHOOSER_RESULTCODE (1) and CHANNELRESULT
	 * (10) must stay different from any other request code used by the same screen; sharing 10
	 * with LOAD_RECORD_NUM does not matter because that one is a count.
	 */
	public static final int CHANNELRESULT = 10;
	public static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Not final, so this is not a compile-time constant; every reader picks up its current value
	 * at run time.
	 */
	public static String ACTION_LOGIN_SUCCESS = "action_login_success";
	
	/**
	 * The string values, not the field names, are what get looked up, so a field can be renamed
	 * freely but changing a value breaks every match on it.
	 */
	public static String KEY_CODE = "code";
	public static String KEY_MSG = "msg";
	public static String KEY_FLAG = "flag";
	
	/**
	 * Parameter names for account requests; the value text is what is sent, so each must stay
	 * exactly as written.
	 */
	public static String KEY_SUBMIT = "dosubmit";
	public static String KEY_FORWARD = "forward";
	public static String KEY_UDID = "udid";
	public static String KEY_USERID = "userId";
	public static String KEY_USERNAME = "username";
	public static String KEY_PASSWORD = "password";
	public static String KEY_EMAIL = "email";
	
	/**
	 * KEY_TYEP keeps its spelling as it stands, but the text it carries is type, and that text is
	 * what gets sent.
	 */
	public static String KEY_STARTRECORD = "startRecord";
	public static String KEY_LEN = "len";
	public static String KEY_HOT_LEN = "hotlen";
	public static String KEY_TYEP = "type";
	public static String KEY_SITEID = "siteId";
	public static String KEY_TOPIC_PIC_URL = "topicPicUrl";
	public static String KEY_TOPIC_DESC = "topicDesc";
	
	/**
	 * The flash picture key carries picUrl, not a longer name, so lookups use that exact text.
	 */
	public static String KEY_FLASH_PIC_URL = "picUrl";
	public static final String KEY_NEWS = "news";
	
	public static final String KEY_COLUMNID = "columnId";
	public static final String KEY_NEWS_TYPE = "newsType";
	
	/**
	 * Keys for the digital paper result: the list sits under columns, and name, date, the two
	 * image path keys and originalPlateOrder name the values read alongside it.
	 */
	public static final String KEY_DIGITAL_RESULT = "columns";
	public static final String KEY_DIGITAL_NAME = "name";
	public static final String KEY_DIGITAL_URL = "imagePublishPath";
	public static final String KEY_DIGITAL_NAVI_URL = "imageNavigationPublishPath";
	public static final String KEY_DIGITAL_DATE = "date";
	public static final String KEY_DIGITAL_ORDER = "originalPlateOrder";
	
	/**
	 * KEY_DETAILID and KEY_NEWSID both carry detailId, so an article id and a news id travel under
	 * the same key.
	 */
	public static final String KEY_SPECIALID = "specialId"; /*专题id */
	public static final String KEY_DETAILID = "detailId"; /*文章id */
	public static final String KEY_NEWSID = "detailId"; /*新闻id */
	
	public static final String KEY_COMMENTID = "commentId";
	
	public static final String KEY_KEYWORD = "keyword";
	/**
	 * A boxed, non-final Integer; readers unbox it each time and see any value assigned at run
	 * time.
	 */
	public static Integer TIMEOUT = 20;
	
	/**
	 * KEY_LOG_NAME and KEY_DIGITAL_NAME share the text name, so the same key is used in both
	 * places.
	 */
	public static final String KEY_MAC = "macAddress";
	public static final String KEY_LOG = "logfile";
	public static final String KEY_LOG_NAME = "name";
	
	/** 新闻类型 */
	public static String TYPE_NEWS = "1";
	/**
	 * Type codes 1 to 5 are strings, not numbers, so they must be compared with equals; news and
	 * service are separate word values kept beside them.
	 */
	public static String TYPE_SERVICE = "2";
	public static String TYPE_HOTNEWS = "3";
	public static String TYPE_TOPICNEWS = "4";
	public static String TYPE_PUBLISHNEWS = "5";
	public static final String TYPE_NEWS_STRING = "news";
	public static final String TYPE_SERVICE_STRING = "service";
	/** 内容类型：普通、专题、图集、直播 */
	public static final int CONTENT_TYPE_NORMAL = 0;
	/**
	 * Content type codes run 0 to 3; a value outside that range matches none of them.
	 */
	public static final int CONTENT_TYPE_TOPIC = 1;
	public static final int CONTENT_TYPE_IMAGE = 2;
	public static final int CONTENT_TYPE_LIVE = 3;
	
	/**配置页面布局的key*/
	public static final int LAYOUT_IMAGE_TEXT = 0;
	/**
	 * LAYOUT_IMAGE_NULL shares 0 with LAYOUT_IMAGE_TEXT, so the two cannot be told apart by value,
	 * and Java rejects a switch that lists both as separate cases.
	 */
	public static final int LAYOUT_IMAGE_NULL = 0;
	public static final int LAYOUT_IMAGE_TOPIC = 1;
	/**
	 * Layout codes go up by one from 2 to 7, and each must stay unique among the LAYOUT_IMAGE
	 * values it is switched against.
	 */
	public static final int LAYOUT_IMAGE_YUANCHUANG = 2;
	public static final int LAYOUT_IMAGE_ZHUANLAN = 3;
	public static final int LAYOUT_IMAGE_ZIMEITI = 4;
	public static final int LAYOUT_IMAGE_ANLI = 5;
	public static final int LAYOUT_IMAGE_QIYE = 6;
	public static final int LAYOUT_IMAGE_GUANDIAN = 7;
	/**
	 * The numbered layouts map in order onto 8 through 31: value equals the number in the name
	 * minus 19993, so LAYOUT_IMAGE_20010 is 17 and LAYOUT_IMAGE_20024 is 31.
	 */
	public static final int LAYOUT_IMAGE_20001 = 8;
	public static final int LAYOUT_IMAGE_20002 = 9;
	public static final int LAYOUT_IMAGE_20003 = 10;
	public static final int LAYOUT_IMAGE_20004 = 11;
	public static final int LAYOUT_IMAGE_20005 = 12;
	public static final int LAYOUT_IMAGE_20006 = 13;
	public static final int LAYOUT_IMAGE_20007 = 14;
	public static final int LAYOUT_IMAGE_20008 = 15;
	
	/**
	 * The sequence goes on without a gap after 15, so inserting a code here means shifting every
	 * later value.
	 */
	public static final int LAYOUT_IMAGE_20009 = 16;
	public static final int LAYOUT_IMAGE_20010 = 17;
	public static final int LAYOUT_IMAGE_20011 = 18;
	public static final int LAYOUT_IMAGE_20012 = 19;
	public static final int LAYOUT_IMAGE_20013 = 20;
	public static final int LAYOUT_IMAGE_20014 = 21;
	public static final int LAYOUT_IMAGE_20015 = 22;
	public static final int LAYOUT_IMAGE_20016 = 23;
	public static final int LAYOUT_IMAGE_20017 = 24;
	public static final int LAYOUT_IMAGE_20018 = 25;
	public static final int LAYOUT_IMAGE_20019 = 26;
	public static final int LAYOUT_IMAGE_20020 = 27;
	public static final int LAYOUT_IMAGE_20021 = 28;
	public static final int LAYOUT_IMAGE_20022 = 29;
	public static final int LAYOUT_IMAGE_20023 = 30;
	public static final int LAYOUT_IMAGE_20024 = 31;
	
	/**
	 * LAYOUT_LARGE_IMAGE and LAYOUT_THREE_IMAGE reuse 1 and 2, the same numbers as
	 * LAYOUT_IMAGE_TOPIC and LAYOUT_IMAGE_YUANCHUANG, so the two sets cannot be mixed in one
	 * switch.
	 */
	public static final int LAYOUT_LARGE_IMAGE = 1;
	public static final int LAYOUT_THREE_IMAGE = 2;
	public static final int HOT_NEWS_NUM = 3; /** 热点新闻一次显示数 */

	public static final int TYPE_MAX_COUNT = 3; /** 最大条目数 */
	public static final int COLUMN_NUM = 5; /** 用户可配置的栏目数 */
	public static final int REPORT_COLUMN_NUM = 2; /** 首页可显示的栏目数 */
	public static final int PUBLISH_COLUMN_NUM = 3; /** 首页可显示的栏目数 */
	public static final int FIXED_COLUMN_NUM = 4; /** 固定栏目数 */
	/**
	 * Column flags are only 0 or 1, and STATIC and SELECTED use the same pair, so which meaning
	 * applies depends on the field being compared, not on the value.
	 */
	public static final int COLUMN_STATIC_NO = 0; /** 首页非固定栏目 */
	public static final int COLUMN_SELECTED_NO = 0; /** 首页未选中栏目 */
	public static final int COLUMN_STATIC = 1; /** 首页固定栏目(首页和广场和我) */
	public static final int COLUMN_SELECTED = 1; /** 首页选中栏目 */
	
	/** 图片URL前缀 */
	public static final String WEBVIEW_IMAGE_URL = "http://www.portal.example/content/2014-05/12/";
	/**分隔键值对字符串*/
	public static final String SPLIT_CHAR = ",";
	/** JS 提供Java调用主体 */
	public static final String Js2JavaInterfaceName = "JsUseJava";
	/** 是否可评论 */
	public static String TYPE_CAN_COMMENT = "1";
	/**
	 * Comment permission codes are strings: 1 allows comments, 0 does not, and 2 is the DATAVIEW
	 * case; compare them with equals.
	 */
	public static String TYPE_NO_COMMENT = "0";
	public static String TYPE_DATAVIEW = "2";
	/** 热门评论数 */
	public static int HOT_COMMENT_NUM = 0;
	/**
	 * Text sizes as floats, 16, 14 and 12 from largest to smallest.
	 */
	public static final float WORD_SIZE_BIG = 16;
	public static final float WORD_SIZE_MIDDLE = 14;
	public static final float WORD_SIZE_SMALL = 12; /** 小 */
	public static final String SHARE_WORD_SIZE = "wordSize";
	public static final String WORD_SIZE = "size";
	/**
	 * SHARE_ keys name stored settings; newsPush is read at startup with a default of true, so
	 * push stays on until false is saved under it.
	 */
	public static final String SHARE_PUSH = "newsPush";
	/**
	 * The key text wifioadimage must stay exactly as written, because a value already stored under
	 * it is found only by this exact string.
	 */
	public static final String SHARE_WIFI = "wifioadimage";
	public static final int POPUPWINDOW_HEIGHT = 280; /** PopupWindow的高度 */
	public static final int POPUPWINDOW_ITEM_WIDTH = 160; /** PopupWindow的Item宽度 */
	/**
	 * A charset name string, for calls that take the name rather than a Charset object.
	 */
	public static final String DEFAULT_CHARSET="UTF-8";/**默认字符集*/
	/**
	 * An update file name starts with gydv_ and ends with .apk, with whatever part the caller puts
	 * between them.
	 */
	public static final String UPDATE_FILE_NAME="gydv_";
	public static final String UPDATE_FILE_TYPE=".apk";
	public static final String ACTION_DATE="action_date";
	/** 滑动手势的最小距离与最小速度 */
	public static final int XDISTANCE_MIN = 60;
	/**
	 * A gesture shorter than 60 or slower than 200 falls below these minimums.
	 */
	public static final int XSPEED_MIN = 200;
	
	/**请求活动列表地址**/
    public static final String REQ_ACTION_LIST = SERVER_URL + "/index.php?m=content&c=activity&a=public_app_android_activity_list";
    /**请求活动详细地址**/
    public static final String REQ_ACTION_CONTENT = SERVER_URL + "/index.php?m=content&c=activity&a=public_app_ios_join";
	/**请求广告图片地址**/
	public static final String REQ_AD_LIST = SERVER_URL + "/index.php?m=poster&c=index&a=public_app_startup_poster";
    /**请求轮播地址**/
    public static final String REQ_BBS = SERVER_URL + "/index.php?m=content&c=api&a=public_app_android_report";	
	/**请求搜索地址**/
    public static final String REQ_SEARCH = SERVER_URL + "/index.php?m=search&c=index&a=public_app_android_search";
    /**请求flash图片地址**/
    public static final String REQ_FLASH_IMG = SERVER_URL + "/index.php?m=content&c=api&a=public_app_android_first_screen";
    /**请求版本地址**/
    public static final String REQ_VERSION = SERVER_URL + "/index.php?m=content&c=api&a=public_app_android_get_last_version";
    /**请求栏目地址**/
    public static final String REQ_NEWS_COLUMN = SERVER_URL + "/index.php?m=content&c=api&a=public_app_android_category";
     /**请求图集地址**/
    public static final String REQ_IMAGE = SERVER_URL + "/index.php?m=content&c=api&a=public_app_android_get_image_set";
    /**请求网站地址**/
    public static final String REQ_GUIYANG_WEB = SERVER_URL + "/index.php?m=content&c=api&a=public_app_android_gywb_url";
    /**请求栏目新闻列表地址**/
    public static final String REQ_NEWS_LIST_COLUMN = SERVER_URL + "/index.php?m=content&c=api&a=public_app_android_article_list";
	/**
	 * 请求专题列表地址
	 */
	public static final String REQ_TOPIC = SERVER_URL + "/index.php?m=content&c=api&a=public_app_android_get_special_c_list";
	/**
	 * 请求最热新闻列表
	 */
	public static final String REQ_HOT_NEWS = SERVER_URL + "/index.php?m=content&c=api&a=public_app_android_recommend_article_list";

	/** 请求评论列表 **/
	public static final String REQ_COMMENT_LIST = SERVER_URL + "/index.php?m=comment&c=index&a=public_app_android_comment_list&commentid=1";
	/** 请求爆料列表 **/
    public static final String REQ_REPORT_LIST = SERVER_URL + "/index.php?m=content&c=baoliao&a=public_app_android_baoliao_list";
	/** 提交爆料 **/
    public static final String REQ_REPORT_CONTENT = SERVER_URL + "/index.php?m=content&c=baoliao&a=public_app_ios_uploadfile";
	/** 提交爆料附件 **/
    public static final String REQ_REPORT_ATTACH = SERVER_URL + "/index.php?m=content&c=baoliao&a=public_app_android_uploadfile";
	/**
	 * 提交日志
	 */
	public static final String REQ_LOG_UPLOAD = SERVER_URL + "/index.php?m=content&c=api&a=public_app_android_upload_logs";
	/**
	 * 请求数字报地址
	 */
	public static final String REQ_SHUZIBAO_LIST = SERVER_URL + "/index.php?m=content&c=api&a=public_app_android_digital_newspaper";
	/** 请求用户评论列表 **/
	public static final String REQ_USER_COMMENT = SERVER_URL + "/index.php?m=comment&c=index&a=public_app_android_user_list&commentid=1";
    /** 提交评论 **/
    public static final String REQ_COMMIT_COMMENT = SERVER_URL + "/index.php?m=comment&c=index&a=public_app_android_post_comment&commentid=1";
	/** 顶/踩 **/
	public static final String REQ_COMMIT_SUPPORT = SERVER_URL + "/index.php?m=comment&c=index&a=app_android_support&commentid=1";
	
	/**提交收藏**/
	public static final String REQ_COMMIT_STORE = SERVER_URL + "/api.php?op=add_app_favorite";
	/**检查是否被收藏**/
	public static final String REQ_CHECK_STORE = SERVER_URL + "/api.php?op=check_app_favorite";
	/**取消收藏**/
	public static final String REQ_CANCEL_STORE = SERVER_URL + "/index.php?m=member&c=index&a=public_delete_favorite";
    /**注册地址**/
    public static final String REQ_REGISTER = SERVER_URL + "/index.php?m=member&c=index&a=public_app_android_register";
    /**登录地址**/ 
    public static final String REQ_LOGIN = SERVER_URL + "/index.php?m=member&c=index&a=public_app_android_login";
    /**用户首页地址**/ 
    public static final String REQ_USER_INFO = SERVER_URL + "/index.php?m=member&c=index&a=public_app_android_getuserinfo";
    /**用户收藏地址**/ 
    public static final String REQ_USER_LIKE = SERVER_URL + "/index.php?m=member&c=index&a=public_app_android_favorite";
}
