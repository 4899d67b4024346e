package memory.gamespot.fairy;

public final class R {
    public static final class anim {
        public static final int rotate_360=0x7f040000;
        public static final int rotate_90=0x7f040001;
        public static final int slide_left_in=0x7f040002;
        public static final int slide_left_out=0x7f040003;
        public static final int slide_right_in=0x7f040004;
        public static final int slide_right_out=0x7f040005;
    }
    public static final class array {
        public static final int cols=0x7f060004;
        public static final int musics=0x7f060001;
        public static final int pictures=0x7f060000;
        public static final int rows=0x7f060003;
        public static final int rufflelevels=0x7f060002;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int animal_icon=0x7f020001;
        public static final int animal_match1=0x7f020002;
        public static final int animal_match2=0x7f020003;
        public static final int barbie_mem1=0x7f020004;
        public static final int barbie_mem2=0x7f020005;
        public static final int barbie_mem_icon=0x7f020006;
        public static final int blank=0x7f020007;
        public static final int bratz_color_icon=0x7f020008;
        public static final int brazt_color1=0x7f020009;
        public static final int brazt_color2=0x7f02000a;
        public static final int btn_menu=0x7f02000b;
        public static final int btn_next=0x7f02000c;
        public static final int btn_previous=0x7f02000d;
        public static final int button=0x7f02000e;
        public static final int button_1=0x7f02000f;
        public static final int button_2=0x7f020010;
        public static final int button_bar=0x7f020011;
        public static final int cars_mem1=0x7f020012;
        public static final int cars_mem2=0x7f020013;
        public static final int carsmem_icon=0x7f020014;
        public static final int cover=0x7f020015;
        public static final int dock=0x7f020016;
        public static final int dogs_color1=0x7f020017;
        public static final int dogs_color2=0x7f020018;
        public static final int dogs_color_icon=0x7f020019;
        public static final int empty=0x7f02001a;
        public static final int icon=0x7f02001b;
        public static final int image_0001=0x7f02001c;
        public static final int image_0002=0x7f02001d;
        public static final int image_0003=0x7f02001e;
        public static final int image_0004=0x7f02001f;
        public static final int image_0005=0x7f020020;
        public static final int image_0006=0x7f020021;
        public static final int image_0007=0x7f020022;
        public static final int image_0008=0x7f020023;
        public static final int image_0009=0x7f020024;
        public static final int image_0010=0x7f020025;
        public static final int image_0011=0x7f020026;
        public static final int image_0012=0x7f020027;
        public static final int image_0013=0x7f020028;
        public static final int image_0014=0x7f020029;
        public static final int image_0015=0x7f02002a;
        public static final int image_0016=0x7f02002b;
        public static final int image_0017=0x7f02002c;
        public static final int image_0018=0x7f02002d;
        public static final int image_0019=0x7f02002e;
        public static final int image_0020=0x7f02002f;
        public static final int level_bg=0x7f020030;
        public static final int menu_bg=0x7f020031;
        public static final int more_app=0x7f020032;
        public static final int nemo_color1=0x7f020033;
        public static final int nemo_color2=0x7f020034;
        public static final int nemo_color_icon=0x7f020035;
        public static final int princess_color1=0x7f020036;
        public static final int princess_color2=0x7f020037;
        public static final int princess_color_icon=0x7f020038;
        public static final int princessmem1=0x7f020039;
        public static final int princessmem2=0x7f02003a;
        public static final int princessmem_icon=0x7f02003b;
        public static final int sound_off=0x7f02003c;
        public static final int sound_on=0x7f02003d;
        public static final int statusbar=0x7f02003e;
        public static final int tomjerry_color1=0x7f02003f;
        public static final int tomjerry_color2=0x7f020040;
        public static final int tomjerry_color_icon=0x7f020041;
        public static final int wallpaper=0x7f020042;
    }
    public static final class id {
        public static final int about=0x7f080034;
        public static final int ad_view=0x7f08002d;
        public static final int adwhirl_layout=0x7f08002e;
        public static final int btn_1=0x7f080000;
        public static final int btn_10=0x7f080009;
        public static final int btn_11=0x7f08000a;
        public static final int btn_12=0x7f08000b;
        public static final int btn_13=0x7f08000c;
        public static final int btn_14=0x7f08000d;
        public static final int btn_15=0x7f08000e;
        public static final int btn_16=0x7f08000f;
        public static final int btn_17=0x7f080010;
        public static final int btn_18=0x7f080011;
        public static final int btn_19=0x7f080012;
        public static final int btn_2=0x7f080001;
        public static final int btn_20=0x7f080013;
        public static final int btn_21=0x7f080014;
        public static final int btn_22=0x7f080015;
        public static final int btn_23=0x7f080016;
        public static final int btn_24=0x7f080017;
        public static final int btn_25=0x7f080018;
        public static final int btn_26=0x7f080019;
        public static final int btn_27=0x7f08001a;
        public static final int btn_28=0x7f08001b;
        public static final int btn_29=0x7f08001c;
        public static final int btn_3=0x7f080002;
        public static final int btn_30=0x7f08001d;
        public static final int btn_31=0x7f08001e;
        public static final int btn_32=0x7f08001f;
        public static final int btn_33=0x7f080020;
        public static final int btn_34=0x7f080021;
        public static final int btn_35=0x7f080022;
        public static final int btn_36=0x7f080023;
        public static final int btn_4=0x7f080003;
        public static final int btn_5=0x7f080004;
        public static final int btn_6=0x7f080005;
        public static final int btn_7=0x7f080006;
        public static final int btn_8=0x7f080007;
        public static final int btn_9=0x7f080008;
        public static final int btn_mail=0x7f080030;
        public static final int btn_next=0x7f080031;
        public static final int btn_play_again=0x7f080033;
        public static final int flipper=0x7f08002b;
        public static final int game_view=0x7f08002c;
        public static final int menu=0x7f080027;
        public static final int menu_sound=0x7f080035;
        public static final int more_app=0x7f080036;
        public static final int next=0x7f080028;
        public static final int peek=0x7f080037;
        public static final int peek_count=0x7f080038;
        public static final int previous=0x7f080026;
        public static final int promo_content=0x7f08003b;
        public static final int promo_icon=0x7f080039;
        public static final int promo_image1=0x7f08003c;
        public static final int promo_image2=0x7f08003d;
        public static final int promo_title=0x7f08003a;
        public static final int splashscreen=0x7f080024;
        public static final int success=0x7f08002f;
        public static final int text_level=0x7f080025;
        public static final int text_score=0x7f080029;
        public static final int text_time=0x7f08002a;
        public static final int timeup=0x7f080032;
    }
    public static final class layout {
        public static final int level1=0x7f030000;
        public static final int level2=0x7f030001;
        public static final int level3=0x7f030002;
        public static final int main=0x7f030003;
        public static final int menu=0x7f030004;
        public static final int peek=0x7f030005;
        public static final int promotion=0x7f030006;
    }
    public static final class raw {
        public static final int appear=0x7f050000;
        public static final int blip=0x7f050001;
        public static final int bonus2=0x7f050002;
        public static final int click_minus=0x7f050003;
        public static final int click_plus=0x7f050004;
        public static final int drop_menu=0x7f050005;
        public static final int level_up=0x7f050006;
        public static final int puzzleswap=0x7f050007;
        public static final int start=0x7f050008;
        public static final int win1=0x7f050009;
    }
    public static final class string {
        public static final int about=0x7f070005;
        public static final int about_message=0x7f070002;
        public static final int animal=0x7f070020;
        public static final int app_name=0x7f070000;
        public static final int barbie=0x7f07001c;
        public static final int bratz=0x7f07001e;
        public static final int cars=0x7f07001a;
        public static final int choose_email=0x7f07000c;
        public static final int color=0x7f070018;
        public static final int dogs=0x7f07001b;
        public static final int exit=0x7f070003;
        public static final int exit_confirm=0x7f070004;
        public static final int finish_level=0x7f070008;
        public static final int high_score=0x7f070012;
        public static final int install=0x7f070014;
        public static final int mail=0x7f070009;
        public static final int memory=0x7f070017;
        public static final int more_app=0x7f070007;
        public static final int nemo=0x7f07001d;
        public static final int next=0x7f07000a;
        public static final int outofmemory=0x7f07000b;
        public static final int play_again=0x7f07000f;
        public static final int princess=0x7f070019;
        public static final int puzzle=0x7f070015;
        public static final int quit=0x7f070013;
        public static final int sound=0x7f070006;
        public static final int status_level=0x7f07000d;
        public static final int status_score=0x7f070011;
        public static final int status_time=0x7f07000e;
        public static final int status_total=0x7f070001;
        public static final int tetris=0x7f070016;
        public static final int time_up=0x7f070010;
        public static final int tomjerry=0x7f07001f;
    }
    public static final class styleable {
        public static final int com_admob_android_ads_AdView_backgroundColor=0;
        public static final int com_admob_android_ads_AdView_keywords=3;
        public static final int com_admob_android_ads_AdView_primaryTextColor=1;
        public static final int com_admob_android_ads_AdView_refreshInterval=4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor=2;
        public static final int[] com_admob_android_ads_AdView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
    }
}
