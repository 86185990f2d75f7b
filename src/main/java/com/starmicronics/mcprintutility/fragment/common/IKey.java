/*
 * getKey goes through IKeyUtil to getName, which gives the enum constant's name, or toString() for
 * an implementer that is not an enum. DefaultImpls only forwards to the same helper.
 */
package com.starmicronics.mcprintutility.fragment.common;

/**
 * Bundle/Intent key of an enum constant. The key is built from the constant's name only, so
 * constants of the same name in different enums give the same key.
 */
public interface IKey {

    default String getName() {
        return this instanceof Enum ? ((Enum<?>) this).name() : toString();
    }

    default String getKey() {
        return IKeyUtil.getKey(this);
    }

    final class IKeyUtil {
        private IKeyUtil() {
        }

        public static String getKey(IKey key) {
            return key.getName();
        }
    }

    final class DefaultImpls {
        private DefaultImpls() {
        }

        public static String getKey(IKey key) {
            return IKeyUtil.getKey(key);
        }
    }
}
