/*
 * Holds the Simplified Chinese user-facing messages as public string constants, read directly by
 * field name with no lookup method or instance state. Each constant has a same-named counterpart,
 * in the same order, in the English class, so a message maps to either language by choosing the
 * class. The values are compile-time constants, so classes that read them embed the text when
 * built and must be rebuilt after an edit here.
 */
package com.zoho.sheet2app.util;

public class MessageResources_TABLES_CN {
    public static final String UNABLE_TO_IMPORT = "我们无法导入该文件。请稍后再试。如果问题仍然存在，请向我们报告。";
    public static final String UPGRADE_PLAN  = "请升级您的订购计划以创建更多应用。";
    public static final String INVALID_IMPORT_URL  = "请输入要导入的有效URL。";
    public static final String NO_MAX_OCCURRENCE  = "此列中没有最频繁出现的值。请尝试其他操作以修复缺失的值。";
    /**
     * This text uses the named placeholder {time_format} where the English text uses {0}, so any
     * code that fills these templates has to match the token written in this class.
     */
    public static final String INVALID_TIME_VALUE  = "输入一个格式为{time_format}的时间值";
    public static final String IAM_DEFAULT_MSG = "出错了，请将此问题报告给我们。";
    public static final String DATA_STORED_CLEARED_ERROR  = "您的数据不被缓存。请在浏览器中重新加载该页面，然后再次导入";
    public static final String URL_THROTTLE_EXCEEDED_MSG  = "发送的请求太多。请稍后再试。";
    public static final String DATA_ACTION_DISABLED  = "不能对大于20 MB的文件执行此操作。";
    public static final String INVALID_FILE_EXTENSION  = "请检查上传文件的格式是否受支持。";
    public static final String INVALID_FILL_VALUE  = "没有填充所缺少的值，因为输入值的数据类型对该列无效。";
    public static final String APP_CREATION_ERROR  = "创建应用时出错。请将此问题报告给我们。";
    public static final String FILE_ERROR  = "抱歉，我们无法处理您的文件。请将此问题报告给我们。";
    public static final String MALFORMED_JSON  = "请上传有效的json文件";
    public static final String FILE_SIZE_MORE_THAN_ALLOWED_SIZE  = "上传的文件超过了最大限制";
    public static final String ERR_408  = "您的请求超时。请稍后再试。";
    public static final String ERR_404  = "没有找到请求的URL。";
    public static final String ERR_403 = "糟糕！访问被拒/禁止访问。";
    public static final String ERR_400  = "糟糕！无效的请求。";
    public static final String INVALID_NUMBER_VALUE  = "输入一个整数";
    public static final String INVALID_PHONE_NUMBER_VALUE  = "输入您所在地区有效的电话号码（带国家/地区代码）";
    public static final String APP_CREATION_FORMULA_ERROR  ="创建应用时出错。请检查公式是否适用于兼容的数据类型，然后重试。";
    /**
     * {number} stands for the row limit. The date, date-time and column templates further down use
     * the same named-token style.
     */
    public static final String MAX_ADDRESS_SPLIT_EXCEEDED  = "一次可以为{number}行进行拆分地址数据。我们建议您先过滤行，然后再拆分地址。";
    /**
     * This is a trailing fragment that ends a sentence, not a full message, so it reads correctly
     * only when appended after other text.
     */
    public static final String INVALID_FILL_VALUE_SUFFIX = "以填充缺少的值。";
    public static final String OOPS_SOME_ERR_REPORT  = "糟糕！出了些问题。请将此问题报告给我们。";
    public static final String CLOUD_CANNOT_FETCH= "我们无法从云服务中获取附件。请再试一次。";
    public static final String INVALID_EMAIL_VALUE  = "输入电子邮件地址，格式为：example@example.com";
    public static final String INVALID_LOOKUP_VALUE  = "输入此查找关系的父列中存在的值";
    public static final String INVALID_DATE_VALUE  = "输入一个格式为{date_format}的日期值";
    public static final String INVALID_BOOLEAN_VALUE  = "输入布尔值（true/false）";
    public static final String INVALID_DATE_TIME_VALUE  = "输入一个格式为{date_time_format}的日期时间值";
    public static final String INVALID_DECIMAL_VALUE  = "输入一个小数";
    public static final String SERVER_DOWN  = "服务器已关闭。请稍后再试。";
    public static final String ERR_500  = "内部服务器发生错误。请报告问题。";
    public static final String FILE_PWD_ERROR  = "不支持从受密码保护的文件导入数据。";
    public static final String COLUMNS_EXCEEDED  = "文件中的一个或多个工作表包含的列数多于{number}。请确保工作表中最多包含{number}列，然后再上传文件。";
    public static final String INVALID_SINGLE_LINE_VALUE  ="输入文本，最多包含255个字符";

}
