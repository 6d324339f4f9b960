/*
 * Maps the integer codes Unity passes to enum constants, and language tags to the cloud's language
 * constants.
 */
package com.h.a.z.u;

import java.util.Locale;

/**
 * The cloud's codes as Unity passes them: languages and feedback contact kinds. Each code is the
 * ordinal; an unknown code gives the first constant.
 */
public interface IMyCloud {

    /**
     * Codes are ordinals, so reordering or inserting constants changes what each code sent by
     * Unity means.
     */
    enum LANG_CODE {
        EN("en"), ZH_CN("zh_CN"), ZH_TW("zh_TW"), JA("ja"), KO("ko"), DE("de"), FR("fr"), ES("es"), PT("pt"),
        RU("ru"), IT("it");

        /** The language tag the cloud server keys its texts by. */
        public final String tag;

        LANG_CODE(String tag) {
            this.tag = tag;
        }

        public int getCode() {
            return ordinal();
        }

        public static LANG_CODE valueOf(int code) {
            LANG_CODE[] all = values();
            // Out-of-range codes fall back to EN: 3 gives JA, while 99 or -1 gives EN.
            return code >= 0 && code < all.length ? all[code] : EN;
        }

        /** The constant for a tag such as "zh_CN" or "de"; a tag of another region falls back to its language. */
        public static LANG_CODE parse(String tag) {
            // Dashes become underscores first: "zh-TW" matches ZH_TW, "pt_BR" has no exact match
            // and falls to PT, "zh_HK" gives ZH_CN, and null or an unknown tag gives EN.
            String t = tag == null ? "" : tag.replace('-', '_');
            for (LANG_CODE l : values()) {
                if (l.tag.equalsIgnoreCase(t)) return l;
            }
            String lang = t.split("_")[0].toLowerCase(Locale.ROOT);
            if (lang.equals("zh")) return ZH_CN;
            for (LANG_CODE l : values()) {
                if (l.tag.equals(lang)) return l;
            }
            return EN;
        }
    }

    enum CONTACT_TYPE {
        EMAIL, PHONE, OTHER;

        public static CONTACT_TYPE valueOf(int code) {
            CONTACT_TYPE[] all = values();
            return code >= 0 && code < all.length ? all[code] : EMAIL;
        }
    }
}
