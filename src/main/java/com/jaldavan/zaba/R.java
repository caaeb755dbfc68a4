package com.jaldavan.zaba;

/**
 * 宣言された全てのリソースにアクセスするクラスです。
 * <p><strong>以下のクラスは自動生成されたためコードの編集をしないでください。</strong></p>
 */
public final class R {
    /**
     * インスタンス化を許さない。
     */
    private R() {
    }

    /**
     * <p>リソースのid値。
     */
    public static final class id {
        /**
         * インスタンス化を許さない。
         */
        private id() {
        }

        public static int date_picker = 0x7f080054;
        public static int time_picker = 0x7f0800ae;
        public static int webviewplus_dashboard_webview_holder = 0x7f0800c6;
        public static int webviewplus_titled_dashboard_header = 0x7f0800d1;
        public static int webviewplus_dashboard_footer = 0x7f0800c5;
        public static int webviewplus_titled_dashboard_webview_holder = 0x7f0800d2;
        public static int webviewplus_icon = 0x7f0800c7;
        public static int webviewplus_title_template = 0x7f0800d0;
        public static int webviewplus_title_label = 0x7f0800cf;
        public static int webviewplus_back = 0x7f0800be;
        public static int webviewplus_reload = 0x7f0800cb;
        public static int webviewplus_back_to_game = 0x7f0800bf;
        public static int webviewplus_button1 = 0x7f0800c0;
        public static int webviewplus_button3 = 0x7f0800c2;
        public static int webviewplus_button2 = 0x7f0800c1;
        public static int webviewplus_parentPanel = 0x7f0800ca;
        public static int webviewplus_topPanel = 0x7f0800d3;
        public static int webviewplus_alertTitle = 0x7f0800bd;
        public static int webviewplus_titleDivider = 0x7f0800ce;
        public static int webviewplus_contentPanel = 0x7f0800c4;
        public static int webviewplus_scrollView = 0x7f0800cd;
        public static int webviewplus_message = 0x7f0800c9;
        public static int webviewplus_buttonPanel = 0x7f0800c3;
        public static int webviewplus_leftSpacer = 0x7f0800c8;
        public static int webviewplus_rightSpacer = 0x7f0800cc;
        public static int checkbox = 0x7f08004b;
    }

    /**
     * ドローアブルリソースのid値。
     */
    public static final class drawable {
        /**
         * インスタンス化を許さない。
         */
        private drawable() {
        }

        public static int icon = 0x7f07006c;
        public static int notification_icon = 0x7f070074;
        public static int webviewplus_back = 0x7f07007e;
        public static int webviewplus_back_disable = 0x7f07007f;
        public static int webviewplus_back_normal = 0x7f070080;
        public static int webviewplus_back_pressed = 0x7f070081;
        public static int webviewplus_back_to_game = 0x7f070082;
        public static int webviewplus_back_to_game_normal = 0x7f070083;
        public static int webviewplus_back_to_game_pressed = 0x7f070084;
        public static int webviewplus_alertdialog_background = 0x7f07007d;
        public static int webviewplus_reload = 0x7f070085;
        public static int webviewplus_reload_normal = 0x7f070086;
        public static int webviewplus_reload_pressed = 0x7f070087;
    }



    /**
     * レイアウトリソースのidを示すクラスです。
     * 例えば、R.layout.main は、main.xmlで定義されたレイアウトに対応するリソースidです。
     * <p><strong>コードの修正をしないでください。</strong></p>
     */
    public static final class layout {
        /**
         * インスタンス化を許さない。
         */
        private layout() {
        }

        public static int date_time_picker_dialog = 0x7f0b001f;
        public static int webviewplus_alertdialog = 0x7f0b002a;
        public static int webviewplus_dashboard = 0x7f0b002b;
        public static int webviewplus_titled_dashboard = 0x7f0b002c;
    }


    /**
     * 文字列リソースのidを示すクラスです。
     * 例えば、R.string.tuning は、strings.xmlで定義された文字列リソースに対応するリソースidです。
     * <p><strong>コードの修正をしないでください。</strong></p>
     */
    public static final class string {
        /**
         * インスタンス化を許さない。
         */
        private string() {
        }

        public static int app_name = 0x7f0e001d;
        public static int app_id = 0x7f0e001c;
        public static int google_app_id = 0x7f0e003a;
        public static int google_crash_reporting_api_key = 0x7f0e003b;
        public static int date_time_dialog_cb = 0x7f0e0031;
        public static int default_web_client_id = 0x7f0e0032;
        public static int firebase_database_url = 0x7f0e0037;
        public static int gcm_defaultSenderId = 0x7f0e0038;
        public static int google_api_key = 0x7f0e0039;
        public static int google_storage_bucket = 0x7f0e003c;
        public static int project_id = 0x7f0e003f;
        public static int icon_name = 0x7f0e003d;
    }




    /**
     * xmlファイルリソースのidを格納するクラスです。
     * 例えば、R.xml.main は、main.xmlで定義されたxmlファイルに対応するリソースidです。
     * <p><strong>コードの修正をしないでください。</strong></p>
     */
    public static final class xml {
        /**
         * インスタンス化を許さない。
         */
        private xml() {
        }

        public static int locales_config = 0x7f110003;
        public static int data_extraction_backup_rules = 0x7f110001;
        public static int my_backup_rules = 0x7f110004;
    }

    /**
     * mipmapリソースのidを格納するクラスです。
     * 例えば、R.mipmap.ic_launcher は、ic_launcherとして定義されたmipmapに対応するリソースidです。
     * <p><strong>コードの修正をしないでください。</strong></p>
     */
     public static final class mipmap {
        /**
         * インスタンス化を許さない。
         */
        private mipmap() {
        }

        public static int ic_background = 0x7f0c0000;
        public static int ic_foreground = 0x7f0c0001;
        public static int ic_launcher = 0x7f0c0002;
    }

}
