package com.starmicronics.mcprintutility.model.entities;

import com.starmicronics.mcprintutility.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Metadata;
import kotlin.text.StringsKt;

@Metadata(
   d1 = {"\0&\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u000e\n\u0002\b\u0004\n\u0002\u0010!\n\u0002\u0018\u0002\n\u0002\b\u0006\n\u0002\u0018\u0002\n\u0002\b\u0004\b\0\u0018\u00002\u00020\u0001:\u0002\u0012\u0013B\u000f\b\u0016\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004B\u0017\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\b\u0010\u0005\u001a\u0004\u0018\u00010\u0003\u00a2\u0006\u0002\u0010\u0006J\u0010\u0010\u000f\u001a\u00020\u00102\u0006\u0010\u0011\u001a\u00020\u0003H\u0002R0\u0010\n\u001a\b\u0012\u0004\u0012\u00020\t0\b2\f\u0010\u0007\u001a\b\u0012\u0004\u0012\u00020\t0\b@BX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u000b\u0010\f\"\u0004\b\r\u0010\u000e\u00a8\u0006\u0014"},
   d2 = {"Lcom/starmicronics/mcprintutility/model/entities/MswInfo;", "", "modelName", "", "(Ljava/lang/String;)V", "multiByteNames", "(Ljava/lang/String;Ljava/lang/String;)V", "<set-?>", "", "Lcom/starmicronics/mcprintutility/model/entities/MswItem;", "list", "getList", "()Ljava/util/List;", "setList", "(Ljava/util/List;)V", "getModelFromFirmwareName", "Lcom/starmicronics/mcprintutility/model/entities/MswInfo$PrinterModel;", "firmwareName", "MultiByteFontInformation", "PrinterModel", "app_release"}
)
public final class MswInfo {
   private List<MswItem> items;

   private final MswInfo.PrinterModel parseModel(String firmwareName) {
      switch(firmwareName) {
      case "mC-Print2":
         return MswInfo.PrinterModel.MCP20;
      case "mC-Print3":
         return MswInfo.PrinterModel.MCP30;
      default:
         break;
      }

      return MswInfo.PrinterModel.UNKNOWN;
   }

   public final List<MswItem> getItems() {
      return this.items;
   }

   public MswInfo(String modelName) {
      this(modelName, null);
   }

   public MswInfo(String modelName, String multiByteNames) {
      MswInfo.PrinterModel model = this.parseModel(modelName);
      this.items = new ArrayList<>();
      // Group headers carry only a title
      this.items.add(new MswItem(R.string.MSWFunctionGroupRegion, '\u0000', 0, null, false));
      List<MswValueItem> values = new ArrayList<>();
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting0_AsianChar_Op1));
      values.add(new MswValueItem(16, R.string.MSWFunction_Setting0_AsianChar_Op2));
      this.items.add(new MswItem(R.string.MSWFunction_Setting0_AsianChar_Title, '0', 16, values, false));
      List<MswInfo.MultiByteFontInformation> fontInfos = new ArrayList<>();
      fontInfos.add(new MswInfo.MultiByteFontInformation("KANJI JAPANESE,", new MswValueItem(256, R.string.MSWFunction_Setting0_MultiByteCharacter_Op2)));
      fontInfos.add(new MswInfo.MultiByteFontInformation("TAIWAN BIG-5,", new MswValueItem(512, R.string.MSWFunction_Setting0_MultiByteCharacter_Op3)));
      fontInfos.add(new MswInfo.MultiByteFontInformation("CHINA GB18030,", new MswValueItem(0, R.string.MSWFunction_Setting0_MultiByteCharacter_Op4)));
      List<MswValueItem> multiByteValues = new ArrayList<>();

      // With multi-byte names given, keep only the fonts whose search string is among them
      for(MswInfo.MultiByteFontInformation info : fontInfos) {
         if(multiByteNames == null || StringsKt.contains((CharSequence)multiByteNames, (CharSequence)info.getSearchString(), false)) {
            multiByteValues.add(info.getItem());
         }
      }

      this.items.add(new MswItem(R.string.MSWFunction_Setting0_MultiByteCharacter_Title, '0', 1792, multiByteValues, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting0_SpecialRegion_Op1));
      values.add(new MswValueItem(4096, R.string.MSWFunction_Setting0_SpecialRegion_Op2));
      this.items.add(new MswItem(R.string.MSWFunction_Setting0_SpecialRegion_Title, '0', 28672, values, false));
      this.items.add(new MswItem(R.string.MSWFunctionGroupChar, '\u0000', 0, null, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting0_SJISKanji_Op1));
      values.add(new MswValueItem(32, R.string.MSWFunction_Setting0_SJISKanji_Op2));
      this.items.add(new MswItem(R.string.MSWFunction_Setting0_SJISKanji_Title, '0', 32, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting1_FontType_Op1));
      values.add(new MswValueItem(64, R.string.MSWFunction_Setting1_FontType_Op2));
      this.items.add(new MswItem(R.string.MSWFunction_Setting1_FontType_Title, '1', 64, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting1_ZeroCharacter_Op1));
      values.add(new MswValueItem(16, R.string.MSWFunction_Setting1_ZeroCharacter_Op2));
      this.items.add(new MswItem(R.string.MSWFunction_Setting1_ZeroCharacter_Title, '1', 16, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting1_InternationalChar_Op01));
      values.add(new MswValueItem(1, R.string.MSWFunction_Setting1_InternationalChar_Op02));
      values.add(new MswValueItem(2, R.string.MSWFunction_Setting1_InternationalChar_Op03));
      values.add(new MswValueItem(3, R.string.MSWFunction_Setting1_InternationalChar_Op04));
      values.add(new MswValueItem(4, R.string.MSWFunction_Setting1_InternationalChar_Op05));
      values.add(new MswValueItem(5, R.string.MSWFunction_Setting1_InternationalChar_Op06));
      values.add(new MswValueItem(6, R.string.MSWFunction_Setting1_InternationalChar_Op07));
      values.add(new MswValueItem(7, R.string.MSWFunction_Setting1_InternationalChar_Op08));
      values.add(new MswValueItem(8, R.string.MSWFunction_Setting1_InternationalChar_Op09));
      values.add(new MswValueItem(9, R.string.MSWFunction_Setting1_InternationalChar_Op10));
      values.add(new MswValueItem(10, R.string.MSWFunction_Setting1_InternationalChar_Op11));
      values.add(new MswValueItem(11, R.string.MSWFunction_Setting1_InternationalChar_Op12));
      values.add(new MswValueItem(12, R.string.MSWFunction_Setting1_InternationalChar_Op13));
      values.add(new MswValueItem(13, R.string.MSWFunction_Setting1_InternationalChar_Op14));
      values.add(new MswValueItem(14, R.string.MSWFunction_Setting1_InternationalChar_Op15));
      values.add(new MswValueItem(15, R.string.MSWFunction_Setting1_InternationalChar_Op16));
      this.items.add(new MswItem(R.string.MSWFunction_Setting1_InternationalChar_Title, '1', 15, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting3_CodePage_Op001));
      values.add(new MswValueItem(new int[]{256, 768}, R.string.MSWFunction_Setting3_CodePage_Op002));
      values.add(new MswValueItem(512, R.string.MSWFunction_Setting3_CodePage_Op003));
      values.add(new MswValueItem(1024, R.string.MSWFunction_Setting3_CodePage_Op004));
      values.add(new MswValueItem(1280, R.string.MSWFunction_Setting3_CodePage_Op005));
      values.add(new MswValueItem(1536, R.string.MSWFunction_Setting3_CodePage_Op006));
      values.add(new MswValueItem(1792, R.string.MSWFunction_Setting3_CodePage_Op007));
      values.add(new MswValueItem(2048, R.string.MSWFunction_Setting3_CodePage_Op008));
      values.add(new MswValueItem(2304, R.string.MSWFunction_Setting3_CodePage_Op009));
      values.add(new MswValueItem(2560, R.string.MSWFunction_Setting3_CodePage_Op010));
      values.add(new MswValueItem(2816, R.string.MSWFunction_Setting3_CodePage_Op011));
      values.add(new MswValueItem(3072, R.string.MSWFunction_Setting3_CodePage_Op012));
      values.add(new MswValueItem(3328, R.string.MSWFunction_Setting3_CodePage_Op013));
      values.add(new MswValueItem(3584, R.string.MSWFunction_Setting3_CodePage_Op014));
      values.add(new MswValueItem(3840, R.string.MSWFunction_Setting3_CodePage_Op015));
      values.add(new MswValueItem(4096, R.string.MSWFunction_Setting3_CodePage_Op016));
      values.add(new MswValueItem(4352, R.string.MSWFunction_Setting3_CodePage_Op017));
      values.add(new MswValueItem(4608, R.string.MSWFunction_Setting3_CodePage_Op018));
      values.add(new MswValueItem(4864, R.string.MSWFunction_Setting3_CodePage_Op019));
      values.add(new MswValueItem(5120, R.string.MSWFunction_Setting3_CodePage_Op020));
      values.add(new MswValueItem(5376, R.string.MSWFunction_Setting3_CodePage_Op021));
      values.add(new MswValueItem(8192, R.string.MSWFunction_Setting3_CodePage_Op032));
      values.add(new MswValueItem(8448, R.string.MSWFunction_Setting3_CodePage_Op033));
      values.add(new MswValueItem(8704, R.string.MSWFunction_Setting3_CodePage_Op034));
      values.add(new MswValueItem(16384, R.string.MSWFunction_Setting3_CodePage_Op064));
      values.add(new MswValueItem(16640, R.string.MSWFunction_Setting3_CodePage_Op065));
      values.add(new MswValueItem(16896, R.string.MSWFunction_Setting3_CodePage_Op066));
      values.add(new MswValueItem(17152, R.string.MSWFunction_Setting3_CodePage_Op067));
      values.add(new MswValueItem(17408, R.string.MSWFunction_Setting3_CodePage_Op068));
      values.add(new MswValueItem(17664, R.string.MSWFunction_Setting3_CodePage_Op069));
      values.add(new MswValueItem(17920, R.string.MSWFunction_Setting3_CodePage_Op070));
      values.add(new MswValueItem(18176, R.string.MSWFunction_Setting3_CodePage_Op071));
      values.add(new MswValueItem(18432, R.string.MSWFunction_Setting3_CodePage_Op072));
      values.add(new MswValueItem(18688, R.string.MSWFunction_Setting3_CodePage_Op073));
      values.add(new MswValueItem(18944, R.string.MSWFunction_Setting3_CodePage_Op074));
      values.add(new MswValueItem(19200, R.string.MSWFunction_Setting3_CodePage_Op075));
      values.add(new MswValueItem(19456, R.string.MSWFunction_Setting3_CodePage_Op076));
      values.add(new MswValueItem(19712, R.string.MSWFunction_Setting3_CodePage_Op077));
      values.add(new MswValueItem(19968, R.string.MSWFunction_Setting3_CodePage_Op078));
      values.add(new MswValueItem(20224, R.string.MSWFunction_Setting3_CodePage_Op079));
      values.add(new MswValueItem(24576, R.string.MSWFunction_Setting3_CodePage_Op096));
      values.add(new MswValueItem(24832, R.string.MSWFunction_Setting3_CodePage_Op097));
      values.add(new MswValueItem(25088, R.string.MSWFunction_Setting3_CodePage_Op098));
      values.add(new MswValueItem(26112, R.string.MSWFunction_Setting3_CodePage_Op102));
      values.add(new MswValueItem(32768, R.string.MSWFunction_Setting3_CodePage_Op128));
      values.add(new MswValueItem(65280, R.string.MSWFunction_Setting3_CodePage_Op255));
      this.items.add(new MswItem(R.string.MSWFunction_Setting3_CodePage_Title, '3', 65280, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting3_KanjiCharSize_Op1));
      values.add(new MswValueItem(32, R.string.MSWFunction_Setting3_KanjiCharSize_Op2));
      this.items.add(new MswItem(R.string.MSWFunction_Setting3_KanjiCharSize_Title, '3', 32, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting3_ANKCharacterSize_Op1));
      values.add(new MswValueItem(16, R.string.MSWFunction_Setting3_ANKCharacterSize_Op2));
      this.items.add(new MswItem(R.string.MSWFunction_Setting3_ANKCharacterSize_Title, '3', 16, values, false));
      this.items.add(new MswItem(R.string.MSWFunctionGroupPrinterCtrl, '\u0000', 0, null, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(4096, R.string.MSWFunction_Setting2_180Rotation_Op2));
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting2_180Rotation_Op1));
      this.items.add(new MswItem(R.string.MSWFunction_Setting2_180Rotation_Title, '2', 4096, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(256, R.string.MSWFunction_Setting2_PrintStartTiming_Op1));
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting2_PrintStartTiming_Op2));
      this.items.add(new MswItem(R.string.MSWFunction_Setting2_PrintStartTiming_Title, '2', 256, values, false));
      values = new ArrayList<>();
      if(model == MswInfo.PrinterModel.MCP30) {
         values.add(new MswValueItem(32, R.string.MSWFunction_Setting2_PrintSpeed_Op3));
         values.add(new MswValueItem(16, R.string.MSWFunction_Setting2_PrintSpeed_Op2));
         values.add(new MswValueItem(0, R.string.MSWFunction_Setting2_PrintSpeed_Op1));
         this.items.add(new MswItem(R.string.MSWFunction_Setting2_PrintSpeed_Title, '2', 48, values, false));
      }

      values = new ArrayList<>();
      if(model == MswInfo.PrinterModel.MCP30) {
         values.add(new MswValueItem(7, R.string.MSWFunction_Setting2_PrintDensity_Op1));
         values.add(new MswValueItem(6, R.string.MSWFunction_Setting2_PrintDensity_Op2));
         values.add(new MswValueItem(5, R.string.MSWFunction_Setting2_PrintDensity_Op3));
      }

      values.add(new MswValueItem(0, R.string.MSWFunction_Setting2_PrintDensity_Op4));
      values.add(new MswValueItem(1, R.string.MSWFunction_Setting2_PrintDensity_Op5));
      values.add(new MswValueItem(2, R.string.MSWFunction_Setting2_PrintDensity_Op6));
      values.add(new MswValueItem(3, R.string.MSWFunction_Setting2_PrintDensity_Op7));
      this.items.add(new MswItem(R.string.MSWFunction_Setting2_PrintDensity_Title, '2', 7, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting3_LineFeedAmount_Op1));
      values.add(new MswValueItem(1, R.string.MSWFunction_Setting3_LineFeedAmount_Op2));
      this.items.add(new MswItem(R.string.MSWFunction_Setting3_LineFeedAmount_Title, '3', 1, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(0, R.string.MSWFunction_SettingF_CutterOperation_Op1));
      values.add(new MswValueItem(256, R.string.MSWFunction_SettingF_CutterOperation_Op2));
      this.items.add(new MswItem(R.string.MSWFunction_SettingF_CutterOperation_Title, 'F', 256, values, false));
      values = new ArrayList<>();
      MswValueItem value;
      if(model == MswInfo.PrinterModel.MCP30) {
         values.add(new MswValueItem(0, R.string.MSWFunction_Setting4_PrintableArea_Op1_MCP3));
         values.add(new MswValueItem(2, R.string.MSWFunction_Setting4_PrintableArea_Op3));
         value = new MswValueItem(3, R.string.MSWFunction_Setting4_PrintableArea_Op4);
         values.add(value);
      } else if(model == MswInfo.PrinterModel.MCP20) {
         values.add(new MswValueItem(0, R.string.MSWFunction_Setting4_PrintableArea_Op1_MCP2));
         values.add(new MswValueItem(3, R.string.MSWFunction_Setting4_PrintableArea_Op4));
         value = new MswValueItem(1, R.string.MSWFunction_Setting4_PrintableArea_Op2);
         values.add(value);
      }

      this.items.add(new MswItem(R.string.MSWFunction_Setting4_PrintableArea_Title, '4', 7, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting8_CompressionHorizontal_Op1));
      if(model == MswInfo.PrinterModel.MCP30) {
         value = new MswValueItem(4096, R.string.MSWFunction_Setting8_CompressionHorizontal_Op2_mcp3);
      } else {
         value = new MswValueItem(4096, R.string.MSWFunction_Setting8_CompressionHorizontal_Op2_mcp2);
      }

      values.add(value);
      this.items.add(new MswItem(R.string.MSWFunction_Setting8_CompressionHorizontal_Title, '8', 61440, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting8_BarcodeCompress_Op1));
      values.add(new MswValueItem(128, R.string.MSWFunction_Setting8_BarcodeCompress_Op2));
      this.items.add(new MswItem(R.string.MSWFunction_Setting8_BarcodeCompress_Title, '8', 128, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(8, R.string.MSWFunction_Setting8_PaperReductionHorizontal_Op2));
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting8_PaperReductionHorizontal_Op1));
      this.items.add(new MswItem(R.string.MSWFunction_Setting8_PaperReductionHorizontal_Title, '8', 8, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(4, R.string.MSWFunction_Setting8_PaperReductionVertical_Op2));
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting8_PaperReductionVertical_Op1));
      this.items.add(new MswItem(R.string.MSWFunction_Setting8_PaperReductionVertical_Title, '8', 4, values, false));
      if(model == MswInfo.PrinterModel.MCP30) {
         values = new ArrayList<>();
         values.add(new MswValueItem(0, R.string.MSWFunction_SettingA_NESensor_Op1));
         values.add(new MswValueItem(256, R.string.MSWFunction_SettingA_NESensor_Op2));
         this.items.add(new MswItem(R.string.MSWFunction_SettingA_NESensor_Title, 'A', 256, values, false));
      }

      if(model == MswInfo.PrinterModel.MCP30) {
         values = new ArrayList<>();
         values.add(new MswValueItem(512, R.string.MSWFunction_SettingR_TopMargin_Op2));
         values.add(new MswValueItem(768, R.string.MSWFunction_SettingR_TopMargin_Op3));
         values.add(new MswValueItem(1024, R.string.MSWFunction_SettingR_TopMargin_Op4));
         values.add(new MswValueItem(1280, R.string.MSWFunction_SettingR_TopMargin_Op5));
         values.add(new MswValueItem(1536, R.string.MSWFunction_SettingR_TopMargin_Op6));
         values.add(new MswValueItem(1792, R.string.MSWFunction_SettingR_TopMargin_Op7));
         values.add(new MswValueItem(2048, R.string.MSWFunction_SettingR_TopMargin_Op8));
         values.add(new MswValueItem(2304, R.string.MSWFunction_SettingR_TopMargin_Op9));
         values.add(new MswValueItem(2560, R.string.MSWFunction_SettingR_TopMargin_Op10));
         values.add(new MswValueItem(new int[]{0, 2816}, R.string.MSWFunction_SettingR_TopMargin_Op1));
         this.items.add(new MswItem(R.string.MSWFunction_SettingR_TopMargin_Title, 'R', 3840, values, false));
      }

      this.items.add(new MswItem(R.string.MSWFunctionGroupStatus, '\u0000', 0, null, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting7_ASB_LAN_Op1));
      values.add(new MswValueItem(32768, R.string.MSWFunction_Setting7_ASB_LAN_Op2));
      this.items.add(new MswItem(R.string.MSWFunction_Setting7_ASB_LAN_Title, '7', 32768, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(16384, R.string.MSWFunction_Setting7_ASB_BT_Op2));
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting7_ASB_BT_Op1));
      this.items.add(new MswItem(R.string.MSWFunction_Setting7_ASB_BT_Title, '7', 16384, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting7_ASB_USB_A_Op1));
      values.add(new MswValueItem(8192, R.string.MSWFunction_Setting7_ASB_USB_A_Op2));
      this.items.add(new MswItem(R.string.MSWFunction_Setting7_ASB_USB_A_Title, '7', 8192, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting7_ASB_USB_B_Op1));
      values.add(new MswValueItem(4096, R.string.MSWFunction_Setting7_ASB_USB_B_Op2));
      this.items.add(new MswItem(R.string.MSWFunction_Setting7_ASB_USB_B_Title, '7', 4096, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting7_NSB_LAN_Op1));
      values.add(new MswValueItem(2048, R.string.MSWFunction_Setting7_NSB_LAN_Op2));
      this.items.add(new MswItem(R.string.MSWFunction_Setting7_NSB_LAN_Title, '7', 2048, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(0, R.string.MSWFunction_Setting7_NSB_USB_B_Op1));
      values.add(new MswValueItem(256, R.string.MSWFunction_Setting7_NSB_USB_B_Op2));
      this.items.add(new MswItem(R.string.MSWFunction_Setting7_NSB_USB_B_Title, '7', 256, values, false));
      this.items.add(new MswItem(R.string.MSWFunctionGroupOther, '\u0000', 0, null, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(4096, R.string.MSWFunction_SettingB_ErrorRecovery_Op2));
      values.add(new MswValueItem(0, R.string.MSWFunction_SettingB_ErrorRecovery_Op1));
      this.items.add(new MswItem(R.string.MSWFunction_SettingB_ErrorRecovery_Title, 'B', 4096, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(0, R.string.MSWFunction_SettingB_HardwareConnectionCheck_Op1));
      values.add(new MswValueItem(16384, R.string.MSWFunction_SettingB_HardwareConnectionCheck_Op2));
      this.items.add(new MswItem(R.string.MSWFunction_SettingB_HardwareConnectionCheck_Title, 'B', 16384, values, false));
      values = new ArrayList<>();
      values.add(new MswValueItem(2, R.string.MSWFunction_SettingC_SerialNo_Op2));
      values.add(new MswValueItem(0, R.string.MSWFunction_SettingC_SerialNo_Op1));
      this.items.add(new MswItem(R.string.MSWFunction_SettingC_SerialNo_Title, 'C', 2, values, true));
      values = new ArrayList<>();
      values.add(new MswValueItem(256, R.string.MSWFunction_SettingE_IFSwitchWaitTime_Op2));
      values.add(new MswValueItem(512, R.string.MSWFunction_SettingE_IFSwitchWaitTime_Op3));
      values.add(new MswValueItem(new int[]{0, 768}, R.string.MSWFunction_SettingE_IFSwitchWaitTime_Op1));
      values.add(new MswValueItem(1024, R.string.MSWFunction_SettingE_IFSwitchWaitTime_Op4));
      values.add(new MswValueItem(1280, R.string.MSWFunction_SettingE_IFSwitchWaitTime_Op5));
      values.add(new MswValueItem(1536, R.string.MSWFunction_SettingE_IFSwitchWaitTime_Op6));
      values.add(new MswValueItem(1792, R.string.MSWFunction_SettingE_IFSwitchWaitTime_Op7));
      values.add(new MswValueItem(2048, R.string.MSWFunction_SettingE_IFSwitchWaitTime_Op8));
      values.add(new MswValueItem(2304, R.string.MSWFunction_SettingE_IFSwitchWaitTime_Op9));
      values.add(new MswValueItem(2560, R.string.MSWFunction_SettingE_IFSwitchWaitTime_Op10));
      this.items.add(new MswItem(R.string.MSWFunction_SettingE_IFSwitchWaitTime_Title, 'E', 3840, values, false));
   }

   @Metadata(
      d1 = {"\0\u0018\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\b\u0006\b\u0082\u0004\u0018\u00002\u00020\u0001B\u0017\b\0\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006R\u0011\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\b\n\0\u001a\u0004\b\u0007\u0010\bR\u0014\u0010\u0002\u001a\u00020\u0003X\u0080\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\t\u0010\n\u00a8\u0006\u000b"},
      d2 = {"Lcom/starmicronics/mcprintutility/model/entities/MswInfo$MultiByteFontInformation;", "", "searchString", "", "item", "Lcom/starmicronics/mcprintutility/model/entities/MswValueItem;", "(Lcom/starmicronics/mcprintutility/model/entities/MswInfo;Ljava/lang/String;Lcom/starmicronics/mcprintutility/model/entities/MswValueItem;)V", "getItem", "()Lcom/starmicronics/mcprintutility/model/entities/MswValueItem;", "getSearchString$app_release", "()Ljava/lang/String;", "app_release"}
   )
   private final class MultiByteFontInformation {
      private final String searchString;
      private final MswValueItem item;

      public final String getSearchString() {
         return this.searchString;
      }

      public final MswValueItem getItem() {
         return this.item;
      }

      public MultiByteFontInformation(String searchString, MswValueItem item) {
         this.searchString = searchString;
         this.item = item;
      }
   }

   @Metadata(
      d1 = {"\0\f\n\u0002\u0018\u0002\n\u0002\u0010\u0010\n\u0002\b\u0005\b\u0086\u0001\u0018\u00002\b\u0012\u0004\u0012\u00020\u00000\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002j\u0002\b\u0003j\u0002\b\u0004j\u0002\b\u0005\u00a8\u0006\u0006"},
      d2 = {"Lcom/starmicronics/mcprintutility/model/entities/MswInfo$PrinterModel;", "", "(Ljava/lang/String;I)V", "UNKNOWN", "MCP20", "MCP30", "app_release"}
   )
   public static enum PrinterModel {
      UNKNOWN,
      MCP20,
      MCP30;
   }
}
