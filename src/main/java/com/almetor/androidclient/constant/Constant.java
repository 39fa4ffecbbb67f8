/*
 * Central table of server endpoint URLs and of int and String constants shared across the app.
 * Every URL is built by appending a path to BASE_URL or BASE_URL_CAMERA, and both of these start
 * from the private host string IP. Besides fixed values it holds mutable static state: flags such
 * as ISLOADOVER and isDownloading, sessionToken, and the non-final URL strings. Any class can read
 * and overwrite these, so a change made by one caller is seen by every later reader in the
 * process.
 */
package com.almetor.androidclient.constant;

import android.os.Environment;


public class Constant {
    /**
     * IP, BASE_URL, BASE_URL_CAMERA and the other static final Strings built only from literals
     * are compile-time constants, so the compiler copies their values into the classes that use
     * them; after changing the host, those classes must be recompiled too.
     */
    private static final String IP = "http://account.server.example";
    /**
     * BASE_URL ends with a slash, so paths appended to it have none; BASE_URL_CAMERA has no
     * trailing slash, so its paths begin with one. For example, USER_LOGIN is IP +
     * "/CloudCommunity/" + "login".
     */
    public static final String BASE_URL = IP + "/CloudCommunity/";
    public static final String BASE_URL_CAMERA = IP + "/Platform-ecommerce";
    /**
     * GET_DATA_START through CONNECTION_CHANGE are the consecutive values 64001 to 64005, so no
     * two of them compare equal.
     */
    public static final int GET_DATA_START = 64001;
    public static final int GET_DATA_DONE = 64002;
    public static final int GET_DATA_ERROR = 64003;
    public static final int NET_NOT_CONN = 64004;
    public static final int CONNECTION_CHANGE = 64005;

    public static final int RESULT_FOR_SETTING_NETWORK = 64257;

    public static final int CONNECTTIMEOUT = 10000;


    /**
     * These are plain static booleans with no synchronization or volatile, so a write from one
     * thread is not guaranteed to be visible to another.
     */
    public static boolean ISLOADOVER = false;
    public static boolean ISMASTERAPPLICATION = false;
    public static final int RETURNWEHLCOME = 10000001;
    public static final int NOTIFICATION_DOWNLOADING = 121905204;
    public static int NOTIFI_VERSION_HAS_NEW = 5331;
    /**
     * Not final: it is evaluated once when Constant is first loaded and can be reassigned
     * afterward, unlike the final strings above it.
     */
    public static String queryLatestVersion = BASE_URL_CAMERA + "/version/queryLatestVersion.json";
    /**
     * Computed once, when the class is initialized, from the external storage directory reported
     * at that moment, and never recomputed.
     */
    public static final String TEMP_FILE_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Assess_head.jpg";

    public static final String VERSION = "VERSION";
    public static final String AUTOLOGIN = "AUTOLOGIN";
    public static final String thebellspf = "thebellspf";
    public static final String FIRSTSTARTSPF = "FIRSTSTARTSPF";
    public static final String MAINISSTART = "mainisstart";
    public static final String MOREISSTART = "moreisstart";
    public static final String ISADDCONTACTS = "ISADDCONTACTS";
    public static boolean isstart = false;
    public static boolean isDownloading = false;
    public static boolean isDownServer = false;

    /**
     * Stays null until some caller assigns it.
     */
    public static String sessionToken = null;

    public static final String USER_LOGIN = BASE_URL + "login";
    public static final String registerSubmitByJson = BASE_URL + "register/registerSubmitByJson.json";
    public static final String USER_JSONLOGIN = BASE_URL + "login.json";
    public static final String LOGINBYSESSIONTOKEN = BASE_URL + "loginBySessiontoken.json";
    public static final String LOGINBYSESSIONTOKENANDTYPE = BASE_URL + "loginbysessiontokenandtype.json";
    public static final String TURNONOFF = BASE_URL + "user/turnOnOff.json";


    public static final int GETNEWCONTACTS = 20000;
    /**
     * Holds the same URL as MATCHLOCALCONTACTSUSER, but as a separate field, so reassigning one
     * leaves the other unchanged.
     */
    public static String GET_CONTACT = BASE_URL + "contact/matchLocalContactsUser.json";
    public static String ADD_SEARCH = BASE_URL + "contact/searchUser.json";
    public static String ADD_APPLYITELFRIEND = BASE_URL + "contact/addContact.json";

    public static String ISAPPLYMSG = BASE_URL + "contact/isApplyMsg.json";
    public static String APPSWTCHING = BASE_URL + "appSwtching.json";
    public static String SWTCHINGAPPTOANOTHER = BASE_URL + "swtchingapptoanother.json";
    public static String MATCHLOCALCONTACTSUSER = BASE_URL + "contact/matchLocalContactsUser.json";
    public static String MATCHLOCALCONTACTSUSERJSon = BASE_URL + "contact/matchLocalContactsUserJson.json";
    public static String LOADITELCONTACTS = BASE_URL + "contact/loadItelContacts.json";
    public static String addItelBlack = BASE_URL + "blacklist/addItelBlack.json";
    public static String loadItelBlackLists = BASE_URL + "blacklist/loadItelBlackLists.json";
    public static String removeItelBlack = BASE_URL + "blacklist/removeItelBlack.json";
    public static String getApplyMsg = BASE_URL + "contact/getApplyMsg.json";
    public static String removeItelFriend = BASE_URL + "contact/removeItelFriend.json";
    public static String submitApply = BASE_URL + "contact/submitApply.json";
    public static String updateItelFriend = BASE_URL + "contact/updateItelFriend.json";
    public static String searchPhones = BASE_URL + "user/searchPhones.json";
    public static String searchPhonesNoF = BASE_URL + "user/searchPhonesNoFJson.json";
    public static String searchPhonesJson = BASE_URL + "user/searchPhonesJson.json";

    public static String checkPhoneByJson = BASE_URL + "register/checkPhoneByJson.json";

    public static String submitPhoneOkByJson = BASE_URL + "register/submitPhoneOkByJson.json";
    public static String printImage = BASE_URL + "printImage.json";
    public static String checkImgCodeItel = BASE_URL + "safety/checkImgCodeItel.json";
    public static String resetPassword = BASE_URL + "safety/resetPassword.json";
    public static String sendMassageByPhone = BASE_URL + "com/sendMassageByPhone.json";
    public static String checkPhoneCode = BASE_URL + "com/checkPhoneCode.json";
    public static String checkPasswordProtection = BASE_URL + "safety/checkPasswordProtection.json";

    public static String getContactByItel = BASE_URL + "user/getContactByItel.json";
    public static String searchAccurUser = BASE_URL + "contact/searchAccurUser.json";

    public static String initToken = BASE_URL + "initToken.json";

    public static String GETITELLIST = BASE_URL + "register/getItelList.json";
    public static String GETADVANCEIMAGE = BASE_URL + "user/getAdvanceImage.json";
    public static String LOGOUTSUCCESS = BASE_URL + "logoutSuccess.json";
    public static String LOGINOUT = BASE_URL + "loginout.json";

    public static String UPDATE_USERINFO = BASE_URL + "user/updateUser.json";
    public static String SENDEMAILCODE = BASE_URL + "user/sendEmailCode.json";
    public static String CHECKEDEMAILCODE = BASE_URL + "user/checkedEmailCode.json";
    public static String PASSWORDEMAILCODE = BASE_URL + "user/passwordEmailCode.json";
    public static String REPEATPHONE = BASE_URL + "com/isRepeatPhone.json";
    /**
     * Same URL as sendMassageByPhone, kept in a separate field.
     */
    public static String SENDMASSAGE = BASE_URL + "com/sendMassageByPhone.json";
    public static String MODIFYPHONE = BASE_URL + "com/modifyPhone.json";
    public static String UPDATEPASSWORD = BASE_URL + "safety/updatePassword.json";
    public static String SAVEORUPDATEPASSWORDPROTECTION = BASE_URL + "safety/saveOrUpdatePasswordProtection.json";
    public static String GETPASSWORDPROTECTION = BASE_URL + "safety/getPasswordProtection.json";
    public static String UPLOADIMG = BASE_URL + "upload/uploadImg.json";
    public static String SEARCHITEL = BASE_URL + "user/searchItel.json";

    public static String CHECKVERSION = BASE_URL + "safety/checkUpdates.json";
    /**
     * Null until assigned elsewhere; nothing in this class sets it.
     */
    public static String networkType = null;
    public static String RELATIONITEL = BASE_URL + "push/relationItel.json";
    public static int PUSH_NOTIFICATION = 123247;
    public static String PUTH = BASE_URL + "push/push.json";



    public static String ADDCAMERA = BASE_URL + "camera/addCamera.json";
    public static String addmycamera = BASE_URL + "camera/addmycamera.json";
    public static String GETCAMERALIST = BASE_URL + "camera/getCameraList.json";
    public static String getmyameralist = BASE_URL + "camera/getmyameralist.json";
    public static String GETALLCAMERALIST = BASE_URL + "camera/getAllCameraList.json";
    public static String getpubliccameralist = BASE_URL + "camera/getpubliccameralist.json";
    public static String UPDATECAMERA = BASE_URL + "camera/updateCamera.json";
    public static String modifymycamera = BASE_URL + "camera/modifymycamera.json";
    public static String GETCAMERA = BASE_URL + "camera/getCamera.json";
    public static String getcamerainfo = BASE_URL + "camera/getcamerainfo.json";
    public static String CHECKACESSPWD = BASE_URL + "camera/checkAcessPwd.json";
    public static String accesscheckpassword = BASE_URL + "camera/accesscheckpassword.json";
    public static String REMOVECAMERA = BASE_URL + "camera/removeCamera.json";
    public static String UPLOADPIC = BASE_URL + "camera/uploadpic.json";
    /**
     * Built on BASE_URL_CAMERA like queryLatestVersion, so it uses that prefix rather than
     * BASE_URL.
     */
    public static String getLatestVersion = BASE_URL_CAMERA + "/version/getLatestVersion.json";
    public static String ismodify = BASE_URL+"ismodify.json";

    /**
     * Appends sessin directly to CHECKVERSION with no separator, so the caller supplies any "?" or
     * "/" needed. For example, getUrl("?t=1") yields BASE_URL + "safety/checkUpdates.json?t=1",
     * and a null argument appends the text "null". CHECKVERSION is read at call time, so a
     * reassignment of it is reflected.
     */
    public static String getUrl(String sessin) {
        return CHECKVERSION + sessin;
    }
}
