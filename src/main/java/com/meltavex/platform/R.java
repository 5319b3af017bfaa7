package com.meltavex.platform;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static int rg_black=0x7f050001;
        public static int rg_transparent=0x7f050000;
    }
    public static final class drawable {
        public static int autologin=0x7f020000;
        public static int back=0x7f020001;
        public static int background=0x7f020002;
        public static int but_f=0x7f020003;
        public static int but_t=0x7f020004;
        public static int button_back=0x7f020005;
        public static int button_confim=0x7f020006;
        public static int button_recharge=0x7f020007;
        public static int close=0x7f020008;
        public static int facebooklogin=0x7f020009;
        public static int footer=0x7f02000a;
        public static int forget=0x7f02000b;
        public static int head=0x7f02000c;
        public static int head_recharge=0x7f02000d;
        public static int head_regist=0x7f02000e;
        public static int head_renren=0x7f02000f;
        public static int ic_launcher=0x7f020010;
        public static int login=0x7f020011;
        public static int logo_googleplay=0x7f020012;
        public static int logo_mycard=0x7f020013;
        public static int logo_renren=0x7f020014;
        public static int logo_tw=0x7f020015;
        public static int next=0x7f020016;
        public static int password=0x7f020017;
        public static int radiobtn_style=0x7f020018;
        public static int recharge=0x7f020019;
        public static int recharge_choose=0x7f02001a;
        public static int recharge_fail=0x7f02001b;
        public static int recharge_fail_tip=0x7f02001c;
        public static int recharge_fortumo=0x7f02001d;
        public static int recharge_gp=0x7f02001e;
        public static int recharge_mycard=0x7f02001f;
        public static int recharge_renren=0x7f020020;
        public static int recharge_succ=0x7f020021;
        public static int recharge_tip=0x7f020022;
        public static int recharge_tw=0x7f020023;
        public static int refresh=0x7f020024;
        public static int regist=0x7f020025;
        public static int rg_register_ok=0x7f020026;
        public static int rg_register_wrong=0x7f020027;
        public static int textfield_01=0x7f020028;
    }
    public static final class id {
        public static int RelativeLayout02=0x7f08003f;
        public static int back=0x7f08004a;
        public static int button_sign_up=0x7f080049;
        public static int checkupdateBtn=0x7f080000;
        public static int choose_fortumo=0x7f08000f;
        public static int choose_gp=0x7f08000e;
        public static int choose_info=0x7f080006;
        public static int choose_info_gp=0x7f080014;
        public static int choose_mycard=0x7f08000c;
        public static int choose_renren=0x7f08000b;
        public static int choose_server=0x7f080008;
        public static int choose_username=0x7f080007;
        public static int choose_ways=0x7f080009;
        public static int choose_ways_1=0x7f08000a;
        public static int choose_ways_2=0x7f080032;
        public static int choose_ways_3=0x7f08000d;
        public static int choose_ways_4=0x7f08001d;
        public static int choose_ways_5=0x7f08001e;
        public static int confim_google=0x7f08001f;
        public static int confim_trans=0x7f080052;
        public static int confim_tw=0x7f08005d;
        public static int facebookWeb=0x7f080012;
        public static int facebook_view=0x7f080011;
        public static int facebooklogin=0x7f080029;
        public static int fail_close=0x7f080038;
        public static int fail_next=0x7f080039;
        public static int google_radio=0x7f080016;
        public static int gp_logo=0x7f080015;
        public static int gp_radio0=0x7f080017;
        public static int gp_radio1=0x7f080018;
        public static int gp_radio2=0x7f080019;
        public static int gp_radio3=0x7f08001a;
        public static int gp_radio4=0x7f08001b;
        public static int gp_radio5=0x7f08001c;
        public static int loginBtn=0x7f080002;
        public static int login_auto=0x7f080021;
        public static int login_btn_login=0x7f080028;
        public static int login_button=0x7f080027;
        public static int login_cb_savepwd=0x7f080026;
        public static int login_edit_account=0x7f080022;
        public static int login_edit_pwd=0x7f080024;
        public static int login_password_bg=0x7f080023;
        public static int login_username_bg=0x7f080020;
        public static int logoutBtn=0x7f080003;
        public static int mycard_1=0x7f080031;
        public static int mycard_2=0x7f080033;
        public static int mycard_confim=0x7f080034;
        public static int popup_linear=0x7f08002c;
        public static int rechargeBtn=0x7f080001;
        public static int recharge_succ_num=0x7f08003b;
        public static int recharge_succ_server=0x7f08003c;
        public static int renren_foot=0x7f080010;
        public static int renren_head=0x7f080004;
        public static int renren_logo=0x7f080030;
        public static int rg_chooose_back=0x7f080005;
        public static int rg_fail_back=0x7f080035;
        public static int rg_goole_back=0x7f080013;
        public static int rg_mycard_back=0x7f08002f;
        public static int rg_recharge_suc=0x7f080036;
        public static int rg_succ_back=0x7f08003a;
        public static int rg_trans_back=0x7f08004c;
        public static int rg_tw_back=0x7f080053;
        public static int save_password=0x7f080025;
        public static int sign_button=0x7f08002a;
        public static int sign_up=0x7f08002b;
        public static int sign_up_ok=0x7f08004b;
        public static int signup_edit_account=0x7f080041;
        public static int signup_edit_account_ok=0x7f080042;
        public static int signup_edit_check_pwd=0x7f080047;
        public static int signup_edit_check_pwd_ok=0x7f080048;
        public static int signup_edit_pwd=0x7f080044;
        public static int signup_edit_pwd_ok=0x7f080045;
        public static int signup_password_bg=0x7f080043;
        public static int signup_repassword_bg=0x7f080046;
        public static int signup_username_bg=0x7f080040;
        public static int succ_close=0x7f08003d;
        public static int succ_next=0x7f08003e;
        public static int succ_ways_4=0x7f080037;
        public static int trans_edit_account=0x7f080050;
        public static int trans_go=0x7f08004d;
        public static int trans_heji=0x7f080051;
        public static int trans_refresh=0x7f08004f;
        public static int trans_yue=0x7f08004e;
        public static int tw_group=0x7f080055;
        public static int tw_logo=0x7f080054;
        public static int tw_radio0=0x7f080056;
        public static int tw_radio1=0x7f080057;
        public static int tw_radio2=0x7f080058;
        public static int tw_radio3=0x7f080059;
        public static int tw_radio4=0x7f08005a;
        public static int tw_radio5=0x7f08005b;
        public static int tw_total=0x7f08005c;
        public static int userName=0x7f08002e;
        public static int userdelete=0x7f08002d;
    }
    public static final class layout {
        public static int mainactivity=0x7f030000;
        public static int rg_choosecharge=0x7f030001;
        public static int rg_facebook_login=0x7f030002;
        public static int rg_google_items=0x7f030003;
        public static int rg_login=0x7f030004;
        public static int rg_loginpopup=0x7f030005;
        public static int rg_mycard=0x7f030006;
        public static int rg_recharge_fail=0x7f030007;
        public static int rg_recharge_succ=0x7f030008;
        public static int rg_signup=0x7f030009;
        public static int rg_transfer=0x7f03000a;
        public static int rg_tw_items=0x7f03000b;
    }
    public static final class raw {
        public static int itemlist=0x7f040000;
        public static int paychoose=0x7f040001;
        public static int renrengame=0x7f040002;
    }
    public static final class string {
        public static int app_name=0x7f070000;
        public static int contentDescription=0x7f070001;
        public static int curr_renren_money=0x7f070015;
        public static int curr_renren_trans1=0x7f070016;
        public static int curr_renren_trans2=0x7f070017;
        public static int curr_renren_trans3=0x7f070018;
        public static int curr_server=0x7f070014;
        public static int curr_username=0x7f070013;
        public static int mycard_1=0x7f070019;
        public static int mycard_2=0x7f07001a;
        public static int mycard_tips=0x7f070027;
        public static int paytype=0x7f070012;
        public static int recharge_fail1=0x7f070026;
        public static int recharge_succ1=0x7f070023;
        public static int recharge_succ2=0x7f070024;
        public static int recharge_succ3=0x7f070025;
        public static int rg_account_charge_title=0x7f070003;
        public static int rg_account_login_hint=0x7f070005;
        public static int rg_account_login_password_hint=0x7f070007;
        public static int rg_account_login_password_remeber=0x7f070008;
        public static int rg_account_login_repassword_remeber=0x7f070009;
        public static int rg_account_login_title=0x7f070002;
        public static int rg_account_login_user_remeber=0x7f070006;
        public static int rg_account_logout_title=0x7f070004;
        public static int rg_account_mycard=0x7f070011;
        public static int rg_googleplay=0x7f07000a;
        public static int rg_mycard=0x7f07000b;
        public static int rg_trans=0x7f07000e;
        public static int rg_trans_OK=0x7f070010;
        public static int rg_trans_order=0x7f07000f;
        public static int rg_transfer=0x7f07000d;
        public static int rg_twdgd=0x7f07000c;
        public static int trans_go=0x7f070029;
        public static int trans_tips=0x7f070028;
        public static int tw_1=0x7f07001b;
        public static int tw_2=0x7f07001c;
        public static int tw_3=0x7f07001d;
        public static int tw_4=0x7f07001e;
        public static int tw_5=0x7f07001f;
        public static int tw_6=0x7f070020;
        public static int tw_7=0x7f070021;
        public static int tw_8=0x7f070022;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f060001;
        public static int AppTheme=0x7f060002;
        public static int LoginFormContainer=0x7f060003;
        public static int rg_dialog_background_style=0x7f060000;
    }
}
