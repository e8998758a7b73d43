/*
 * Tests creating a payment code from the main screen's drawer: a preset amount of 10, the bounds
 * of a typed amount, and a preview dialog opened without a code. create opens the create dialog,
 * picks an amount and confirms. dialog waits for the fragment tagged "dialog" to be of the wanted
 * class and returns its AlertDialog, so a creation's result is seen by waiting for the preview
 * class under the same tag. The codes the server stored for driver2 are read through codes(). The
 * first test reads the preview's barcode bitmap with ZXing's Code 128 reader and compares it to
 * the stored code.
 */
package org.zennodor.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.zennodor.DeviceTest;
import org.zennodor.R;
import org.zennodor.android.activity.MainActivity;
import org.zennodor.android.controller.DialogFragmentController;
import org.zennodor.android.holder.DialogParamsHolder;
import org.zennodor.constants.EnumConstants;

import host.Device;

public class PaymentCodeCreateDialogTest extends DeviceTest {
    /**
     * Set before each test; create and dialog read its fragment manager.
     */
    private MainActivity main;

    /**
     * Runs before each test, so every test starts signed in as driver2 with car 3 on the main
     * screen.
     */
    @Before
    public void openMain() {
        signIn("driver2", "pass2", 3);
        main = launch(MainActivity.class);
    }

    /** Drawer → payment code, an amount picked (and typed for "other amount"), Confirm. */
    private void create(int radioId, String typed) {
        ((NavigationView) main.findViewById(R.id.menuFrame)).getMenu().performIdentifierAction(R.id.menuPaymentCodeCreate, 0);
        AlertDialog dialog = dialog(PaymentCodeCreateDialog.class);
        ((RadioGroup) dialog.findViewById(R.id.radioAddCredits)).check(radioId);
        // Only the "other amount" choice needs a typed value.
        if (typed != null)
            ((TextView) dialog.findViewById(R.id.editCreditValue)).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private AlertDialog dialog(Class<? extends Fragment> type) {
        // Create and preview dialogs share the tag "dialog"; the class check tells them apart, and
        // a timeout fails with the class name.
        assertTrue(type.getSimpleName(), Device.runUntil(() -> type.isInstance(main.getSupportFragmentManager().findFragmentByTag("dialog")), 10000));
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private JsonArray codes() {
        return server.driver(2).getAsJsonArray("paymentCodes");
    }

    @Test
    public void codeForTenCreditsShowsAsItsBarcode() throws Exception {
        create(R.id.radio10Credits, null);
        AlertDialog preview = dialog(PaymentCodePreviewDialog.class);

        // The first of driver2's stored codes holds the amount and the code text the preview must
        // show.
        JsonObject code = codes().get(0).getAsJsonObject();
        assertEquals(10, code.get("amount").getAsInt());
        assertTrue(Device.texts(preview.getWindow().getDecorView()).contains(code.get("code").getAsString()));
        Bitmap barcode = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // One ARGB int per pixel, row by row, as RGBLuminanceSource expects.
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        // The decode throws if no Code 128 barcode is found, which is why the test declares
        // Exception.
        assertEquals(code.get("code").getAsString(), new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)))).getText());
    }

    @Test
    public void otherAmountMustBeWithinTheLimitsBothIncluded() {
        create(R.id.radioCustomCredits, "100");
        // 100 is above the range: the toast gives the bounds 5 to 99 and no code is stored.
        assertTrue(Device.runUntil(() -> "Enter an amount from 5 to 99.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, codes().size());

        // The drawer opens the create dialog again; 99, the upper bound, is accepted.
        create(R.id.radioCustomCredits, "99");
        dialog(PaymentCodePreviewDialog.class);
        assertEquals(99, codes().get(0).getAsJsonObject().get("amount").getAsInt());
    }

    @Test
    public void previewWithoutACodeClosesItself() {
        // The preview is shown with its mode only and no code.
        DialogFragmentController.make(new DialogParamsHolder().setMode(EnumConstants.DIALOG_MODE.PAYMENT_CODE_PREVIEW),
                main.getSupportFragmentManager()).show();
        // A condition that never holds just lets 500 ms pass.
        Device.runUntil(() -> false, 500);
        // The preview has closed itself, leaving no fragment under the tag.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
