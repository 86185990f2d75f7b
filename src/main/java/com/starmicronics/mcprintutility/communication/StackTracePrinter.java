package com.starmicronics.mcprintutility.communication;

import io.reactivex.functions.Consumer;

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
