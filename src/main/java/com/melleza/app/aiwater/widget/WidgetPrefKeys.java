/*
 * Maps a medium-widget slot index to its preference keys and its button's request code, shared
 * through the single Companion instance.
 */
package com.melleza.app.aiwater.widget;

/**
 * The "widget_communicate" keys of the medium widgets' four drink slots, and the request code of
 * each slot's button. Slot 0's keys have no suffix and slots 1 to 3 end in their number, the keys
 * that updateDrinkWidget shows.
 */
public final class WidgetPrefKeys {
    public static final PrefKeyProvider Companion = new PrefKeyProvider();

    public static final class PrefKeyProvider {
        private String slotKey(String key, int index) {
            // Index 2 gives "sp_key_drink_name2". The index is not range-checked, so 7 gives
            // "sp_key_drink_name7".
            return index == 0 ? key : key + index;
        }

        public String nameKey(int index) {
            return slotKey("sp_key_drink_name", index);
        }

        public String picKey(int index) {
            return slotKey("sp_key_drink_pic", index);
        }

        public String volumeKey(int index) {
            return slotKey("sp_key_drink_volume", index);
        }

        /**
         * 3 for slot 0 and 31 to 33 for slots 1 to 3, the codes that handleRequest records.
         */
        public int requestCode(int index) {
            // Index 0 gives 3, not 30, and index 2 gives 32.
            return index == 0 ? 3 : 30 + index;
        }
    }
}
