package com.starmicronics.mcprintutility.communication;

import io.reactivex.functions.Action;

import kotlin.Metadata;

@Metadata(a = "\0\b\n\0\n\u0002\u0010\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", b = {"<anonymous>", "", "run"})
final class NoOpAction
implements Action {
    public static final NoOpAction INSTANCE = new NoOpAction();

    NoOpAction() {
    }

    @Override
    public final void run() {
    }
}
