package com.starmicronics.mcprintutility.fragment.common;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(d1 = "\0\u0016\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\b\0\u0018\u00002\u00060\u0001j\u0002`\u0002B\r\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\u0002\u0010\u0005\u00a8\u0006\u0006", d2 = {"Lcom/starmicronics/mcprintutility/fragment/common/ExtendException;",
        "Ljava/lang/RuntimeException;", "Lkotlin/RuntimeException;", "detailMessage", "", "(Ljava/lang/String;)V",
        "app_release"})
public final class ExtendException extends RuntimeException {
    
    public ExtendException(String detailMessage) {
        super(detailMessage);
        Intrinsics.checkParameterIsNotNull(detailMessage, "detailMessage");
    }

}
