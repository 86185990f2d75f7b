package com.starmicronics.mcprintutility.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.starmicronics.mcprintutility.R;
import com.starmicronics.mcprintutility.communication.PrintSettingInfo;
import com.starmicronics.mcprintutility.communication.PrinterInfo;
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment;
import com.starmicronics.mcprintutility.fragment.common.BaseFragment;
import com.starmicronics.mcprintutility.fragment.common.IKey;
import com.starmicronics.mcprintutility.model.FirmwareInfo;
import com.starmicronics.mcprintutility.model.SamplePrint;
import com.starmicronics.mcprintutility.printsample.ISampleReceipts;

import java.util.HashMap;
import java.util.Iterator;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Simple sample receipt printing class.
 */
@Metadata(d1 = {"\0>\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0007\u0018\0 \u00172\u00020\u00012\u00020\u0002:\u0002\u0017\u0018B\u0005\u00a2\u0006\u0002\u0010\u0003J\u0012\u0010\n\u001a\u00020\u000b2\b\u0010\f\u001a\u0004\u0018\u00010\rH\u0016J\u0018\u0010\u000e\u001a\u00020\u000b2\u0006\u0010\u000f\u001a\u00020\u00102\u0006\u0010\u0011\u001a\u00020\u0012H\u0016J\b\u0010\u0013\u001a\u00020\u000bH\u0016J\u0012\u0010\u0014\u001a\u00020\u000b2\b\u0010\u0015\u001a\u0004\u0018\u00010\rH\u0016J\b\u0010\u0016\u001a\u00020\u000bH\u0002R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082.\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\tX\u0082.\u00a2\u0006\u0002\n\0\u00a8\u0006\u0019"}, d2 = {"Lcom/starmicronics/mcprintutility/fragment/SampleReceiptSimpleFragment;",
        "Lcom/starmicronics/mcprintutility/fragment/common/BaseFragment;",
        "Lcom/starmicronics/mcprintutility/fragment/common/AlertDialogFragment$DialogResultListener;", "()V", "info",
        "Lcom/starmicronics/mcprintutility/communication/PrintSettingInfo;", "isAlreadyPrinted", "", "samplePrint",
        "Lcom/starmicronics/mcprintutility/model/SamplePrint;", "onCreate", "", "savedInstanceState",
        "Landroid/os/Bundle;", "onDialogResult", "dialogId", "", "intent", "Landroid/content/Intent;", "onResume",
        "onSaveInstanceState", "outState", "printReceiptInternal", "Companion", "SavedInst", "app_release"})
public final class SampleReceiptSimpleFragment extends BaseFragment implements AlertDialogFragment.DialogResultListener {
    private PrintSettingInfo printSettingInfo;
    private SamplePrint samplePrint;
    private boolean isAlreadyPrinted;
    private HashMap viewCache;
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

    @Override
    public void onDialogResult(int dialogId, Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        boolean isPositive = intent.hasExtra("bundle_label_positive");
        if (dialogId != R.string.SimplePrintFailToPrintDialog) {
            return;
        }
        if (isPositive) {
            this.showProgressDialog();
            this.printReceiptInternal();
            return;
        }
        this.finishFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        PrinterInfo printerInfo = new PrinterInfo(context);
        String portName = printerInfo.getPortName();
        String portSettings = printerInfo.getSubPrinterInfo();
        Context infoContext = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(infoContext, "context");
        int width;
        this.printSettingInfo = new PrintSettingInfo(portName, portSettings, 10000, infoContext);
        context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        String modelName = new PrinterInfo(context).getFirmwareName();
        FirmwareInfo.Model model = FirmwareInfo.Companion.getModel(modelName);

        if (model == FirmwareInfo.Model.mCP3) {
            width = 576;
        } else {
            width = 384;
        }

        this.samplePrint = new SamplePrint();
        SamplePrint samplePrint = this.samplePrint;

        if(samplePrint == null){
            Intrinsics.throwUninitializedPropertyAccessException("samplePrint");
        }

        samplePrint.setPrintableArea(width);

        this.isAlreadyPrinted = savedInstanceState != null?savedInstanceState.getBoolean(SampleReceiptSimpleFragment.SavedInst.IsAlreadyPrinted.getKey()):false;
    }

    @Override
    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public View findViewCached(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            View rootView = this.getView();
            if(rootView == null) {
                return null;
            } else {
                view = rootView.findViewById(id);
                this.viewCache.put(Integer.valueOf(id), view);
                return view;
            }
        } else {
            return view;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            Bundle bundle = outState;
            SavedInst savedInst = SampleReceiptSimpleFragment.SavedInst.IsAlreadyPrinted;
            bundle.putBoolean(savedInst.getKey(), this.isAlreadyPrinted);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentManager fragmentManager = this.getFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "fragmentManager");
        Iterator fragmentIterator = fragmentManager.getFragments().iterator();

        while(true) {
            while(true) {
                Fragment fragment;
                do {
                    do {
                        if(!fragmentIterator.hasNext()) {
                            if(!this.isAlreadyPrinted) {
                                this.isAlreadyPrinted = true;
                                this.showProgressDialog();
                                this.printReceiptInternal();
                            }

                            return;
                        }

                        fragment = (Fragment)fragmentIterator.next();
                    } while(Intrinsics.areEqual(fragment, this));
                } while(!(fragment instanceof SampleReceiptSimpleFragment));

                // Another instance of this fragment is already shown.
                this.finishFragment();
                return;
            }
        }
    }


    private final void printReceiptInternal() {
        ISampleReceipts.Language language = ISampleReceipts.Companion.getLanguage();
        SamplePrint samplePrint = this.samplePrint;
        if(samplePrint == null) {
            Intrinsics.throwUninitializedPropertyAccessException("samplePrint");
        }

        PrintSettingInfo info = this.printSettingInfo;
        if(info == null) {
            Intrinsics.throwUninitializedPropertyAccessException("info");
        }

        Resources resources = this.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
        samplePrint.printReceipt(info, language, ISampleReceipts.CommandType.LINE_RECEIPT, resources, new SamplePrint.Listener() {
            @Override
            public void onError(String reason) {
                Intrinsics.checkParameterIsNotNull(reason, "reason");

                SampleReceiptSimpleFragment.this.checkBackground(new Function0() {
                    public final void body() {
                        SampleReceiptSimpleFragment.this.dismissProgressDialog();
                        Context context = SampleReceiptSimpleFragment.this.getContext();
                        Intrinsics.checkExpressionValueIsNotNull(context, "context");
                        AlertDialogFragment dialog = AlertDialogFragment.factory.create(context, R.string.SimplePrintFailToPrintDialog);
                        String text = SampleReceiptSimpleFragment.this.getString(R.string.Common_CommunicateError);
                        Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_CommunicateError)");
                        dialog.setMessage(text);
                        text = SampleReceiptSimpleFragment.this.getString(R.string.Common_Retry);
                        Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Retry)");
                        dialog.setPositiveButtonText(text);
                        text = SampleReceiptSimpleFragment.this.getString(R.string.Common_Cancel);
                        Intrinsics.checkExpressionValueIsNotNull(text, "getString(R.string.Common_Cancel)");
                        dialog.setNegativeButtonText(text);
                        dialog.setCancelable(false);
                        FragmentManager childFragmentManager = SampleReceiptSimpleFragment.this.getChildFragmentManager();
                        Intrinsics.checkExpressionValueIsNotNull(childFragmentManager, "childFragmentManager");
                        dialog.show(childFragmentManager);
                    }

                    @Override
                    public Object invoke() {
                        this.body();
                        return Unit.INSTANCE;
                    }
                });
            }

            @Override
            public void onComplete() {
                SampleReceiptSimpleFragment.this.checkBackground(new Function0() {
                    public final void body() {
                        SampleReceiptSimpleFragment.this.dismissProgressDialog();
                        Toast toast = Toast.makeText(SampleReceiptSimpleFragment.this.getContext(), (CharSequence)SampleReceiptSimpleFragment.this.getString(R.string.Common_Success), Toast.LENGTH_SHORT);
                        toast.show();
                        SampleReceiptSimpleFragment.this.finishFragment();
                    }

                    @Override
                    public Object invoke() {
                        this.body();
                        return Unit.INSTANCE;
                    }
                });
            }
        });
    }

    @Metadata(d1 = {"\0\u0010\n\u0002\u0018\u0002\n\u0002\u0010\u0010\n\u0002\u0018\u0002\n\u0002\b\u0003\b\u0082\u0001\u0018\u00002\b\u0012\u0004\u0012\u00020\u00000\u00012\u00020\u0002B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0003j\u0002\b\u0004\u00a8\u0006\u0005"}, d2 = {"Lcom/starmicronics/mcprintutility/fragment/SampleReceiptSimpleFragment$SavedInst;",
            "", "Lcom/starmicronics/mcprintutility/fragment/common/IKey;", "(Ljava/lang/String;I)V", "IsAlreadyPrinted",
            "app_release"})
    private static enum SavedInst implements IKey {
        IsAlreadyPrinted;

        public String getKey() {
            return IKey.DefaultImpls.getKey(this);
        }

        @Override
        public String getName() {
            return this.name();
        }

        private SavedInst() {
        }
    }

    @Metadata(d1 = {"\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0006"}, d2 = {"Lcom/starmicronics/mcprintutility/fragment/SampleReceiptSimpleFragment$Companion;",
            "", "()V", "WIDTH_2INCH", "", "WIDTH_3INCH", "app_release"})
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
