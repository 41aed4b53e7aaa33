/*
 * Holds Japanese user-facing messages as public string constants, grouped in one class with no
 * methods or state, for import, app-creation, data-cleaning, field-validation and server failures.
 * Several texts contain a {0} placeholder, and any limit that appears in a text is fixed in the
 * wording itself.
 */
package com.zoho.sheet2app.util;

public class MessageResources_TABLES_JP {

 public static final String UNABLE_TO_IMPORT  = "ファイルをインポートできませんでした。時間をおいて、もう一度お試しください。問題が解決しない場合、サポート窓口にご報告ください。";
 
 public static final String UPGRADE_PLAN = "アプリをさらに作成するには、サブスクリプションのプランをアップグレードしてください。";
 
 public static final String INVALID_IMPORT_URL = "インポートするには、有効なURLを入力してください。";
 
 public static final String NO_MAX_OCCURRENCE = "この列には、最頻出値がありません。欠損値を修正するには、他の操作をお試しください。";
 
 /**
  * Each of the time, date and date-time messages has a single {0} slot where the expected format
  * is meant to appear, so a caller that shows the raw constant will display the literal braces.
  */
 public static final String INVALID_TIME_VALUE = "有効な時間の値を「{0}」の形式で入力してください";
 
 public static final String IAM_DEFAULT_MSG = "問題が発生しました。この問題をサポート窓口にご報告ください。";
 
 public static final String DATA_STORED_CLEARED_ERROR = "データは、これ以上キャッシュされません。ブラウザーのページを更新して、もう一度インポートしてください";
     
 public static final String URL_THROTTLE_EXCEEDED_MSG = "処理数が多すぎます。時間をおいて、もう一度お試しください。";
 
 /**
  * The 20MB limit is written into the sentence, so a change to the real limit needs this text
  * changed as well.
  */
 public static final String DATA_ACTION_DISABLED = "20MBを超えるファイルでは、この操作ができません。";
 
 public static final String INVALID_FILE_EXTENSION = "アップロードされたファイルの形式が適切かどうかをご確認ください。";
 
 public static final String INVALID_FILL_VALUE = "入力値のデータの種類が列に対して無効であるため、欠損値は入力されません。";
 
 public static final String APP_CREATION_ERROR = "アプリケーションの作成中にエラーが発生しました。この問題をサポート窓口にご報告ください。";
 
 public static final String FILE_ERROR = "ファイルを実行できません。お手数ですが問題の詳細をご報告ください。";
 
 public static final String MALFORMED_JSON = "有効なJSON形式のファイルをアップロードしてください";
 
 public static final String FILE_SIZE_MORE_THAN_ALLOWED_SIZE = "アップロードされたファイルのサイズが上限を超えています";
 
 /**
  * These four texts match the usual meanings of HTTP statuses 408, 404, 403 and 400: timeout, not
  * found, access denied and bad request.
  */
 public static final String ERR_408 = "処理が時間切れになりました。時間をおいて、もう一度お試しください。";
 
 public static final String ERR_404 = "該当のURLが見つかりません。";
 
 public static final String ERR_403 = "お知らせ：アクセスが拒否されました。";
 
 public static final String ERR_400 = "お知らせ：不正な処理です。";
 
 public static final String INVALID_NUMBER_VALUE = "整数を入力してください";
 
 public static final String INVALID_PHONE_NUMBER_VALUE = "国コードを含めて有効な電話番号を入力してください";
 
 public static final String APP_CREATION_FORMULA_ERROR = "アプリケーションの作成中にエラーが発生しました。数式が適用されているデータの種類が、互換性があるものかどうかを確認して、もう一度お試しください。";
 
 public static final String MAX_ADDRESS_SPLIT_EXCEEDED = "住所データの分割を一度に実行できる行数の上限は、{0}行です。対象の行数を減らしてから住所データを分割することをお勧めします。";
 
 /**
  * Only a bracketed fragment, not a full sentence, so it reads correctly only when placed after
  * another message such as INVALID_FILL_VALUE.
  */
 public static final String INVALID_FILL_VALUE_SUFFIX = "（欠損値を入力する場合）。";
 
 public static final String OOPS_SOME_ERR_REPORT = "お知らせ：問題が発生しました。お手数ですが問題の詳細をご報告ください。";
 
 public static final String CLOUD_CANNOT_FETCH = "クラウドサービスから添付ファイルを取得できませんでした。もう一度お試しください。";
 
 /**
  * The sample address is literal text, not a placeholder.
  */
 public static final String INVALID_EMAIL_VALUE = "メールアドレスの値を「example@example.com」の形式で入力してください";
 
 public static final String INVALID_LOOKUP_VALUE = "この項目の参照先に列に存在する値を入力してください";
 
 public static final String INVALID_DATE_VALUE = "有効な日付の値を「{0}」の形式で入力してください";
 
 public static final String INVALID_BOOLEAN_VALUE = "真偽値（trueまたはfalse）を入力してください";
 
 public static final String INVALID_DATE_TIME_VALUE = "有効な日時の値を「{0}」の形式で入力してください";
 
 public static final String INVALID_DECIMAL_VALUE = "小数の値を入力してください";
 
 public static final String SERVER_DOWN = "サーバーがダウンしました。時間をおいてお試しください。";
 
 public static final String ERR_500 = "サーバーにエラーが発生しました。お手数ですが問題の詳細をご報告ください。";
 
 public static final String FILE_PWD_ERROR = "パスワードで保護されたファイルのデータをインポートすることはできません。";
 
 /**
  * The {0} slot appears twice, so whatever fills it must replace every occurrence of index 0 with
  * the same column limit.
  */
 public static final String COLUMNS_EXCEEDED = "ファイル内のシートに、{0}件を超える列が含まれています。1つのシート内に含めることができる列は、{0}件までです。シートの内容をこの上限以下に修正してから、ファイルをアップロードしてください。";
 
 /**
  * The 255-character limit is fixed in the text, like the 20MB figure above.
  */
 public static final String INVALID_SINGLE_LINE_VALUE = "テキストは255文字以下にしてください";

}
