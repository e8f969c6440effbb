package com.valnemex.d9.disneydiving;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int padding_large=0x7f050002;
        public static final int padding_medium=0x7f050001;
        public static final int padding_small=0x7f050000;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int key=0x7f020001;
        public static final int left=0x7f020002;
        public static final int right=0x7f020003;
    }
    public static final class id {
        public static final int AnimLayout=0x7f090001;
        public static final int MainLayout=0x7f090000;
        public static final int menu_settings=0x7f090002;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class menu {
        public static final int activity_main=0x7f080000;
    }
    public static final class raw {
        public static final int action_bad=0x7f040000;
        public static final int action_normal=0x7f040001;
        public static final int action_supercool_long=0x7f040002;
        public static final int action_supercool_short=0x7f040003;
        public static final int aww=0x7f040004;
        public static final int cheer=0x7f040005;
        public static final int countdown=0x7f040006;
        public static final int jump=0x7f040007;
        public static final int loader_anim=0x7f040008;
        public static final int loader_click=0x7f040009;
        public static final int loader_game=0x7f04000a;
        public static final int loader_main=0x7f04000b;
        public static final int loader_ready=0x7f04000c;
        public static final int loader_update=0x7f04000d;
        public static final int powerup=0x7f04000e;
        public static final int splash_big=0x7f04000f;
        public static final int splash_med=0x7f040010;
        public static final int splash_small=0x7f040011;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
        public static final int menu_settings=0x7f060002;
        public static final int title_activity_main=0x7f060003;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
    }
}
