/*
 * Keeps app-wide values in one place: request parameter names, server paths, result and screen
 * flags, separators, and enums that pair each constant with the int or string code it stands for.
 * Alongside the constants it keeps mutable static fields such as the search keyword, the current
 * tab, filter arrays, login state and selected lists, which act as process-wide shared state any
 * code can read and write. The enums and nested types hold no logic beyond storing and returning
 * their codes.
 */
package com.quarotra.chemist.util;

import com.quarotra.chemist.bean.FormBean;
import com.quarotra.chemist.bean.HighSearchBean;

import java.util.ArrayList;

public class Mycontants {
    /**
     * Sentinel -1 meaning no valid value; currentGuoupIndex and userStatus start from it.
     */
    public static final int unUsedIndex = -1;   //无效值

    /**
     * The array reference is final but its three elements are not, so entries can still be changed
     * at run time.
     */
    public static final boolean isShow[] = { true, true, true };

    /**
     * downloadData4Get compares CommonResultBean's flag with DOWNLOAD_SUCCESS and stores SUCCESS
     * or FAILD in Message.arg1; DOWNLOAD_OPERAFAILD has the same value as unUsedIndex.
     */
    public static final int DOWNLOAD_OPERAFAILD = -1;
    public static final int DOWNLOAD_FAILD = 0;
    public static final int DOWNLOAD_SUCCESS = 1;

    /**
     * Not final, unlike most key names here, so it can be reassigned.
     */
    public static String PASSEDDRUGNAME = "passedDrugName"; // 传递的药物名称参数

    public static final String shoppingCarValues = "shoppingCarValues";

    /**  搜索时操作类型传递参数 */
    public final static int operaHighSearch = 2;

    /**  页面加载获取传递参数名称 */
    public static final String passResult = "passResult";


    /**  药库接口中单个药品最大数量 */
    public static final int singleDrugMaxNum = 999;

    /**
     * From here, mutable statics keep their values for the life of the process; this class never
     * resets them.
     */
    public static String keyWord = ""; // 传递的搜索关键字

    public static String relatePosition = "relatePosition"; // 传递的关联人员信息

    /**
     * Starts at unUsedIndex (-1) until a tab index is stored.
     */
    public static int currentGuoupIndex = unUsedIndex;       // 当前页面所显示的tab

    public static boolean druginfoGoinBoxReminder = true;   // 提示是否加入药箱

    public static boolean toRecord = false;   // 药物是否从记录跳转而来

    /**
     * Has no initializer, so it is null until assigned.
     */
    public static String priceCount;        //价格总计参数名

    public static boolean isLogined = false;    //判断是否登录

    public static boolean toDrugbox = false;  //免登陆用药用户前往药箱

    /**
     * Holds the same key string as LoginParam.spring_security_rfrom.
     */
    public static final String PARAM_MOBEL_TYPE = "_spring_security_rfrom";// 移动终端类型参数名称

    public static final String PARAM_MOBEL_VALUE = "m";                     // 移动终端类型参数值

    // 筛选条件设置
    public static  int screenArgs[] = {-1, -1, -1, -1};   //当前用药信息
    /**
     * A separate array from screenArgs with the same four -1 defaults; assigning one array to the
     * other would make both names share one array, so copying values needs an element-wise copy.
     */
    public static  int screenLastArgs[] = {-1, -1, -1, -1};   // 上一次使用的用药信息

    /** 药箱添加药品时，判断是否需要重新从网络获取数据 */
    public static boolean hasAddDrugs = false;

    /**
     * These three start as null until some code assigns them.
     */
    public static HighSearchBean highSearchBean;
    public static ArrayList<FormBean> jixingList;
    public static ArrayList<FormBean> yongfaList;

    public static String currentPersonId;
    /**
     * normalSign and breakSign are both an ASCII comma, while breakSign_chi is the full-width
     * comma.
     */
    public static final String rmbSign = "￥";
    public static final String normalSign = ",";
    public static final String numBreakSing = "、";
    public static final String breakSign = ",";
    public static final String breakSign_chi = "，";
    public static final String breakSign2 = ";";
    public static final String breakSign3 = "/";
    public static final String connectSign = "-";
    /**
     * Wrapped around text to mark it red in HTML: text_red_begin + "5" + text_red_end gives <font
     * color='red'>5</font>.
     */
    public static final String text_red_begin = "<font color='red'>";
    public static final String text_red_end = "</font>";
    public static final int pageSize = 20;

    public static boolean isFemalenessShow = false;
    public static boolean isPrematreShow = false;
    public static final String CLINT_PARAM = "clintParam";
    /**
     * Login codes use 1 for success and 2 for failure, unlike the download codes where failure is
     * 0, so the two sets can't be compared with each other.
     */
    public static final int LOGIN_FAILD = 2;
    public static final int LOGIN_SUCCESS = 1;

    public static final String unUsedData = "unUsedData"; // 空数据标志位
    /**
     * Starts at unUsedIndex (-1); selectNewUser below starts as null.
     */
    public static int userStatus = unUsedIndex;
    public static String selectNewUser = null;

    /**
     * Each constant stores the parameter name that getParam returns, which can differ from the
     * constant: psd_old gives "oldPassword" and psd_new gives "newPassword".
     */
    public static enum NetOperaParam{
        account("account"), password("password"),id("id"), psd_old("oldPassword"),
        psd_new("newPassword"), userName("userName"), personId("personId"), user("user"),
        affectSellIds("affectSellIds"), resultReport("resultReport"), cartDetailUps("cartDetailUps"), totalFee("totalFee"),
        objectList("objectList"), idList("idList"), feedback("feedback"),personName("personName"), birthday("birthday");

        /** 网络操作 - 用户名**/
        /** 网络操作 - 用户密码**/
        /** 网络操作 - ID号**/
        /** 网络操作 - 原密码**/
        /** 网络操作 - 新密码**/
        /** 网络操作 - 用户名**/
        /** 网络操作 - 人员ID**/
        /** 网络操作 - 用户实体**/
        /** 网络操作 - 购物车记录ID集合**/
        /** 网络操作 - 用药审查结果**/
        /** 网络操作 - 购物车提交数据**/
        /** 网络操作 - 购物车总价**/
        /** 网络操作 - 服用对象列表**/
        /** 网络操作 - ID参数集合**/
        /** 网络操作 - 建议**/
        /** 网络操作 - 用户姓名**/
        /** 网络操作 - 用户生日**/

        String value;
        NetOperaParam(String value){
            this.value = value;
        }

        public String getParam(){
            return value;
        }

    }

    /**
     * Codes 0 to 3 follow declaration order, so getFlag currently equals ordinal(); reordering the
     * constants would change ordinal() but not getFlag.
     */
    public static enum  BottomGuideFlag{
        drugs(0), drugBox(1), more(2), user(3);
        int flag;

        BottomGuideFlag(int flag){
            this.flag = flag;
        }

        public int getFlag(){
            return flag;
        }
    }

    /**
     * Status codes 0 to 6 in declaration order, one per registration field.
     */
    public static enum RegisterInfoFlag{
        MAIL(0), PASSWORD(1), PASSWORDCONFIRM(2), NAME(3), SEX(4), BIRTHDAY(5), PHONE(6);

        int status;

        RegisterInfoFlag(int status){
            this.status = status;
        }

        public int getRegiFlagStatus(){
            return status;
        }

    }
    /**
     * Fields in these interfaces are implicitly public static final, so each is a compile-time
     * String constant.
     */
    public interface  RegisterParam{
        String mailbox = "mailbox";
        String userPassword = "userPassword";
        String userName = "userName";
        String sex = "sex";
        String birthday = "birthday";
        String phone = "phone";
    }

    /**
     * Keys are case-sensitive: userName here is "username" while RegisterParam.userName is
     * "userName", and userPassword here is "password".
     */
    public interface LoginParam{
        String userName = "username";
        String userPassword = "password";
        String spring_security_rfrom = "_spring_security_rfrom";
        String spring_security_rto = "_spring_security_rto";
    }

    public interface PsdModifyParam{
        String userId = "userId";
        String oldPassword = "oldPassword";
        String newPassword = "newPassword";
    }

    /**
     * result and data are the two top-level keys downloadData4Get reads from each download reply.
     */
    public interface DownloadParam{
        String result = "result";
        String data = "data";
        String flag = "flag";
        String name = "name";
        String dataResult = "dataResult";
        String totalRowNum = "totalRowNum";
        String maxQueryCount = "maxQueryCount";
    }

    public interface CheckParam{
        String drugId = "drugId";
        String drugName = "drugName";
        String drugReports = "drugReports";
        String ruleName = "ruleName";
        String ruleReports = "ruleReports";
        String ruleresult = "ruleresult";
        String showReport = "showReport";
        String verifyResult = "verifyResult";
    }

    /**
     * sq_m, sq_m_val, sq_m_extval, s_c and p_n hold the same strings as the QUERYKEYS constants in
     * SearchPassParam.
     */
    public interface HeighSearchParam{
        String birthday = "birthday";
        String formId = "formId";
        String kind = "kind";
        String p_n = "p_n";
        String s_c = "s_c";
        String screen_val = "screen_val";
        String sq_m = "sq_m";
        String sq_m_extval = "sq_m_extval";
        String sq_m_val = "sq_m_val";
        String type = "type";
        String usageId = "usageId";
    }

    /**
     * Category codes kept as the strings "0" to "5", not as ints.
     */
    public interface IndicaParam{
        String SYMPTOM = "0";
        String DISEASE = "1";
        String OBJECT = "2";
        String EFFECT = "3";
        String LACK = "4";
        String OTHER = "5";
    }

    /**
     * Several names differ from their values: cart is "cartDeOns", keyword is "hintWords" and
     * price is "singleTotal".
     */
    public interface ShoppingCarParam{
        String cart = "cartDeOns";
        String drugId = "drugId";
        String keyword = "hintWords";
        String mailbox = "mailbox";
        String num = "num";
        String price = "singleTotal";
    }

    public interface URLCLASS{
        /**
         * Read from the system properties chemist.server and chemist.images with built-in
         * defaults; interface fields are initialized once, so setting a property after this
         * interface is first used has no effect.
         */
        String BASE_USER_URL = System.getProperty("chemist.server", "https://www.pharmacy-service.example/");
        String IMG_URL = System.getProperty("chemist.images", "http://img.pharmacy-service.example/1mdy/dos/imgs/");
        /**
         * The paths from here on are relative and are appended to BASE_USER_URL, as getDownloadUrl
         * does for DOWNLOAD_FROM and DOWNLOAD_PRESET.
         */
        String LOGIN_URL = "loginn/";
        String SECOND_URL = "loginreport";
        String REGISTER_URL = "user/manage/m/autoRegister/";
        String REGISTER_STATUS_URL = "user/manage/m/isunique/mail/";
        String PASSWORD_FORGET_URL = "user/manage/m/findpwd/";
        String PASSWORD_MODIFY_URL = "user/manage/m/psdupdate/";
        String SEARCH_FIRST_URL = "drug/visits/m/query/pioneer";
        String SEARCH_URL = "drug/visits/m/query/list";
        String DRUGINFO_URL = "drug/visits/m/tradedrugdetail/";
        String MADER_URL = "drug/visits/m/tradedrugs/";
        String DRUG_CHECK = "drug/checks/m/saftyreport/";
        String DRUG_CHECK_USERINFO = "";
        String CHECK_SAVE_RESULT = "drug/checks/m/savecart/";
        String SHOPPINGCAR_UP = "drug/checks/m/drugssave/";
        String SHOPPING_DELETE = "drug/checks/m/drugsdelete/";
        String SHOPPING_DRUGS_NUM = "download/manage/m/querydrugnum/";
        String SHORTCUT_WORDS_URL = "download/manage/m/guidewords/";
        String DOWNLOAD_FROM = "download/manage/m/downloadformusage/";
        String DOWNLOAD_PRESET = "download/manage/m/downloadksys/";
        String DOWNLOAD_SHOPPINGCAR_INFO = "download/manage/m/downloadcart/";
        String DOWNLOAD_USERINFO = "person/manages/m/health/";
        String DOWNLOAD_USER_INFO = "";
        String DOWNLOAD_DRUGINFO = "person/manages/m/historylist/";
        String MODIFY_USERINFO = "person/manages/m/healthsave/";
        String DELETE_USER = "person/manages/m/centerdel/";
        String FEEDBACK_URL = "communication/m/addFeedback/";
    }

    /**
     * Int operation codes; as interface fields they are compile-time constants and can serve as
     * switch case labels.
     */
    public interface  InterfaceTypeFlag{
        int register = 0;
        int dLoadUserinfo = 1;
        int searchDrugs = 2;
        int addUser = 3;
        int modifyUser = 4;
        int downloadUser = 5;
        int modifyPsd = 6;
        int psd_init_saved = 7;
        int psd_init_unsaved = 8;
        int psd_opera_set = 9;
        int psd_opera_modify = 10;
        int login = 11;
        int feedback_suggest = 12;
        int save_drugs = 13;
        int drugbox_to_druginfo = 14;
        int symptomFlag = 15; /** 症状改变大值 **/
        int diseaseFlag = 16;   /** 相关疾病改变大值 **/
        int effectFlag = 17;      /** 药品功效改变大值 **/
        int irriFlag = 18;
        int diseaseHisFlag = 19;
        int deleteUser = 6;
    }

    /**
     * Stores no codes, so any numeric form comes from ordinal() and depends on declaration order.
     */
    public static  enum PullDownParam{
        HighObject, HighForm, HighMethod, CheckObject_male, CheckObject_female, CheckLiver, CheckKidney, CheckRelateUser;

    }

    /**  类型标志 - 用于网络操作处理 **/
    public static enum IntegerFlag{
        /**
         * Codes run 0 to 27 in order except status_registered, which is 200, so from that constant
         * on getFlag no longer equals ordinal().
         */
        UserMainAccount(0), UserRelateAccount(1), searchWithMain(2), searchWithRelate(3), operaSearch(4),
        operaLogin(5), passer(6), newObject(7), status_passer(8),
        status_myself(9), status_newObject(10), status_otherObject(11), status_register(12), status_registered(200),
        newUser_add(13), newUser_modify(14), shopping_check(15), shopping_upload(16),
        requestcode_object(17),     //页面跳转 - 跳转到用户信息页
        requestcode_physiclal(18),   // 页面跳转 - 其他页面跳转到信息编辑页
        physi_intostatus_auto(19),   // 录入状态 - 自动
        physi_intostatus_click(20),  // 录入状态 - 手动
        liver(21),  // 肝脏类型  - 0
        kidney(22),  // 肾脏类型  - 1
        activity_show_object(23), // 跳转到Object页面
        activity_show_symptom(24), // 跳转到Symptom页面
        shop_drug_add(25), //购物车添加药品flag
        shop_drug_modify(26), //购物车修改药品flag
        shop_drug_delete(27); //购物车删除药品flag

        int value;
        IntegerFlag(int value){
            this.value = value;
        }

        public int  getFlag(){
            return value;
        }

    }

    /**
     * Holds 0 for liver and 1 for kidney, the values noted beside IntegerFlag's liver and kidney
     * entries, whose own codes are 21 and 22.
     */
    public static enum LiverKidneyFlag{
        liver(0), kidney(1);

        int flag;

        LiverKidneyFlag(int flag){
            this.flag = flag;
        }

        public int getFlag(){
            return flag;
        }
    }

    /**  用药对象和高级搜索中类型标志 **/
    public static enum ObjectFlag{
        /**
         * Codes 0 to 3 in declaration order.
         */
        baby(0), child(1), audlt(2), old(3);

        int flag;

        ObjectFlag(int flag){
            this.flag = flag;
        }

        public int getFlag(){
            return flag;
        }
    }

    public static class ReturnFlag{
        public static final  int FLAG_1 = 1;
        public static final  int FLAG_2 = 2;
    }

    public interface DrugsMader{
        String drugId = "drugId";
    }

    public static class ShoppingCarTables{
        public static final String ALL_TABLE_NAME = "littlechemist";
    }

    /**
     * These keys are plain static fields, not final, so they are not compile-time constants, can't
     * be switch case labels and can be reassigned by any code.
     */
    public static class RelateUpdateParam{
        public static String personId = "personId";
        public static String personName = "personName";
        public static String gender = "gender";
        public static String birthday = "birthday";
        public static String mobilePhone = "mobilePhone";
        public static String isPrimary = "isPrimary";
        public static String siCard = "siCard";
        public static String liverStatus = "liverStatus";
        public static String renalStatus = "renalStatus";
        public static String irritablilities = "irritablilities";
        public static String cureHistory = "cureHistory";
        public static String height = "height";
        public static String weight = "weight";
        public static String blood = "blood";
        public static String rhtype = "rhtype";
        public static String maritalFertile = "maritalFertile";
        public static String siType = "siType";
        public static String physicalActivity = "physicalActivity";
        public static String dietaryHabit = "dietaryHabit";
        public static String smokeYears = "smokeYears";
        public static String smokeDayNum = "smokeDayNum";
        public static String drinkYears = "drinkYears";
        public static String drinkDayNum = "drinkDayNum";
        public static String healthEvaluation = "healthEvaluation";
        public static String drinkStatus = "drinkStatus";
        public static String email = "email";
    }

    /**
     * unselect is -1, so getFlag is one less than ordinal() for every constant.
     */
    public static enum DrugsTypeFlag{
        unselect(-1), xiyao(0), zhongchengyao(1), ;

        int type;
        DrugsTypeFlag(int type){
            this.type = type;
        }

        public int getFlag(){
            return type;
        }
    }

    /**
     * Sex codes are the strings "0" and "1", not ints.
     */
    public static enum SexParam{
        man("0"), wonmen("1");

        String value;
        SexParam(String value){
            this.value = value;
        }

        public String getSex(){
            return value;
        }
    }

    /**
     * Keys for one search result entry; DRUGNAME maps to "title".
     */
    public static class SearchResult{
        public static final String DRUGID = "drugId";
        public static final String DRUGIMGPATH = "drugimgpath";
        public static final String DRUGNAME = "title";
        public static final String DRUGINDICATION = "indication";
    }

    /**
     * The five query keys equal the matching fields of HeighSearchParam, so either set yields the
     * same parameter names.
     */
    public static class SearchPassParam{
        public static final String QUERYKEYS = "sq_m";
        public static final String QUERYKEYS_VAL = "sq_m_val";
        public static final String QUERYKEYS_EXTVAL = "sq_m_extval";
        public static final String QUERYKEYS_CURRENTPAGE = "s_c";
        public static final String QUERYKEYS_PAGESIZE = "p_n";

        public static final String DRUGID = "drugId";
        public static final String OBJECT = "object";
        public static final String IRRITABILITYHISTORY = "irritabilityHistory";
        public static final String DISEASEHISTORY = "diseaseHistory";

    }

    /**
     * Every stored name is identical to its constant's name, so getPassParam() currently returns
     * the same text as name().
     */
    public static enum ActivityPassParam{
        userinfo("userinfo"), searchinfo("searchinfo"), savePhysiclasInfo("savePhysiclasInfo"),
        searchResult("searchResult"),passerORother("passerORother"), currentStatus("currentStatus"),
        physiIntoStatus("physiIntoStatus"), isToShoppingActivity("isToShoppingActivity"),
        isToRecordActivity("isToRecordActivity"),userPhyAge("userPhyAge"), userPhySex("userPhySex"), userOperaType("userOperaType"),
        userPhySelectKeyword("userPhySelectKeyword"), userCrateOperaFlag("userCrateOperaFlag"), userCreateSymptom("userCreateSymptom")
        ;

        String paramName;

        ActivityPassParam(String name){
            paramName = name;
        }

        public String getPassParam(){
            return paramName;
        }
    }

    /** 传递状态参数 */
    public static class UserFlag{
        /**  用户信息基础页面标识 **/
        public static final int BaseinfoFlag = 0;
        /**  用户信息 - 记录页面标识 **/
        public static final int RecordFlag = 1;
        /**  用户列表页面标识 **/
        public static final int UserListFlag = 2;
        /**  传递当前页面FLAG字段 */
        public static final String userFlagParam = "userFlagParam";
        /**  标识FLAG页面 */
        public static int userFlag;
    }

    public static class MfrsDrugs{
        public static final String DRUGTRADE = "tradeName";
        public static final String DRUGMFRS = "drugMfrs";
    }

    /**
     * Dotted action names; the explicit public static final modifiers match what interface fields
     * get anyway.
     */
    public interface ActionParam{
        public static final String ADD_DRUGS_ACTION = "shoppingcar.add.drugs";
        public static final String DELETE_DRUGS_ACTION = "shoppingcar.delete.drugs";
        public static final String MODIFY_DRUGS_ACTION = "shoppingcar.modify.drugs";

        public static final String USERLIST_ACTION = "realte.userlist.refresh";
        public static final String USERLIST_UNUSED_ACTION = "realte.userlist.refresh.unused";

        public static final String LOGIN_COMPLETE = "relate.baseinfo.login";

        public static final String USER_DELETE = "user.delete.action";
    }

    /**
     * typeFlag and passInfo are key names; the ints below are codes 1 to 5, one per entry path
     * described in their comments.
     */
    public static class RelatePassParam{
        public static final String typeFlag = "typeFlag";
        public static final String passInfo = "passInfo";
        /** 从扫描关联人员时传过来的 */
        public static final int relateCountScan = 1;
        /** 从编辑关联人员时传过来的 */
        public static final int relateCountEdit = 2;
        /** 编辑主账号时传过来的 */
        public static final int mainCountEdit = 3;
        /** 新增账号时传递过来的 */
        public static final int relateCountAdd = 4;
        /** 用户填写基本信息注册登录完成时传过来的 **/
        public static final int userLogin = 5;
    }

    /**
     * weight holds the same string as RelateUpdateParam.weight.
     */
    public interface  SearchParam{
        String size = "size";
        String weight = "weight";
    }

}
