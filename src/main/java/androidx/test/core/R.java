package androidx.test.core;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int WhiteBackgroundDialogTheme = 2131689757;
        public static final int WhiteBackgroundTheme = 2131689758;

        private style() {
        }
    }
}
