/*
 * Holds int identifiers for string resources, one constant per string name, grouped in a class
 * that only exposes static fields and cannot be instantiated. Code passes these values to Android
 * resource lookups, such as Context.getString, to fetch the localized text behind each name.
 */
package com.welvelix.easytrackerfacebook;

/**
 * Every field is a static final int set to a literal, so Java treats each one as a compile-time
 * constant and copies its value into any class that reads it; editing a value here does not change
 * classes already compiled against the old one.
 */
public final class R$string {
    /**
     * Values climb by one in name order within this block, so no two fields share an identifier;
     * as a worked number, 0x7f120001 is 2131886081 in decimal, the form a log or debugger usually
     * prints.
     */
    public static final int abc_action_bar_home_description = 0x7f120001;
    public static final int abc_action_bar_up_description = 0x7f120002;
    public static final int abc_action_menu_overflow_description = 0x7f120003;
    public static final int abc_action_mode_done = 0x7f120004;
    public static final int abc_activity_chooser_view_see_all = 0x7f120005;
    public static final int abc_activitychooserview_choose_application = 0x7f120006;
    public static final int abc_capital_off = 0x7f120007;
    public static final int abc_capital_on = 0x7f120008;
    public static final int abc_menu_alt_shortcut_label = 0x7f120009;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f12000a;
    public static final int abc_menu_delete_shortcut_label = 0x7f12000b;
    public static final int abc_menu_enter_shortcut_label = 0x7f12000c;
    public static final int abc_menu_function_shortcut_label = 0x7f12000d;
    public static final int abc_menu_meta_shortcut_label = 0x7f12000e;
    public static final int abc_menu_shift_shortcut_label = 0x7f12000f;
    public static final int abc_menu_space_shortcut_label = 0x7f120010;
    public static final int abc_menu_sym_shortcut_label = 0x7f120011;
    public static final int abc_prepend_shortcut_label = 0x7f120012;
    public static final int abc_search_hint = 0x7f120013;
    public static final int abc_searchview_description_clear = 0x7f120014;
    public static final int abc_searchview_description_query = 0x7f120015;
    public static final int abc_searchview_description_search = 0x7f120016;
    public static final int abc_searchview_description_submit = 0x7f120017;
    public static final int abc_searchview_description_voice = 0x7f120018;
    public static final int abc_shareactionprovider_share_with = 0x7f120019;
    public static final int abc_shareactionprovider_share_with_application = 0x7f12001a;
    public static final int abc_toolbar_collapse_description = 0x7f12001b;
    /**
     * The jump from 0x7f12001b to 0x7f120063 shows that identifiers between them are not declared
     * in this class, so code here can only refer to the names listed.
     */
    public static final int app_name = 0x7f120063;
    /**
     * These identifiers run from 0x7f1200ae to 0x7f1200c4 without gaps, one per Facebook-prefixed
     * name in alphabetical order.
     */
    public static final int com_facebook_device_auth_instructions = 0x7f1200ae;
    public static final int com_facebook_image_download_unknown_error = 0x7f1200af;
    public static final int com_facebook_internet_permission_error_message = 0x7f1200b0;
    public static final int com_facebook_internet_permission_error_title = 0x7f1200b1;
    public static final int com_facebook_like_button_liked = 0x7f1200b2;
    public static final int com_facebook_like_button_not_liked = 0x7f1200b3;
    public static final int com_facebook_loading = 0x7f1200b4;
    public static final int com_facebook_loginview_cancel_action = 0x7f1200b5;
    public static final int com_facebook_loginview_log_in_button = 0x7f1200b6;
    public static final int com_facebook_loginview_log_in_button_continue = 0x7f1200b7;
    public static final int com_facebook_loginview_log_in_button_long = 0x7f1200b8;
    public static final int com_facebook_loginview_log_out_action = 0x7f1200b9;
    public static final int com_facebook_loginview_log_out_button = 0x7f1200ba;
    public static final int com_facebook_loginview_logged_in_as = 0x7f1200bb;
    public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f1200bc;
    public static final int com_facebook_send_button_text = 0x7f1200bd;
    public static final int com_facebook_share_button_text = 0x7f1200be;
    public static final int com_facebook_smart_device_instructions = 0x7f1200bf;
    public static final int com_facebook_smart_device_instructions_or = 0x7f1200c0;
    public static final int com_facebook_smart_login_confirmation_cancel = 0x7f1200c1;
    public static final int com_facebook_smart_login_confirmation_continue_as = 0x7f1200c2;
    public static final int com_facebook_smart_login_confirmation_title = 0x7f1200c3;
    public static final int com_facebook_tooltip_default = 0x7f1200c4;
    /**
     * The remaining three names are spread far apart in value but still rise in name order, which
     * keeps every identifier in the class distinct.
     */
    public static final int messenger_send_button_text = 0x7f1201e1;
    public static final int search_menu_title = 0x7f12028d;
    public static final int status_bar_notification_info_overflow = 0x7f1202a2;

    /**
     * The private constructor blocks creating instances, so callers can only read the static
     * fields.
     */
    private R$string() {
    }
}
