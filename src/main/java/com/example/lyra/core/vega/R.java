package com.example.lyra.core.vega;

public final class R {

    private R() {}

    public static final class drawable {
        public static int ic_lyra_logo = 0x7f04000a;
        public static int ic_vega_logo = 0x7f04000b;

        private drawable() {}
    }
}
