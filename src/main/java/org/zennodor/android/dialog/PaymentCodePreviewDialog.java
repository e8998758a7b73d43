/*
 * Shows a payment code taken from the params tag as text and as a Code 128 barcode image. The view
 * is built only when the tag holds data, and onStart closes the dialog when the tag is null. The
 * barcode is encoded with ZXing and turned into a bitmap one pixel at a time, with encoding
 * failures leaving the image empty. Only a negative button is added.
 */
package org.zennodor.android.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import org.zennodor.R;
import org.zennodor.android.holder.DialogParamsHolder;
import org.zennodor.http.holder.PaymentData;

public class PaymentCodePreviewDialog extends MainDialog {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = createDialog();
		DialogParamsHolder dialogParams = getDialogParams();

		// Without a tag the dialog stays empty, and onStart closes it.
		if (dialogParams != null && dialogParams.getTag() != null) {
			// The layout holds the text and image views that setUpDialog fills.
			@SuppressLint("InflateParams") View view = LayoutInflater.from(getContext())
							.inflate(R.layout.dialog_payment_code_confirm, null);
			builder.setTitle(dialogParams.getTitle());
			builder.setMessage(dialogParams.getMessage());
			builder.setView(view);

			setUpDialog(view, dialogParams);

			builder.setNegativeButton(dialogParams.getNegativeResId(), null);
		}

		return builder.create();
	}


	@Override
	public void onStart()
	{
		super.onStart();

		// Matches the check in onCreateDialog, so a dialog built without a tag closes at once.
		if (getDialogParams().getTag() == null) {
			this.dismissAllowingStateLoss();
		}
	}


	private void setUpDialog(final View view, DialogParamsHolder dialogParams)
	{
		// The tag must be a PaymentData here; any other type fails at this cast.
		final PaymentData paymentData = (PaymentData) dialogParams.getTag();
		final String data = paymentData.getCode();
		// The barcode is asked for at this width and half this height, for example 400 by 200
		// pixels.
		int barcodeSize = getResources().getDimensionPixelSize(R.dimen.barcode_size);

		TextView textView = view.findViewById(R.id.textView);
		textView.setText(data);

		// Any failure while encoding or setting the image is swallowed, so the code text still
		// shows without a barcode.
		try {
			ImageView imageView = view.findViewById(R.id.imageView);
			Bitmap barcode = encodeAsBitmap(data, barcodeSize, (barcodeSize / 2));

			imageView.setImageBitmap(barcode);
		} catch (Exception e) {}
	}


	/**
	 * Opaque ARGB colors for the set and unset barcode modules.
	 */
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;


	/**
	 * Returns null when the writer rejects the input with IllegalArgumentException; a
	 * WriterException goes up to the caller.
	 */
	private Bitmap encodeAsBitmap(String str, int width, int height) throws WriterException
	{
		Map<EncodeHintType, Object> hintMap = new EnumMap<>(EncodeHintType.class);
		hintMap.put(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8);

		BitMatrix result;
		try {
			MultiFormatWriter writer = new MultiFormatWriter();
			// The UTF-8 hint sets the character set used to encode the string.
			result = writer.encode(str, BarcodeFormat.CODE_128, width, height, hintMap);
		} catch (IllegalArgumentException iae) {
			return null;
		}

		// The size is read back from the matrix instead of using the requested size, because a
		// one-dimensional writer can widen the matrix to fit the code.
		int w = result.getWidth();
		int h = result.getHeight();
		int[] pixels = new int[w * h];

		// Fills the pixels row by row in row-major order, so pixel (x, y) sits at y * w + x,
		// matching the stride passed to setPixels.
		for (int y = 0; y < h; y++) {
			int offset = y * w;

			for (int x = 0; x < w; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}

		// ARGB_8888 keeps the full alpha of the two colors.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

		return bitmap;
	}

}
