package com.google.android.gms.nearby;

public final class R {

    private R()
    {
    }

    public static final class string
    {

        public static final int nearby_device_type_tablet = 0x7f12056f;

        private string()
        {
        }
    }
}
