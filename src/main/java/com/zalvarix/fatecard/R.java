package com.zalvarix.fatecard;

public final class R {
    public static final class array {
        public static final int list_items=0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int fatecard_p1=0x7f020000;
        public static final int fatecard_p2=0x7f020001;
        public static final int fatecard_p3=0x7f020002;
        public static final int fatecard_p4=0x7f020003;
        public static final int icon=0x7f020004;
    }
    public static final class id {
        public static final int gallery=0x7f060000;
        public static final int listView1=0x7f060001;
    }
    public static final class layout {
        public static final int list_item=0x7f030000;
        public static final int main=0x7f030001;
        public static final int mainland=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
    public static final class styleable {
        public static final int Gallery_android_galleryItemBackground=0;
        public static final int[] Gallery = {
            0x0101004c
        };
    }
}
