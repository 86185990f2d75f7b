package com.starmicronics.mcprintutility.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.Toast;

import com.starmicronics.mcprintutility.R;
import com.starmicronics.mcprintutility.ResourceIds;
import com.starmicronics.mcprintutility.communication.PrintSettingInfo;
import com.starmicronics.mcprintutility.communication.PrinterInfo;
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment;
import com.starmicronics.mcprintutility.fragment.common.BaseFragment;
import com.starmicronics.mcprintutility.fragment.common.ItemList;
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter;
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter.TextInfo;
import com.starmicronics.mcprintutility.model.FirmwareInfo;
import com.starmicronics.mcprintutility.model.SamplePrint;
import com.starmicronics.mcprintutility.printsample.ISampleReceipts;
import com.starmicronics.mcprintutility.printsample.ISampleReceipts.CommandType;
import com.starmicronics.mcprintutility.printsample.ISampleReceipts.Language;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.Metadata;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Metadata(d1 = "\0t\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0011\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\t\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0007\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0007\u0018\0 /2\u00020\u00012\u00020\u0002:\u0001/B\u0005\u00a2\u0006\u0002\u0010\u0003J\u0010\u0010\u0015\u001a\u00020\u00162\u0006\u0010\u0017\u001a\u00020\bH\u0002J\u0010\u0010\u0018\u001a\u00020\u00162\u0006\u0010\u0019\u001a\u00020\bH\u0002J\u0010\u0010\u001a\u001a\u00020\b2\u0006\u0010\u001b\u001a\u00020\u0014H\u0002J\u0012\u0010\u001c\u001a\u00020\u00162\b\u0010\u001d\u001a\u0004\u0018\u00010\u001eH\u0016J(\u0010\u001f\u001a\u0004\u0018\u00010 2\b\u0010!\u001a\u0004\u0018\u00010\"2\b\u0010#\u001a\u0004\u0018\u00010$2\b\u0010\u001d\u001a\u0004\u0018\u00010\u001eH\u0016J\u0018\u0010%\u001a\u00020\u00162\u0006\u0010&\u001a\u00020'2\u0006\u0010(\u001a\u00020)H\u0016J\b\u0010*\u001a\u00020\u0016H\u0016J\u001c\u0010+\u001a\u00020\u00162\b\u0010,\u001a\u0004\u0018\u00010 2\b\u0010\u001d\u001a\u0004\u0018\u00010\u001eH\u0016J\b\u0010-\u001a\u00020\u0016H\u0002J\b\u0010.\u001a\u00020\u000bH\u0002R\u0010\u0010\u0004\u001a\u0004\u0018\u00010\u0005X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0018\u0010\u0006\u001a\n\u0012\u0006\u0012\u0004\u0018\u00010\b0\u0007X\u0082.\u00a2\u0006\u0004\n\u0002\u0010\tR\u000e\u0010\n\u001a\u00020\u000bX\u0082.\u00a2\u0006\u0002\n\0R\u000e\u0010\f\u001a\u00020\rX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\u000e\u001a\b\u0012\u0004\u0012\u00020\u00100\u000fX\u0082.\u00a2\u0006\u0002\n\0R\u000e\u0010\u0011\u001a\u00020\u0012X\u0082.\u00a2\u0006\u0002\n\0R\u000e\u0010\u0013\u001a\u00020\u0014X\u0082.\u00a2\u0006\u0002\n\0\u00a8\u00060", d2 = {"Lcom/starmicronics/mcprintutility/fragment/SampleReceiptDetailFragment;", "Lcom/starmicronics/mcprintutility/fragment/common/BaseFragment;", "Lcom/starmicronics/mcprintutility/fragment/common/AlertDialogFragment$DialogResultListener;", "()V", "mCommandType", "Lcom/starmicronics/mcprintutility/printsample/ISampleReceipts$CommandType;", "mLanguageArray", "", "", "[Ljava/lang/String;", "mLanguagePicker", "Landroid/widget/NumberPicker;", "mPreviousClickTime", "", "mPrintDataAdapter", "Landroid/widget/ArrayAdapter;", "Lcom/starmicronics/mcprintutility/fragment/common/ItemList;", "mSamplePrint", "Lcom/starmicronics/mcprintutility/model/SamplePrint;", "mSelectedLanguage", "Lcom/starmicronics/mcprintutility/printsample/ISampleReceipts$Language;", "addItem", "", "printDataTitle", "addSeparate", "text", "getLocalizedLanguage", "language", "onCreate", "savedInstanceState", "Landroid/os/Bundle;", "onCreateView", "Landroid/view/View;", "inflater", "Landroid/view/LayoutInflater;", "container", "Landroid/view/ViewGroup;", "onDialogResult", "dialogId", "", "intent", "Landroid/content/Intent;", "onResume", "onViewCreated", "view", "print", "setupPicker", "Companion", "app_release"})
public final class SampleReceiptDetailFragment extends BaseFragment implements AlertDialogFragment.DialogResultListener {
   public static final SampleReceiptDetailFragment.Companion Companion = (SampleReceiptDetailFragment.Companion)(new SampleReceiptDetailFragment.Companion((DefaultConstructorMarker)null));
   private HashMap _$_findViewCache;
   private ArrayAdapter<ItemList> mPrintDataAdapter;
   private String[] mLanguageArray;
   private SamplePrint mSamplePrint;
   private Language mSelectedLanguage;
   private CommandType mCommandType;
   private NumberPicker mLanguagePicker;
   private long mPreviousClickTime;

   private final void addItem(String printDataTitle) {
      Collection itemText = (Collection)(new ArrayList());
      List imageList = (List)(new ArrayList());
      itemText.add(new TextInfo(printDataTitle, R.id.printDataItem));
      ArrayAdapter adapter = this.mPrintDataAdapter;
      if(this.mPrintDataAdapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mPrintDataAdapter");
      }

      adapter.add(new ItemList(R.layout.list_print_data_row, (List)itemText, imageList, true));
   }

   private final void addSeparate(String text) {
      Collection itemText = (Collection)(new ArrayList());
      List imageList = (List)(new ArrayList());
      itemText.add(new TextInfo(text, R.id.separateTextView));
      ArrayAdapter adapter = this.mPrintDataAdapter;
      if(this.mPrintDataAdapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mPrintDataAdapter");
      }

      adapter.add(new ItemList(R.layout.list_separate_row, (List)itemText, imageList, false));
   }

   private final String getLocalizedLanguage(Language language) {
      int stringId;
      switch(SampleReceiptDetailFragment.WhenMappings.$EnumSwitchMapping$0[language.ordinal()]) {
      case 1:
         stringId = R.string.SamplePrint_English;
         break;
      case 2:
         stringId = R.string.SamplePrint_Japanese;
         break;
      case 3:
         stringId = R.string.SamplePrint_French;
         break;
      case 4:
         stringId = R.string.SamplePrint_German;
         break;
      case 5:
         stringId = R.string.SamplePrint_Spanish;
         break;
      case 6:
         stringId = R.string.SamplePrint_Russian;
         break;
      case 7:
         stringId = R.string.SamplePrint_SimplifiedChinese;
         break;
      case 8:
         stringId = R.string.SamplePrint_TraditionalChinese;
         break;
      case 9:
         stringId = R.string.SamplePrint_Portuguese;
         break;
      default:
         throw new NoWhenBranchMatchedException();
      }

      String localized = this.getString(stringId);
      Intrinsics.checkExpressionValueIsNotNull(localized, "getString(id)");
      return localized;
   }

   private final void print() {
      this.microsoftLoggerWithTime("Print");
      final CommandType commandType = this.mCommandType;
      if(this.mCommandType != null) {
         SampleReceiptDetailFragment fragment = this;
         fragment.showProgressDialog();
         Context printerContext = fragment.getContext();
         Intrinsics.checkExpressionValueIsNotNull(printerContext, "context");
         PrinterInfo printerInfo = new PrinterInfo(printerContext);
         String portName = printerInfo.getPortName();
         String subPrinterInfo = printerInfo.getSubPrinterInfo();
         Context settingContext = fragment.getContext();
         Intrinsics.checkExpressionValueIsNotNull(settingContext, "context");
         PrintSettingInfo settingInfo = new PrintSettingInfo(portName, subPrinterInfo, 10000, settingContext);
         SamplePrint samplePrint = this.mSamplePrint;
         if(this.mSamplePrint == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSamplePrint");
         }

         Language language = this.mSelectedLanguage;
         if(this.mSelectedLanguage == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSelectedLanguage");
         }

         Resources resources = this.getResources();
         Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
         samplePrint.printReceipt(settingInfo, language, commandType, resources, (SamplePrint.Listener)(new SamplePrint.Listener() {
            @Override
            public void onError(String reason) {
               Intrinsics.checkParameterIsNotNull(reason, "reason");
               SampleReceiptDetailFragment.this.checkBackground((Function0)(new Function0<Unit>() {
                  @Override
                  public final Unit invoke() {
                     SampleReceiptDetailFragment.this.dismissProgressDialog();
                     FragmentActivity activity = SampleReceiptDetailFragment.this.getActivity();
                     Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
                     AlertDialogFragment dialog = AlertDialogFragment.factory.create((Context)activity, R.string.SamplePrintFailToPrintDialog);
                     String text = SampleReceiptDetailFragment.this.getString(R.string.Common_CommunicateError);
                     Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_CommunicateError)");
                     dialog.setMessage(text);
                     text = SampleReceiptDetailFragment.this.getString(R.string.Common_Retry);
                     Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Retry)");
                     dialog.setPositiveButtonText(text);
                     text = SampleReceiptDetailFragment.this.getString(R.string.Common_Cancel);
                     Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Cancel)");
                     dialog.setNegativeButtonText(text);
                     FragmentManager fragmentManager = SampleReceiptDetailFragment.this.getChildFragmentManager();
                     Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "childFragmentManager");
                     dialog.show(fragmentManager);
                     return Unit.INSTANCE;
                  }
               }));
            }

            @Override
            public void onComplete() {
               SampleReceiptDetailFragment.this.checkBackground((Function0)(new Function0<Unit>() {
                  @Override
                  public final Unit invoke() {
                     SampleReceiptDetailFragment.this.dismissProgressDialog();
                     Toast.makeText((Context)SampleReceiptDetailFragment.this.getActivity(), (CharSequence)SampleReceiptDetailFragment.this.getString(R.string.Common_Success), Toast.LENGTH_SHORT).show();
                     return Unit.INSTANCE;
                  }
               }));
            }
         }));
      }

   }

   private final NumberPicker setupPicker() {
      NumberPicker picker = (NumberPicker)this._$_findCachedViewById(ResourceIds.Id.samplePrintLanguagePicker);
      Intrinsics.checkExpressionValueIsNotNull(picker, "picker");
      picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
      picker.setMinValue(0);
      picker.setMaxValue(0);
      String[] languageArray = this.mLanguageArray;
      if(this.mLanguageArray == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mLanguageArray");
      }

      picker.setDisplayedValues(languageArray);
      languageArray = this.mLanguageArray;
      if(this.mLanguageArray == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mLanguageArray");
      }

      picker.setMaxValue(languageArray.length - 1);
      picker.setWrapSelectorWheel(false);
      picker.setValue(0);
      languageArray = this.mLanguageArray;
      if(this.mLanguageArray == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mLanguageArray");
      }

      picker.setValue(languageArray.length - 1);
      picker.setOnValueChangedListener((OnValueChangeListener)(new OnValueChangeListener() {
         @Override
         public final void onValueChange(NumberPicker numberPicker, int oldValue, int nextValue) {
            SampleReceiptDetailFragment.this.mSelectedLanguage = Language.values()[nextValue];
         }
      }));
      return picker;
   }

   @Override
   public View _$_findCachedViewById(int id) {
      if(this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View cachedView = (View)this._$_findViewCache.get(Integer.valueOf(id));
      View result = cachedView;
      if(cachedView == null) {
         View rootView = this.getView();
         if(rootView == null) {
            result = null;
         } else {
            result = rootView.findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), result);
         }
      }

      return result;
   }

   @Override
   public void _$_clearFindViewByIdCache() {
      if(this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater != null?inflater.inflate(R.layout.fragment_sample_receipt_detail, container, false):null;
   }

   @Override
   public void onDialogResult(int dialogId, Intent intent) {
      Intrinsics.checkParameterIsNotNull(intent, "intent");
      Bundle extras = intent.getExtras();
      boolean isPositive;
      if(extras != null) {
         if(extras.containsKey("bundle_label_positive")) {
            isPositive = true;
         } else {
            isPositive = false;
         }
      } else {
         isPositive = false;
      }

      switch(dialogId) {
      case R.string.SamplePrintFailToPrintDialog:
         if(isPositive) {
            this.print();
         }
      default:
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setRetainInstance(true);
      FragmentActivity activity = this.getActivity();
      Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
      Context context = (Context)activity;
      List items = (List)(new ArrayList());
      this.mPrintDataAdapter = (ArrayAdapter)(new ItemListAdapter(context, items));
      this.mLanguageArray = new String[Language.values().length];
      int index = 0;

      for(int length = Language.values().length; index < length; ++index) {
         String[] languageArray = this.mLanguageArray;
         if(this.mLanguageArray == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mLanguageArray");
         }

         languageArray[index] = this.getLocalizedLanguage(Language.values()[index]);
      }

      this.mSamplePrint = new SamplePrint();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      ArrayAdapter adapter = this.mPrintDataAdapter;
      if(this.mPrintDataAdapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mPrintDataAdapter");
      }

      adapter.clear();
      ListView printDataSelectList = (ListView)this._$_findCachedViewById(ResourceIds.Id.printDataSelectList);
      Intrinsics.checkExpressionValueIsNotNull(printDataSelectList, "printDataSelectList");
      adapter = this.mPrintDataAdapter;
      if(this.mPrintDataAdapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mPrintDataAdapter");
      }

      printDataSelectList.setAdapter((ListAdapter)adapter);
      String title = this.getString(R.string.SamplePrint_ReceiptForStoreSeparate);
      Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.Sampl…_ReceiptForStoreSeparate)");
      this.addSeparate(title);
      title = this.getString(R.string.SamplePrint_TextReceiptContents);
      Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.Sampl…rint_TextReceiptContents)");
      this.addItem(title);
      title = this.getString(R.string.SamplePrint_RasterReceiptContents);
      Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.Sampl…nt_RasterReceiptContents)");
      this.addItem(title);
      title = this.getString(R.string.SamplePrint_RasterScaleReceiptContents);
      Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.Sampl…sterScaleReceiptContents)");
      this.addItem(title);
      title = this.getString(R.string.SamplePrint_RasterBothScaleReceiptContents);
      Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.Sampl…BothScaleReceiptContents)");
      this.addItem(title);
      title = this.getString(R.string.SamplePrint_ReceiptForKitchenSeparate);
      Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.Sampl…eceiptForKitchenSeparate)");
      this.addSeparate(title);
      title = this.getString(R.string.SamplePrint_TextReceiptContents);
      Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.Sampl…rint_TextReceiptContents)");
      this.addItem(title);
      title = this.getString(R.string.SamplePrint_CouponSeparate);
      Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.SamplePrint_CouponSeparate)");
      this.addSeparate(title);
      title = this.getString(R.string.SamplePrint_RasterCouponContents);
      Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.Sampl…int_RasterCouponContents)");
      this.addItem(title);
      title = this.getString(R.string.SamplePrint_RasterCouponRotateContents);
      Intrinsics.checkExpressionValueIsNotNull(title, "getString(R.string.Sampl…sterCouponRotateContents)");
      this.addItem(title);
      ((ListView)this._$_findCachedViewById(ResourceIds.Id.printDataSelectList)).setOnItemClickListener((OnItemClickListener)(new OnItemClickListener() {
         @Override
         public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if(!isDoubleTap()) {
               long pastTime = SampleReceiptDetailFragment.this.mPreviousClickTime;
               SampleReceiptDetailFragment.this.mPreviousClickTime = System.currentTimeMillis();
               if((long)1000 < SampleReceiptDetailFragment.this.mPreviousClickTime - pastTime) {
                  CommandType commandType;
                  resolveType: {
                     switch(position) {
                     case 1:
                        commandType = CommandType.LINE_RECEIPT;
                        break resolveType;
                     case 2:
                        commandType = CommandType.RASTER_RECEIPT;
                        break resolveType;
                     case 3:
                        commandType = CommandType.WIDTH_REDUCED_RASTER_RECEIPT;
                        break resolveType;
                     case 4:
                        commandType = CommandType.BOTH_REDUCED_RASTER_RECEIPT;
                        break resolveType;
                     case 6:
                        commandType = CommandType.KITCHEN_RECEIPT;
                        break resolveType;
                     case 8:
                        commandType = CommandType.RASTER_COUPON;
                        break resolveType;
                     case 9:
                        commandType = CommandType.ROTATED_RASTER_COUPON;
                        break resolveType;
                     }

                     commandType = null;
                  }

                  SampleReceiptDetailFragment.this.mCommandType = commandType;
                  SampleReceiptDetailFragment fragment = SampleReceiptDetailFragment.this;
                  CommandType selectedType = SampleReceiptDetailFragment.this.mCommandType;
                  String typeName;
                  if(selectedType != null) {
                     String name = selectedType.name();
                     if(name != null) {
                        typeName = name;
                        fragment.microsoftLoggerWithAction(typeName);
                        SampleReceiptDetailFragment.this.print();
                        return;
                     }
                  }

                  typeName = null;
                  fragment.microsoftLoggerWithAction(typeName);
                  SampleReceiptDetailFragment.this.print();
               }

            }
         }
      }));
      NumberPicker picker = this.setupPicker();
      this.mLanguagePicker = picker;
      if(savedInstanceState == null) {
         this.mSelectedLanguage = ISampleReceipts.Companion.getDefaultLanguage();
         FirmwareInfo.Companion firmwareCompanion = FirmwareInfo.Companion;
         Context context = this.getContext();
         Intrinsics.checkExpressionValueIsNotNull(context, "context");
         int printableWidth;
         switch(SampleReceiptDetailFragment.WhenMappings.$EnumSwitchMapping$1[firmwareCompanion.getModel((new PrinterInfo(context)).getFirmwareName()).ordinal()]) {
         case 1:
            printableWidth = 576;
            break;
         default:
            printableWidth = 384;
         }

         SamplePrint samplePrint = this.mSamplePrint;
         if(this.mSamplePrint == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSamplePrint");
         }

         samplePrint.setPrintableArea(printableWidth);
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this._$_clearFindViewByIdCache();
   }

   @Override
   public void onResume() {
      super.onResume();
      NumberPicker picker = this.mLanguagePicker;
      if(this.mLanguagePicker == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mLanguagePicker");
      }

      if(this.mSelectedLanguage == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mSelectedLanguage");
      }

      picker.setValue(this.mSelectedLanguage.ordinal());
   }

   @Metadata(d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0006", d2 = {"Lcom/starmicronics/mcprintutility/fragment/SampleReceiptDetailFragment$Companion;", "", "()V", "WIDTH_2INCH", "", "WIDTH_3INCH", "app_release"})
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }

   // Maps enum ordinals to the case numbers used by the switches above
   public static class WhenMappings {
      public static final int[] $EnumSwitchMapping$0;
      public static final int[] $EnumSwitchMapping$1;

      static {
         int[] mapping = new int[Language.values().length];
         mapping[Language.ENGLISH.ordinal()] = 1;
         mapping[Language.JAPANESE.ordinal()] = 2;
         mapping[Language.FRENCH.ordinal()] = 3;
         mapping[Language.GERMAN.ordinal()] = 4;
         mapping[Language.SPANISH.ordinal()] = 5;
         mapping[Language.RUSSIAN.ordinal()] = 6;
         mapping[Language.SIMPLIFIED_CHINESE.ordinal()] = 7;
         mapping[Language.TRADITIONAL_CHINESE.ordinal()] = 8;
         mapping[Language.PORTUGUESE.ordinal()] = 9;
         $EnumSwitchMapping$0 = mapping;
         mapping = new int[FirmwareInfo.Model.values().length];
         mapping[FirmwareInfo.Model.mCP3.ordinal()] = 1;
         $EnumSwitchMapping$1 = mapping;
      }
   }
}
