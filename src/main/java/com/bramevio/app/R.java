package com.bramevio.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int black = 0x7F020002;
        public static int white = 0x7F02000A;
        public static int saada_soft_bg = 0x7F020007;
    }

    public static final class font {
        private font() {}
        public static int noto_nastaliq_urdu = 0x7F050000;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7F040006;
        public static int ic_launcher_foreground = 0x7F040007;
        public static int ic_saada_logo = 0x7F040008;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7F090000;
        public static int ic_launcher_round = 0x7F090001;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7F0A0003;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7F0D0000;
        public static int data_extraction_rules = 0x7F0D0001;
    }

    public static final class style {
        private style() {}
        public static int Base_Theme_BrameVio = 0x7F0B0000;
        public static int Theme_BrameVio = 0x7F0B000A;
    }
}
