/*
 * Converts between dp and px with the system display density, truncating toward zero; e.g. density
 * 2.625 turns 4 dp into 10 px.
 */
package ir.mivitia.Classes;

import android.content.res.Resources;

public class C_DimensionConverter {
    public static int PxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int DpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
