package com.google.android.gms.ads;

public final class R {
    public static final class styleable {
        public static final int[] AdsAttrs={
        0x7f010006, 0x7f010007, 0x7f010008
    };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView={
        0x7f010000, 0x7f010001, 0x7f010002
    };
        /**
          <p>This symbol is the offset where the <code>circleCrop</code>
          attribute's value can be found in the <code>LoadingImageView</code> array.

        */
        public static final int LoadingImageView_circleCrop = 2;
        /**
          <p>This symbol is the offset where the <code>imageAspectRatio</code>
          attribute's value can be found in the <code>LoadingImageView</code> array.

        */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
          <p>This symbol is the offset where the <code>imageAspectRatioAdjust</code>
          attribute's value can be found in the <code>LoadingImageView</code> array.

        */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton={
        0x7f010003, 0x7f010004, 0x7f010005
    };
        /**
          <p>This symbol is the offset where the <code>buttonSize</code>
          attribute's value can be found in the <code>SignInButton</code> array.

        */
        public static final int SignInButton_buttonSize = 0;
        /**
          <p>This symbol is the offset where the <code>colorScheme</code>
          attribute's value can be found in the <code>SignInButton</code> array.

        */
        public static final int SignInButton_colorScheme = 1;
        /**
          <p>This symbol is the offset where the <code>scopeUris</code>
          attribute's value can be found in the <code>SignInButton</code> array.

        */
        public static final int SignInButton_scopeUris = 2;
    };
    public static final class style {
        /**
         * The theme of the In-app Purchase UI activity.
         */
        public static final int Theme_IAPTheme=0x7f060000;
        public static final int Translucent=0x7f060001;
        public static final int UnityThemeSelector=0x7f060002;
    };
    public static final class string {
        /**
         * Title for a button allowing user to enable the application or service.
         */
        public static final int common_google_play_services_enable_button=0x7f040001;
        /**
         * Text in an activity or notification describing a service that needs to be enabled
         * before it can be used.
         * <p>Example: "To use feature X, you must enable application Y in settings."
         */
        public static final int common_google_play_services_enable_text=0x7f040002;
        /**
         * Text in an activity describing a service that needs to be enabled before it can be used.
         */
        public static final int common_google_play_services_enable_title=0x7f040003;
        /**
         * Title for a button allowing user to install the application or service.
         */
        public static final int common_google_play_services_install_button=0x7f040004;
        /**
         * Text in an activity or notification describing a service that needs to be installed
         * before it can be used by an application.
         * <p>Example: "To use feature X, you must install application Y."
         */
        public static final int common_google_play_services_install_text=0x7f040005;
        /**
         * Text in an activity describing a service that needs to be installed before it can be used.
         */
        public static final int common_google_play_services_install_title=0x7f040006;
        /**
         * Text in a notification that notifies the user that they have downloaded an unsupported
         * application.
         * <p>The title of the notification.
         */
        public static final int common_google_play_services_notification_ticker=0x7f040007;
        /**
         * Context dependent text in an activity or dialog describing an unknown internal error
         * related to the phone or Google Play Services in general.
         */
        public static final int common_google_play_services_unknown_issue=0x7f040000;
        /**
         * Text in an activity describing an application that cannot be used because it is not
         * supported.
         * <p>Example: This application requires Google Play services.  Sorry for the
         * inconvenience.
         */
        public static final int common_google_play_services_unsupported_text=0x7f040008;
        /**
         * Title for a button allowing user to update the application or service.
         */
        public static final int common_google_play_services_update_button=0x7f040009;
        /**
         * Text in an activity or notification describing a service that needs to be updated
         * before it can be used by an application.
         * <p>Example: "To use feature X, you must update application Y in Google Play."
         */
        public static final int common_google_play_services_update_text=0x7f04000a;
        /**
         * Text in an activity describing a service that needs to be updated before it can be used.
         */
        public static final int common_google_play_services_update_title=0x7f04000b;
        /**
         * Text in an activity or notification describing a service that is updating.
         * <p>Example: "Application X is currently updating."
         */
        public static final int common_google_play_services_updating_text=0x7f04000c;
        /**
         * Text in an activity or notification describing a service on the wearable that needs
         * to be updated before it can be used.
         * <p>Example: "To use application X on your Wear device, you must update application Y
         * in Google Play."
         */
        public static final int common_google_play_services_wear_update_text=0x7f04000d;
        /**
         * Text that says "Open on phone", meaning that a user who is away from their phone
         * can open this content on their phone.
         */
        public static final int common_open_on_phone=0x7f04000e;
        public static final int common_signin_button_text=0x7f04000f;
        public static final int common_signin_button_text_long=0x7f040010;
        public static final int s1=0x7f040011;
        public static final int s2=0x7f040012;
        public static final int s3=0x7f040013;
        public static final int s4=0x7f040014;
        public static final int s5=0x7f040015;
        public static final int s6=0x7f040016;
        public static final int com_crashlytics_android_build_id=0x7f040017;
        public static final int gamehelper_sign_in_failed=0x7f040018;
        public static final int gamehelper_app_misconfigured=0x7f040019;
        public static final int gamehelper_license_failed=0x7f04001a;
        public static final int gamehelper_unknown_error=0x7f04001b;
        public static final int app_name=0x7f04001c;
    };
    public static final class integer {
        /**
         * Integer resource used internally to version check Google Play services.
         */
        public static final int google_play_services_version=0x7f030000;
    };
    public static final class id {
        public static final int adjust_height=0x7f070000;
        public static final int adjust_width=0x7f070001;
        public static final int auto=0x7f070006;
        public static final int dark=0x7f070007;
        public static final int icon_only=0x7f070003;
        public static final int light=0x7f070008;
        public static final int none=0x7f070002;
        public static final int standard=0x7f070004;
        public static final int wide=0x7f070005;
    };
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int common_full_open_on_phone=0x7f020001;
        public static final int common_google_signin_btn_icon_dark=0x7f020002;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f020003;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f020004;
        public static final int common_google_signin_btn_icon_dark_normal_background=0x7f020005;
        public static final int common_google_signin_btn_icon_disabled=0x7f020006;
        public static final int common_google_signin_btn_icon_light=0x7f020007;
        public static final int common_google_signin_btn_icon_light_focused=0x7f020008;
        public static final int common_google_signin_btn_icon_light_normal=0x7f020009;
        public static final int common_google_signin_btn_icon_light_normal_background=0x7f02000a;
        public static final int common_google_signin_btn_text_dark=0x7f02000b;
        public static final int common_google_signin_btn_text_dark_focused=0x7f02000c;
        public static final int common_google_signin_btn_text_dark_normal=0x7f02000d;
        public static final int common_google_signin_btn_text_dark_normal_background=0x7f02000e;
        public static final int common_google_signin_btn_text_disabled=0x7f02000f;
        public static final int common_google_signin_btn_text_light=0x7f020010;
        public static final int common_google_signin_btn_text_light_focused=0x7f020011;
        public static final int common_google_signin_btn_text_light_normal=0x7f020012;
        public static final int common_google_signin_btn_text_light_normal_background=0x7f020013;
        public static final int googleg_disabled_color_18=0x7f020014;
        public static final int googleg_standard_color_18=0x7f020015;
        public static final int ic_plusone_medium_off_client=0x7f020016;
        public static final int ic_plusone_small_off_client=0x7f020017;
        public static final int ic_plusone_standard_off_client=0x7f020018;
        public static final int ic_plusone_tall_off_client=0x7f020019;
        public static final int notification_icon=0x7f02001a;
        public static final int notify_icon=0x7f02001b;
        public static final int unity_static_splash=0x7f02001c;
    };
    public static final class color {
        public static final int common_google_signin_btn_text_dark=0x7f050008;
        public static final int common_google_signin_btn_text_dark_default=0x7f050000;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f050001;
        public static final int common_google_signin_btn_text_dark_focused=0x7f050002;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f050003;
        public static final int common_google_signin_btn_text_light=0x7f050009;
        public static final int common_google_signin_btn_text_light_default=0x7f050004;
        public static final int common_google_signin_btn_text_light_disabled=0x7f050005;
        public static final int common_google_signin_btn_text_light_focused=0x7f050006;
        public static final int common_google_signin_btn_text_light_pressed=0x7f050007;
        public static final int common_google_signin_btn_tint=0x7f05000a;
    };
    public static final class attr {
        public static final int adSize=0x7f010006;
        public static final int adSizes=0x7f010007;
        public static final int adUnitId=0x7f010008;
        public static final int buttonSize=0x7f010003;
        public static final int circleCrop=0x7f010002;
        public static final int colorScheme=0x7f010004;
        public static final int imageAspectRatio=0x7f010001;
        public static final int imageAspectRatioAdjust=0x7f010000;
        public static final int scopeUris=0x7f010005;
    };
}
