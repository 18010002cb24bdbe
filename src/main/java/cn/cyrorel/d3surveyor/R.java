package cn.cyrorel.d3surveyor;

public final class R {
    public static final class drawable {
        public static final int arrow_white=0x7f020000;
        public static final int arrow_yellow=0x7f020001;
        public static final int body_witch=0x7f020002;
        public static final int checkbox=0x7f020003;
        public static final int checkbox_background=0x7f020004;
        public static final int checkbox_label_background=0x7f020005;
        public static final int checkbox_off_background=0x7f020006;
        public static final int checkbox_off_background_focus_yellow=0x7f020007;
        public static final int checkbox_on_background=0x7f020008;
        public static final int checkbox_on_background_focus_yellow=0x7f020009;
        public static final int i1_1001=0x7f02000a;
        public static final int i1_1101=0x7f02000b;
        public static final int i1_1201=0x7f02000c;
        public static final int i1_1301=0x7f02000d;
        public static final int i1_1401=0x7f02000e;
        public static final int i1_1501=0x7f02000f;
        public static final int i1_1502=0x7f020010;
        public static final int i1_1601=0x7f020011;
        public static final int i1_1701=0x7f020012;
        public static final int i1_1801=0x7f020013;
        public static final int i1_1901=0x7f020014;
        public static final int i1_401=0x7f020015;
        public static final int i2_1001=0x7f020016;
        public static final int i2_1002=0x7f020017;
        public static final int i2_1101=0x7f020018;
        public static final int i2_1201=0x7f020019;
        public static final int i2_1301=0x7f02001a;
        public static final int i2_1401=0x7f02001b;
        public static final int i2_1501=0x7f02001c;
        public static final int i2_1601=0x7f02001d;
        public static final int i2_1701=0x7f02001e;
        public static final int i2_1801=0x7f02001f;
        public static final int i2_1901=0x7f020020;
        public static final int i2_401=0x7f020021;
        public static final int i3_1001=0x7f020022;
        public static final int i3_1101=0x7f020023;
        public static final int i3_1201=0x7f020024;
        public static final int i3_1202=0x7f020025;
        public static final int i3_1301=0x7f020026;
        public static final int i3_1401=0x7f020027;
        public static final int i3_1501=0x7f020028;
        public static final int i3_1601=0x7f020029;
        public static final int i3_1701=0x7f02002a;
        public static final int i3_1801=0x7f02002b;
        public static final int i3_1901=0x7f02002c;
        public static final int i3_401=0x7f02002d;
        public static final int i3_404=0x7f02002e;
        public static final int i4_1001=0x7f02002f;
        public static final int i4_1004=0x7f020030;
        public static final int i4_1101=0x7f020031;
        public static final int i4_1201=0x7f020032;
        public static final int i4_1301=0x7f020033;
        public static final int i4_1401=0x7f020034;
        public static final int i4_1501=0x7f020035;
        public static final int i4_1601=0x7f020036;
        public static final int i4_1701=0x7f020037;
        public static final int i4_1801=0x7f020038;
        public static final int i4_1901=0x7f020039;
        public static final int i4_401=0x7f02003a;
        public static final int i4_403=0x7f02003b;
        public static final int i5_1001=0x7f02003c;
        public static final int i5_1003=0x7f02003d;
        public static final int i5_1101=0x7f02003e;
        public static final int i5_1201=0x7f02003f;
        public static final int i5_1301=0x7f020040;
        public static final int i5_1401=0x7f020041;
        public static final int i5_1501=0x7f020042;
        public static final int i5_1601=0x7f020043;
        public static final int i5_1701=0x7f020044;
        public static final int i5_1801=0x7f020045;
        public static final int i5_1901=0x7f020046;
        public static final int i5_401=0x7f020047;
        public static final int i5_402=0x7f020048;
        public static final int ic_launcher=0x7f020049;
        public static final int titlebar_backgroud=0x7f02004a;
        public static final int titlebar_button_backgroud=0x7f02004b;
    }
    public static final class raw {
        public static final int d3surveyor=0x7f040000;
    }
    public static final class attr {
    }
    public static final class style {
        public static final int CustomTheme=0x7f060001;
        public static final int CustomWindowTitleBackground=0x7f060000;
    }
    public static final class id {
        public static final int RelativeLayout1=0x7f080014;
        public static final int btn_titlebar_back=0x7f080015;
        public static final int spinner_titlebar_lang=0x7f080016;
        public static final int spinner_titlebar_profession=0x7f080017;
        public static final int menu_fixdb=0x7f080018;
        public static final int menu_feedback=0x7f080019;
        public static final int menu_about=0x7f08001a;
        public static final int image_body=0x7f080000;
        public static final int fragment_magic_property=0x7f080001;
        public static final int adView=0x7f080002;
        public static final int linear_left=0x7f080003;
        public static final int image_item=0x7f080004;
        public static final int text_score_tip=0x7f080005;
        public static final int text_score=0x7f080006;
        public static final int linear_right=0x7f080007;
        public static final int linear_itemHeader=0x7f080008;
        public static final int spinner_equipment=0x7f08000a;
        public static final int spinner_part=0x7f08000b;
        public static final int image_arrow_yellow=0x7f080009;
        public static final int text_baseProperty=0x7f08000d;
        public static final int image_arrow_white=0x7f08000c;
        public static final int list_selected_magic_property=0x7f08000e;
        public static final int list_magic_property=0x7f08000f;
        public static final int check_magic_name=0x7f080011;
        public static final int property_list_item=0x7f080010;
        public static final int text_magic_range=0x7f080012;
        public static final int text_magic_level=0x7f080013;
    }
    public static final class layout {
        public static final int choosepart_fragment=0x7f030000;
        public static final int equip_spinner=0x7f030001;
        public static final int magic_property=0x7f030002;
        public static final int magicproperty_fragment=0x7f030003;
        public static final int main=0x7f030004;
        public static final int part_spinner=0x7f030005;
        public static final int profession_spinner=0x7f030006;
        public static final int propery_list_item=0x7f030007;
        public static final int spinner_dropdown=0x7f030008;
        public static final int titlebar_fragment=0x7f030009;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int submit=0x7f050001;
        public static final int part_head=0x7f050002;
        public static final int part_neck=0x7f050003;
        public static final int part_shoulder=0x7f050004;
        public static final int part_torso=0x7f050005;
        public static final int part_bracer=0x7f050006;
        public static final int part_glove=0x7f050007;
        public static final int part_ring=0x7f050008;
        public static final int part_belt=0x7f050009;
        public static final int part_leg=0x7f05000a;
        public static final int part_foot=0x7f05000b;
        public static final int weapon_unsupport=0x7f05000c;
        public static final int quit=0x7f05000d;
        public static final int back=0x7f05000e;
        public static final int lang_en=0x7f050010;
        public static final int lang_zh_cn=0x7f050011;
        public static final int lang_zh_tw=0x7f050012;
        public static final int setting=0x7f05000f;
        public static final int score=0x7f050013;
        public static final int server_message=0x7f050014;
        public static final int server_update=0x7f050015;
        public static final int iknow=0x7f050016;
        public static final int close=0x7f050017;
        public static final int fixdb=0x7f050018;
        public static final int feedback=0x7f050019;
        public static final int about=0x7f05001a;
        public static final int info=0x7f05001b;
        public static final int fixdb_success=0x7f05001c;
        public static final int fixdb_failed=0x7f05001d;
        public static final int db_version=0x7f05001e;
        public static final int author_info=0x7f05001f;
        public static final int feedback_title=0x7f050020;
        public static final int update_url=0x7f050021;
    }
}
