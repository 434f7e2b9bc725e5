package com.ralneza.speechrecognition;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int error_audio = 2131755085;
        public static final int error_client = 2131755086;
        public static final int error_network = 2131755088;
        public static final int error_no_input = 2131755089;
        public static final int error_no_match = 2131755090;
        public static final int error_permission = 2131755091;
        public static final int error_recognizer_busy = 2131755092;
        public static final int error_server = 2131755093;
        public static final int error_undefined = 2131755094;
        public static final int permission_listener_null_exception_text = 2131755147;
        public static final int security_exception_text = 2131755163;
        public static final int set_permission_listener_exception_text = 2131755167;
        public static final int speech_listener_null_exception_text = 2131755169;
        public static final int speech_not_enabled_exception_text = 2131755170;
        public static final int app_name = 2131755040;

        private string() {
        }
    }
}
