/*
 * Gives names to 413 fixed int values so other code can use a name like
 * ResourceIds.Id.bcrApplyButton in place of a bare number. The constants hold no logic and no
 * mutable state. Each is a static final int with a constant initializer, so the Java compiler
 * copies the value into every class that uses it. A changed value here reaches those classes only
 * when they are recompiled. The values run from 0x7f080000 to 0x7f08019c, one apart, and their
 * order follows the ASCII order of the field names, not always the order of the lines.
 */
package com.starmicronics.mcprintutility;

/**
 * The outer class is final and declares nothing but the nested Id class, so it works only as a
 * namespace. Every reference goes through both names, as in ResourceIds.Id.title, and no subclass
 * can add members beside Id.
 */
public final class ResourceIds {
    /**
     * Id is a static nested class, so its fields can be read without any ResourceIds instance.
     * Being final, it cannot be extended by a subclass that would shadow a name with another
     * value. Every field below is public, static, final and of type int. Each can therefore serve
     * as a case label in a switch, where two equal values would be a compile error; the values
     * here are all distinct.
     */
    public final static class Id {
        /**
         * The first value is 0x7f080000, which is 2130706432 plus 524288, or 2131230720 in
         * decimal. Its top byte 0x7f is below 0x80, so the sign bit of the int is clear. Because
         * every later value only adds to the low bits, none of the 413 values is zero or negative.
         */
        public final static int ALT                                         = 0x7f080000;
        /**
         * Names with a capital first letter come first because ASCII capitals (0x41 to 0x5A) sort
         * below small letters (0x61 to 0x7A). ALT through StarPageFragment therefore take the
         * fifteen lowest values, 0x7f080000 to 0x7f08000e, ahead of every lowercase name.
         */
        public final static int CTRL                                        = 0x7f080001;
        public final static int FUNCTION                                    = 0x7f080002;
        public final static int Fragment                                    = 0x7f080003;
        /**
         * FunctionListView follows Fragment and FUNCTION precedes both: the third characters are
         * 'N' (0x4E), 'a' (0x61) and 'n' (0x6E), so the all-capitals name sorts first.
         */
        public final static int FunctionListView                            = 0x7f080004;
        public final static int InterfaceTypeTextView                       = 0x7f080005;
        public final static int META                                        = 0x7f080006;
        public final static int MacAddressTextView                          = 0x7f080007;
        public final static int PrinterInfoTextView                         = 0x7f080008;
        public final static int RootContainerDisplayFunction                = 0x7f080009;
        public final static int RootContainerMSWBit                         = 0x7f08000a;
        public final static int RootContainerMSWFunction                    = 0x7f08000b;
        public final static int SHIFT                                       = 0x7f08000c;
        public final static int SYM                                         = 0x7f08000d;
        public final static int StarPageFragment                            = 0x7f08000e;
        /**
         * action0 comes just after the capitalized block, at 0x7f08000f (decimal 2131230735). It
         * sorts ahead of action_bar because the digit '0' (0x30) is below the underscore '_'
         * (0x5F).
         */
        public final static int action0                                     = 0x7f08000f;
        public final static int action_bar                                  = 0x7f080010;
        public final static int action_bar_activity_content                 = 0x7f080011;
        public final static int action_bar_container                        = 0x7f080012;
        public final static int action_bar_root                             = 0x7f080013;
        public final static int action_bar_spinner                          = 0x7f080014;
        public final static int action_bar_subtitle                         = 0x7f080015;
        public final static int action_bar_title                            = 0x7f080016;
        public final static int action_container                            = 0x7f080017;
        public final static int action_context_bar                          = 0x7f080018;
        public final static int action_divider                              = 0x7f080019;
        public final static int action_image                                = 0x7f08001a;
        public final static int action_menu_divider                         = 0x7f08001b;
        public final static int action_menu_presenter                       = 0x7f08001c;
        public final static int action_mode_bar                             = 0x7f08001d;
        public final static int action_mode_bar_stub                        = 0x7f08001e;
        public final static int action_mode_close_button                    = 0x7f08001f;
        public final static int action_text                                 = 0x7f080020;
        /**
         * actions follows every action_ name, since after the shared letters '_' (0x5F) is below
         * 's' (0x73). This puts it at 0x7f080021, after action_text at 0x7f080020.
         */
        public final static int actions                                     = 0x7f080021;
        public final static int activity_chooser_view_content               = 0x7f080022;
        public final static int add                                         = 0x7f080023;
        public final static int addressTextView                             = 0x7f080024;
        public final static int adminButton                                 = 0x7f080025;
        public final static int alertTitle                                  = 0x7f080026;
        public final static int all                                         = 0x7f080027;
        public final static int allRadioButton                              = 0x7f080028;
        public final static int always                                      = 0x7f080029;
        public final static int async                                       = 0x7f08002a;
        public final static int auto                                        = 0x7f08002b;
        public final static int autoConnectionEnableSwitch                  = 0x7f08002c;
        public final static int autoConnectionTitle                         = 0x7f08002d;
        /**
         * barrier sorts before barrier3 because a name that is a prefix of another comes first.
         * The pair sits at 0x7f08002e and 0x7f08002f, just ahead of the bcr names.
         */
        public final static int barrier                                     = 0x7f08002e;
        public final static int barrier3                                    = 0x7f08002f;
        /**
         * The twelve bcr-prefixed fields hold the unbroken run 0x7f080030 to 0x7f08003b, or
         * 2131230768 to 2131230779 in decimal. Only the sort order groups them; nothing in this
         * class ties a value to its prefix.
         */
        public final static int bcrApplyButton                              = 0x7f080030;
        public final static int bcrRadioGroup                               = 0x7f080031;
        public final static int bcrResetButton                              = 0x7f080032;
        public final static int bcrSettingDetailRadioButton                 = 0x7f080033;
        public final static int bcrSettingListView                          = 0x7f080034;
        public final static int bcrSettingName                              = 0x7f080035;
        public final static int bcrSettingPicker                            = 0x7f080036;
        public final static int bcrSettingRow                               = 0x7f080037;
        /**
         * bcrSettingRowSwitch lies between bcrSettingRow and bcrSettingStandardRadioButton. The
         * shorter name wins the first tie, and after "bcrSetting" 'R' (0x52) is below 'S' (0x53).
         */
        public final static int bcrSettingRowSwitch                         = 0x7f080038;
        public final static int bcrSettingStandardRadioButton               = 0x7f080039;
        public final static int bcrSettingSwitch                            = 0x7f08003a;
        public final static int bcrSettingValue                             = 0x7f08003b;
        public final static int beginning                                   = 0x7f08003c;
        public final static int blocking                                    = 0x7f08003d;
        public final static int bluetoothApplyButton                        = 0x7f08003e;
        public final static int bluetoothRadioButton                        = 0x7f08003f;
        public final static int bluetoothRootLayout                         = 0x7f080040;
        public final static int bottom                                      = 0x7f080041;
        public final static int button                                      = 0x7f080042;
        public final static int buttonPanel                                 = 0x7f080043;
        public final static int cancel_action                               = 0x7f080044;
        /**
         * The four center names sort as center, centerCrop, center_horizontal, center_vertical,
         * since 'C' (0x43) is below '_' (0x5F). They take 0x7f080045 to 0x7f080048.
         */
        public final static int center                                      = 0x7f080045;
        public final static int centerCrop                                  = 0x7f080046;
        public final static int center_horizontal                           = 0x7f080047;
        public final static int center_vertical                             = 0x7f080048;
        public final static int chains                                      = 0x7f080049;
        public final static int checkbox                                    = 0x7f08004a;
        public final static int chronometer                                 = 0x7f08004b;
        public final static int clip_horizontal                             = 0x7f08004c;
        public final static int clip_vertical                               = 0x7f08004d;
        public final static int collapseActionView                          = 0x7f08004e;
        public final static int constraintLayout                            = 0x7f08004f;
        public final static int container                                   = 0x7f080050;
        public final static int contentPanel                                = 0x7f080051;
        public final static int coordinator                                 = 0x7f080052;
        public final static int custom                                      = 0x7f080053;
        public final static int customPanel                                 = 0x7f080054;
        public final static int dataBinding                                 = 0x7f080055;
        public final static int dataTextView                                = 0x7f080056;
        public final static int decor_content_parent                        = 0x7f080057;
        public final static int default_activity_button                     = 0x7f080058;
        public final static int design_bottom_sheet                         = 0x7f080059;
        public final static int design_menu_item_action_area                = 0x7f08005a;
        public final static int design_menu_item_action_area_stub           = 0x7f08005b;
        public final static int design_menu_item_text                       = 0x7f08005c;
        public final static int design_navigation_view                      = 0x7f08005d;
        public final static int dimensions                                  = 0x7f08005e;
        public final static int direct                                      = 0x7f08005f;
        public final static int disableHome                                 = 0x7f080060;
        public final static int discoveryStateInfoTextView                  = 0x7f080061;
        public final static int displayFunctionListView                     = 0x7f080062;
        public final static int displayFunctionRow                          = 0x7f080063;
        public final static int displaySelectPatternPicker                  = 0x7f080064;
        public final static int edit_query                                  = 0x7f080065;
        /**
         * end and end_padder sit one apart, at 0x7f080066 and 0x7f080067; the shorter name sorts
         * first.
         */
        public final static int end                                         = 0x7f080066;
        public final static int end_padder                                  = 0x7f080067;
        public final static int enterAlways                                 = 0x7f080068;
        public final static int enterAlwaysCollapsed                        = 0x7f080069;
        /**
         * eplainText falls after enterAlwaysCollapsed and before errorDiffusionSwitch. Its second
         * letter 'p' lies between 'n' and 'r', and the name is used as it stands.
         */
        public final static int eplainText                                  = 0x7f08006a;
        public final static int errorDiffusionSwitch                        = 0x7f08006b;
        public final static int exitUntilCollapsed                          = 0x7f08006c;
        public final static int expand_activities_button                    = 0x7f08006d;
        public final static int expanded_menu                               = 0x7f08006e;
        public final static int fileName                                    = 0x7f08006f;
        public final static int fill                                        = 0x7f080070;
        public final static int fill_horizontal                             = 0x7f080071;
        public final static int fill_vertical                               = 0x7f080072;
        /**
         * firmwareVersiontextView precedes fitCenter because after "fi" the letter 'r' (0x72) is
         * below 't' (0x74). This places it at 0x7f080073, with fitCenter at 0x7f080074.
         */
        public final static int firmwareVersiontextView                     = 0x7f080073;
        public final static int fitCenter                                   = 0x7f080074;
        public final static int fitXY                                       = 0x7f080075;
        public final static int fixed                                       = 0x7f080076;
        public final static int forever                                     = 0x7f080077;
        public final static int freeCapacityTitle                           = 0x7f080078;
        public final static int freeCapacityValue                           = 0x7f080079;
        public final static int functionName                                = 0x7f08007a;
        public final static int ghost_view                                  = 0x7f08007b;
        public final static int gone                                        = 0x7f08007c;
        public final static int helpButton                                  = 0x7f08007d;
        public final static int home                                        = 0x7f08007e;
        public final static int homeAsUp                                    = 0x7f08007f;
        public final static int homeIcon                                    = 0x7f080080;
        public final static int icon                                        = 0x7f080081;
        public final static int icon_group                                  = 0x7f080082;
        public final static int ifRoom                                      = 0x7f080083;
        public final static int image                                       = 0x7f080084;
        public final static int imageFileRowImage                           = 0x7f080085;
        public final static int imageFileRowTitle                           = 0x7f080086;
        /**
         * imageView, imageView2 and imageView4 hold the consecutive values 0x7f080087, 0x7f080088
         * and 0x7f080089. The digits in the names do not line up with offsets from imageView.
         */
        public final static int imageView                                   = 0x7f080087;
        public final static int imageView2                                  = 0x7f080088;
        public final static int imageView4                                  = 0x7f080089;
        public final static int info                                        = 0x7f08008a;
        public final static int inputTypeFormatTextView1                    = 0x7f08008b;
        public final static int inputTypeFormatTextView2                    = 0x7f08008c;
        public final static int invisible                                   = 0x7f08008d;
        public final static int italic                                      = 0x7f08008e;
        public final static int item_touch_helper_previous_elevation        = 0x7f08008f;
        public final static int keyCodeNumberPickerHigh                     = 0x7f080090;
        public final static int keyCodeNumberPickerLow                      = 0x7f080091;
        public final static int keyCodePickerSeparator                      = 0x7f080092;
        public final static int keyCodePickerTitle                          = 0x7f080093;
        public final static int lanRadioButton                              = 0x7f080094;
        public final static int largeLabel                                  = 0x7f080095;
        public final static int left                                        = 0x7f080096;
        /**
         * line1 and line3 are likewise one apart, at 0x7f080097 and 0x7f080098, with no line2
         * between them. linearLayout follows them since the digits sort below 'e'.
         */
        public final static int line1                                       = 0x7f080097;
        public final static int line3                                       = 0x7f080098;
        public final static int linearLayout                                = 0x7f080099;
        /**
         * The fields from listImageFileRow to listView all come before list_discovery_printer,
         * because after "list" any capital letter (up to 0x5A) sorts below '_' (0x5F).
         */
        public final static int listImageFileRow                            = 0x7f08009a;
        public final static int listMaintenanceButtonRow                    = 0x7f08009b;
        public final static int listMaintenanceRow                          = 0x7f08009c;
        public final static int listMenuDisableRowLayout                    = 0x7f08009d;
        public final static int listMenuImageDisableRowLayout               = 0x7f08009e;
        public final static int listMenuImageRowLayout                      = 0x7f08009f;
        public final static int listMenuRowLayout                           = 0x7f0800a0;
        public final static int listMode                                    = 0x7f0800a1;
        public final static int listPrintDataRow                            = 0x7f0800a2;
        public final static int listStatusRow                               = 0x7f0800a3;
        public final static int listStoredLogo                              = 0x7f0800a4;
        public final static int listView                                    = 0x7f0800a5;
        public final static int list_discovery_printer                      = 0x7f0800a6;
        public final static int list_discovery_printer_selected             = 0x7f0800a7;
        public final static int list_item                                   = 0x7f0800a8;
        /**
         * The 31 logo-prefixed fields run from logoAllClearButton at 0x7f0800a9 to
         * logoTestPrintButton at 0x7f0800c7, since 0xc7 minus 0xa9 is 30. Within the run, logoSize
         * is followed by logoSizeDot and the other logoSize names because the shorter name sorts
         * first.
         */
        public final static int logoAllClearButton                          = 0x7f0800a9;
        public final static int logoAllPrintButton                          = 0x7f0800aa;
        public final static int logoAppendButton                            = 0x7f0800ab;
        public final static int logoBrightnessDark                          = 0x7f0800ac;
        public final static int logoBrightnessLight                         = 0x7f0800ad;
        public final static int logoBrightnessPercent                       = 0x7f0800ae;
        public final static int logoBrightnessSeekBar                       = 0x7f0800af;
        public final static int logoBrightnessTitle                         = 0x7f0800b0;
        public final static int logoBrightnessValue                         = 0x7f0800b1;
        public final static int logoButtons                                 = 0x7f0800b2;
        public final static int logoEditWidgetContainer                     = 0x7f0800b3;
        public final static int logoErrorDiffusionTitle                     = 0x7f0800b4;
        public final static int logoFragmentContainer                       = 0x7f0800b5;
        public final static int logoInformationContainer                    = 0x7f0800b6;
        public final static int logoInformationTitle                        = 0x7f0800b7;
        public final static int logoKeyCode                                 = 0x7f0800b8;
        public final static int logoKeyCodeTitle                            = 0x7f0800b9;
        public final static int logoList                                    = 0x7f0800ba;
        public final static int logoPreView                                 = 0x7f0800bb;
        public final static int logoPreViewContainer                        = 0x7f0800bc;
        public final static int logoRootLayout                              = 0x7f0800bd;
        public final static int logoSize                                    = 0x7f0800be;
        public final static int logoSizeDot                                 = 0x7f0800bf;
        public final static int logoSizeLarge                               = 0x7f0800c0;
        public final static int logoSizeSeekBar                             = 0x7f0800c1;
        public final static int logoSizeSmall                               = 0x7f0800c2;
        public final static int logoSizeTitle                               = 0x7f0800c3;
        public final static int logoSizeValue                               = 0x7f0800c4;
        public final static int logoStoreButtonsContainer                   = 0x7f0800c5;
        public final static int logoStoreRootLayout                         = 0x7f0800c6;
        public final static int logoTestPrintButton                         = 0x7f0800c7;
        /**
         * maskButton comes before masked because 'B' (0x42) is below 'e' (0x65). That gives
         * maskButton 0x7f0800c8 and masked 0x7f0800c9.
         */
        public final static int maskButton                                  = 0x7f0800c8;
        public final static int masked                                      = 0x7f0800c9;
        public final static int mcClearButton                               = 0x7f0800ca;
        public final static int mcCounterTypeText                           = 0x7f0800cb;
        public final static int mcCounterUnit                               = 0x7f0800cc;
        public final static int mcCounterValueText                          = 0x7f0800cd;
        /**
         * mcp2RadioButton sorts after the mcC names because the capital 'C' (0x43) is below 'p'
         * (0x70). mcp2RadioButton and mcp3RadioButton take 0x7f0800ce and 0x7f0800cf.
         */
        public final static int mcp2RadioButton                             = 0x7f0800ce;
        public final static int mcp3RadioButton                             = 0x7f0800cf;
        public final static int media_actions                               = 0x7f0800d0;
        public final static int menuIconImage                               = 0x7f0800d1;
        public final static int menuListItemText                            = 0x7f0800d2;
        public final static int message                                     = 0x7f0800d3;
        public final static int middle                                      = 0x7f0800d4;
        public final static int mini                                        = 0x7f0800d5;
        public final static int modelImageView                              = 0x7f0800d6;
        public final static int modelRadioGroup                             = 0x7f0800d7;
        /**
         * The fifteen msw-prefixed fields take the unbroken run 0x7f0800d8 to 0x7f0800e6.
         * mswValueName is last because 'V' is the highest capital after "msw" in this group.
         */
        public final static int mswApplyButton                              = 0x7f0800d8;
        public final static int mswBitListView                              = 0x7f0800d9;
        public final static int mswBitName                                  = 0x7f0800da;
        public final static int mswBitPicker                                = 0x7f0800db;
        public final static int mswBitRadioButton                           = 0x7f0800dc;
        public final static int mswBitRow                                   = 0x7f0800dd;
        public final static int mswBitSwitch                                = 0x7f0800de;
        public final static int mswContainer                                = 0x7f0800df;
        public final static int mswFactoryResetButton                       = 0x7f0800e0;
        public final static int mswFunctionName                             = 0x7f0800e1;
        public final static int mswFunctionPicker                           = 0x7f0800e2;
        public final static int mswFunctionRadioButton                      = 0x7f0800e3;
        public final static int mswFunctionRow                              = 0x7f0800e4;
        public final static int mswRadioGroup                               = 0x7f0800e5;
        public final static int mswValueName                                = 0x7f0800e6;
        public final static int multiply                                    = 0x7f0800e7;
        public final static int navigation_header_container                 = 0x7f0800e8;
        public final static int networkConfigurationApplyButton             = 0x7f0800e9;
        /**
         * The EditText fields ending 1 to 4 for each networkConfiguration group lie one apart in
         * digit order. For example, the DefaultGateway group spans 0x7f0800ea to 0x7f0800ed, or
         * 2131230954 to 2131230957.
         */
        public final static int networkConfigurationDefaultGatewayEditText1 = 0x7f0800ea;
        public final static int networkConfigurationDefaultGatewayEditText2 = 0x7f0800eb;
        public final static int networkConfigurationDefaultGatewayEditText3 = 0x7f0800ec;
        public final static int networkConfigurationDefaultGatewayEditText4 = 0x7f0800ed;
        public final static int networkConfigurationDefaultGatewayTitle     = 0x7f0800ee;
        /**
         * networkConfigurationInitializeButton sorts between DefaultGatewayTitle and
         * IpAddressEditText1. 'D' is below 'I', and "In" is below "Ip" because 'n' (0x6E) is below
         * 'p' (0x70).
         */
        public final static int networkConfigurationInitializeButton         = 0x7f0800ef;
        public final static int networkConfigurationIpAddressEditText1      = 0x7f0800f0;
        public final static int networkConfigurationIpAddressEditText2      = 0x7f0800f1;
        public final static int networkConfigurationIpAddressEditText3      = 0x7f0800f2;
        public final static int networkConfigurationIpAddressEditText4      = 0x7f0800f3;
        public final static int networkConfigurationIpAddressTitle          = 0x7f0800f4;
        /**
         * networkConfigurationShouldUseDhcpSwitch comes ahead of the SubnetMask names because
         * after 'S' the letter 'h' (0x68) is below 'u' (0x75). This gives it 0x7f0800f5.
         */
        public final static int networkConfigurationShouldUseDhcpSwitch     = 0x7f0800f5;
        public final static int networkConfigurationSubnetMaskEditText1     = 0x7f0800f6;
        public final static int networkConfigurationSubnetMaskEditText2     = 0x7f0800f7;
        public final static int networkConfigurationSubnetMaskEditText3     = 0x7f0800f8;
        public final static int networkConfigurationSubnetMaskEditText4     = 0x7f0800f9;
        public final static int networkConfigurationSubnetMaskTitle          = 0x7f0800fa;
        public final static int never                                       = 0x7f0800fb;
        public final static int newDeviceName                               = 0x7f0800fc;
        public final static int newDeviceNameTitle                          = 0x7f0800fd;
        /**
         * newIOSDeviceNameTitle follows newDeviceNameTitle because 'I' (0x49) is above 'D' (0x44).
         * newIOSPortName follows it at 0x7f0800ff.
         */
        public final static int newIOSDeviceNameTitle                       = 0x7f0800fe;
        public final static int newIOSPortName                              = 0x7f0800ff;
        public final static int newSerialNumber                             = 0x7f080100;
        public final static int newSerialNumberTitle                        = 0x7f080101;
        public final static int nextButton                                  = 0x7f080102;
        public final static int none                                        = 0x7f080103;
        public final static int normal                                      = 0x7f080104;
        public final static int notification_background                     = 0x7f080105;
        public final static int notification_main_column                    = 0x7f080106;
        public final static int notification_main_column_container          = 0x7f080107;
        public final static int onAttachStateChangeListener                 = 0x7f080108;
        public final static int onDateChanged                               = 0x7f080109;
        public final static int packed                                      = 0x7f08010a;
        public final static int page_indicator_view                         = 0x7f08010b;
        public final static int pairingPermissionEnableSwitch               = 0x7f08010c;
        public final static int parallax                                    = 0x7f08010d;
        /**
         * parent, parentPanel, parent_matrix and paringPermissionTitle take 0x7f08010e to
         * 0x7f080111. 'P' (0x50) is below '_' (0x5F), and "pare" sorts below "pari".
         * paringPermissionTitle is used as it stands.
         */
        public final static int parent                                      = 0x7f08010e;
        public final static int parentPanel                                 = 0x7f08010f;
        public final static int parent_matrix                               = 0x7f080110;
        public final static int paringPermissionTitle                       = 0x7f080111;
        public final static int passCodeEditText                            = 0x7f080112;
        public final static int passCodeSendButton                          = 0x7f080113;
        public final static int passCodeText                                = 0x7f080114;
        public final static int passwordEditText                            = 0x7f080115;
        public final static int passwordTextInputLayout                     = 0x7f080116;
        public final static int percent                                     = 0x7f080117;
        public final static int pin                                         = 0x7f080118;
        public final static int pinSettingScrollView                        = 0x7f080119;
        public final static int prevButton                                  = 0x7f08011a;
        public final static int printDataItem                               = 0x7f08011b;
        public final static int printDataSelectFragmentContainer            = 0x7f08011c;
        public final static int printDataSelectList                         = 0x7f08011d;
        public final static int printDataSelectRootLayout                   = 0x7f08011e;
        public final static int progressBar                                 = 0x7f08011f;
        public final static int progress_circular                           = 0x7f080120;
        public final static int progress_horizontal                         = 0x7f080121;
        public final static int radio                                       = 0x7f080122;
        public final static int radioGroup                                  = 0x7f080123;
        public final static int rediscoveryButton                           = 0x7f080124;
        public final static int reloadButton                                = 0x7f080125;
        public final static int reloadIcon                                  = 0x7f080126;
        public final static int reprintButton                               = 0x7f080127;
        public final static int right                                       = 0x7f080128;
        public final static int right_icon                                  = 0x7f080129;
        public final static int right_side                                  = 0x7f08012a;
        public final static int rootContainerBCRSettingDetail               = 0x7f08012b;
        public final static int samplePrintLanguagePicker                   = 0x7f08012c;
        public final static int samplePrintLanguagePickerBackGround         = 0x7f08012d;
        public final static int save_image_matrix                           = 0x7f08012e;
        public final static int save_non_transition_alpha                   = 0x7f08012f;
        public final static int save_scale_type                             = 0x7f080130;
        /**
         * The scroll names run scroll, scrollIndicatorDown, scrollIndicatorUp, scrollView,
         * scrollable, since capitals sort below 'a'. They take 0x7f080132 to 0x7f080136.
         */
        public final static int screen                                      = 0x7f080131;
        public final static int scroll                                      = 0x7f080132;
        public final static int scrollIndicatorDown                         = 0x7f080133;
        public final static int scrollIndicatorUp                           = 0x7f080134;
        public final static int scrollView                                  = 0x7f080135;
        public final static int scrollable                                  = 0x7f080136;
        /**
         * searchInterfaceTextView precedes all search_ names because 'I' (0x49) is below '_'
         * (0x5F). It holds 0x7f080137, and the search_ names follow through 0x7f080141.
         */
        public final static int searchInterfaceTextView                     = 0x7f080137;
        public final static int search_badge                                = 0x7f080138;
        public final static int search_bar                                  = 0x7f080139;
        public final static int search_button                               = 0x7f08013a;
        public final static int search_close_btn                            = 0x7f08013b;
        public final static int search_edit_frame                           = 0x7f08013c;
        public final static int search_go_btn                               = 0x7f08013d;
        public final static int search_mag_icon                             = 0x7f08013e;
        public final static int search_plate                                = 0x7f08013f;
        public final static int search_src_text                             = 0x7f080140;
        public final static int search_voice_btn                            = 0x7f080141;
        public final static int secondTitleBelowBlock                       = 0x7f080142;
        public final static int secondTitleFooter                           = 0x7f080143;
        public final static int select_dialog_listview                      = 0x7f080144;
        public final static int separateRowLayout                           = 0x7f080145;
        public final static int separateTextView                            = 0x7f080146;
        /**
         * The serialNumber-prefixed fields run from serialNumberApplyButton at 0x7f080147 to
         * serialNumberSettingScrollView at 0x7f08014c, ordered by the capital after the prefix.
         */
        public final static int serialNumberApplyButton                     = 0x7f080147;
        public final static int serialNumberEnableSwitch                    = 0x7f080148;
        public final static int serialNumberEnableTitle                     = 0x7f080149;
        public final static int serialNumberInitializeButton                = 0x7f08014a;
        public final static int serialNumberInputTypeText                   = 0x7f08014b;
        public final static int serialNumberSettingScrollView               = 0x7f08014c;
        public final static int shortcut                                    = 0x7f08014d;
        public final static int showCustom                                  = 0x7f08014e;
        public final static int showHome                                    = 0x7f08014f;
        public final static int showTitle                                   = 0x7f080150;
        public final static int smallLabel                                  = 0x7f080151;
        public final static int snackbar_action                             = 0x7f080152;
        public final static int snackbar_text                               = 0x7f080153;
        public final static int snap                                        = 0x7f080154;
        public final static int spacer                                      = 0x7f080155;
        public final static int split_action_bar                            = 0x7f080156;
        public final static int spread                                      = 0x7f080157;
        public final static int spread_inside                               = 0x7f080158;
        public final static int src_atop                                    = 0x7f080159;
        public final static int src_in                                      = 0x7f08015a;
        public final static int src_over                                    = 0x7f08015b;
        public final static int standard                                    = 0x7f08015c;
        /**
         * starLogoImage sorts before start because after "star" the capital 'L' (0x4C) is below
         * 't' (0x74). This gives 0x7f08015d and 0x7f08015e.
         */
        public final static int starLogoImage                               = 0x7f08015d;
        public final static int start                                       = 0x7f08015e;
        public final static int statusListItem                              = 0x7f08015f;
        public final static int statusListStatus                            = 0x7f080160;
        public final static int statusTextView                              = 0x7f080161;
        public final static int status_bar_latest_event_content             = 0x7f080162;
        public final static int storedCapacityTitle                         = 0x7f080163;
        public final static int storedCapacityValue                         = 0x7f080164;
        public final static int subPrinterInfoTextView                      = 0x7f080165;
        /**
         * submenuarrow comes before submit_area because "subme" is below "submi" ('e' against
         * 'i'). The name is used as written.
         */
        public final static int submenuarrow                                = 0x7f080166;
        public final static int submit_area                                 = 0x7f080167;
        public final static int tabMode                                     = 0x7f080168;
        /**
         * The text names run text, text2, textSpacerNoButtons, textSpacerNoTitle, textView through
         * textView4, textWatcher, text_input_password_toggle, then textinput_counter and
         * textinput_error. This follows the ASCII ranks of '2' (0x32), 'S' (0x53), 'V' (0x56), 'W'
         * (0x57), '_' (0x5F) and 'i' (0x69).
         */
        public final static int text                                        = 0x7f080169;
        public final static int text2                                       = 0x7f08016a;
        public final static int textSpacerNoButtons                         = 0x7f08016b;
        public final static int textSpacerNoTitle                           = 0x7f08016c;
        public final static int textView                                    = 0x7f08016d;
        public final static int textView2                                   = 0x7f08016e;
        public final static int textView3                                   = 0x7f08016f;
        public final static int textView4                                   = 0x7f080170;
        public final static int textWatcher                                 = 0x7f080171;
        public final static int text_input_password_toggle                  = 0x7f080172;
        public final static int textinput_counter                           = 0x7f080173;
        public final static int textinput_error                             = 0x7f080174;
        public final static int time                                        = 0x7f080175;
        public final static int title                                       = 0x7f080176;
        public final static int titleDividerNoCustom                        = 0x7f080177;
        public final static int title_template                              = 0x7f080178;
        public final static int top                                         = 0x7f080179;
        public final static int topPanel                                    = 0x7f08017a;
        public final static int totalCapacityTitle                          = 0x7f08017b;
        public final static int totalCapacityValue                          = 0x7f08017c;
        public final static int touch_outside                               = 0x7f08017d;
        public final static int transition_current_scene                    = 0x7f08017e;
        public final static int transition_layout_save                      = 0x7f08017f;
        public final static int transition_position                         = 0x7f080180;
        public final static int transition_scene_layoutid_cache             = 0x7f080181;
        public final static int transition_transform                        = 0x7f080182;
        /**
         * uniform and up take 0x7f080183 and 0x7f080184; 'n' is below 'p'.
         */
        public final static int uniform                                     = 0x7f080183;
        public final static int up                                          = 0x7f080184;
        public final static int usbRadioButton                              = 0x7f080185;
        public final static int useLogo                                     = 0x7f080186;
        public final static int valueName                                   = 0x7f080187;
        public final static int view                                        = 0x7f080188;
        /**
         * Here line order and value order differ. view_offset_helper is 0x7f08018a (2131231114),
         * but viewPager on the next line is 0x7f080189 (2131231113). The values keep ASCII order,
         * where 'P' (0x50) sorts below '_' (0x5F), so code must not take the order of the lines as
         * the order of the values.
         */
        public final static int view_offset_helper                          = 0x7f08018a;
        /**
         * viewPager holds the smaller value of the pair, 0x7f080189, which is 2131230720 plus 393.
         */
        public final static int viewPager                                   = 0x7f080189;
        public final static int visible                                     = 0x7f08018b;
        public final static int webView                                     = 0x7f08018c;
        public final static int withText                                    = 0x7f08018d;
        public final static int wrap                                        = 0x7f08018e;
        public final static int wrap_content                                = 0x7f08018f;
        /**
         * The thirteen zxing_ fields take the final run 0x7f080190 to 0x7f08019c, because 'z' is
         * the highest first letter among the names.
         */
        public final static int zxing_back_button                           = 0x7f080190;
        public final static int zxing_barcode_scanner                       = 0x7f080191;
        public final static int zxing_barcode_surface                       = 0x7f080192;
        public final static int zxing_camera_closed                         = 0x7f080193;
        public final static int zxing_camera_error                          = 0x7f080194;
        public final static int zxing_decode                                = 0x7f080195;
        public final static int zxing_decode_failed                         = 0x7f080196;
        public final static int zxing_decode_succeeded                      = 0x7f080197;
        public final static int zxing_possible_result_points                = 0x7f080198;
        public final static int zxing_preview_failed                        = 0x7f080199;
        /**
         * zxing_prewiew_size_ready follows zxing_preview_failed because "prev" is below "prew"
         * ('v' 0x76 against 'w' 0x77). The name is kept exactly as spelled, so any reference must
         * use this spelling.
         */
        public final static int zxing_prewiew_size_ready                    = 0x7f08019a;
        public final static int zxing_status_view                           = 0x7f08019b;
        /**
         * This last field holds the highest value, 0x7f08019c, which is 2131230720 plus 412, or
         * 2131231132 in decimal. The 413 fields thus use the low offsets 0 to 412 with no gaps.
         */
        public final static int zxing_viewfinder_view                       = 0x7f08019c;
    }
}
