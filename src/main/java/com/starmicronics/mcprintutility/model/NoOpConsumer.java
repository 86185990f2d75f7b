/*
 * Consumer that discards every byte array it receives, so response data is ignored.
 */
package com.starmicronics.mcprintutility.model;

import io.reactivex.functions.Consumer;

final class NoOpConsumer<T> implements Consumer<byte[]> {
    public static final NoOpConsumer INSTANCE = new NoOpConsumer();

    @Override
    public final void accept(byte[] bytes) {
    }
}
