/*
 * Builds the byte commands that read and clear the printer's maintenance counters. The type and
 * counter bytes are taken from the enum ordinals, so the order of the constants in Counter and
 * CounterType is the value sent on the wire; reordering them would address other counters.
 */
package com.starmicronics.mcprintutility.command;

/**
 * Maintenance counter commands: ESC GS M fn type id, where type is 0 (permanent) or 1 (user) and id
 * is the counter (0 head energy, 1 LF motor travel, 2 cutter drive).
 * A read is answered with ESC GS M type status id n1 n2 n3 n4 (status 0 = current value, n1..n4
 * the value, high byte first). A clear has no reply.
 */
public final class MaintenanceCounterCommand {
    public static final Companion Companion = new Companion();

    private MaintenanceCounterCommand() {
    }

    public enum Counter {
        HeadEnergy,
        LFMotorTravel,
        CutterDrive
    }

    public enum CounterType {
        Permanent,
        User
    }

    public static final class Companion {
        private Companion() {
        }

        // ESC GS M 'R' type id
        public final byte[] readCounterCommand(CounterType type, Counter counter) {
            // Example: readCounterCommand(User, CutterDrive) gives 1B 1D 'M' 'R' 01 02, since User
            // has ordinal 1 and CutterDrive ordinal 2.
            return new byte[]{0x1b, 0x1d, 'M', 'R', (byte) type.ordinal(), (byte) counter.ordinal()};
        }

        // ESC GS M 'C' 1 id: only user counters can be cleared.
        public final byte[] clearCounterCommand(Counter counter) {
            return new byte[]{0x1b, 0x1d, 'M', 'C', (byte) CounterType.User.ordinal(), (byte) counter.ordinal()};
        }
    }
}
