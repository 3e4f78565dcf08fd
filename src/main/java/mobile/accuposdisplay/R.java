package mobile.accuposdisplay;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int accupos = 0x7f010000;
        public static final int accupos_with_subtitle = 0x7f010001;
        public static final int ads = 0x7f010002;
        public static final int adsd = 0x7f010003;
        public static final int blackcursor = 0x7f010004;
        public static final int checkboxdisabled = 0x7f010005;
        public static final int checkboxfocused = 0x7f010006;
        public static final int checkboxoff = 0x7f010007;
        public static final int checkboxoffwhite = 0x7f010008;
        public static final int checkboxon = 0x7f010009;
        public static final int checkboxonwhite = 0x7f01000a;
        public static final int configheader = 0x7f01000b;
        public static final int fire = 0x7f01000c;
        public static final int ic_launcher_background = 0x7f01000d;
        public static final int inprogress = 0x7f01000e;
        public static final int number = 0x7f01000f;
        public static final int numberdown = 0x7f010010;
        public static final int scroll_down_black = 0x7f010011;
        public static final int scroll_left_black = 0x7f010012;
        public static final int scroll_left_white = 0x7f010013;
        public static final int scroll_right_black = 0x7f010014;
        public static final int scroll_right_white = 0x7f010015;
        public static final int scroll_up_black = 0x7f010016;
        public static final int settingsbackground = 0x7f010017;
        public static final int spinner = 0x7f010018;
        public static final int spinnerbackground = 0x7f010019;
        public static final int stationheader = 0x7f01001a;
        public static final int toggleoff = 0x7f01001b;
        public static final int toggleon = 0x7f01001c;
        public static final int white_drop_down = 0x7f01001d;
    }

    public static final class id {
        private id() {}

        public static final int exception_description = 0x7f020000;
        public static final int exception_dialog = 0x7f020001;
    }

    public static final class layout {
        private layout() {}

        public static final int exception_dialog = 0x7f030000;
        public static final int main = 0x7f030001;
    }

    public static final class raw {
        private raw() {}

        public static final int client = 0x7f040000;
        public static final int clienttruststore = 0x7f040001;
        public static final int server = 0x7f040002;
        public static final int servertruststore = 0x7f040003;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f050000;
    }
}
