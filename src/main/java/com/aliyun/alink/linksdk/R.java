package com.aliyun.alink.linksdk;

import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;
import androidx.annotation.StringRes;

public final class R {
    private R() {
    }

    public static final class raw {
        @RawRes
        public static final int version = 2131558408;

        private raw() {
        }
    }

    public static final class mipmap {
        @DrawableRes
        public static final int ic_launcher = 2131492868;
        @DrawableRes
        public static final int ic_launcher_round = 2131492869;

        private mipmap() {
        }
    }

    public static final class string {
        @StringRes
        public static final int app_name = 2131623965;

        private string() {
        }
    }
}
