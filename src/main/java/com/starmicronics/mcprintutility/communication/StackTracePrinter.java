package com.starmicronics.mcprintutility.communication;

import io.reactivex.functions.Consumer;

import kotlin.Metadata;

@Metadata(a = "\0\u0010\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u0003\n\u0002\b\u0002\u0010\0\u001a\u00020\u00012\u000e\u0010\u0002\u001a\n \u0004*\u0004\u0018\u00010\u00030\u0003H\n\u00a2\u0006\u0002\b\u0005", b = {"<anonymous>", "", "it", "", "kotlin.jvm.PlatformType", "accept"})
final class StackTracePrinter<T>
implements Consumer<Throwable> {
    public static final StackTracePrinter INSTANCE = new StackTracePrinter<>();

    StackTracePrinter() {
    }

    @Override
    public final void accept(Throwable it) {
        it.printStackTrace();
    }
}
